package com.jidesoft.grid;

/**
 * Implemented by a table model that decides which of its columns may be dragged in the table header.
 */
public interface ColumnDraggableSupport {
    /**
     * Checks whether the column may be dragged, or swapped with a dragged column.
     *
     * @param column the column index in this model.
     * @return true if the column is draggable.
     */
    boolean isColumnDraggable(int column);
}
