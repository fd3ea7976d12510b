package com.jidesoft.grid;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.table.JTableHeader;

/**
 * Paints over a header cell, in a strip of the cell that it reserves.
 */
public interface TableHeaderCellDecorator {

    /**
     * Returns the strip reserved inside the cell, in left-to-right terms (the UI mirrors it for right-to-left), or
     * null when nothing is reserved. <code>g</code> is null when only measuring; <code>column</code> is the view
     * column, or a negative number for a group cell.
     */
    Insets getInsets(Graphics g, JTableHeader header, int column, Rectangle cellRect);

    /**
     * Paints the decorator over the rendered cell. <code>isMouseOver</code> tells whether the last mouse point lies in
     * the reserved strip.
     */
    void paint(Graphics g, JTableHeader header, int column, Rectangle cellRect, boolean isMouseOver);
}
