package com.jidesoft.swing;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * Implemented by models that record their changes as undoable edits.
 */
public interface UndoableSupport {
    /**
     * Gets the undo manager that holds the recorded edits.
     *
     * @return the undo manager.
     */
    UndoManager getUndoManager();

    /**
     * Gets the support through which the model posts its undoable edits.
     *
     * @return the undoable edit support.
     */
    UndoableEditSupport getUndoableEditSupport();
}
