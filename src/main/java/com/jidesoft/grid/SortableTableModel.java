package com.jidesoft.grid;

import com.jidesoft.comparator.ComparatorContext;
import com.jidesoft.comparator.ObjectComparatorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * A TableModelWrapper that sorts the rows of its model by its sort keys, each column with the comparator of its class
 * and comparator context; over a DefaultGroupTableModel it sorts within the groups. A change of the wrapped model
 * sorts its rows again.
 */
public class SortableTableModel extends DefaultTableModelWrapper implements ISortableTableModel {
    private static final long serialVersionUID = -6453651381563327741L;

    private List<SortItem> _sortItems = new ArrayList<SortItem>();

    /**
     * Creates an unsorted SortableTableModel.
     *
     * @param model the table model to sort.
     */
    public SortableTableModel(TableModel model) {
        super(model);
        sort();
    }

    @Override
    void update(boolean structureChanged) {
        if (structureChanged) {
            // the sort keys may name columns the changed model no longer has
            _sortItems.clear();
        }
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
        final SortItem[] items = _sortItems.toArray(new SortItem[_sortItems.size()]);
        final Comparator[] comparators = new Comparator[items.length];
        for (int i = 0; i < items.length; i++) {
            comparators[i] = ObjectComparatorManager.getComparator(getColumnClass(items[i].getColumn()), getColumnComparatorContext(items[i].getColumn()));
        }
        _rows = sortRows(_model.getRowCount(), new Comparator<Integer>() {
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
    }
}
