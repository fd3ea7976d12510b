package com.jidesoft.comparator;

import java.io.Serializable;

/**
 * Names the context in which a comparator is looked up, so that one type can be ordered differently in different
 * places. Two contexts are equal when their names are equal.
 */
public class ComparatorContext implements Serializable {
    private static final long serialVersionUID = -1783652397816230134L;

    /**
     * The context used when no other is given.
     */
    public static final ComparatorContext DEFAULT_CONTEXT = new ComparatorContext("");

    private String _name;

    private ComparatorContext(String name) {
        _name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ComparatorContext && (_name == null ? ((ComparatorContext) o)._name == null : _name.equals(((ComparatorContext) o)._name));
    }

    @Override
    public int hashCode() {
        return _name == null ? 0 : _name.hashCode();
    }
}
