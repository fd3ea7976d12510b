package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A TableModelWrapper that hides the rows whose value in a column one of that column's filters filters out. The
 * filters take effect while they are applied; a change of the wrapped model filters its rows again.
 */
public class FilterableTableModel extends AbstractTableModel implements IFilterableTableModel, TableModelWrapper {
    private static final long serialVersionUID = 6313928137154316472L;

    private TableModel _model;
    private Map<Integer, List<AbstractFilter>> _filters = new HashMap<Integer, List<AbstractFilter>>();
    private boolean _filtersApplied;
    // actual row of each visible row; null while every row is visible
    private int[] _rows;

    /**
     * Creates a FilterableTableModel.
     *
     * @param model the table model to filter.
     */
    public FilterableTableModel(TableModel model) {
        _model = model;
        _model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                filter();
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    fireTableChanged(new CompoundTableModelEvent(FilterableTableModel.this, e));
                }
                else {
                    fireTableDataChanged();
                }
            }
        });
    }

    public TableModel getActualModel() {
        return _model;
    }

    public void addFilter(int column, AbstractFilter filter) {
        List<AbstractFilter> list = _filters.get(column);
        if (list == null) {
            list = new ArrayList<AbstractFilter>();
            _filters.put(column, list);
        }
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
        fireTableDataChanged();
    }

    private void filter() {
        _rows = null;
        if (!_filtersApplied || _filters.isEmpty()) {
            return;
        }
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
            if (entry.getKey() >= _model.getColumnCount()) {
                continue;
            }
            Object value = _model.getValueAt(row, entry.getKey());
            for (AbstractFilter filter : entry.getValue()) {
                if (filter.isValueFiltered(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getRowCount() {
        return _rows == null ? _model.getRowCount() : _rows.length;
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
        return _model.isCellEditable(_rows == null ? row : _rows[row], column);
    }

    public Object getValueAt(int row, int column) {
        return _model.getValueAt(_rows == null ? row : _rows[row], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        _model.setValueAt(value, _rows == null ? row : _rows[row], column);
    }
}
