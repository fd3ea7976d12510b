package com.jidesoft.swing;

import javax.swing.JComponent;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Array;
import java.util.Locale;

/**
 * Static helpers shared by the components of the library.
 */
public class JideSwingUtilities {
    private JideSwingUtilities() {
    }

    /**
     * Null-safe equality.
     *
     * @param o1 the first object, may be null.
     * @param o2 the second object, may be null.
     * @return true if both are null or o1.equals(o2).
     */
    public static boolean equals(Object o1, Object o2) {
        return equals(o1, o2, false);
    }

    /**
     * Null-safe equality which can compare arrays by content.
     *
     * @param o1            the first object, may be null.
     * @param o2            the second object, may be null.
     * @param considerArray true to compare two arrays (primitive ones included) element by element; their
     *                      component types are ignored, so a String[] equals an Object[] of the same strings.
     * @return true if both are null, or equal as described.
     */
    public static boolean equals(Object o1, Object o2, boolean considerArray) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        if (considerArray && o1.getClass().isArray() && o2.getClass().isArray()) {
            int length = Array.getLength(o1);
            if (length != Array.getLength(o2)) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!equals(Array.get(o1, i), Array.get(o2, i), true)) {
                    return false;
                }
            }
            return true;
        }
        return o1.equals(o2);
    }

    /**
     * @param locale the locale.
     * @return the localised label of an OK button.
     */
    public static String getOKString(Locale locale) {
        String s = UIManager.getString("OptionPane.okButtonText", locale);
        return s == null ? "OK" : s;
    }

    /**
     * @param locale the locale.
     * @return the localised label of a Cancel button.
     */
    public static String getCancelString(Locale locale) {
        String s = UIManager.getString("OptionPane.cancelButtonText", locale);
        return s == null ? "Cancel" : s;
    }

    /**
     * Puts the client property on the component and on all JComponents below it.
     *
     * @param c     the root component.
     * @param key   the property key.
     * @param value the value, null removes the property.
     */
    public static void putClientPropertyRecursively(Component c, Object key, Object value) {
        if (c instanceof JComponent) {
            ((JComponent) c).putClientProperty(key, value);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                putClientPropertyRecursively(child, key, value);
            }
        }
    }

    /**
     * Gets the nearest Frame or Dialog that is the component or contains it.
     *
     * @param c the component.
     * @return the Frame or Dialog, or null if there is none.
     */
    public static Window getWindowForComponent(Component c) {
        while (c != null && !(c instanceof Frame) && !(c instanceof Dialog)) {
            c = c.getParent();
        }
        return (Window) c;
    }
}
