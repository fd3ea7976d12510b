package com.jidesoft.grid;

import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicSortableTableHeaderUIDelegate;

import javax.swing.CellRendererPane;
import javax.swing.table.TableColumnModel;

/**
 * The header of a SortableTable: its delegate hands header mouse events to the table's sort handler and marks the
 * sorted columns.
 */
public class SortableTableHeader extends CellStyleTableHeader {

    /**
     * Creates a header with a default column model.
     */
    public SortableTableHeader() {
        super();
    }

    /**
     * Creates a header for the given column model.
     */
    public SortableTableHeader(TableColumnModel model) {
        super(model);
    }

    @Override
    public TableHeaderUIDelegate createHeaderUIDelegate(CellRendererPane rendererPane) {
        return new BasicSortableTableHeaderUIDelegate(this, rendererPane);
    }
}
