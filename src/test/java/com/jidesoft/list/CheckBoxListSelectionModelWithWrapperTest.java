/*
 * Ticks items in a CheckBoxList over a filtered list and checks that the wrapper keeps each tick
 * on its item, while its indices and events name view rows. After each filter change and refresh,
 * the test reads the ticked values and the min, max, anchor and lead indices. It runs in
 * invokeAndWait because the list is shown in a frame and ticked by dispatched mouse events.
 */
package com.jidesoft.list;

import com.jidesoft.swing.CheckBoxList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.jidesoft.list.ListTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

class CheckBoxListSelectionModelWithWrapperTest {
    @Test
    void tickedItemStaysTickedWhenTheFilterChanges() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            HideFilter filter = new HideFilter().hide("b");
            FilterableListModel model = filtered(filter, "a b c d e");
            CheckBoxList list = new CheckBoxList(model);
            CheckBoxListSelectionModelWithWrapper ticks = new CheckBoxListSelectionModelWithWrapper(model);
            list.setCheckBoxListSelectionModel(ticks);
            List<String> events = new ArrayList<String>();
            ticks.addListSelectionListener(e -> events.add(e.getFirstIndex() + "-" + e.getLastIndex()));
            JFrame frame = show(list);
            try {
                clickCheckBox(list, 1);
                assertArrayEquals(new Object[]{"c"}, list.getCheckBoxListSelectedValues());
                // With b hidden, view row 1 is c, which is index 2 in the original selection
                // model, while listeners hear view rows 1-1.
                assertTrue(ticks.getOriginalSelectionModel().isSelectedIndex(2));
                assertEquals("[1-1]", events.toString());

                filter.hide("a", "c");
                model.refresh();
                assertEquals(0, list.getCheckBoxListSelectedValues().length);
                // With a and c hidden, the ticked c has no view row, so nothing is ticked and the
                // minimum index is -1.
                assertEquals(-1, ticks.getMinSelectionIndex());
                filter.hide();
                model.refresh();
                assertArrayEquals(new Object[]{"c"}, list.getCheckBoxListSelectedValues());
                // With nothing hidden, c is view row 2 again, and min, max, anchor and lead all
                // follow it there.
                assertEquals(2, ticks.getMinSelectionIndex());
                assertEquals(2, ticks.getMaxSelectionIndex());
                assertEquals(2, ticks.getAnchorSelectionIndex());
                assertEquals(2, ticks.getLeadSelectionIndex());

                // the first and last ticked items are hidden: unticked b and d between them do not count
                clickCheckBox(list, 0);
                clickCheckBox(list, 4);
                // Now a, c and e are ticked; hiding a and e leaves b c d, where only c at row 1 is
                // ticked.
                filter.hide("a", "e");
                model.refresh();
                assertEquals(1, ticks.getMinSelectionIndex());
                assertEquals(1, ticks.getMaxSelectionIndex());
                // an item inserted after row 0 shifts only the ticks after it
                ((DefaultListModel) model.getActualModel()).add(3, "x");
                // The actual model now reads a b c x d e; the wrapper is told of the new row by
                // hand, and c stays the only ticked value, so x gets no tick.
                ticks.insertIndexInterval(2, 1, true);
                assertArrayEquals(new Object[]{"c"}, list.getCheckBoxListSelectedValues());
            }
            finally {
                frame.dispose();
            }
        });
    }
}
