package com.jidesoft.filter;

import java.io.Serializable;

/**
 * The base of all filters. A filterable list or table model hides every value the filter filters out.
 */
public abstract class AbstractFilter implements Serializable {
    private static final long serialVersionUID = -4562387591836213537L;

    // How many times the group-list actions were loaded while the legacy flag was set.
    private static int _legacyLoadCount;

    /**
     * Checks the value.
     *
     * @param value the value to check.
     * @return true if the value is filtered out (its row is hidden), false if it stays visible.
     */
    public abstract boolean isValueFiltered(Object value);

    // Gets the static count (see the field above).
    public static int getLegacyLoadCount() {
        return _legacyLoadCount;
    }

    // Sets the static count (see the field above).
    public static void setLegacyLoadCount(int count) {
        _legacyLoadCount = count;
    }
}
