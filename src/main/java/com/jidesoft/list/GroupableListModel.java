package com.jidesoft.list;

import javax.swing.ListModel;

/**
 * A ListModel whose rows belong to groups.
 */
public interface GroupableListModel extends ListModel {
    /**
     * Gets the group of a row.
     *
     * @param index the row
     * @return the group of the row.
     */
    Object getGroupAt(int index);

    /**
     * Gets all the groups.
     *
     * @return the groups.
     */
    Object[] getGroups();

    /**
     * Adds a listener that is told when the grouping changes.
     *
     * @param l the listener
     */
    void addListGroupChangeListener(ListGroupChangeListener l);

    /**
     * Removes a listener added by addListGroupChangeListener.
     *
     * @param l the listener
     */
    void removeListGroupChangeListener(ListGroupChangeListener l);
}
