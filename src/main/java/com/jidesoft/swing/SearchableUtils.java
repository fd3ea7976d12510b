package com.jidesoft.swing;

import javax.swing.JComponent;

/**
 * Installs and uninstalls {@link Searchable}s.
 */
public class SearchableUtils {

    private SearchableUtils() {
    }

    /**
     * Installs type-to-find on a JList or a JComboBox.
     *
     * @param component the component.
     * @return the installed Searchable, also stored under the component's client property "Searchable".
     */
    public static Searchable installSearchable(JComponent component) {
        return new Searchable(component);
    }

    /**
     * Detaches the Searchable from its component.
     *
     * @param searchable the Searchable to uninstall.
     */
    public static void uninstallSearchable(Searchable searchable) {
        searchable.uninstallListeners();
    }
}
