package com.jidesoft.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The base ListModelWrapper. It shows the rows of the actual model one to one and fires the actual
 * model's events again, as this model's own. Subclasses change the mapping of the rows.
 */
public class DefaultListModelWrapper extends AbstractListModel implements ListModelWrapper, ListDataListener,
        EventFireListModel {
    private static final long serialVersionUID = -2941657310564138257L;

    /**
     * The actual model.
     */
    protected ListModel _model;

    /**
     * Sets the actual model. This model stops listening to the old one, listens to the new one and
     * tells its listeners that all rows changed.
     *
     * @param model the actual model
     */
    public void setActualModel(ListModel model) {
        int oldSize = getSize();
        if (_model != null) {
            _model.removeListDataListener(this);
        }
        _model = model;
        if (_model != null) {
            _model.addListDataListener(this);
        }
        fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Math.max(oldSize, getSize()) - 1));
    }

    public ListModel getActualModel() {
        return _model;
    }

    public int getActualIndexAt(int index) {
        return index >= 0 && index < getSize() ? index : -1;
    }

    public int getIndexAt(int actualIndex) {
        return actualIndex >= 0 && actualIndex < getSize() ? actualIndex : -1;
    }

    public int getSize() {
        return _model == null ? 0 : _model.getSize();
    }

    public Object getElementAt(int index) {
        return _model.getElementAt(getActualIndexAt(index));
    }

    public void intervalAdded(ListDataEvent e) {
        fireWrappedEvent(e, e.getType(), e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
        fireWrappedEvent(e, e.getType(), e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
        fireWrappedEvent(e, e.getType(), e.getIndex0(), e.getIndex1());
    }

    /**
     * Fires an event of this model over its rows index0 to index1 for an event of the actual model.
     * The new event carries the actual model's event (or the event that one carries) as its original
     * event, so listeners out here, an UndoableListInstaller for one, still see it.
     *
     * @param e      the event of the actual model
     * @param type   the type of the new event
     * @param index0 the first row of this model
     * @param index1 the last row of this model
     */
    protected void fireWrappedEvent(ListDataEvent e, int type, int index0, int index1) {
        CompoundListDataEvent event = new CompoundListDataEvent(this, type, index0, index1);
        boolean carries = e instanceof CompoundListDataEvent && ((CompoundListDataEvent) e).isOriginalChanged();
        event.setOriginalEvent(carries ? ((CompoundListDataEvent) e).getOriginalEvent() : e);
        fireListDataEvent(event);
    }

    public void fireListDataEvent(ListDataEvent e) {
        fireListDataEvent(listenerList, e);
    }

    /**
     * Delivers the event to the ListDataListeners in the list by its type. They are told in the order
     * they were added, so a list's UI, which listens first, has moved the list's selection before a
     * later listener (an UndoableListInstaller) sets it.
     *
     * @param listenerList the listeners
     * @param e            the event
     */
    static void fireListDataEvent(EventListenerList listenerList, ListDataEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] != ListDataListener.class) {
                continue;
            }
            ListDataListener listener = (ListDataListener) listeners[i + 1];
            if (e.getType() == ListDataEvent.INTERVAL_ADDED) {
                listener.intervalAdded(e);
            }
            else if (e.getType() == ListDataEvent.INTERVAL_REMOVED) {
                listener.intervalRemoved(e);
            }
            else {
                listener.contentsChanged(e);
            }
        }
    }
}
