package com.jidesoft.list;

import javax.swing.event.ListDataEvent;

/**
 * A list model that can hand a ListDataEvent to its listeners as it is. The model must also be a
 * ListModel, see {@link CompoundListDataEvent#fireListDataEvent(EventFireListModel, ListDataEvent)}.
 */
public interface EventFireListModel {
    /**
     * Delivers the event to the model's ListDataListeners by its type.
     *
     * @param e the event
     */
    void fireListDataEvent(ListDataEvent e);
}
