package com.jidesoft.list;

import com.jidesoft.swing.UndoableSupport;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * A DefaultListModel whose changes can be undone. It fires each change as an
 * {@link UndoableListDataEvent}; an UndoableListInstaller on the list records them in this model's
 * UndoManager.
 */
public class DefaultUndoableListModel extends DefaultListModel implements UndoableSupport {
    private static final long serialVersionUID = -3416815069281640012L;

    private UndoManager _undoManager = new UndoManager();
    private UndoableEditSupport _undoableEditSupport = new UndoableEditSupport(this);
    /**
     * The elements as the listeners last heard of them; they give the removed and replaced values.
     */
    private List<Object> _elements = new ArrayList<Object>();
    /**
     * The edits done while an edit is replayed, fired together afterwards; null otherwise.
     */
    private List<UndoableListDataEvent.Edit> _replayed;

    public UndoManager getUndoManager() {
        return _undoManager;
    }

    public UndoableEditSupport getUndoableEditSupport() {
        return _undoableEditSupport;
    }

    @Override
    protected void fireIntervalAdded(Object source, int index0, int index1) {
        List<UndoableListDataEvent.Edit> edits = new ArrayList<UndoableListDataEvent.Edit>();
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            _elements.add(i, get(i));
            edits.add(new UndoableListDataEvent.Edit(ListDataEvent.INTERVAL_ADDED, i, null, get(i)));
        }
        fireEdits(edits);
    }

    /**
     * Removed rows are recorded from the bottom up, so each edit's row is right when the edits are
     * done one after another.
     */
    @Override
    protected void fireIntervalRemoved(Object source, int index0, int index1) {
        List<UndoableListDataEvent.Edit> edits = new ArrayList<UndoableListDataEvent.Edit>();
        for (int i = Math.max(index0, index1); i >= Math.min(index0, index1); i--) {
            edits.add(new UndoableListDataEvent.Edit(ListDataEvent.INTERVAL_REMOVED, i, _elements.remove(i), null));
        }
        fireEdits(edits);
    }

    @Override
    protected void fireContentsChanged(Object source, int index0, int index1) {
        List<UndoableListDataEvent.Edit> edits = new ArrayList<UndoableListDataEvent.Edit>();
        for (int i = Math.max(0, Math.min(index0, index1)); i <= Math.max(index0, index1) && i < size(); i++) {
            edits.add(new UndoableListDataEvent.Edit(ListDataEvent.CONTENTS_CHANGED, i, _elements.set(i, get(i)), get(i)));
        }
        fireEdits(edits);
    }

    /**
     * Fires the edits of one change as an UndoableListDataEvent over their rows, or keeps them while
     * an edit is replayed.
     */
    private void fireEdits(List<UndoableListDataEvent.Edit> edits) {
        if (_replayed != null) {
            _replayed.addAll(edits);
        }
        else if (!edits.isEmpty()) {
            fireListDataEvent(edits, false);
        }
    }

    private void fireListDataEvent(List<UndoableListDataEvent.Edit> edits, boolean undoRedo) {
        int index0 = Integer.MAX_VALUE;
        int index1 = -1;
        for (UndoableListDataEvent.Edit edit : edits) {
            index0 = Math.min(index0, edit._rowIndex);
            index1 = Math.max(index1, edit._rowIndex);
        }
        UndoableListDataEvent.Edit[] array = edits.toArray(new UndoableListDataEvent.Edit[edits.size()]);
        DefaultListModelWrapper.fireListDataEvent(listenerList,
                new UndoableListDataEvent(this, edits.get(0)._type, index0, index1, array, undoRedo));
    }

    /**
     * Undoes the edits, last first, or redoes them in order, and fires what that did as one event
     * that says isUndoRedo(). The edits of one event are all of one type over one interval, and so
     * are the edits that replay them.
     *
     * @param edits the edits of an UndoableListDataEvent of this model
     * @param undo  true to undo, false to redo
     */
    void replay(UndoableListDataEvent.Edit[] edits, boolean undo) {
        _replayed = new ArrayList<UndoableListDataEvent.Edit>();
        List<UndoableListDataEvent.Edit> done = _replayed;
        try {
            for (int i = 0; i < edits.length; i++) {
                UndoableListDataEvent.Edit edit = edits[undo ? edits.length - 1 - i : i];
                int type = edit._type;
                if (type == ListDataEvent.CONTENTS_CHANGED) {
                    setElementAt(undo ? edit._oldElement : edit._newElement, edit._rowIndex);
                }
                else if ((type == ListDataEvent.INTERVAL_ADDED) == undo) {
                    removeElementAt(edit._rowIndex);
                }
                else {
                    insertElementAt(undo ? edit._oldElement : edit._newElement, edit._rowIndex);
                }
            }
        }
        finally {
            _replayed = null;
        }
        if (!done.isEmpty()) {
            fireListDataEvent(done, true);
        }
    }
}
