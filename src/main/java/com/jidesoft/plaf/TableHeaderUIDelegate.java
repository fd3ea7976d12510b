package com.jidesoft.plaf;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/**
 * The part of a table header UI that paints, measures and handles the mouse. DelegateTableHeaderUI
 * forwards paint, preferred size and every mouse event to it.
 */
public abstract class TableHeaderUIDelegate implements MouseInputListener {

    /**
     * Removes every listener the delegate added when it was created; called when the UI is uninstalled.
     */
    public abstract void uninstallAllListeners();

    /**
     * Paints the header.
     */
    public abstract void paint(Graphics g, JComponent c);

    /**
     * Returns the preferred size of the header.
     */
    public abstract Dimension getPreferredSize(JComponent c);

    /**
     * Returns the preferred width of the header cell at view column <code>column</code>.
     */
    public abstract int getPreferredWidth(int column);
}
