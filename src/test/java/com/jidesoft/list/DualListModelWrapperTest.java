/*
 * Chooses entries of a dual list through the wrapper and checks that getSelectedIndices returns
 * them in the chosen order, which moveSelection rearranges. It also checks that a chosen entry
 * goes away along with its item.
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.junit.jupiter.api.Test;

import static com.jidesoft.list.ListTestSupport.fill;
import static org.junit.jupiter.api.Assertions.*;

class DualListModelWrapperTest {
    @Test
    void keepsTheChosenEntriesInOrder() {
        DefaultDualListModel items = fill(new DefaultDualListModel(), "a b c d e f");
        DualListModelWrapper chosen = new DualListModelWrapper(items);
        List<String> events = new ArrayList<String>();
        chosen.addListSelectionListener(e -> events.add(e.getFirstIndex() + "-" + e.getLastIndex()));
        assertThrows(IllegalArgumentException.class, () -> chosen.setSelectionMode(7));
        chosen.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        chosen.addSelectionInterval(2, 5);
        chosen.addSelectionInterval(0, 0);
        // The chosen order is 2 3 4 5 0; moving position 4 to the front gives 0 2 3 4 5, and
        // moving positions 1-2 after position 3 then gives 0 4 2 3 5.
        chosen.moveSelection(4, 4, 0, true);
        assertArrayEquals(new int[]{0, 2, 3, 4, 5}, chosen.getSelectedIndices());
        chosen.moveSelection(1, 2, 3, false);
        assertArrayEquals(new int[]{0, 4, 2, 3, 5}, chosen.getSelectedIndices());
        chosen.removeSelectionInterval(0, 0);
        // Item 5 leaves the list, so it leaves the chosen entries too.
        items.removeElementAt(5);
        assertArrayEquals(new int[]{4, 2, 3}, chosen.getSelectedIndices());
        chosen.clearSelection();
        assertTrue(chosen.isSelectionEmpty());
        chosen.selectAll();
        assertArrayEquals(new int[]{0, 1, 2, 3, 4}, chosen.getSelectedIndices());
        assertEquals("[2-5, 0-0, 0-4, 1-3, 0-0, 0-2, 0-4]", events.toString());

        chosen.addFreezeIndex(1);
        chosen.addFreezeIndex(1);
        // Neither a repeated index nor one past the list's end is frozen.
        chosen.addFreezeIndex(9);
        assertArrayEquals(new int[]{1}, chosen.getFrozenIndices());
        chosen.removeFreezeIndex(1);
        assertFalse(chosen.isFreezeIndex(1));
    }
}
