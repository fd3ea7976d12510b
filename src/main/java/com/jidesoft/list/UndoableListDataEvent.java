package com.jidesoft.list;

import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * A ListDataEvent of a {@link DefaultUndoableListModel} that is also the edit undoing and redoing
 * the change: its Edits, one per row, are replayed on the model.
 */
public class UndoableListDataEvent extends ListDataEvent implements UndoableEdit {
    private static final long serialVersionUID = 6893314458012957406L;

    private Edit[] _edits;
    private boolean _undoRedo;
    private boolean _hasBeenDone = true;
    private boolean _alive = true;

    /**
     * One row of the change, in the order the rows were changed.
     */
    public static class Edit {
        final int _type;
        final int _rowIndex;
        final Object _oldElement;
        final Object _newElement;

        Edit(int type, int rowIndex, Object oldElement, Object newElement) {
            _type = type;
            _rowIndex = rowIndex;
            _oldElement = oldElement;
            _newElement = newElement;
        }

        /**
         * Gets the type, as the types of ListDataEvent.
         */
        public int getType() {
            return _type;
        }

        /**
         * Gets the row at the time of this edit.
         */
        public int getRowIndex() {
            return _rowIndex;
        }
    }

    UndoableListDataEvent(DefaultUndoableListModel source, int type, int index0, int index1, Edit[] edits,
                          boolean undoRedo) {
        super(source, type, index0, index1);
        _edits = edits;
        _undoRedo = undoRedo;
    }

    /**
     * Whether the model fired this event while undoing or redoing an edit.
     */
    public boolean isUndoRedo() {
        return _undoRedo;
    }

    public Edit[] getEdits() {
        return _edits.clone();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        ((DefaultUndoableListModel) getSource()).replay(_edits, true);
        _hasBeenDone = false;
    }

    public boolean canUndo() {
        return _alive && _hasBeenDone;
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        ((DefaultUndoableListModel) getSource()).replay(_edits, false);
        _hasBeenDone = true;
    }

    public boolean canRedo() {
        return _alive && !_hasBeenDone;
    }

    public void die() {
        _alive = false;
    }

    /**
     * Does not absorb other edits; each event stays an edit of its own.
     */
    public boolean addEdit(UndoableEdit anEdit) {
        return false;
    }

    public boolean replaceEdit(UndoableEdit anEdit) {
        return false;
    }

    public boolean isSignificant() {
        return true;
    }

    public String getPresentationName() {
        return "";
    }

    public String getUndoPresentationName() {
        return UIManager.getString("AbstractUndoableEdit.undoText");
    }

    public String getRedoPresentationName() {
        return UIManager.getString("AbstractUndoableEdit.redoText");
    }
}
