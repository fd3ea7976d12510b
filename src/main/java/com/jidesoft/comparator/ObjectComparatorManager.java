package com.jidesoft.comparator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the comparator that orders values of a type in a context. Values of a Comparable type are ordered by
 * their natural order, other values by their string form; nulls come first.
 */
public class ObjectComparatorManager {
    private static final Map<ComparatorContext, Map<Class<?>, Comparator>> _comparators = new HashMap<ComparatorContext, Map<Class<?>, Comparator>>();

    static {
        Map<Class<?>, Comparator> defaults = new HashMap<Class<?>, Comparator>();
        defaults.put(Comparable.class, new Comparator() {
            @SuppressWarnings("unchecked")
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return o1 == o2 ? 0 : o1 == null ? -1 : 1;
                }
                // values of different classes in one column fall back to their string form
                if (!o1.getClass().isInstance(o2) && !o2.getClass().isInstance(o1)) {
                    return o1.toString().compareTo(o2.toString());
                }
                return ((Comparable) o1).compareTo(o2);
            }
        });
        defaults.put(Object.class, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return o1 == o2 ? 0 : o1 == null ? -1 : 1;
                }
                return o1.toString().compareTo(o2.toString());
            }
        });
        _comparators.put(ComparatorContext.DEFAULT_CONTEXT, defaults);
    }

    /**
     * Gets the comparator for a type in the default context.
     *
     * @param type the type of the values; null means Object.
     * @return the comparator.
     */
    public static Comparator getComparator(Class<?> type) {
        return getComparator(type, ComparatorContext.DEFAULT_CONTEXT);
    }

    /**
     * Gets the comparator for a type in a context. The type's class hierarchy is searched first in the context, then
     * in the default context.
     *
     * @param type    the type of the values; null means Object.
     * @param context the context; null means the default context.
     * @return the comparator.
     */
    public static Comparator getComparator(Class<?> type, ComparatorContext context) {
        if (context != null && !ComparatorContext.DEFAULT_CONTEXT.equals(context)) {
            Comparator comparator = find(type, _comparators.get(context));
            if (comparator != null) {
                return comparator;
            }
        }
        return find(type, _comparators.get(ComparatorContext.DEFAULT_CONTEXT));
    }

    private static Comparator find(Class<?> type, Map<Class<?>, Comparator> map) {
        if (map == null) {
            return null;
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (map.get(c) != null) {
                return map.get(c);
            }
            for (Class<?> i : c.getInterfaces()) {
                if (map.get(i) != null) {
                    return map.get(i);
                }
            }
        }
        return map.get(Object.class);
    }
}
