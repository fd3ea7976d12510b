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
        List<Object> heard = new ArrayList<Object>();
        model.addListGroupChangeListener(e -> heard.add(e.getSource()));
        HideFilter filter = new HideFilter().hide("avocado", "banana");
        model.addFilter(filter);
        model.setFiltersApplied(true);
        assertEquals("apple blueberry cherry", items(model));
        assertEquals("B", model.getGroupAt(1));
        assertEquals("C", model.getGroupAt(2));
        assertEquals(1, heard.size());
        model.refresh();
        assertEquals(1, heard.size());

        filter.hide("avocado");
        fruits.setGroupAt(3, "Z");
        assertEquals("apple banana blueberry cherry", items(model));
        assertEquals("Z", model.getGroupAt(2));
        assertArrayEquals(new Object[]{"A", "B", "Z", "C"}, model.getGroups());
        assertEquals(3, heard.size());
        assertSame(model, heard.get(2));
    }
}
