package com.jidesoft.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

/**
 * A DefaultListModel whose rows each have a group. A new row has the group null until
 * setGroupAt gives it one.
 */
public class DefaultGroupableListModel extends DefaultListModel implements GroupableListModel {
    private static final long serialVersionUID = -7402795683327441716L;

    /**
     * The group of each row, kept in step with the rows.
     */
    private List<Object> _groups = new ArrayList<Object>();

    /**
     * Sets the group of a row and tells the ListGroupChangeListeners.
     *
     * @param index the row
     * @param group the group
     */
    public void setGroupAt(int index, Object group) {
        _groups.set(index, group);
        ListGroupChangeEvent event = new ListGroupChangeEvent(this);
        for (ListGroupChangeListener listener : listenerList.getListeners(ListGroupChangeListener.class)) {
            listener.groupChanged(event);
        }
    }

    public Object getGroupAt(int index) {
        return _groups.get(index);
    }

    /**
     * Returns the distinct groups of the rows in the order they first appear.
     */
    public Object[] getGroups() {
        Set<Object> groups = new LinkedHashSet<Object>(_groups);
        return groups.toArray();
    }

    public void addListGroupChangeListener(ListGroupChangeListener l) {
        listenerList.add(ListGroupChangeListener.class, l);
    }

    public void removeListGroupChangeListener(ListGroupChangeListener l) {
        listenerList.remove(ListGroupChangeListener.class, l);
    }

    @Override
    protected void fireIntervalAdded(Object source, int index0, int index1) {
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            _groups.add(i, null);
        }
        super.fireIntervalAdded(source, index0, index1);
    }

    @Override
    protected void fireIntervalRemoved(Object source, int index0, int index1) {
        for (int i = Math.max(index0, index1); i >= Math.min(index0, index1); i--) {
            _groups.remove(i);
        }
        super.fireIntervalRemoved(source, index0, index1);
    }
}
