package com.jidesoft.list;

import com.jidesoft.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

/**
 * A ListModelWrapper that hides the rows whose element one of its filters filters out. Filters take
 * effect while they are applied (setFiltersApplied(true)), on each refresh().
 */
public class FilterableListModel extends DefaultListModelWrapper {
    private static final long serialVersionUID = 4296409530227810254L;

    private List<AbstractFilter> _filters = new ArrayList<AbstractFilter>();
    private boolean _filtersApplied;
    /**
     * The actual row of each row of this model, ascending; null while every actual row is shown.
     */
    private int[] _indexes;

    public FilterableListModel() {
        super();
    }

    public FilterableListModel(ListModel model) {
        setActualModel(model);
    }

    /**
     * Sets the actual model and filters its rows.
     *
     * @param model the actual model
     */
    @Override
    public void setActualModel(ListModel model) {
        _indexes = null;
        super.setActualModel(model);
        refresh();
    }

    /**
     * Adds a filter. It takes effect on the next refresh() or setFiltersApplied(true).
     *
     * @param filter the filter
     */
    public void addFilter(AbstractFilter filter) {
        _filters.add(filter);
    }

    /**
     * Removes all filters. The change takes effect on the next refresh() or setFiltersApplied call.
     */
    public void removeAllFilters() {
        _filters.clear();
    }

    public AbstractFilter[] getFilters() {
        return _filters.toArray(new AbstractFilter[_filters.size()]);
    }

    public boolean isFiltersApplied() {
        return _filtersApplied;
    }

    /**
     * Sets whether the filters take effect, and filters the rows again.
     *
     * @param filtersApplied true to hide the rows the filters filter out, false to show all rows
     */
    public void setFiltersApplied(boolean filtersApplied) {
        _filtersApplied = filtersApplied;
        refresh();
    }

    /**
     * Filters the rows again, tells the ListDataListeners which rows appeared and disappeared, as one
     * event through {@link CompoundListDataEvent#fireListDataEvent(EventFireListModel, ListDataEvent)},
     * then calls fireEvents with the actual rows that became visible and those that became hidden.
     */
    public void refresh() {
        int[] old = _indexes;
        _indexes = filterRows();
        int size = _model == null ? 0 : _model.getSize();
        List<Integer> added = new ArrayList<Integer>();
        List<Integer> removed = new ArrayList<Integer>();
        for (int row = 0; row < size; row++) {
            boolean was = old == null || Arrays.binarySearch(old, row) >= 0;
            boolean is = _indexes == null || Arrays.binarySearch(_indexes, row) >= 0;
            if (is && !was) {
                added.add(row);
            }
            else if (was && !is) {
                removed.add(row);
            }
        }
        int[] addRows = toArray(added);
        int[] removeRows = toArray(removed);
        CompoundListDataEvent event = new CompoundListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);
        // Hidden rows go first, from the bottom up, each at the row it had before: the rows shown
        // before above it are those shown now, less the ones that became visible, plus the hidden
        // ones above it (i of them).
        for (int i = removeRows.length - 1; i >= 0; i--) {
            int row = countBelow(_indexes, removeRows[i]) - countBelow(addRows, removeRows[i]) + i;
            event.addEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, row, row));
        }
        for (int addRow : addRows) {
            int row = getIndexAt(addRow);
            event.addEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, row, row));
        }
        CompoundListDataEvent.fireListDataEvent(this, event);
        fireEvents(addRows, removeRows);
    }

    /**
     * A hook called by refresh() after the ListDataListeners were told; it does nothing here.
     *
     * @param addRows    the actual rows that became visible, ascending
     * @param removeRows the actual rows that became hidden, ascending
     */
    public void fireEvents(int[] addRows, int[] removeRows) {
    }

    /**
     * Returns how many entries of the ascending array are smaller than the value; a null array
     * stands for all rows.
     */
    private static int countBelow(int[] rows, int value) {
        if (rows == null) {
            return value;
        }
        int index = Arrays.binarySearch(rows, value);
        return index >= 0 ? index : -index - 1;
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Returns the actual rows that no filter filters out, or null when no filter is applied.
     */
    private int[] filterRows() {
        if (!_filtersApplied || _filters.isEmpty() || _model == null) {
            return null;
        }
        List<Integer> rows = new ArrayList<Integer>();
        for (int row = 0; row < _model.getSize(); row++) {
            if (!isFiltered(_model.getElementAt(row))) {
                rows.add(row);
            }
        }
        return toArray(rows);
    }

    private boolean isFiltered(Object element) {
        for (AbstractFilter filter : _filters) {
            if (filter.isValueFiltered(element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSize() {
        return _indexes == null ? super.getSize() : _indexes.length;
    }

    @Override
    public int getActualIndexAt(int index) {
        if (_indexes == null) {
            return super.getActualIndexAt(index);
        }
        return index >= 0 && index < _indexes.length ? _indexes[index] : -1;
    }

    @Override
    public int getIndexAt(int actualIndex) {
        if (_indexes == null) {
            return super.getIndexAt(actualIndex);
        }
        int index = Arrays.binarySearch(_indexes, actualIndex);
        return index >= 0 ? index : -1;
    }

    /**
     * Shifts the rows below the new actual rows, shows those of them that pass the filters, and
     * fires their rows as added (or a change of all rows when none of them shows).
     */
    @Override
    public void intervalAdded(ListDataEvent e) {
        if (_indexes == null) {
            super.intervalAdded(e);
            return;
        }
        int first = Math.min(e.getIndex0(), e.getIndex1());
        int count = Math.abs(e.getIndex1() - e.getIndex0()) + 1;
        int from = countBelow(_indexes, first);
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < from; i++) {
            rows.add(_indexes[i]);
        }
        for (int row = first; row < first + count; row++) {
            if (!isFiltered(_model.getElementAt(row))) {
                rows.add(row);
            }
        }
        int shown = rows.size() - from;
        for (int i = from; i < _indexes.length; i++) {
            rows.add(_indexes[i] + count);
        }
        _indexes = toArray(rows);
        if (shown > 0) {
            fireWrappedEvent(e, ListDataEvent.INTERVAL_ADDED, from, from + shown - 1);
        }
        else {
            fireWrappedEvent(e, ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);
        }
    }

    /**
     * Drops the removed actual rows, shifts the rows below them, and fires the rows that were shown
     * as removed (or a change of all rows when none was shown).
     */
    @Override
    public void intervalRemoved(ListDataEvent e) {
        if (_indexes == null) {
            super.intervalRemoved(e);
            return;
        }
        int first = Math.min(e.getIndex0(), e.getIndex1());
        int last = Math.max(e.getIndex0(), e.getIndex1());
        List<Integer> rows = new ArrayList<Integer>();
        int from = -1;
        int to = -1;
        for (int i = 0; i < _indexes.length; i++) {
            if (_indexes[i] < first) {
                rows.add(_indexes[i]);
            }
            else if (_indexes[i] > last) {
                rows.add(_indexes[i] - (last - first + 1));
            }
            else {
                from = from == -1 ? i : from;
                to = i;
            }
        }
        _indexes = toArray(rows);
        if (from >= 0) {
            fireWrappedEvent(e, ListDataEvent.INTERVAL_REMOVED, from, to);
        }
        else {
            fireWrappedEvent(e, ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);
        }
    }

    /**
     * Changed elements may pass the filters differently, so all rows are filtered again and fired
     * as changed.
     */
    @Override
    public void contentsChanged(ListDataEvent e) {
        if (_indexes == null) {
            super.contentsChanged(e);
            return;
        }
        int oldSize = getSize();
        _indexes = filterRows();
        fireWrappedEvent(e, ListDataEvent.CONTENTS_CHANGED, 0, Math.max(oldSize, getSize()) - 1);
    }
}
