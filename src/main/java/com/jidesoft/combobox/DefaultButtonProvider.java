package com.jidesoft.combobox;

import javax.swing.JButton;

/**
 * A popup panel that has a button to press on Enter. The popup makes it the default button of its
 * root pane once the panel shows.
 */
public interface DefaultButtonProvider {
    /**
     * Gets the default button of the panel.
     *
     * @return the button pressed on Enter, or null for none.
     */
    JButton getDefaultButton();
}
