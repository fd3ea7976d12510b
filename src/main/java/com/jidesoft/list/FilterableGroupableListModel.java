/*
 * Filters a GroupableListModel and exposes its groups, mapping view rows to wrapped rows when a
 * group is asked for. setActualModel moves the group-change subscription from the old wrapped
 * model to the new one. Group changes from the wrapped model, and filter updates that change rows,
 * are re-broadcast with this model as the source.
 */
package com.jidesoft.list;

import com.jidesoft.swing.JideSwingUtilities;

import javax.swing.ListModel;

/**
 * Filterable GroupableListModel.
 * 
 * @see FilterableListModel
 * @see com.jidesoft.list.GroupableListModel
 */
public class FilterableGroupableListModel extends FilterableListModel implements GroupableListModel,
        ListGroupChangeListener {
    private static final long serialVersionUID = -6366860558858045608L;

    public FilterableGroupableListModel() {
        super();
    }

    public FilterableGroupableListModel(GroupableListModel model) {
        super(model);
    }

    @Override
    public void setActualModel(ListModel model) {
        // Returning early on an equal model avoids removing and re-adding the group listener.
        if (JideSwingUtilities.equals(_model, model)) {
            return;
        }
        if (_model instanceof GroupableListModel) {
            ((GroupableListModel) _model).removeListGroupChangeListener(this);
        }
        super.setActualModel(model);
        // No subscription is made when the new model is null or not groupable, and getGroupAt and
        // getGroups then return null.
        if (model == null || !(_model instanceof GroupableListModel)) {
            return;
        }
        ((GroupableListModel) _model).addListGroupChangeListener(this);
    }

    @Override
    public void fireEvents(int[] addRows, int[] removeRows) {
        // Nothing is sent when the added and removed rows compare equal; otherwise only a group
        // change is broadcast.
        if (JideSwingUtilities.equals(addRows, removeRows, true)) {
            return;
        }

        fireGroupChanged(this);
    }

    @Override
    public Object getGroupAt(int index) {
        if (!(_model instanceof GroupableListModel)) {
            return null;
        }

        // The view index is mapped to the wrapped row first; getGroups below returns the wrapped
        // model's groups without filtering.
        return ((GroupableListModel) _model).getGroupAt(getActualIndexAt(index));
    }

    @Override
    public Object[] getGroups() {
        if (!(_model instanceof GroupableListModel)) {
            return null;
        }

        return ((GroupableListModel) _model).getGroups();
    }

    @Override
    public void addListGroupChangeListener(ListGroupChangeListener l) {
        listenerList.add(ListGroupChangeListener.class, l);
    }

    @Override
    public void removeListGroupChangeListener(ListGroupChangeListener l) {
        listenerList.remove(ListGroupChangeListener.class, l);
    }

    public ListGroupChangeListener[] getListGroupChangeListeners() {
        return listenerList.getListeners(ListGroupChangeListener.class);
    }

    protected void fireGroupChanged(Object source) {
        Object[] listeners = listenerList.getListenerList();
        ListGroupChangeEvent event = null;

        // The list holds class and listener in pairs and is walked from the end; a single event is
        // created lazily and shared by all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListGroupChangeListener.class) {
                if (event == null) {
                    event = new ListGroupChangeEvent(source);
                }
                ListGroupChangeListener listener = (ListGroupChangeListener) listeners[i + 1];
                listener.groupChanged(event);
            }
        }
    }

    @Override
    public void groupChanged(ListGroupChangeEvent event) {
        // refresh() runs before the change is forwarded, and the forwarded event carries this
        // model, not the wrapped one, as its source.
        refresh();
        fireGroupChanged(this);
    }
}
