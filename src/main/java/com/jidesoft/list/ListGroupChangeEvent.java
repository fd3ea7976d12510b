package com.jidesoft.list;

import java.util.EventObject;

/**
 * Tells that the grouping of a GroupableListModel changed.
 */
public class ListGroupChangeEvent extends EventObject {
    private static final long serialVersionUID = 5190402542357617207L;

    /**
     * Creates the event.
     *
     * @param source the model whose grouping changed
     */
    public ListGroupChangeEvent(Object source) {
        super(source);
    }
}
