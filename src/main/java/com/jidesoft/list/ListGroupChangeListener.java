package com.jidesoft.list;

import java.util.EventListener;

/**
 * Listens to group changes of a GroupableListModel.
 */
public interface ListGroupChangeListener extends EventListener {
    /**
     * Called after the grouping of the model changed.
     *
     * @param event the event
     */
    void groupChanged(ListGroupChangeEvent event);
}
