package com.jidesoft.plaf;

import com.jidesoft.grid.TableColumnGroup;

import java.awt.Dimension;

/**
 * Measures the group cells and rows of a nested table header.
 */
public interface NestedTableHeaderUIDelegate {

    /**
     * Returns the pixel size of the cell of <code>group</code>: the width of its visible columns, the height of its row.
     */
    Dimension getSize(TableColumnGroup group);

    /**
     * Returns the preferred width of the cell of <code>group</code>, or -1 when it has no renderer.
     */
    int getPreferredWidth(TableColumnGroup group);

    /**
     * Returns the height of header row <code>row</code>, or -1 when the row does not exist.
     */
    int getRowPreferredHeight(int row);
}
