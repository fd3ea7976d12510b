/*
 * Ticks items of a CheckBoxList through the filterable selection model and checks that ticks stay
 * on their items across filter changes, while indices and events name view rows. The list is shown
 * in a frame on the event thread and ticked with dispatched mouse events.
 */
package com.jidesoft.list;

import com.jidesoft.swing.CheckBoxList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.jidesoft.list.ListTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Keeps deprecation warnings for the APIs this test uses out of the build.
 */
@SuppressWarnings("deprecation")
class FilterableCheckBoxListSelectionModelTest {
    @Test
    void ticksAreKeptByItemAndReportedAtViewRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            HideFilter filter = new HideFilter().hide("b");
            FilterableListModel model = filtered(filter, "a b c d e");
            CheckBoxList list = new CheckBoxList(model);
            FilterableCheckBoxListSelectionModel ticks = new FilterableCheckBoxListSelectionModel(model);
            list.setCheckBoxListSelectionModel(ticks);
            List<String> events = new ArrayList<String>();
            ticks.addListSelectionListener(e -> events.add(e.getFirstIndex() + "-" + e.getLastIndex()));
            JFrame frame = show(list);
            try {
                clickCheckBox(list, 1);
                clickCheckBox(list, 3);
                assertArrayEquals(new Object[]{"c", "e"}, list.getCheckBoxListSelectedValues());
                // With b hidden, the clicks tick c and e at view rows 1 and 3, and the second
                // event spans rows 1-3.
                assertEquals("[1-1, 1-3]", events.toString());

                filter.hide("a", "d");
                model.refresh();
                // Hiding a and d moves c and e to view rows 1 and 2 of b c e, which is heard as a
                // single 1-2 event; lead and anchor stay on e.
                assertEquals("[1-1, 1-3, 1-2]", events.toString());
                assertArrayEquals(new Object[]{"c", "e"}, list.getCheckBoxListSelectedValues());
                assertEquals(1, ticks.getMinSelectionIndex());
                assertEquals(2, ticks.getMaxSelectionIndex());
                assertEquals(2, ticks.getLeadSelectionIndex());
                assertEquals(2, ticks.getAnchorSelectionIndex());

                // the first and last ticked items are hidden: unticked b and d between them do not count
                filter.hide();
                model.refresh();
                // Row 0 is a, so a, c and e are ticked before a and e are hidden.
                clickCheckBox(list, 0);
                filter.hide("a", "e");
                model.refresh();
                assertEquals(1, ticks.getMinSelectionIndex());
                assertEquals(1, ticks.getMaxSelectionIndex());
            }
            finally {
                frame.dispose();
            }
        });
    }
}
