package com.jidesoft.grid;

import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicAutoFilterTableHeaderUIDelegate;

import javax.swing.CellRendererPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * A sortable header with a filter button in each cell. The button opens a popup listing the column's distinct
 * values; choosing one filters the rows of the IFilterableTableModel in the table's model chain.
 */
public class AutoFilterTableHeader extends SortableTableHeader {
    private FilterableTableHeaderCellDecorator _filterableCellDecorator;

    /**
     * Creates a header with a default column model.
     */
    public AutoFilterTableHeader() {
        super();
        addFilterDecorator();
    }

    /**
     * Creates a header for the given column model.
     */
    public AutoFilterTableHeader(TableColumnModel model) {
        super(model);
        addFilterDecorator();
    }

    private void addFilterDecorator() {
        _filterableCellDecorator = new FilterableTableHeaderCellDecorator();
        _cellDecorators.add(_filterableCellDecorator);
    }

    @Override
    public TableHeaderUIDelegate createHeaderUIDelegate(CellRendererPane rendererPane) {
        return new BasicAutoFilterTableHeaderUIDelegate(this, rendererPane);
    }

    /**
     * Returns the decorator that reserves and paints the filter buttons; never null.
     */
    public FilterableTableHeaderCellDecorator getFilterableTableHeaderCellDecorator() {
        return _filterableCellDecorator;
    }

    /**
     * Auto-filter is on when the header is enabled and its table's model chain holds an IFilterableTableModel.
     */
    public boolean isAutoFilterEnabled() {
        return isEnabled() && getTable() != null
                && TableModelWrapperUtils.getActualTableModel(getTable().getModel(), IFilterableTableModel.class) != null;
    }

    /**
     * Returns the renderer of cells that show a filter button: the header's default renderer.
     */
    public TableCellRenderer getAutoFilterTableHeaderRenderer() {
        return getDefaultRenderer();
    }
}
