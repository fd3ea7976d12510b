package com.jidesoft.grid;

import com.jidesoft.comparator.ComparatorContext;
import com.jidesoft.comparator.ObjectComparatorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A TableModelWrapper that sorts the rows of its model by its sort keys, each column with the comparator of its class
 * and comparator context; over a DefaultGroupTableModel it sorts within the groups. A change of the wrapped model
 * sorts its rows again.
 */
public class SortableTableModel extends AbstractTableModel implements ISortableTableModel, TableModelWrapper {
    private static final long serialVersionUID = -6453651381563327741L;

    private TableModel _model;
    private List<SortItem> _sortItems = new ArrayList<SortItem>();
    // actual row of each row
    private int[] _rows = new int[0];

    /**
     * Creates an unsorted SortableTableModel.
     *
     * @param model the table model to sort.
     */
    public SortableTableModel(TableModel model) {
        _model = model;
        _model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    // the sort keys may name columns the changed model no longer has
                    _sortItems.clear();
                    sort();
                    fireTableChanged(new CompoundTableModelEvent(SortableTableModel.this, e));
                }
                else {
                    sort();
                    fireTableDataChanged();
                }
            }
        });
        sort();
    }

    /**
     * Finds the sortable model in a model's wrapper chain.
     *
     * @param model the outermost model.
     * @return the first ISortableTableModel of the chain, or null if there is none.
     */
    public static ISortableTableModel getSortableModel(TableModel model) {
        return (ISortableTableModel) TableModelWrapperUtils.getActualTableModel(model, ISortableTableModel.class);
    }

    public TableModel getActualModel() {
        return _model;
    }

    public void addSortListener(SortListener l) {
        listenerList.add(SortListener.class, l);
    }

    public void removeSortListener(SortListener l) {
        listenerList.remove(SortListener.class, l);
    }

    public List getSortingColumns() {
        return Collections.unmodifiableList(new ArrayList<SortItem>(_sortItems));
    }

    /**
     * Sorts the rows by one column only. Sort listeners hear sortChanging before and sortChanged after the rows are
     * sorted and the table listeners told.
     *
     * @param column    the column index in this model.
     * @param ascending true for ascending order.
     */
    public void sortColumn(int column, boolean ascending) {
        SortEvent event = new SortEvent(this);
        SortListener[] listeners = listenerList.getListeners(SortListener.class);
        for (SortListener listener : listeners) {
            listener.sortChanging(event);
        }
        _sortItems.clear();
        _sortItems.add(new SortItem(column, ascending));
        sort();
        fireTableDataChanged();
        for (SortListener listener : listeners) {
            listener.sortChanged(event);
        }
    }

    /**
     * Gets the context in which the comparator of a column is looked up.
     *
     * @param column the column index in this model.
     * @return the comparator context.
     */
    public ComparatorContext getColumnComparatorContext(int column) {
        return ComparatorContext.DEFAULT_CONTEXT;
    }

    private void sort() {
        Integer[] rows = new Integer[_model.getRowCount()];
        for (int r = 0; r < rows.length; r++) {
            rows[r] = r;
        }
        final SortItem[] items = _sortItems.toArray(new SortItem[_sortItems.size()]);
        final Comparator[] comparators = new Comparator[items.length];
        for (int i = 0; i < items.length; i++) {
            comparators[i] = ObjectComparatorManager.getComparator(getColumnClass(items[i].getColumn()), getColumnComparatorContext(items[i].getColumn()));
        }
        // a stable sort keeps the model order of equal rows
        Arrays.sort(rows, new Comparator<Integer>() {
            @SuppressWarnings("unchecked")
            public int compare(Integer r1, Integer r2) {
                // rows of a grouping model stay in their groups
                if (_model instanceof DefaultGroupTableModel) {
                    int result = ((DefaultGroupTableModel) _model).compareGroups(r1, r2);
                    if (result != 0) {
                        return result;
                    }
                }
                for (int i = 0; i < items.length; i++) {
                    int column = items[i].getColumn();
                    int result = comparators[i].compare(_model.getValueAt(r1, column), _model.getValueAt(r2, column));
                    if (result != 0) {
                        return items[i].isAscending() ? result : -result;
                    }
                }
                return 0;
            }
        });
        _rows = new int[rows.length];
        for (int r = 0; r < rows.length; r++) {
            _rows[r] = rows[r];
        }
    }

    public int getRowCount() {
        return _rows.length;
    }

    public int getColumnCount() {
        return _model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return _model.isCellEditable(_rows[row], column);
    }

    public Object getValueAt(int row, int column) {
        return _model.getValueAt(_rows[row], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        _model.setValueAt(value, _rows[row], column);
    }
}
