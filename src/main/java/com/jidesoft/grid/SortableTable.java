package com.jidesoft.grid;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A JTable that sorts its rows through a SortableTableModel. A click on a column header sorts by that column,
 * ascending; a click on the column already sorted ascending reverses it. Its SortableTableHeader's UI delegate passes
 * the header mouse events to getSortableHeaderMouseListener().
 */
public class SortableTable extends JTable {
    private static final long serialVersionUID = 4623016423196402934L;

    private MouseInputListener _sortableHeaderMouseListener;

    /**
     * Creates a SortableTable; the model is wrapped as setModel does.
     *
     * @param model the table model.
     */
    public SortableTable(TableModel model) {
        super(model);
    }

    /**
     * Sets the model. A model with no ISortableTableModel in its chain is wrapped in a SortableTableModel.
     *
     * @param model the table model.
     */
    @Override
    public void setModel(TableModel model) {
        super.setModel(model != null && SortableTableModel.getSortableModel(model) == null ? new SortableTableModel(model) : model);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new SortableTableHeader(columnModel);
    }

    /**
     * Gets the listener that sorts the rows on a header click.
     *
     * @return the header mouse listener.
     */
    public MouseInputListener getSortableHeaderMouseListener() {
        if (_sortableHeaderMouseListener == null) {
            _sortableHeaderMouseListener = new MouseInputAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    JTableHeader header = getTableHeader();
                    // a click that ends a column resize does not sort
                    if (!SwingUtilities.isLeftMouseButton(e) || header == null || header.getResizingColumn() != null) {
                        return;
                    }
                    int viewColumn = header.columnAtPoint(e.getPoint());
                    ISortableTableModel sortableModel = SortableTableModel.getSortableModel(getModel());
                    if (viewColumn < 0 || !(sortableModel instanceof SortableTableModel)) {
                        return;
                    }
                    int column = TableModelWrapperUtils.getActualColumnAt(getModel(), convertColumnIndexToModel(viewColumn), sortableModel);
                    if (column < 0) {
                        return;
                    }
                    List items = sortableModel.getSortingColumns();
                    boolean ascending = items.isEmpty() || ((ISortableTableModel.SortItem) items.get(0)).getColumn() != column
                            || !((ISortableTableModel.SortItem) items.get(0)).isAscending();
                    ((SortableTableModel) sortableModel).sortColumn(column, ascending);
                }
            };
        }
        return _sortableHeaderMouseListener;
    }
}
