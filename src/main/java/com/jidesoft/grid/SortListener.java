package com.jidesoft.grid;

import java.util.EventListener;

/**
 * Listens for the sorting of an ISortableTableModel.
 */
public interface SortListener extends EventListener {
    /**
     * Called before the model sorts its rows.
     *
     * @param e the sort event.
     */
    void sortChanging(SortEvent e);

    /**
     * Called after the model has sorted its rows.
     *
     * @param e the sort event.
     */
    void sortChanged(SortEvent e);
}
