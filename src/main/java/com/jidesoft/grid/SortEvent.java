package com.jidesoft.grid;

import java.util.EventObject;

/**
 * The event an ISortableTableModel fires to its SortListeners when it sorts.
 */
public class SortEvent extends EventObject {
    private static final long serialVersionUID = 2403470562817461012L;

    /**
     * Creates a SortEvent.
     *
     * @param source the sortable table model that sorts.
     */
    public SortEvent(Object source) {
        super(source);
    }
}
