package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.table.JTableHeader;

/**
 * Reserves and paints the filter button at the trailing edge of each cell of an AutoFilterTableHeader whose
 * auto-filter is on. The button's width is the reserved <code>insets.right</code>.
 */
public class FilterableTableHeaderCellDecorator implements TableHeaderCellDecorator {
    private static final int BUTTON_WIDTH = 16;

    /**
     * Reserves the button on column cells (column >= 0) and group cells (column <= -2) while auto-filter is on.
     */
    public Insets getInsets(Graphics g, JTableHeader header, int column, Rectangle cellRect) {
        if (column == -1 || !(header instanceof AutoFilterTableHeader) || !((AutoFilterTableHeader) header).isAutoFilterEnabled()) {
            return null;
        }
        return new Insets(0, 0, 0, BUTTON_WIDTH);
    }

    /**
     * Paints a down arrow in the button, on a darker square while the mouse is over it or while its popup is open.
     * The open popup's anchor column is the second element of the header's int[] client property
     * "TableHeaderUIDelegate.filterCellDecoratorProperties".
     */
    public void paint(Graphics g, JTableHeader header, int column, Rectangle cellRect, boolean isMouseOver) {
        Insets insets = getInsets(g, header, column, cellRect);
        if (insets == null) {
            return;
        }
        int x = header.getComponentOrientation().isLeftToRight() ? cellRect.x + cellRect.width - insets.right : cellRect.x;
        Object properties = header.getClientProperty("TableHeaderUIDelegate.filterCellDecoratorProperties");
        boolean open = properties instanceof int[] && ((int[]) properties).length > 1 && ((int[]) properties)[1] == column;
        Color oldColor = g.getColor();
        if (open || isMouseOver) {
            g.setColor(header.getBackground().darker());
            g.fillRect(x + 1, cellRect.y + 1, insets.right - 2, cellRect.height - 2);
        }
        g.setColor(header.getForeground());
        int centerX = x + insets.right / 2;
        int centerY = cellRect.y + cellRect.height / 2 - 1;
        for (int i = 0; i < 4; i++) {
            g.drawLine(centerX - 3 + i, centerY + i, centerX + 3 - i, centerY + i);
        }
        g.setColor(oldColor);
    }
}
