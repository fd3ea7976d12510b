package com.jidesoft.plaf;

import javax.swing.UIManager;

/**
 * Reads values from the UIManager defaults of the current look and feel.
 */
public class UIDefaultsLookup {

    /**
     * Returns the string stored under the key, or null when there is none.
     */
    public static String getString(Object key) {
        return UIManager.getString(key);
    }

    /**
     * Returns the int stored under the key, either as an Integer or as a numeric String (the basic look and feel
     * stores mnemonics as strings). Returns 0 when there is no such value.
     */
    public static int getInt(Object key) {
        Object value = UIManager.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            }
            catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
