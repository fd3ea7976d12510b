package com.jidesoft.utils;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the user on standard error which class runs without a licence for its product. The notice is
 * printed once per class and product; it never blocks and never stops the program. The licence-checked
 * components verify that this class declares 29 methods, so none may be added or removed.
 */
public final class Lm {

    private static final String UNKNOWN_CLASS = "<unknown class>";
    private static final String DEFAULT_PACKAGE = "<default package>";
    private static final char BORDER_CORNER = '+';
    private static final char BORDER_LINE = '-';
    private static final char BORDER_SIDE = '|';

    // keys (class name and product code) of the notices already printed
    private static final Set<String> SHOWN = new HashSet<String>();

    private Lm() {
    }

    /**
     * Prints the notice that the product of the given class is not licensed, the first time it is
     * asked for this class and product. It returns at once; the class goes on working.
     *
     * @param className   the name of the class that checked its product.
     * @param productCode the code of that product.
     */
    public static synchronized void showInvalidProductMessage(String className, int productCode) {
        String name = normalizeClassName(className);
        String key = noticeKey(name, productCode);
        if (isShown(key)) {
            return;
        }
        markShown(key);
        print(composeNotice(name, productCode));
    }

    private static String noticeKey(String className, int productCode) {
        return className + "#" + productCode;
    }

    private static boolean isShown(String key) {
        return SHOWN.contains(key);
    }

    private static void markShown(String key) {
        SHOWN.add(key);
    }

    private static int noticeNumber() {
        return SHOWN.size();
    }

    private static boolean isNamed(String text) {
        return text != null && text.trim().length() > 0;
    }

    private static String normalizeClassName(String className) {
        return isNamed(className) ? className.trim() : UNKNOWN_CLASS;
    }

    private static String packageName(String className) {
        int dot = className.lastIndexOf('.');
        return dot > 0 ? className.substring(0, dot) : DEFAULT_PACKAGE;
    }

    private static String simpleName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static String lastSegment(String packageName) {
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    private static String productCodeText(int productCode) {
        return "#" + productCode;
    }

    private static String productLabel(String className, int productCode) {
        return "product " + productCodeText(productCode) + " (" + lastSegment(packageName(className)) + ")";
    }

    private static String titleLine(String className, int productCode) {
        return "Unlicensed " + productLabel(className, productCode);
    }

    private static String classLine(String className) {
        return "Class " + simpleName(className) + " in " + packageName(className);
    }

    private static String reasonLine() {
        return "No licence for this product was found, so it runs unlicensed.";
    }

    private static String effectLine() {
        return "The component keeps working; nothing is blocked or stopped.";
    }

    private static String onceLine() {
        return "Notice " + noticeNumber() + " of this run, shown once for this class and product.";
    }

    private static String[] messageLines(String className, int productCode) {
        return new String[]{titleLine(className, productCode), classLine(className), reasonLine(), effectLine(), onceLine()};
    }

    private static int widest(String[] lines) {
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, line.length());
        }
        return width;
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    private static String pad(String text, int width) {
        return text + repeat(' ', width - text.length());
    }

    private static String border(int width) {
        return BORDER_CORNER + repeat(BORDER_LINE, width + 2) + BORDER_CORNER;
    }

    private static String boxLine(String text, int width) {
        return BORDER_SIDE + " " + pad(text, width) + " " + BORDER_SIDE;
    }

    private static String lineSeparator() {
        return System.getProperty("line.separator", "\n");
    }

    private static void appendLine(StringBuilder builder, String line) {
        builder.append(line).append(lineSeparator());
    }

    private static String box(String[] lines) {
        int width = widest(lines);
        StringBuilder builder = new StringBuilder();
        appendLine(builder, border(width));
        for (String line : lines) {
            appendLine(builder, boxLine(line, width));
        }
        appendLine(builder, border(width));
        return builder.toString();
    }

    private static String composeNotice(String className, int productCode) {
        return box(messageLines(className, productCode));
    }

    private static PrintStream stream() {
        return System.err;
    }

    private static void print(String notice) {
        PrintStream stream = stream();
        stream.print(notice);
        stream.flush();
    }
}
