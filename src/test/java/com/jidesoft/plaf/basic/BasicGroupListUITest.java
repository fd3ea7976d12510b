/*
 * Builds a list with two groups (A holding a0 to a4, B holding b0 and b1) and checks how GroupList
 * lays it out, paints it and answers mouse and keys under several layout orientations. showList
 * fills the shared model and frame fields, which the tests reuse and disposeFrame clears after
 * each test. All Swing work runs synchronously on the event dispatch thread through onEdt, so
 * assertion failures surface to JUnit as they were thrown.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.list.DefaultGroupableListModel;
import com.jidesoft.list.GroupList;
import com.jidesoft.list.GroupListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BasicGroupListUITest {
    /**
     * The last value lies outside the three JList constants and is passed as is; for it the test
     * expects a4 four cells right of a0 in the same row.
     */
    private static final int[] LAYOUTS = {JList.VERTICAL, JList.VERTICAL_WRAP, JList.HORIZONTAL_WRAP, 3};

    private JFrame frame;
    /**
     * Kept as a field so the first test can regroup an element after the list is shown.
     */
    private DefaultGroupableListModel model;

    @AfterEach
    void disposeFrame() throws Exception {
        // Runs even when a test failed before showList, hence the null check.
        SwingUtilities.invokeAndWait(() -> {
            if (frame != null) {
                frame.dispose();
            }
        });
    }

    private interface Body {
        void run() throws Exception;
    }

    /**
     * invokeAndWait wraps whatever the body throws in an InvocationTargetException; checked
     * exceptions are first wrapped in IllegalStateException because Runnable cannot throw them.
     */
    private static void onEdt(Body body) throws Exception {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    body.run();
                }
                catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        catch (InvocationTargetException e) {
            // Errors, including failed assertions, are rethrown unchanged so JUnit reports the
            // original failure; anything else becomes an AssertionError.
            throw (Error) (e.getCause() instanceof Error ? e.getCause() : new AssertionError(e.getCause()));
        }
    }

    /**
     * Rows of the list: A, a0..a4, B, b0, b1 (indices 0..8).
     */
    private GroupList showList() {
        model = new DefaultGroupableListModel();
        // i 0 to 4 gives a0 to a4 in group A, i 5 and 6 give b0 and b1 in group B; the list adds
        // one header row per group, so it shows 9 rows.
        for (int i = 0; i < 7; i++) {
            model.addElement(i < 5 ? "a" + i : "b" + (i - 5));
            model.setGroupAt(i, i < 5 ? "A" : "B");
        }
        GroupList list = new GroupList(model);
        // Three columns decide the wrapping: in VERTICAL_WRAP, 5 items need 2 rows per column, so
        // a4 lands in column 2, row 0; in HORIZONTAL_WRAP, a4 is item 4, so column 4 % 3 = 1, row
        // 1.
        list.setPreferredColumnCount(3);
        frame = new JFrame();
        frame.add(new JScrollPane(list));
        frame.setSize(300, 300);
        frame.setVisible(true);
        return list;
    }

    private static List<Object> rows(GroupList list) {
        GroupListModel model = list.getModel();
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < model.getSize(); i++) {
            // Header rows are bracketed so one string shows both order and grouping.
            rows.add(model.isGroupRow(i) ? "[" + model.getElementAt(i) + "]" : model.getElementAt(i));
        }
        return rows;
    }

    private static void press(Component c, int keyCode, int modifiers) {
        // Only KEY_PRESSED is sent, straight to the component, so no focus is needed; key bindings
        // act on the press.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }

    private static Point center(Rectangle r) {
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    @Test
    void groupListShowsHeadersPicksClickedCellAndMovesSelection() throws Exception {
        onEdt(() -> {
            GroupList list = showList();
            assertEquals("[[A], a0, a1, a2, a3, a4, [B], b0, b1]", rows(list).toString());
            // (column, row) of a4 relative to a0, for each layout
            int[][] a4At = {{0, 4}, {2, 0}, {1, 1}, {4, 0}};
            for (int i = 0; i < LAYOUTS.length; i++) {
                list.setLayoutOrientation(LAYOUTS[i]);
                frame.validate();
                // Painting into an off-screen image makes the pixels readable without depending on
                // the screen.
                BufferedImage image = new BufferedImage(list.getWidth(), list.getHeight(), BufferedImage.TYPE_INT_RGB);
                list.paint(image.getGraphics());
                // Row 6 is the header of group B.
                Rectangle header = list.getCellBounds(6, 6);
                // Sampled 5 px inside the right edge at mid height, where the header fill is
                // expected in the selection background colour.
                assertEquals(list.getSelectionBackground().getRGB(),
                        image.getRGB(header.x + header.width - 5, header.y + header.height / 2), "header painted");
                assertEquals(header.y + header.height, list.getCellBounds(7, 7).y, "items below their header");
                Rectangle a0 = list.getCellBounds(1, 1);
                Rectangle a4 = list.getCellBounds(5, 5);
                // Offsets are whole cells, since integer division drops the remainder.
                assertEquals(a4At[i][0], (a4.x - a0.x) / a0.width, "column of a4");
                assertEquals(a4At[i][1], (a4.y - a0.y) / a0.height, "row of a4");
                Point p = center(a4);
                // Every iteration clicks a4 again, so index 5 is checked afresh under each layout.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
                assertEquals(5, list.getSelectedIndex(), "clicked cell");
            }

            // HORIZONTAL_WRAP rows: [A] | a0 a1 a2 | a3 a4 | [B] | b0 b1
            list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            frame.validate();
            // Each key entry is {key code, modifiers, expected index}: from a0, RIGHT reaches a1,
            // DOWN keeps column 1 and reaches a4, DOWN again crosses to b1, and plain UP or DOWN
            // never stops on a header.
            list.setSelectedIndex(1);
            int[][] keys = {{KeyEvent.VK_RIGHT, 0, 2}, {KeyEvent.VK_DOWN, 0, 5}, {KeyEvent.VK_DOWN, 0, 8},
                    {KeyEvent.VK_UP, 0, 5}, {KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK, 1},
                    {KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK, 7}, {KeyEvent.VK_LEFT, 0, 5},
                    {KeyEvent.VK_END, 0, 8}, {KeyEvent.VK_PAGE_UP, 0, 2}, {KeyEvent.VK_PAGE_DOWN, 0, 8}};
            for (int[] key : keys) {
                press(list, key[0], key[1]);
                assertEquals(key[2], list.getSelectedIndex(), KeyEvent.getKeyText(key[0]) + " " + key[1]);
            }
            // Now UP from b1 stops on header [B] (index 6) instead of skipping to a4.
            list.setGroupCellSelectable(true);
            press(list, KeyEvent.VK_UP, 0);
            assertEquals(6, list.getSelectedIndex(), "selectable header");

            // a group change in the groupable model regroups the list
            model.setGroupAt(0, "B");
            assertEquals("[[B], a0, b0, b1, [A], a1, a2, a3, a4]", rows(list).toString());

            // keys on an empty list select nothing and throw nothing
            GroupList empty = new GroupList(new DefaultGroupableListModel());
            frame.setContentPane(new JScrollPane(empty));
            frame.validate();
            // Every navigation key must leave the selection at -1 on a model with no rows.
            for (int key : new int[]{KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP, KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_HOME, KeyEvent.VK_END}) {
                press(empty, key, 0);
                assertEquals(-1, empty.getSelectedIndex(), KeyEvent.getKeyText(key));
            }
        });
    }

    @Test
    void headersKeepClearOfTheTopInsetAndVerticalWidthCoversItems() throws Exception {
        onEdt(() -> {
            GroupList list = showList();
            // 10 px top and bottom, 4 px left and right.
            list.setBorder(new EmptyBorder(10, 4, 10, 4));
            for (int layout : LAYOUTS) {
                list.setLayoutOrientation(layout);
                frame.validate();
                // every header lies below the inset and below the cells before it, and is hit at its centre
                int bottom = 10;
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    Rectangle r = list.getCellBounds(i, i);
                    if (list.getModel().isGroupRow(i)) {
                        assertTrue(r.y >= bottom, "header " + i + " in layout " + layout + " at " + r.y);
                        assertEquals(i, list.locationToIndex(center(r)), "hit header " + i + " in layout " + layout);
                    }
                    // Tracks the lowest edge of every cell seen so far, so a header overlapping
                    // any earlier cell fails in any layout.
                    bottom = Math.max(bottom, r.y + r.height);
                }
            }
            // VERTICAL is at least as wide as its widest item, not only its widest header
            list.setLayoutOrientation(JList.VERTICAL);
            int widest = 0;
            // Rows 1 to 5 are a0 to a4, the items of group A.
            for (int i = 1; i < 6; i++) {
                widest = Math.max(widest, list.getCellRenderer().getListCellRendererComponent(list,
                        list.getModel().getElementAt(i), i, false, false).getPreferredSize().width);
            }
            // The 8 is the 4 px left inset plus the 4 px right inset.
            assertTrue(list.getPreferredSize().width >= widest + 8, list.getPreferredSize() + " for items " + widest);
        });
    }
}
