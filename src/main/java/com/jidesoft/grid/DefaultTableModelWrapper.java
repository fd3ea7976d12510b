package com.jidesoft.grid;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A TableModelWrapper that shows the cells of its model through a row map and a column map. After a change of the
 * wrapped model it rebuilds the maps and fires a CompoundTableModelEvent for a structure change, a data change
 * otherwise.
 */
abstract class DefaultTableModelWrapper extends AbstractTableModel implements TableModelWrapper {
    final TableModel _model;
    // actual row of each row; null while every row shows in model order
    int[] _rows;
    // actual column of each column; null while every column shows in model order
    int[] _columns;

    DefaultTableModelWrapper(TableModel model) {
        _model = model;
        _model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                boolean structureChanged = e.getFirstRow() == TableModelEvent.HEADER_ROW;
                update(structureChanged);
                fireTableChanged(structureChanged ? new CompoundTableModelEvent(DefaultTableModelWrapper.this, e) : new TableModelEvent(DefaultTableModelWrapper.this));
            }
        });
    }

    /**
     * Rebuilds the maps after a change of the wrapped model.
     */
    abstract void update(boolean structureChanged);

    /**
     * The rows 0 to count - 1 in the order of <code>comparator</code>; a stable sort keeps the model order of equal
     * rows.
     */
    static int[] sortRows(int count, Comparator<Integer> comparator) {
        Integer[] rows = new Integer[count];
        for (int r = 0; r < count; r++) {
            rows[r] = r;
        }
        Arrays.sort(rows, comparator);
        int[] result = new int[count];
        for (int r = 0; r < count; r++) {
            result[r] = rows[r];
        }
        return result;
    }

    public TableModel getActualModel() {
        return _model;
    }

    private int row(int row) {
        return _rows == null ? row : _rows[row];
    }

    private int column(int column) {
        return _columns == null ? column : _columns[column];
    }

    public int getRowCount() {
        return _rows == null ? _model.getRowCount() : _rows.length;
    }

    public int getColumnCount() {
        return _columns == null ? _model.getColumnCount() : _columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(column(column));
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column(column));
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return _model.isCellEditable(row(row), column(column));
    }

    public Object getValueAt(int row, int column) {
        return _model.getValueAt(row(row), column(column));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        _model.setValueAt(value, row(row), column(column));
    }
}
