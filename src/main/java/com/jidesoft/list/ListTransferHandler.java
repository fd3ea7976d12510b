package com.jidesoft.list;

import com.jidesoft.swing.UndoableSupport;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.undo.CompoundEdit;

/**
 * Moves the selected items of a JList within the list by drag and drop. The move is done on the
 * DefaultListModel under the list's model (the model itself, or the actual model of its wrappers),
 * so an undoable model records it, as one edit. The dragged items are exported as their text, one a line.
 */
public class ListTransferHandler extends TransferHandler {
    private static final long serialVersionUID = 8410283574219405712L;

    /**
     * The list a drag started from, and its rows being dragged; null when no drag is on.
     */
    private JList _source;
    private int[] _rows;

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        _source = (JList) c;
        _rows = _source.getSelectedIndices();
        StringBuilder text = new StringBuilder();
        for (int row : _rows) {
            text.append(text.length() > 0 ? "\n" : "").append(_source.getModel().getElementAt(row));
        }
        return new StringSelection(text.toString());
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        _source = null;
        _rows = null;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDrop() && support.getComponent() == _source && _rows.length > 0
                && ListModelWrapperUtils.getActualListModel(_source.getModel(), DefaultListModel.class) != null;
    }

    /**
     * Moves the dragged rows before the row at the drop location (to the end below the last row) and
     * selects them.
     */
    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        ListModel listModel = _source.getModel();
        DefaultListModel model = (DefaultListModel) ListModelWrapperUtils.getActualListModel(listModel, DefaultListModel.class);
        int index = ((JList.DropLocation) support.getDropLocation()).getIndex();
        int target = index >= 0 && index < listModel.getSize() ? ListModelWrapperUtils.getActualIndexAt(listModel, index) : model.getSize();
        // An undo manager of the model takes the removals and insertions as one edit.
        Object undoable = ListModelWrapperUtils.getActualListModel(listModel, UndoableSupport.class);
        CompoundEdit move = new CompoundEdit();
        if (undoable != null) {
            ((UndoableSupport) undoable).getUndoManager().addEdit(move);
        }
        Object[] values = new Object[_rows.length];
        for (int i = _rows.length - 1; i >= 0; i--) {
            int row = ListModelWrapperUtils.getActualIndexAt(listModel, _rows[i]);
            values[i] = model.remove(row);
            if (row < target) {
                target--;
            }
        }
        _source.clearSelection();
        for (Object value : values) {
            model.add(target, value);
            int row = ListModelWrapperUtils.getIndexAt(listModel, target++);
            if (row >= 0) {
                _source.addSelectionInterval(row, row);
            }
        }
        move.end();
        return true;
    }
}
