/*
 * Checks the filter button that an AutoFilterTableHeader draws in its header cells: pressing it
 * opens a popup of the column's distinct values under the cell, and choosing one filters the rows.
 * Buttons are pressed and values chosen with dispatched mouse events on the event thread. The
 * second test checks that the button sits inside earlier cell decorators, moves to the leading
 * edge right to left, does not sort, and is gone when no filterable model is in the chain.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import org.junit.jupiter.api.Test;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.*;
import javax.swing.table.DefaultTableModel;

import static com.jidesoft.plaf.basic.CellStyleTableHeaderTest.*;
import static org.junit.jupiter.api.Assertions.*;

class AutoFilterTableHeaderTest {
    static DefaultTableModel data() {
        return new DefaultTableModel(new Object[][]{{"b", 10}, {"a", 9}, {"c", 100}, {"a", 9}}, new Object[]{"Name", "Count"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                // Giving Count the Integer class lets the popup list its values as numbers, 9 10
                // 100, rather than as text.
                return column == 1 ? Integer.class : String.class;
            }
        };
    }

    static BasicAutoFilterTableHeaderUIDelegate delegate(AutoFilterTableHeader header) {
        return (BasicAutoFilterTableHeaderUIDelegate) CellStyleTableHeaderTest.delegate(header);
    }

    /** Presses the filter button of a view column, 5 pixels in from the trailing edge. */
    static void pressButton(AutoFilterTableHeader header, int column, int fromEdge) {
        Rectangle r = header.getHeaderRect(column);
        // Left to right, the press lands fromEdge in from the cell's right edge; right to left, it
        // lands fromEdge in from the left edge.
        int x = header.getComponentOrientation().isLeftToRight() ? r.x + r.width - fromEdge : r.x + fromEdge;
        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            mouse(header, id, x, r.y + r.height / 2);
        }
    }

    static JList open(AutoFilterTableHeader header, int column) {
        pressButton(header, column, 5);
        assertTrue(delegate(header).popup.isPopupVisible());
        // The popup's list is the view of the scroll pane that is the first child of the popup
        // panel.
        return (JList) ((JScrollPane) delegate(header).popupPanel.getComponent(0)).getViewport().getView();
    }

    static List<Object> items(JList list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) items.add(list.getModel().getElementAt(i));
        return items;
    }

    static void choose(JList list, int index) {
        Rectangle r = list.getCellBounds(index, index);
        // A press and release on the row are enough to choose it; no click event is sent.
        mouse(list, MouseEvent.MOUSE_PRESSED, r.x + 2, r.y + r.height / 2);
        mouse(list, MouseEvent.MOUSE_RELEASED, r.x + 2, r.y + r.height / 2);
    }

    @Test
    void filterButtonListsDistinctValuesUnderTheCellAndAChoiceFilters() throws Exception {
        edt(() -> {
            JTable table = new JTable(new FilterableTableModel(data()));
            AutoFilterTableHeader header = new AutoFilterTableHeader(table.getColumnModel());
            table.setTableHeader(header);
            JFrame frame = show(table);
            try {
                JList list = open(header, 1);
                // Count's values 10, 9, 100 and 9 give three distinct entries after (All).
                assertEquals(Arrays.asList("(All)", 9, 10, 100), items(list));
                Rectangle cell = header.getHeaderRect(1);
                Point origin = header.getLocationOnScreen(), popup = delegate(header).popup.getLocationOnScreen();
                // The popup's top sits at the bottom of the header cell, and the popup starts left
                // of the cell's right edge.
                assertEquals(origin.y + cell.y + cell.height, popup.y);
                assertTrue(popup.x < origin.x + cell.x + cell.width);

                choose(list, 2);
                assertFalse(delegate(header).popup.isPopupVisible());
                // Entry 2 is 10, and only the row b, 10 has that value.
                assertEquals(1, table.getRowCount());
                assertEquals(10, table.getValueAt(0, 1));

                // the popup lists every value of the unfiltered model, in its comparator order
                list = open(header, 0);
                assertEquals(Arrays.asList("(All)", "a", "b", "c"), items(list));
                choose(list, 1);
                // No row has Name a together with Count 10.
                assertEquals(0, table.getRowCount());
                choose(open(header, 1), 0);
                assertEquals(2, table.getRowCount());
                // Choosing (All) on Count leaves the two a rows.
                assertEquals("a", table.getValueAt(1, 0));
                choose(open(header, 0), 0);
                assertEquals(4, table.getRowCount());
            }
            finally {
                frame.dispose();
            }
        });
    }

    @Test
    void buttonFollowsDecoratorStripsOrientationAndModelAndDoesNotSort() throws Exception {
        edt(() -> {
            SortableTable table = new SortableTable(new FilterableTableModel(data()));
            Strip strip = new Strip(12, Color.BLUE);
            AutoFilterTableHeader header = new AutoFilterTableHeader(table.getColumnModel()) {{
                // The strip decorator goes first in the header's decorator list, ahead of the
                // filter button's.
                _cellDecorators.add(0, strip);
            }};
            table.setTableHeader(header);
            JFrame frame = show(table);
            try {
                // The sortable model is looked up in the chain that the table built over the
                // filterable model.
                SortableTableModel sortable = (SortableTableModel) SortableTableModel.getSortableModel(table.getModel());
                // the button sits inside the strip of the decorator before it; a press on that strip opens nothing
                pressButton(header, 0, 17);
                assertTrue(delegate(header).popup.isPopupVisible());
                assertTrue(sortable.getSortingColumns().isEmpty(), "a click on the button does not sort");
                delegate(header).popup.hidePopup();
                pressButton(header, 0, 6);
                assertFalse(delegate(header).popup.isPopupVisible());

                header.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                // Right to left, the button moves to the left edge, so the press is measured from
                // there, and pressedColumn records view column 1.
                pressButton(header, 1, 17);
                assertTrue(delegate(header).popup.isPopupVisible());
                assertEquals(1, delegate(header).pressedColumn);
                delegate(header).popup.hidePopup();

                // no filterable model in the chain: no button, the press starts a column drag
                header.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                table.setModel(new SortableTableModel(data()));
                // With no filterable model, the filter decorator gives no insets for the cell, so
                // no button is laid out.
                assertNull(header.getFilterableTableHeaderCellDecorator().getInsets(null, header, 0, header.getHeaderRect(0)));
                Rectangle r = header.getHeaderRect(0);
                mouse(header, MouseEvent.MOUSE_PRESSED, r.x + r.width - 17, 5);
                // The press at the former button spot starts dragging column 0 instead.
                assertSame(table.getColumnModel().getColumn(0), header.getDraggedColumn());
                mouse(header, MouseEvent.MOUSE_RELEASED, r.x + r.width - 17, 5);
            }
            finally {
                frame.dispose();
            }
        });
    }
}
