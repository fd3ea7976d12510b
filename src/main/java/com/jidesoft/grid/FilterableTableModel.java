/*
 * Hides rows of the wrapped model by keeping only the passing rows in the row map. Filters are
 * stored per column and only change the rows when filter runs, which happens on setFiltersApplied
 * and after each change of the wrapped model. While filters are off or none exist, the map is null
 * and every row shows in model order.
 */
package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * A TableModelWrapper that hides the rows whose value in a column one of that column's filters filters out. The
 * filters take effect while they are applied; a change of the wrapped model filters its rows again.
 */
public class FilterableTableModel extends DefaultTableModelWrapper implements IFilterableTableModel {
    private static final long serialVersionUID = 6313928137154316472L;

    private Map<Integer, List<AbstractFilter>> _filters = new HashMap<Integer, List<AbstractFilter>>();
    private boolean _filtersApplied;

    /**
     * Creates a FilterableTableModel.
     *
     * @param model the table model to filter.
     */
    public FilterableTableModel(TableModel model) {
        super(model);
    }

    @Override
    void update(boolean structureChanged) {
        // This rebuilds _rows before the wrapper's listener fires its event, so listeners already
        // see the new rows.
        filter();
    }

    public void addFilter(int column, AbstractFilter filter) {
        List<AbstractFilter> list = _filters.get(column);
        if (list == null) {
            list = new ArrayList<AbstractFilter>();
            _filters.put(column, list);
        }
        // Adding a filter does not filter the rows again; neither does removeAllFilters.
        list.add(filter);
    }

    public void removeAllFilters(int column) {
        _filters.remove(column);
    }

    public boolean hasFilter() {
        return !_filters.isEmpty();
    }

    public boolean isFiltersApplied() {
        return _filtersApplied;
    }

    public void setFiltersApplied(boolean apply) {
        _filtersApplied = apply;
        filter();
        // A data change is fired even when the applied state did not change.
        fireTableDataChanged();
    }

    private void filter() {
        // A null map shows every model row.
        _rows = null;
        if (!_filtersApplied || _filters.isEmpty()) {
            return;
        }
        // Kept rows are packed into a buffer of full size and then trimmed; for example, with 5
        // rows where rows 1 and 3 are filtered out, count is 3 and _rows is {0, 2, 4}.
        int[] rows = new int[_model.getRowCount()];
        int count = 0;
        for (int row = 0; row < rows.length; row++) {
            if (!isRowFiltered(row)) {
                rows[count++] = row;
            }
        }
        _rows = new int[count];
        System.arraycopy(rows, 0, _rows, 0, count);
    }

    private boolean isRowFiltered(int row) {
        for (Map.Entry<Integer, List<AbstractFilter>> entry : _filters.entrySet()) {
            // Filters on a column the model no longer has are skipped but kept.
            if (entry.getKey() >= _model.getColumnCount()) {
                continue;
            }
            Object value = _model.getValueAt(row, entry.getKey());
            for (AbstractFilter filter : entry.getValue()) {
                // One filter of any column is enough to hide the row.
                if (filter.isValueFiltered(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
