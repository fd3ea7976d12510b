/*
 * Shows a four-row table, grouped through a DefaultGroupTableModel over a FilterableTableModel,
 * under a GroupTableHeader, then checks the group area above the column headers. The tests cover
 * the hint painted in an empty group area, that the area neither resizes nor drags columns, the
 * staircase of grouped column cells, the filter popup of a grouped cell and the height cache after
 * a font change. show sets the shared frame, table, header, model and delegate fields that the
 * helpers read, and tearDown closes any open popup and the frame.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.GroupTableHeader;
import com.jidesoft.plaf.DelegateTableHeaderUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.*;
import javax.swing.table.DefaultTableModel;

import static org.junit.jupiter.api.Assertions.*;

class GroupTableHeaderTest {
    private JFrame frame;
    private JTable table;
    private GroupTableHeader header;
    private DefaultGroupTableModel groupModel;
    private BasicGroupTableHeaderUIDelegate delegate;

    private void show() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel base = new DefaultTableModel(new Object[][]{
                    {"Dan", "Rome", 3}, {"Ann", "Oslo", 1}, {"Cid", "Rome", 2}, {"Bob", "Bern", 1}},
                    new Object[]{"Name", "City", "Age"}) {
                @Override
                public Class<?> getColumnClass(int c) {
                    // Age holds Integers, the other two columns Strings.
                    return c == 2 ? Integer.class : String.class;
                }
            };
            groupModel = new DefaultGroupTableModel(new FilterableTableModel(base));
            table = new JTable(groupModel);
            header = new GroupTableHeader(table.getColumnModel());
            table.setTableHeader(header);
            frame = new JFrame();
            frame.add(new JScrollPane(table));
            frame.setBounds(300, 100, 500, 300);
            frame.setVisible(true);
            // Works only if the installed UI is a DelegateTableHeaderUI holding a
            // BasicGroupTableHeaderUIDelegate.
            delegate = (BasicGroupTableHeaderUIDelegate) ((DelegateTableHeaderUI) header.getUI()).getHeaderUIDelegate();
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A test that fails with the filter popup open would otherwise leave it showing.
            if (delegate != null && delegate.popup != null) delegate.popup.hidePopup();
            if (frame != null) frame.dispose();
        });
    }

    private BufferedImage paint() {
        // Validating first brings the header's size up to date before the image is sized from it.
        frame.validate();
        BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        header.paint(g);
        g.dispose();
        return image;
    }

    private void mouse(Component c, int id, Point p) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    /** Presses the filter button at the right end of the cell, returns the listed values. */
    private List<Object> openFilter(Rectangle cell) {
        // 5 px inside the right edge at mid height, where the filter button sits; the pointer
        // moves there before pressing.
        Point p = new Point(cell.x + cell.width - 5, cell.y + cell.height / 2);
        mouse(header, MouseEvent.MOUSE_MOVED, p);
        mouse(header, MouseEvent.MOUSE_PRESSED, p);
        assertTrue(delegate.popup.isPopupVisible());
        Window popup = SwingUtilities.getWindowAncestor(delegate.popup);
        Point cellOnScreen = new Point(cell.x + cell.width, cell.y + cell.height);
        SwingUtilities.convertPointToScreen(cellOnScreen, header);
        // The popup's top right corner must equal the cell's bottom right corner on screen.
        assertEquals(cellOnScreen, new Point(popup.getX() + popup.getWidth(), popup.getY()), "under the cell, right edges aligned");
        JList list = list();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) values.add(list.getModel().getElementAt(i));
        return values;
    }

    private JList list() {
        // Expects the popup panel's first child to be a scroll pane viewing the value list.
        return (JList) ((JScrollPane) delegate.popupPanel.getComponent(0)).getViewport().getView();
    }

    private void choose(int index) {
        JList list = list();
        Rectangle r = list.getCellBounds(index, index);
        // A release inside the row picks it, after which the popup is expected to close.
        mouse(list, MouseEvent.MOUSE_RELEASED, new Point(r.x + 2, r.y + r.height / 2));
        assertFalse(delegate.popup.isPopupVisible());
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        // Reads column 0 in view order, so it reflects grouping and filtering.
        for (int r = 0; r < table.getRowCount(); r++) names.add(table.getValueAt(r, 0));
        return names;
    }

    @Test
    void groupAreaHintStaircaseAndFilterPopups() throws Exception {
        show();
        SwingUtilities.invokeAndWait(() -> {
            // with the default colours the hint stands out from the group area
            BufferedImage plain = paint();
            // Counts pixels inside the margins and above the column headers that differ from the
            // group area background.
            int hint = 0;
            for (int y = header.getMargin().top; y < header.getActualHeaderY() - header.getMargin().bottom; y++)
                for (int x = header.getMargin().left; x < header.getWidth() - header.getMargin().right; x++)
                    if (plain.getRGB(x, y) != header.getGroupAreaBackground().getRGB()) hint++;
            assertTrue(hint > 20, "default hint visible");
            // A red foreground makes the hint pixels easy to find exactly.
            header.setGroupAreaForeground(Color.RED);
            BufferedImage image = paint();
            int areaY = header.getActualHeaderY();
            assertTrue(areaY > 0);
            // The first column header starts where the group area ends.
            assertEquals(areaY, header.getHeaderRect(0).y);
            assertFalse(header.getResourceString("GroupTable.dragColumns").isEmpty());
            int red = 0;
            for (int y = 0; y < header.getHeight(); y++)
                for (int x = 0; x < header.getWidth(); x++)
                    if (image.getRGB(x, y) == Color.RED.getRGB()) {
                        assertTrue(y < areaY, "hint inside the group area");
                        red++;
                    }
            assertTrue(red > 20, "hint drawn");
            // the group area above column 1's left edge neither resizes nor drags a column
            Point edge = new Point(header.getHeaderRect(1).x + 2, 5);
            int width = table.getColumnModel().getColumn(0).getWidth();
            mouse(header, MouseEvent.MOUSE_MOVED, edge);
            assertNotEquals(Cursor.E_RESIZE_CURSOR, header.getCursor().getType());
            mouse(header, MouseEvent.MOUSE_PRESSED, edge);
            assertNull(header.getResizingColumn());
            assertNull(header.getDraggedColumn());
            mouse(header, MouseEvent.MOUSE_DRAGGED, new Point(edge.x + 40, 5));
            mouse(header, MouseEvent.MOUSE_RELEASED, new Point(edge.x + 40, 5));
            // The 40 px drag must leave column 0's width as it was.
            assertEquals(width, table.getColumnModel().getColumn(0).getWidth());
            int plainHeight = header.getPreferredSize().height;

            groupModel.addGroupColumn(1);
            // Grouping by City, then Age, leaves only Name as a table column.
            groupModel.addGroupColumn(2);
            image = paint();
            assertEquals(1, table.getColumnCount());
            assertTrue(header.getPreferredSize().height > plainHeight, "header raised");
            Rectangle r0 = header.getGroupedHeaderRect(0);
            Rectangle r1 = header.getGroupedHeaderRect(1);
            // The second grouped cell lies right of the first and starts lower, but within the
            // first cell's height.
            assertTrue(r1.x >= r0.x + r0.width && r1.y > r0.y && r1.y < r0.y + r0.height, "staircase " + r0 + r1);
            assertTrue(r1.y + r1.height <= header.getActualHeaderY());
            // A point near the bottom left of the second cell must hit grouped column 1.
            assertEquals(1, header.groupedColumnAtPoint(new Point(r1.x + 3, r1.y + r1.height - 2)));
            int areaBackground = header.getGroupAreaBackground().getRGB();
            // Near the top right of the area nothing is drawn, so the background shows.
            assertEquals(areaBackground, image.getRGB(header.getWidth() - 8, header.getMargin().top + 1));
            int drawn = 0;
            for (int y = r0.y; y < r0.y + r0.height; y++)
                for (int x = r0.x; x < r0.x + r0.width; x++)
                    if (image.getRGB(x, y) != areaBackground) drawn++;
            assertTrue(drawn > 50, "group cell painted");

            // group cell filter of the grouped City column
            paint();
            // The City filter lists (All), then each distinct city: Bern, Oslo, Rome.
            assertEquals(Arrays.asList("(All)", "Bern", "Oslo", "Rome"), openFilter(header.getGroupedHeaderRect(0)));
            // Index 3 is Rome, leaving the rows of Cid and Dan.
            choose(3);
            assertEquals(Arrays.asList("Cid", "Dan"), names());
        });
    }

    @Test
    void fontChangeReachesGroupHeightCache() throws Exception {
        show();
        SwingUtilities.invokeAndWait(() -> {
            groupModel.addGroupColumn(1);
            paint();
            // Height of the first group column before the font grows to 40 points.
            int height = delegate.getGroupColumnPreferredHeight(0);
            header.setFont(header.getFont().deriveFont(40f));
            // The font change must reach the delegate's cached height before any repaint.
            assertTrue(delegate.getGroupColumnPreferredHeight(0) > height + 15);
            paint();
            // After painting, the laid-out group cell is taller as well.
            assertTrue(header.getGroupedHeaderRect(0).height > height + 15);
        });
    }
}
