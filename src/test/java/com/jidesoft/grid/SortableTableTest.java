/*
 * Checks that clicking a SortableTable header sorts the model by the clicked column, that a second
 * click reverses the order, and that clicking another column replaces the sort. It also checks
 * that the header's painted mark and the table's client properties follow each change. The test
 * moves Age to view position 0 so that view and model indices differ, then sends synthetic clicks
 * to the header. Everything runs inside one invokeAndWait block.
 */
package com.jidesoft.grid;

import com.jidesoft.plaf.DelegateTableHeaderUI;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SortableTableTest {
    static DefaultTableModel people() {
        return new DefaultTableModel(new Object[][]{{"Cid", 30, "Oslo"}, {"Ann", 100, "Rome"}, {"Bob", 5, "Oslo"}, {"Dan", 30, "Rome"}},
                new Object[]{"Name", "Age", "City"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                // The column class comes from row 0: String, Integer, String. Age therefore sorts
                // as numbers, giving 5, 30, 30, 100 rather than the text order "100", "30", "30",
                // "5".
                return getValueAt(0, column).getClass();
            }
        };
    }

    static List<Object> column(TableModel model, int column) {
        // Reads the values in model row order. On the table's wrapping model this is the sorted
        // order.
        List<Object> values = new ArrayList<Object>();
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(model.getValueAt(row, column));
        }
        return values;
    }

    private static void click(JTableHeader header, int viewColumn) {
        Rectangle r = header.getHeaderRect(viewColumn);
        // Header cells start at the header's top edge, so half the rect height is enough for y.
        int x = r.x + r.width / 2, y = r.height / 2;
        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            // The button-down modifier is set only on the press, as in a real click where the
            // button is already up for release and click.
            header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    private static int[] sortedColumnsAfterPaint(SortableTable table) {
        JTableHeader header = table.getTableHeader();
        BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // The sorted-columns property is read only after painting the header into an offscreen
        // image, because the test expects the paint to set it.
        header.paint(image.createGraphics());
        return (int[]) table.getClientProperty("SORTABLE_TABLE_SORTED_COLUMNS");
    }

    private static int[] cellPixels(JTableHeader header, int viewColumn) {
        Rectangle r = header.getHeaderRect(viewColumn);
        BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_ARGB);
        header.paint(image.createGraphics());
        // Returns the ARGB pixels of one header cell in row-major order, with a scan width of
        // r.width. Before and after images are compared to detect the sort mark.
        return image.getRGB(r.x, r.y, r.width, r.height, null, 0, r.width);
    }

    @Test
    void headerClickSortsReversesAndMarksTheSortedColumn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SortableTable table = new SortableTable(people());
            JFrame frame = new JFrame();
            try {
                frame.add(new JScrollPane(table));
                frame.pack();
                frame.setVisible(true);
                JTableHeader header = table.getTableHeader();
                assertTrue(header instanceof SortableTableHeader);
                SortableTableModel model = (SortableTableModel) table.getModel();
                Object delegate = ((DelegateTableHeaderUI) header.getUI()).getHeaderUIDelegate();
                // The header UI's delegate must be registered as a SortListener on the sortable
                // model, or it would not hear sort changes.
                assertTrue(Arrays.asList(model.getListeners(SortListener.class)).contains(delegate));
                assertNull(sortedColumnsAfterPaint(table));

                // Age (model column 1) is dragged to view column 0
                table.getColumnModel().moveColumn(1, 0);
                // Validating first makes the parent valid, so the later assertFalse shows that the
                // sort itself invalidated it.
                frame.validate();
                assertTrue(header.getParent().isValid());
                int[] unsorted = cellPixels(header, 0);
                click(header, 0);
                // Model column 1 holds Cid 30, Ann 100, Bob 5 and Dan 30, which sort to 5, 30, 30,
                // 100. View column 1 is now Name, so view row 0 shows Bob.
                assertEquals(Arrays.asList(5, 30, 30, 100), column(table.getModel(), 1));
                assertEquals("Bob", table.getValueAt(0, 1));
                // the delegate heard sortChanged and refreshed the header
                assertFalse(header.getParent().isValid());
                assertArrayEquals(new int[]{0}, sortedColumnsAfterPaint(table));
                assertEquals(Boolean.TRUE, table.getClientProperty("SORTABLE_TABLE_PAINT_SORT_BACKGROUND"));
                int[] ascending = cellPixels(header, 0);
                assertFalse(Arrays.equals(unsorted, ascending), "ascending mark");

                // A second click on the same column flips the sort to descending.
                click(header, 0);
                assertEquals(Arrays.asList(100, 30, 30, 5), column(table.getModel(), 1));
                assertFalse(((ISortableTableModel.SortItem) model.getSortingColumns().get(0)).isAscending());
                assertFalse(Arrays.equals(ascending, cellPixels(header, 0)), "descending mark");

                // After the move, view column 2 is still City. Sorting by it replaces the Age
                // sort, so view column 0 paints as it did before any sort.
                click(header, 2);
                assertEquals(Arrays.asList("Oslo", "Oslo", "Rome", "Rome"), column(table.getModel(), 2));
                assertArrayEquals(new int[]{2}, sortedColumnsAfterPaint(table));
                assertArrayEquals(unsorted, cellPixels(header, 0), "mark taken off");

                // a model set later is wrapped too, so a header click still sorts
                table.setModel(people());
                // The new model rebuilds the columns in model order, so view column 0 is Name
                // again and its values sort to Ann, Bob, Cid, Dan.
                click(header, 0);
                assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Dan"), column(table.getModel(), 0));
            }
            finally {
                // Disposing in finally keeps a failed assertion from leaving the frame on screen.
                frame.dispose();
            }
        });
    }
}
