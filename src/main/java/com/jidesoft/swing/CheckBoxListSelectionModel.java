package com.jidesoft.swing;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The selection model that holds which rows of a {@link CheckBoxList} are checked. It is separate from the
 * list's row selection and knows the list model it belongs to.
 */
public class CheckBoxListSelectionModel extends DefaultListSelectionModel {
    private static final long serialVersionUID = -5385337573358562171L;

    private ListModel _model;

    /**
     * Creates a model that belongs to no list model yet.
     */
    public CheckBoxListSelectionModel() {
    }

    /**
     * Creates a model for the list model. Subclasses rely on this constructor calling no overridable method.
     *
     * @param model the list model.
     */
    public CheckBoxListSelectionModel(ListModel model) {
        _model = model;
    }

    /**
     * @return the list model this selection belongs to.
     */
    public ListModel getModel() {
        return _model;
    }

    /**
     * Sets the list model this selection belongs to.
     *
     * @param model the list model.
     */
    public void setModel(ListModel model) {
        _model = model;
    }

    /**
     * Fires a ListSelectionEvent with the current value-is-adjusting state straight to the listeners. Unlike
     * the superclass it does not go through {@link #fireValueChanged(int, int, boolean)}, so a subclass that
     * converts indices in both methods converts them once.
     */
    @Override
    protected void fireValueChanged(int firstIndex, int lastIndex) {
        Object[] listeners = listenerList.getListenerList();
        ListSelectionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListSelectionListener.class) {
                if (e == null) {
                    e = new ListSelectionEvent(this, firstIndex, lastIndex, getValueIsAdjusting());
                }
                ((ListSelectionListener) listeners[i + 1]).valueChanged(e);
            }
        }
    }
}
