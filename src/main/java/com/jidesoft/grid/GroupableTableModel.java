package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Marks a table model whose rows are grouped by the values of some of its columns.
 */
public interface GroupableTableModel extends TableModel {
}
