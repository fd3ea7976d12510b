package com.jidesoft.utils;

import java.util.Locale;

/**
 * Facts about the running Java version and operating system.
 */
public class SystemInfo {
    // The major Java version: 6 for "1.6.0_25", 17 for "17.0.15".
    private static final int MAJOR;
    // The update number: 25 for "1.6.0_25", 15 for "17.0.15".
    private static final int UPDATE;

    static {
        String version = System.getProperty("java.version", "");
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        MAJOR = leadingNumber(version);
        int i = version.indexOf('_');
        if (i < 0) {
            i = version.lastIndexOf('.');
        }
        UPDATE = i < 0 ? 0 : leadingNumber(version.substring(i + 1));
    }

    private SystemInfo() {
    }

    private static int leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
    }

    /**
     * @return true on Java 6 or later.
     */
    public static boolean isJdk6Above() {
        return MAJOR >= 6;
    }

    /**
     * @return true on Java 6 update 25 or later.
     */
    public static boolean isJdk6u25Above() {
        return MAJOR > 6 || (MAJOR == 6 && UPDATE >= 25);
    }

    /**
     * @return true on Mac OS X (macOS).
     */
    public static boolean isMacOSX() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        return os.startsWith("mac os x") || os.startsWith("macos");
    }
}
