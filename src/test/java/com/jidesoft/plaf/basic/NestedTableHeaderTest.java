/*
 * Exercises a nested table header on the Swing event thread. Each test builds a five-column table
 * with a two-level column group inside a visible frame. The tests then check row count, cell and
 * header rectangles, painted group text, resizing from a group's edge, column dragging within
 * groups, and row height after a font change. Mouse input is made by dispatching events straight
 * to the header, so drags need no real pointer.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.plaf.DelegateTableHeaderUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.*;
import javax.swing.table.TableColumnModel;

import static org.junit.jupiter.api.Assertions.*;

class NestedTableHeaderTest {
    private JFrame frame;
    private NestedTableHeader header;
    private TableColumnModel columns;
    private BasicNestedTableHeaderUIDelegate delegate;

    /** Columns A..E, 75 wide: "Top" = {A, B, "Sub" = {C, D}}, E ungrouped; Top's renderer is 50 high. */
    @BeforeEach
    void setUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(3, 5);
            // Auto-resize is off so resizing some columns leaves the rest at 75, which the width
            // assertions rely on.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            columns = table.getColumnModel();
            header = new NestedTableHeader(columns);
            table.setTableHeader(header);
            TableColumnGroup top = new TableColumnGroup("Top");
            top.setHeaderRenderer((t, value, s, f, r, c) -> {
                JLabel label = new JLabel(String.valueOf(value));
                label.setPreferredSize(new Dimension(20, 50));
                return label;
            });
            TableColumnGroup sub = new TableColumnGroup("{Sub:b}");
            top.add(columns.getColumn(0));
            top.add(columns.getColumn(1));
            sub.add(columns.getColumn(2));
            sub.add(columns.getColumn(3));
            top.add(sub);
            header.addColumnGroup(top);
            frame = new JFrame();
            frame.add(new JScrollPane(table));
            frame.setBounds(100, 100, 500, 300);
            frame.setVisible(true);
            frame.validate();
            // The header's UI wraps the nested-header delegate, and the tests read per-row
            // preferred heights from it.
            delegate = (BasicNestedTableHeaderUIDelegate) ((DelegateTableHeaderUI) header.getUI()).getHeaderUIDelegate();
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private void mouse(int id, int x, int y) {
        // Every event carries the left button down and a click count of 1, whatever its id.
        header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Drags from (x, y) by the given steps and releases. */
    private void drag(int x, int y, int... steps) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        // x accumulates across steps, so steps 4 and 5 from 299 drag to 303, then 308, and release
        // at 308.
        for (int step : steps) mouse(MouseEvent.MOUSE_DRAGGED, x += step, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
    }

    private int width(int column) {
        return columns.getColumn(column).getWidth();
    }

    @Test
    void groupCellsRowHeightsGroupResizeAndSiblingDrag() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(3, header.getRowCount());
            int h0 = delegate.getRowPreferredHeight(0);
            int h1 = delegate.getRowPreferredHeight(1);
            assertEquals(50, h0, "row height follows the group renderer");
            assertTrue(h1 > 0);
            // Top spans A..D, 4 × 75 = 300 wide on row 0, and Sub spans C and D from x 150 on row
            // 1.
            assertEquals(new Rectangle(0, 0, 300, 50), header.getCellRect(0, 1));
            assertEquals(new Rectangle(150, 50, 150, h1), header.getCellRect(1, 3));
            // A sits under one group, so its header starts after row 0. D sits under two groups,
            // after rows 0 and 1. E sits under none, at y 0.
            assertEquals(50, header.getHeaderRect(0).y);
            assertEquals(50 + h1, header.getHeaderRect(3).y);
            assertEquals(0, header.getHeaderRect(4).y);

            BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            header.paint(g);
            g.dispose();
            int text = 0;
            // Scans the Sub cell inset by 3 pixels on each side and counts pixels whose blue
            // channel is dark.
            for (int y = 53; y < 47 + h1; y++)
                for (int x = 153; x < 297; x++)
                    if ((image.getRGB(x, y) & 0xFF) < 0x60) text++;
            assertTrue(text > 10, "styled group text painted");

            // the right edge of "Sub" resizes C and D, 9 pixels spread over both
            drag(299, 50 + h1 / 2, 4, 5);
            assertEquals(159, width(2) + width(3));
            assertTrue(Math.abs(width(2) - width(3)) <= 1);
            assertEquals(75, width(1));
            assertEquals(75, width(4));

            // A moves past its sibling B but not into Sub; E has no sibling to swap with
            TableColumnModel m = columns;
            Object a = m.getColumn(0), c = m.getColumn(2), e = m.getColumn(4);
            // Three pixels above the bottom lies in the leaf row for every column.
            int bottom = header.getHeight() - 3;
            // From 37, steps of 45 and 75 reach 157, past B's end at 150 and over C, yet A only
            // swaps with B.
            drag(37, bottom, 45, 75);
            assertSame(a, m.getColumn(1));
            assertSame(c, m.getColumn(2));
            // E starts at 309 after the resize, and from its middle at 346 a step of -45 reaches
            // 301, over D.
            drag(300 + 9 + 37, bottom, -45);
            assertSame(e, m.getColumn(4));
        });
    }

    @Test
    void groupResizeSpreadsShrinkAndFontRefreshesRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // the right edge of "Top" shrinks A..D by 7 in total
            drag(299, 25, -3, -4);
            assertEquals(300 - 7, width(0) + width(1) + width(2) + width(3));
            for (int i = 0; i < 4; i++) assertTrue(Math.abs(width(i) - 73) <= 1, "column " + i + ": " + width(i));

            int h1 = delegate.getRowPreferredHeight(1);
            // The assertion needs the delegate to reflect the new font in row 1's height right
            // after setFont.
            header.setFont(header.getFont().deriveFont(40f));
            assertTrue(delegate.getRowPreferredHeight(1) > h1 + 15);
        });
    }
}
