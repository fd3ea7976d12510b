/*
 * Wraps a groupable list of fruits in a filterable groupable model and checks that the group of
 * each view row is read from its actual row, and that group change events reach listeners. A
 * Mirror rebuilt from data events alone must match the model after each change.
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.jidesoft.list.ListTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

class FilterableGroupableListModelTest {
    @Test
    void groupsFollowTheActualRowsThroughTheFilter() {
        DefaultGroupableListModel fruits = fill(new DefaultGroupableListModel(), "apple avocado banana blueberry cherry");
        String groups = "A A B B C";
        for (int i = 0; i < fruits.getSize(); i++) {
            fruits.setGroupAt(i, groups.split(" ")[i]);
        }
        FilterableGroupableListModel model = new FilterableGroupableListModel(fruits);
        FilterableListModelTest.Mirror mirror = new FilterableListModelTest.Mirror(model);
        List<Object> heard = new ArrayList<Object>();
        model.addListGroupChangeListener(e -> heard.add(e.getSource()));
        HideFilter filter = new HideFilter().hide("avocado", "banana");
        model.addFilter(filter);
        model.setFiltersApplied(true);
        assertEquals("apple blueberry cherry", items(model));
        assertEquals("apple blueberry cherry", mirror.text());
        assertEquals("B", model.getGroupAt(1));
        assertEquals("C", model.getGroupAt(2));
        // Applying filters fires one group change; refreshing with the same filter fires none.
        assertEquals(1, heard.size());
        model.refresh();
        assertEquals(1, heard.size());

        filter.hide("apple", "cherry");
        // The hidden set changes without a refresh, and after the group of actual row 3,
        // blueberry, changes, the model shows avocado banana blueberry.
        fruits.setGroupAt(3, "Z");
        assertEquals("avocado banana blueberry", items(model));
        assertEquals("avocado banana blueberry", mirror.text());
        assertEquals("Z", model.getGroupAt(2));
        // getGroups still lists C, though cherry is hidden.
        assertArrayEquals(new Object[]{"A", "B", "Z", "C"}, model.getGroups());
        assertEquals(3, heard.size());
        assertSame(model, heard.get(2));
        model.setFiltersApplied(false);
        assertEquals(items(fruits), mirror.text());
        assertEquals(4, heard.size());
    }
}
