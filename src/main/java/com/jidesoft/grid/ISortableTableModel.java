package com.jidesoft.grid;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * A table model that sorts its rows by its sort keys and tells SortListeners when it does.
 */
public interface ISortableTableModel extends TableModel {
    /**
     * Adds a listener that hears each sort.
     *
     * @param l the listener.
     */
    void addSortListener(SortListener l);

    /**
     * Removes a sort listener.
     *
     * @param l the listener.
     */
    void removeSortListener(SortListener l);

    /**
     * Gets the current sort keys in priority order.
     *
     * @return a list of SortItem, empty when the rows are not sorted.
     */
    List getSortingColumns();

    /**
     * A sort key: a column of the model and its direction.
     */
    class SortItem {
        private int _column;
        private boolean _ascending;

        /**
         * Creates a sort key.
         *
         * @param column    the column index in the model.
         * @param ascending true for ascending order.
         */
        public SortItem(int column, boolean ascending) {
            _column = column;
            _ascending = ascending;
        }

        /**
         * Gets the column of this sort key.
         *
         * @return the column index in the model.
         */
        public int getColumn() {
            return _column;
        }

        /**
         * Checks the direction of this sort key.
         *
         * @return true if ascending.
         */
        public boolean isAscending() {
            return _ascending;
        }
    }
}
