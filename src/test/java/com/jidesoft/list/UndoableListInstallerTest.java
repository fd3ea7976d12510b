/*
 * Installs undo and redo on JLists and drives them through the list's undo and redo actions. After
 * each step it checks the model's rows, the selection restored with it, and the error feedback
 * given when nothing can be done. One test follows the installer as the list gets a new model, one
 * undoes edits under a filter, and one undoes a drag-and-drop move in a single step. inFrame runs
 * each body on the event thread with the list shown.
 */
package com.jidesoft.list;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

import static com.jidesoft.list.ListTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

class UndoableListInstallerTest {
    /**
     * Runs the named action from the list's action map with an ActionEvent that carries the same
     * name.
     */
    private static void perform(JList list, String action) {
        list.getActionMap().get(action).actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, action));
    }

    private static void setLookAndFeel(LookAndFeel lookAndFeel) {
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        }
        catch (UnsupportedLookAndFeelException e) {
            // Wraps the checked exception so the helper can be called inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static void inFrame(JList list, Runnable test) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.add(list);
            frame.pack();
            frame.setVisible(true);
            try {
                test.run();
            }
            finally {
                frame.dispose();
            }
        });
    }

    @Test
    void undoAndRedoTheListsEdits() throws Exception {
        DefaultUndoableListModel model = fill(new DefaultUndoableListModel(), "a b c d");
        JList list = new JList(model);
        UndoableListInstaller installer = new UndoableListInstaller(list);
        inFrame(list, () -> {
            model.removeElementAt(1);
            perform(list, "undo");
            assertEquals("a b c d", items(model));
            // Undoing the removal of b selects its restored row 1; redoing it leaves no selection.
            assertArrayEquals(new int[]{1}, list.getSelectedIndices());
            perform(list, "redo");
            assertEquals("a c d", items(model));
            assertTrue(list.isSelectionEmpty());
            int[] beeps = {0};
            LookAndFeel old = UIManager.getLookAndFeel();
            // This look and feel counts error feedback instead of giving it.
            setLookAndFeel(new MetalLookAndFeel() {
                @Override
                public void provideErrorFeedback(Component component) {
                    beeps[0]++;
                }
            });
            JList plain = new JList(fill(new DefaultListModel(), "p"));
            UndoableListInstaller none = new UndoableListInstaller(plain);
            try {
                perform(list, "redo");
                // Nothing is left to redo, and the plain list's model has no undo manager, so each
                // action only gives feedback, for a count of two.
                perform(plain, "undo");
            }
            finally {
                // The old look and feel comes back in finally, even if an action throws.
                setLookAndFeel(old);
            }
            assertEquals(2, beeps[0]);
            assertEquals("a c d", items(model));

            DefaultUndoableListModel other = fill(new DefaultUndoableListModel(), "x y");
            list.setModel(other);
            model.addElement("z");
            // Once the list shows other, adding z to the old model is not recorded, so undo brings
            // back b and gives a b c d z, while edits of other can be undone.
            model.getUndoManager().undo();
            assertEquals("a b c d z", items(model));
            other.addElement("w");
            assertTrue(other.getUndoManager().canUndo());

            ((DefaultListModel) plain.getModel()).addElement("q");
            // The plain list's installer still has no undo manager after an edit.
            assertNull(none.getUndoManager());
        });
    }

    @Test
    void undoOfARemovalRestoresRowsAndSelection() throws Exception {
        DefaultUndoableListModel model = fill(new DefaultUndoableListModel(), "a b c d e f");
        FilterableListModel filtered = new FilterableListModel(model);
        filtered.addFilter(new HideFilter().hide("b"));
        filtered.setFiltersApplied(true);
        JList list = new JList(filtered);
        new UndoableListInstaller(list);
        inFrame(list, () -> {
            // Under the filter hiding b the view is a c d e f; removing actual rows 2-4 takes c, d
            // and e and leaves a f.
            model.removeRange(2, 4);
            assertEquals("a f", items(filtered));
            perform(list, "undo");
            assertEquals("a b c d e f", items(model));
            // The restored c, d and e are selected at view rows 1-3.
            assertArrayEquals(new int[]{1, 2, 3}, list.getSelectedIndices());
            model.setElementAt("F", 5);
            model.removeElementAt(0);
            perform(list, "undo");
            // The two undos restore a and then turn F back into f, which is selected at view row
            // 4.
            perform(list, "undo");
            assertEquals("a b c d e f", items(model));
            assertArrayEquals(new int[]{4}, list.getSelectedIndices());
            perform(list, "redo");
            // Redo repeats only the last undone edit, the change to F.
            assertEquals("a b c d e F", items(model));
        });
    }

    @Test
    void dragAndDropMovesItemsThroughTheModel() throws Exception {
        DefaultUndoableListModel model = fill(new DefaultUndoableListModel(), "a b c d e");
        JList list = new JList(model);
        new UndoableListInstaller(list);
        inFrame(list, () -> {
            ListTransferHandler handler = (ListTransferHandler) list.getTransferHandler();
            list.setSelectedIndices(new int[]{0, 1});
            // Creating the transferable with a and b selected starts the export as a drag from the
            // list would.
            handler.createTransferable(list);
            DropTarget target = list.getDropTarget();
            Rectangle row = list.getCellBounds(3, 3);
            Point at = new Point(row.x + 2, row.y + 2);
            int move = DnDConstants.ACTION_MOVE;
            target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), at, move, move));
            target.drop(new DropTargetDropEvent(target.getDropTargetContext(), at, move, move));
            // Dropping a and b ahead of d gives c a b d e, with the moved items selected at rows 1
            // and 2, and one undo puts every row back.
            handler.exportDone(list, null, DnDConstants.ACTION_MOVE);
            assertEquals("c a b d e", items(model));
            assertArrayEquals(new int[]{1, 2}, list.getSelectedIndices());
            perform(list, "undo");
            assertEquals("a b c d e", items(model));
        });
    }
}
