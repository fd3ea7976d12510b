package com.jidesoft.grid;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tells which columns a column model currently shows.
 */
public class TableColumnChooser {

    /**
     * Returns true if <code>column</code> itself (by identity) is one of the columns of <code>model</code>.
     */
    public static boolean isVisibleColumn(TableColumnModel model, TableColumn column) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumn(i) == column) {
                return true;
            }
        }
        return false;
    }
}
