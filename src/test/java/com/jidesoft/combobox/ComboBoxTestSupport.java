/*
 * Static helpers for combo box tests: they run steps on the Swing event thread, place a combo box
 * in a frame, press its arrow button with synthetic left-button mouse events, and reach the
 * CheckBoxList inside its popup to tick rows. The popup helpers, panel and list, read the client
 * property "ExComboBox.popupPanel", so they are used after open. When that property is unset,
 * panel returns null and list then returns null as well, because find on a null component matches
 * nothing.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Drives combo boxes in a frame on the EDT for the combo box tests.
 */
public final class ComboBoxTestSupport {
    public interface Task<T> {
        T run() throws Exception;
    }

    @SuppressWarnings("unchecked")
    public static <T> T onEdt(Task<T> task) throws Exception {
        // A lambda can only capture effectively final locals, so one-element arrays carry the
        // task's value and any throwable back out of invokeAndWait.
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.run();
            }
            catch (Throwable t) {
                error[0] = t;
            }
        });
        // Errors are checked first because casting an Error, such as a failed assertion, to
        // Exception would throw ClassCastException instead.
        if (error[0] instanceof Error) {
            throw (Error) error[0];
        }
        if (error[0] != null) {
            throw (Exception) error[0];
        }
        return (T) result[0];
    }

    /** Shows the combo box alone in an undecorated 300x40 frame at the given screen y. */
    public static JFrame show(JComboBox combo, int y) {
        JFrame frame = new JFrame();
        frame.setUndecorated(true);
        frame.getContentPane().add(combo, BorderLayout.NORTH);
        frame.setBounds(0, y, 300, 40);
        frame.setVisible(true);
        frame.validate();
        return frame;
    }

    /**
     * dispatchEvent delivers the event to the component's listeners at once on the calling thread,
     * without going through the event queue. Every event is sent with button 1 held down.
     */
    public static void mouse(Component c, int id, int x, int y, int clicks) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    /** Presses the combo box's arrow button. */
    public static void open(JComboBox combo) {
        // Only the first AbstractButton child is pressed, at point (5, 5) in its own coordinates.
        // If the combo box has no button child, nothing happens.
        for (Component c : combo.getComponents()) {
            if (c instanceof AbstractButton) {
                mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
                mouse(c, MouseEvent.MOUSE_RELEASED, 5, 5, 1);
                return;
            }
        }
    }

    public static PopupPanel panel(JComboBox combo) {
        return (PopupPanel) combo.getClientProperty("ExComboBox.popupPanel");
    }

    /**
     * Depth-first search that checks the component itself before its children and returns the
     * first match. It returns null when nothing matches.
     */
    public static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static CheckBoxList list(JComboBox combo) {
        return find(panel(combo), CheckBoxList.class);
    }

    /** Clicks the check box of the row. */
    public static void tick(CheckBoxList list, int row) {
        // x = r.x + 6 hits the leading edge of the row, and y is the row's vertical middle. For
        // example, bounds at y 36 with height 18 give y 45.
        Rectangle r = list.getCellBounds(row, row);
        mouse(list, MouseEvent.MOUSE_PRESSED, r.x + 6, r.y + r.height / 2, 1);
        mouse(list, MouseEvent.MOUSE_RELEASED, r.x + 6, r.y + r.height / 2, 1);
        mouse(list, MouseEvent.MOUSE_CLICKED, r.x + 6, r.y + r.height / 2, 1);
    }

    /** Ticks exactly the rows again, in one change of the check-box model. */
    public static void reTick(CheckBoxList list, int... rows) {
        CheckBoxListSelectionModel model = list.getCheckBoxListSelectionModel();
        // Clearing and then adding only the listed rows leaves every other row unticked. The
        // adjusting flag wraps the whole change, so listeners see a single final change.
        model.setValueIsAdjusting(true);
        model.clearSelection();
        for (int row : rows) {
            model.addSelectionInterval(row, row);
        }
        model.setValueIsAdjusting(false);
    }

    public static List<Object> values(Object array) {
        // The argument must really be an Object[], or the cast fails. The list returned is a
        // fixed-size view backed by that array.
        return Arrays.asList((Object[]) array);
    }
}
