package com.jidesoft.grid;

import com.jidesoft.comparator.ObjectComparatorManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * A TableModelWrapper that groups the rows of its model by some of its columns. A grouped column leaves the visible
 * columns, and the rows are ordered by the grouped values, first grouped column first, each with
 * getComparator(column). A regroup fires a CompoundTableModelEvent that carries no original event.
 */
public class DefaultGroupTableModel extends DefaultTableModelWrapper implements GroupModelProvider, GroupableTableModel {
    private static final long serialVersionUID = -4920574386372102785L;

    private List<Integer> _groupColumns = new ArrayList<Integer>();
    // comparator of each grouped column
    private Comparator[] _comparators = new Comparator[0];

    /**
     * Creates a DefaultGroupTableModel with no grouped column.
     *
     * @param model the table model to group.
     */
    public DefaultGroupTableModel(TableModel model) {
        super(model);
        group();
    }

    @Override
    void update(boolean structureChanged) {
        if (structureChanged) {
            // grouped columns the changed model no longer has are dropped
            for (int i = _groupColumns.size() - 1; i >= 0; i--) {
                if (_groupColumns.get(i) >= _model.getColumnCount()) {
                    _groupColumns.remove(i);
                }
            }
        }
        group();
    }

    /**
     * Groups the rows by a column too, after the columns already grouped. A column already grouped, or one the
     * actual model does not have, changes nothing.
     *
     * @param actualColumn the column index in the actual model.
     */
    public void addGroupColumn(int actualColumn) {
        if (_groupColumns.contains(actualColumn) || actualColumn < 0 || actualColumn >= _model.getColumnCount()) {
            return;
        }
        _groupColumns.add(actualColumn);
        group();
        fireTableChanged(new CompoundTableModelEvent(this, null));
    }

    /**
     * Stops grouping by a column; it returns to the visible columns.
     *
     * @param actualColumn the column index in the actual model.
     */
    public void removeGroupColumn(int actualColumn) {
        if (!_groupColumns.remove((Integer) actualColumn)) {
            return;
        }
        group();
        fireTableChanged(new CompoundTableModelEvent(this, null));
    }

    public int getGroupColumnCount() {
        return _groupColumns.size();
    }

    public int getGroupColumnAt(int groupIndex) {
        return _groupColumns.get(groupIndex);
    }

    /**
     * Gets the comparator that orders the values of a column when grouping by it.
     *
     * @param actualColumn the column index in the actual model.
     * @return the comparator for the column's class.
     */
    public Comparator getComparator(int actualColumn) {
        return ObjectComparatorManager.getComparator(_model.getColumnClass(actualColumn));
    }

    private void group() {
        int columnCount = _model.getColumnCount();
        _columns = new int[columnCount - _groupColumns.size()];
        for (int c = 0, i = 0; c < columnCount; c++) {
            if (!_groupColumns.contains(c)) {
                _columns[i++] = c;
            }
        }
        _comparators = new Comparator[_groupColumns.size()];
        for (int i = 0; i < _comparators.length; i++) {
            _comparators[i] = getComparator(_groupColumns.get(i));
        }
        _rows = sortRows(_model.getRowCount(), new Comparator<Integer>() {
            public int compare(Integer r1, Integer r2) {
                return compareActualRows(r1, r2);
            }
        });
    }

    /**
     * Compares two rows of this model by their grouped values, so that a model wrapping this one can keep the groups
     * together.
     */
    int compareGroups(int row1, int row2) {
        return compareActualRows(_rows[row1], _rows[row2]);
    }

    @SuppressWarnings("unchecked")
    private int compareActualRows(int row1, int row2) {
        for (int i = 0; i < _comparators.length; i++) {
            int column = _groupColumns.get(i);
            int result = _comparators[i].compare(_model.getValueAt(row1, column), _model.getValueAt(row2, column));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Maps a visible column to the actual model's column; -1 if out of range.
     */
    int getActualColumnAt(int column) {
        return column >= 0 && column < _columns.length ? _columns[column] : -1;
    }

    /**
     * Maps an actual model's column to the visible column; -1 if it is grouped or out of range.
     */
    int getVisibleColumnAt(int actualColumn) {
        for (int c = 0; c < _columns.length; c++) {
            if (_columns[c] == actualColumn) {
                return c;
            }
        }
        return -1;
    }
}
