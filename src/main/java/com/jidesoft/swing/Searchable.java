package com.jidesoft.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Type-to-find on a JList or a JComboBox: typed characters form a prefix, and the first item whose
 * text starts with it (ignoring case) is selected. An installed Searchable is stored under the client
 * property "Searchable" of its component.
 */
public class Searchable {
    /**
     * The client property under which a component keeps its installed Searchable.
     */
    public static final String CLIENT_PROPERTY_SEARCHABLE = "Searchable";

    private static final long PREFIX_RESET_DELAY = 1000;

    private final JComponent _component;
    private final KeyListener _keyListener;
    private String _prefix = "";
    private long _lastKeyTime;

    /**
     * Installs type-to-find on the component, a JList or a JComboBox.
     *
     * @param component the component to search.
     */
    public Searchable(JComponent component) {
        _component = component;
        _keyListener = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (!Character.isISOControl(e.getKeyChar()) && search(e.getKeyChar(), e.getWhen())) {
                    e.consume();
                }
            }
        };
        _component.addKeyListener(_keyListener);
        _component.putClientProperty(CLIENT_PROPERTY_SEARCHABLE, this);
    }

    /**
     * Removes the key listener and the client property from the component.
     */
    public void uninstallListeners() {
        _component.removeKeyListener(_keyListener);
        if (_component.getClientProperty(CLIENT_PROPERTY_SEARCHABLE) == this) {
            _component.putClientProperty(CLIENT_PROPERTY_SEARCHABLE, null);
        }
    }

    /**
     * Adds the typed character to the prefix (a pause starts a new prefix) and selects the first
     * matching item.
     *
     * @return true if an item matched.
     */
    private boolean search(char c, long when) {
        _prefix = (when - _lastKeyTime > PREFIX_RESET_DELAY ? "" : _prefix) + Character.toLowerCase(c);
        _lastKeyTime = when;
        ListModel model = _component instanceof JList ? ((JList) _component).getModel() : ((JComboBox) _component).getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object element = model.getElementAt(i);
            if (element != null && element.toString().toLowerCase().startsWith(_prefix)) {
                if (_component instanceof JList) {
                    ((JList) _component).setSelectedIndex(i);
                    ((JList) _component).ensureIndexIsVisible(i);
                }
                else {
                    ((JComboBox) _component).setSelectedIndex(i);
                }
                return true;
            }
        }
        return false;
    }
}
