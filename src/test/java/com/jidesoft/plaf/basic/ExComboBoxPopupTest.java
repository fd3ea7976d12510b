/*
 * Checks the popups of CheckBoxListExComboBox and TableExComboBox: the drop-down placed under the
 * combo or flipped above it, Enter committing the ticked values, and dialog popups answering
 * selection, OK, Cancel and reset. The combo, list, panel, tick, show, open, find and mouse
 * helpers come from ComboBoxTestSupport, and onEdt returns whatever its body returns. Because
 * opening a modal dialog blocks, inDialog starts a Swing timer first, which finds the dialog, acts
 * on it and closes it.
 */
package com.jidesoft.plaf.basic;

import static com.jidesoft.combobox.ComboBoxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.FilterableComboBoxModel;
import com.jidesoft.combobox.TableExComboBox;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.filter.AbstractFilter;
import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class ExComboBoxPopupTest {
    private static final Object[] ITEMS = {"Red", "Green", "Blue"};

    private static CheckBoxListExComboBox combo(DefaultComboBoxModel model, boolean filtered) {
        // The filter hides Green, which the tests expect only when filters are applied: 2 rows
        // instead of 3.
        FilterableComboBoxModel filterable = new FilterableComboBoxModel(model);
        filterable.addFilter(new AbstractFilter() {
            @Override
            public boolean isValueFiltered(Object value) {
                return "Green".equals(value);
            }
        });
        filterable.setFiltersApplied(filtered);
        CheckBoxListExComboBox combo = new CheckBoxListExComboBox(filterable, String.class);
        // The test expects ticking alone to leave the selected value unchanged until Enter commits
        // it.
        combo.setUpdateOnChange(false);
        // After Enter the test expects the preferred popup size to take on the panel's width in
        // both runs, and its height only when unfiltered.
        combo.setKeepPopupSize(true);
        return combo;
    }

    @Test
    void dropDownShowsThePanelUnderTheComboAndEnterCommitsHidesAndKeepsTheSize() throws Exception {
        // Runs the same checks once unfiltered and once filtered.
        for (boolean filtered : new boolean[]{false, true}) {
            onEdt(() -> {
                CheckBoxListExComboBox combo = combo(new DefaultComboBoxModel(ITEMS), filtered);
                JFrame frame = show(combo, 0);
                try {
                    open(combo);
                    CheckBoxList list = list(combo);
                    Window popup = SwingUtilities.getWindowAncestor(list);
                    Point at = combo.getLocationOnScreen();
                    assertTrue(popup.isShowing());
                    // The popup window's top sits on the combo's bottom edge on screen.
                    assertEquals(at.y + combo.getHeight(), popup.getY());
                    assertEquals(filtered ? 2 : 3, list.getModel().getSize());

                    // Blue is row 2 unfiltered and row 1 once Green is hidden.
                    tick(list, filtered ? 1 : 2);
                    // The starting value is Red; the tick on Blue has not changed it yet.
                    assertArrayEquals(new String[]{"Red"}, (String[]) combo.getSelectedItem());
                    list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                    assertArrayEquals(new String[]{"Red", "Blue"}, (String[]) combo.getSelectedItem());
                    assertFalse(combo.isPopupVisible());
                    assertEquals(panel(combo).getWidth(), combo.getPreferredPopupSize().width);
                    assertEquals(filtered ? -1 : panel(combo).getHeight(), combo.getPreferredPopupSize().height);
                }
                finally {
                    frame.dispose();
                }
                return null;
            });
        }
    }

    @Test
    void popupFlipsAboveTheComboWhenThereIsNoRoomBelow() throws Exception {
        onEdt(() -> {
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
            CheckBoxListExComboBox combo = new CheckBoxListExComboBox(ITEMS);
            // The position handed to show is 40 px above the bottom of the default screen, leaving
            // no room for the popup below.
            JFrame frame = show(combo, screen.y + screen.height - 40);
            try {
                open(combo);
                Window popup = SwingUtilities.getWindowAncestor(list(combo));
                // Flipped, the popup's bottom edge meets the combo's top edge.
                assertEquals(combo.getLocationOnScreen().y, popup.getY() + popup.getHeight());
            }
            finally {
                frame.dispose();
            }
            return null;
        });
    }

    /** Opens the dialog with the arrow; a timer ticks (or clicks, in a table) the row, then presses the buttons of these names or texts. */
    private static void inDialog(ExComboBox combo, int row, String... buttons) throws Exception {
        // The listener runs later, so failures are stored here and rethrown once open returns.
        Throwable[] failure = new Throwable[1];
        Timer timer = new Timer(50, null);
        // Polls every 50 ms for a showing StandardDialog; a modal dialog runs its own event loop,
        // so the timer keeps firing while open blocks.
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof StandardDialog && w.isShowing()) {
                    // Stopped first so the dialog is handled only once.
                    timer.stop();
                    try {
                        assertTrue(((JDialog) w).isModal());
                        JTable table = find(w, JTable.class);
                        if (table == null) {
                            tick(find(w, CheckBoxList.class), row);
                        }
                        else {
                            // A table panel is driven by selecting the row and sending a mouse
                            // release, not by a tick.
                            table.setRowSelectionInterval(row, row);
                            mouse(table, MouseEvent.MOUSE_RELEASED, 1, 1, 1);
                        }
                        for (String text : buttons) {
                            AbstractButton button = findButton(w, text);
                            assertNotNull(button, text);
                            button.doClick();
                        }
                    }
                    catch (Throwable t) {
                        failure[0] = t;
                    }
                    finally {
                        // Hides the dialog even after a failure, so open returns and the test
                        // cannot hang.
                        w.setVisible(false);
                    }
                }
            }
        });
        onEdt(() -> {
            timer.start();
            open(combo);
            return null;
        });
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    private static AbstractButton findButton(java.awt.Component c, String text) {
        // Depth-first search; a button matches by component name or by text, and the first match
        // wins.
        if (c instanceof AbstractButton && (text.equals(c.getName()) || text.equals(((AbstractButton) c).getText()))) {
            return (AbstractButton) c;
        }
        if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
                AbstractButton found = findButton(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void dialogOkCommitsCancelKeepsTheValueAndFiresCanceledResetRestoresTheOpeningValue() throws Exception {
        // Components are built on the event dispatch thread and handed back through onEdt's return
        // value.
        CheckBoxListExComboBox combo = onEdt(() -> combo(new DefaultComboBoxModel(ITEMS), false));
        TableExComboBox tableCombo = onEdt(() -> new TableExComboBox(new DefaultTableModel(new Object[][]{{"Red"}, {"Blue"}}, new Object[]{"Color"})));
        JFrame frame = onEdt(() -> show(combo, 0));
        int[] canceled = new int[1];
        try {
            onEdt(() -> {
                frame.add(tableCombo, BorderLayout.SOUTH);
                frame.validate();
                for (ExComboBox c : new ExComboBox[]{combo, tableCombo}) {
                    c.setPopupType(1);
                    // Only cancellations are counted.
                    c.addPopupMenuListener(new PopupMenuListener() {
                        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        }

                        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                        }

                        public void popupMenuCanceled(PopupMenuEvent e) {
                            canceled[0]++;
                        }
                    });
                }
                return null;
            });
            // a panel that needs no buttons closes the dialog on selection: chosen, not canceled
            inDialog(tableCombo, 1);
            assertEquals("Blue", tableCombo.getSelectedItem());
            assertEquals(0, canceled[0]);
            // opened again, the selection is committed once
            int[] commits = new int[1];
            // Counts action events, so a double commit would show as 2.
            tableCombo.addActionListener(e -> commits[0]++);
            inDialog(tableCombo, 0);
            assertEquals("Red", tableCombo.getSelectedItem());
            assertEquals(1, commits[0]);

            // findButton matches these against button names as well as texts.
            String ok = "OK";
            String cancel = "CANCEL";
            // Ticks Blue and presses OK, so Red and Blue are committed.
            inDialog(combo, 2, ok);
            assertEquals(Arrays.asList("Red", "Blue"), values(combo.getSelectedItem()));
            assertEquals(0, canceled[0]);

            // Ticks Green but cancels, so the value stays Red and Blue and one cancel event fires.
            inDialog(combo, 1, cancel);
            assertEquals(Arrays.asList("Red", "Blue"), values(combo.getSelectedItem()));
            assertEquals(1, canceled[0]);

            onEdt(() -> {
                panel(combo).setResetButtonVisible(true);
                return null;
            });
            // The reset button is found by the text UIManager gives it; after reset and OK the
            // value stays what it was when the dialog opened.
            inDialog(combo, 1, UIManager.getString("ColorChooser.resetText"), ok);
            assertEquals(Arrays.asList("Red", "Blue"), values(combo.getSelectedItem()));
        }
        finally {
            // Disposed on the event dispatch thread even when a dialog check failed.
            onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
    }
}
