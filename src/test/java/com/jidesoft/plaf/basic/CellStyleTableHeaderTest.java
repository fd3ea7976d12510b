/*
 * Exercises a CellStyleTableHeader through its BasicCellStyleTableHeaderUIDelegate: cell
 * decorators, marked-up header text, taller wrapped headers, resizing and dragging by synthetic
 * mouse events, and the delegate's cache refresh calls. install builds a header with the given
 * decorators and puts it on a table, and show places the table in a frame. paint renders the
 * header off screen so count can read pixels. Every test body runs on the event dispatch thread
 * through edt, and its frame is disposed in a finally block.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.grid.CellStyleTableHeader;
import com.jidesoft.grid.ColumnDraggableSupport;
import com.jidesoft.grid.HeaderLineWrapModel;
import com.jidesoft.grid.TableHeaderCellDecorator;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.plaf.DelegateTableHeaderUI;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import org.junit.jupiter.api.Test;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.*;
import javax.swing.border.Border;
import javax.swing.table.*;

import static org.junit.jupiter.api.Assertions.*;

class CellStyleTableHeaderTest {
    /**
     * The markup sets red, which the first test looks for in this column's pixels.
     */
    static final String STYLED = "{Name:red}";

    /** Reserves a strip of the given width at the right of a cell and fills it with its colour. */
    static class Strip implements TableHeaderCellDecorator {
        final int width;
        final Color color;
        final List<Integer> widths = new ArrayList<>();

        Strip(int width, Color color) {
            this.width = width;
            this.color = color;
        }

        public Insets getInsets(Graphics g, JTableHeader header, int column, Rectangle cellRect) {
            // Records the width each call is offered, so a test can see what the earlier
            // decorators left over.
            widths.add(cellRect.width);
            return new Insets(0, 0, 0, width);
        }

        public void paint(Graphics g, JTableHeader header, int column, Rectangle r, boolean isMouseOver) {
            g.setColor(color);
            // Fills exactly the strip reserved by getInsets, at the right edge of the cell.
            g.fillRect(r.x + r.width - width, r.y, width, r.height);
        }
    }

    /** Wraps the header of column 2. */
    static class WrapModel extends DefaultTableModel implements HeaderLineWrapModel {
        WrapModel(Object[] names) {
            // Two rows, one column per name.
            super(names, 2);
        }

        public int getPreferredRows(int column) {
            return 0;
        }

        public int getMaximumRows(int column) {
            // Only column 2 may wrap, up to 5 rows; zero is returned for everything else.
            return column == 2 ? 5 : 0;
        }

        public int getMinimumRows(int column) {
            return 0;
        }

        public int getPreferredWidth(int column) {
            return 0;
        }
    }

    /** Column 0 may not be dragged. */
    static class FixedFirstModel extends DefaultTableModel implements ColumnDraggableSupport {
        FixedFirstModel() {
            // 2 rows, 3 columns.
            super(2, 3);
        }

        public boolean isColumnDraggable(int column) {
            // Compared with the model index of the column.
            return column != 0;
        }
    }

    static CellStyleTableHeader install(JTable table, TableHeaderCellDecorator... decorators) {
        CellStyleTableHeader header = new CellStyleTableHeader(table.getColumnModel()) {{
            // An instance initializer fills the protected decorator list of the new header before
            // the table gets it.
            _cellDecorators.addAll(Arrays.asList(decorators));
        }};
        table.setTableHeader(header);
        return header;
    }

    static BasicCellStyleTableHeaderUIDelegate delegate(JTableHeader header) {
        // Throws ClassCastException if the header's UI or delegate is of another type.
        return (BasicCellStyleTableHeaderUIDelegate) ((DelegateTableHeaderUI) header.getUI()).getHeaderUIDelegate();
    }

    static JFrame show(JComponent c) {
        JFrame frame = new JFrame();
        // A JTable inside a JScrollPane places its header in the column header area, so the header
        // is laid out and sized.
        frame.add(c instanceof JTable ? new JScrollPane(c) : c);
        frame.setSize(500, 300);
        frame.setVisible(true);
        return frame;
    }

    static BufferedImage paint(JComponent c) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A fresh image Graphics has no clip, so one is set for paint code that reads clip bounds.
        g.setClip(0, 0, c.getWidth(), c.getHeight());
        c.paint(g);
        g.dispose();
        return image;
    }

    static int count(BufferedImage image, Rectangle r, Color color) {
        int n = 0;
        // Counts exact RGB matches; r must lie inside the image or getRGB throws.
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if (image.getRGB(x, y) == color.getRGB()) n++;
        return n;
    }

    static void mouse(Component c, int id, int x, int y) {
        // Motion events carry NOBUTTON as their button while the modifiers still report button 1
        // down, like a real drag.
        boolean motion = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_MOVED;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                motion ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
    }

    static void edt(Executable body) throws Exception {
        // The failure is caught inside the runnable so it reaches the caller unwrapped; Errors are
        // rethrown as is, anything else as an AssertionError.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                body.run();
            }
            catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    interface Executable {
        void run() throws Exception;
    }

    @Test
    void paintsRenderersDecoratorsStyledTextAndWrapsLongHeaders() throws Exception {
        edt(() -> {
            // Column 0 carries markup, column 1 is plain, column 2 is long enough to need
            // wrapping.
            Object[] names = {STYLED, "Plain", "A header text long enough to wrap over several lines"};
            JTable table = new JTable(new DefaultTableModel(names, 2));
            Strip strip = new Strip(12, Color.BLUE);
            CellStyleTableHeader header = install(table, strip);
            JFrame frame = show(table);
            try {
                // Height before wrapping, for comparison after the model change.
                int plainHeight = header.getPreferredSize().height;
                BufferedImage image = paint(header);
                Rectangle styled = header.getHeaderRect(0), plain = header.getHeaderRect(1);
                for (Rectangle r : new Rectangle[]{styled, plain}) {
                    // 6 px in from the right lies inside the 12 px blue strip; 14 px in lies just
                    // left of it, so the strip stays within its width.
                    assertEquals(Color.BLUE.getRGB(), image.getRGB(r.x + r.width - 6, r.height / 2));
                    assertNotEquals(Color.BLUE.getRGB(), image.getRGB(r.x + r.width - 14, r.height / 2));
                }
                // only the marked-up header keeps a StyledLabel, and it paints in the markup's colour
                BasicCellStyleTableHeaderUIDelegate delegate = delegate(header);
                // The delegate's label array is indexed by column.
                assertNotNull(delegate.labels[0]);
                assertNull(delegate.labels[1]);
                assertTrue(count(image, styled, Color.RED) > 0);
                assertEquals(0, count(image, plain, Color.RED));
                assertTrue(count(image, plain, header.getForeground()) > 0, "plain text painted by the renderer");

                // A WrapModel lets column 2 wrap, so the header is expected to grow by more than
                // 10 px.
                table.setModel(new WrapModel(names));
                assertTrue(header.getPreferredSize().height > plainHeight + 10, "wrapped header is taller");
            }
            finally {
                frame.dispose();
            }
        });
    }

    @Test
    void edgeDragResizesAndColumnDragMovesButNotPastAFixedColumn() throws Exception {
        edt(() -> {
            JTable table = new JTable(new FixedFirstModel());
            // With auto resize off, dragging an edge changes only that column's width.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            CellStyleTableHeader header = install(table);
            JFrame frame = show(table);
            try {
                TableColumnModel columns = table.getColumnModel();
                int right = header.getHeaderRect(1).x + header.getHeaderRect(1).width;
                int width = columns.getColumn(1).getWidth();
                // Pressing 1 px left of column 1's right edge and dragging to 29 px past it moves
                // the edge 30 px, so the width grows by exactly 30.
                mouse(header, MouseEvent.MOUSE_PRESSED, right - 1, 5);
                mouse(header, MouseEvent.MOUSE_DRAGGED, right + 29, 5);
                mouse(header, MouseEvent.MOUSE_RELEASED, right + 29, 5);
                assertEquals(width + 30, columns.getColumn(1).getWidth());

                // column 2 dragged left past the middle of column 1 swaps with it, but never passes column 0
                Rectangle r = header.getHeaderRect(2);
                int x = r.x + r.width / 2;
                mouse(header, MouseEvent.MOUSE_PRESSED, x, 5);
                // The drag distance, width / 2 + 25, exceeds half of column 1's widened width,
                // (width + 30) / 2, so column 2 swaps with column 1.
                mouse(header, MouseEvent.MOUSE_DRAGGED, x - width / 2 - 25, 5);
                // A second drag toward x 5 would pass column 0, which the test expects to stay
                // first.
                mouse(header, MouseEvent.MOUSE_DRAGGED, 5, 5);
                mouse(header, MouseEvent.MOUSE_RELEASED, 5, 5);
                assertEquals(1, table.convertColumnIndexToView(2));
                assertEquals(0, table.convertColumnIndexToView(0));
                assertNull(header.getDraggedColumn());

                // A press inside column 0, which FixedFirstModel reports as not draggable.
                mouse(header, MouseEvent.MOUSE_PRESSED, 30, 5);
                assertNull(header.getDraggedColumn(), "the fixed column cannot be picked up");
                mouse(header, MouseEvent.MOUSE_RELEASED, 30, 5);
            }
            finally {
                frame.dispose();
            }
        });
    }

    /** Its renderer has no border and refuses one. */
    static class BorderlessRenderer extends DefaultTableCellRenderer {
        /**
         * Ignores every border, so the margin the header sets on it has no effect.
         */
        @Override
        public void setBorder(Border border) {
        }
    }

    @Test
    void decoratorInsetsAddUpMirrorAndCountInWidth() throws Exception {
        edt(() -> {
            JTable table = new JTable(2, 2);
            Strip first = new Strip(16, Color.BLUE), second = new Strip(16, Color.GREEN);
            CellStyleTableHeader header = install(table, first, second);
            BasicCellStyleTableHeaderUIDelegate delegate = delegate(header);
            // A null Graphics is passed; two 16 px strips add up to 32 px on the right.
            Insets insets = delegate.getBorderInsets(null, 0, new Rectangle(0, 0, 100, 20));
            assertEquals(new Insets(0, 0, 0, 32), insets);
            // The second strip was offered 100 - 16 = 84 px, the width left after the first.
            assertEquals(84, second.widths.get(second.widths.size() - 1));
            header.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            // Right to left mirrors the decorator insets onto the left side.
            assertEquals(new Insets(0, 32, 0, 0), delegate.getBorderInsets(null, 0, new Rectangle(0, 0, 100, 20)));
            header.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

            JTable bare = new JTable(2, 2);
            // The decorators add their 32 px to the preferred width of column 0.
            assertEquals(delegate(install(bare)).getPreferredWidth(0) + 32, delegate.getPreferredWidth(0));

            // a renderer without a border that refuses the margin border still paints, strips stacked
            header.setDefaultRenderer(new BorderlessRenderer());
            // Sized directly, because this header is not shown in a frame.
            header.setSize(200, 20);
            BufferedImage image = paint(header);
            int right = header.getHeaderRect(0).width;
            // Strips stack inward in decorator order: the first covers the outer 16 px (blue at 8
            // px in), the second the next 16 px (green at 24 px in).
            assertEquals(Color.BLUE.getRGB(), image.getRGB(right - 8, 10));
            assertEquals(Color.GREEN.getRGB(), image.getRGB(right - 24, 10));
        });
    }

    /** Records the cache calls that reach an override. */
    static class Recording extends BasicCellStyleTableHeaderUIDelegate {
        final List<String> calls;

        Recording(JTableHeader header, CellRendererPane pane, List<String> calls) {
            super(header, pane);
            this.calls = calls;
        }

        @Override
        void refreshCache(boolean refreshHeaderHeight, boolean resetPreferredHeight) {
            calls.add("refresh " + refreshHeaderHeight + " " + resetPreferredHeight);
            // Calls on after recording, so the header still behaves normally.
            super.refreshCache(refreshHeaderHeight, resetPreferredHeight);
        }

        @Override
        void clearLabels() {
            calls.add("clear");
            super.clearLabels();
        }
    }

    static List<String> record(JTable table) {
        List<String> calls = new ArrayList<>();
        // The header hands out a Recording delegate, and the returned list fills as the delegate
        // is called.
        table.setTableHeader(new CellStyleTableHeader(table.getColumnModel()) {
            @Override
            public TableHeaderUIDelegate createHeaderUIDelegate(CellRendererPane pane) {
                return new Recording(this, pane, calls);
            }
        });
        return calls;
    }

    @Test
    void cacheRefreshesReachOverridesAndSiblingHeaders() throws Exception {
        edt(() -> {
            JTable table = new JTable(2, 2), rowHeader = new JTable(2, 1);
            List<String> calls = record(table), siblingCalls = record(rowHeader);
            // Drops the calls made while the header was set up.
            calls.clear();
            table.getColumnModel().addColumn(new TableColumn(0));
            assertEquals(Arrays.asList("refresh true false"), calls);
            calls.clear();
            table.getTableHeader().setFont(new Font(Font.DIALOG, Font.BOLD, 20));
            assertEquals(Arrays.asList("refresh true false"), calls);
            calls.clear();
            table.setModel(new DefaultTableModel(1, 3));
            // Only checks that both calls occurred, not their order or whether other calls came
            // too.
            assertTrue(calls.containsAll(Arrays.asList("clear", "refresh true false")), calls.toString());

            // Built only for its effect of tying the row header table to the main table's header.
            new TableScrollPane(table, rowHeader, null, null, null, null);
            siblingCalls.clear();
            delegate(table.getTableHeader()).invalidateCache(true);
            // Invalidating the main header's cache reaches the sibling header as one refresh with
            // the two flags reversed.
            assertEquals(Arrays.asList("refresh false true"), siblingCalls);
        });
    }
}
