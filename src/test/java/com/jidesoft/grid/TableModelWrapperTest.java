package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static com.jidesoft.grid.SortableTableTest.column;
import static com.jidesoft.grid.SortableTableTest.people;
import static org.junit.jupiter.api.Assertions.*;

class TableModelWrapperTest {
    private static final AbstractFilter ROME = new AbstractFilter() {
        @Override
        public boolean isValueFiltered(Object value) {
            return "Rome".equals(value);
        }
    };

    @Test
    void sortsByTheColumnComparatorStablyAndReverses() {
        DefaultTableModel base = people();
        SortableTableModel model = new SortableTableModel(base);
        final List<String> log = new ArrayList<String>();
        model.addSortListener(new SortListener() {
            public void sortChanging(SortEvent e) {
                log.add("changing");
            }

            public void sortChanged(SortEvent e) {
                log.add("changed");
            }
        });
        model.addTableModelListener(e -> log.add("data"));
        // numeric order, not string order; equal ages keep the model order
        model.sortColumn(1, true);
        assertEquals(Arrays.asList("changing", "data", "changed"), log);
        assertEquals(Arrays.asList("Bob", "Cid", "Dan", "Ann"), column(model, 0));
        model.sortColumn(1, false);
        assertEquals(Arrays.asList("Ann", "Cid", "Dan", "Bob"), column(model, 0));
        // a change below sorts again by the same key
        base.setValueAt(200, 2, 1);
        assertEquals(Arrays.asList("Bob", "Ann", "Cid", "Dan"), column(model, 0));
        model.setValueAt("Eve", 0, 0);
        assertEquals("Eve", base.getValueAt(2, 0));
    }

    @Test
    void filtersHideRowsOnlyWhileApplied() {
        DefaultTableModel base = people();
        FilterableTableModel model = new FilterableTableModel(base);
        model.addFilter(2, ROME);
        assertTrue(model.hasFilter());
        assertEquals(4, model.getRowCount());
        model.setFiltersApplied(true);
        assertEquals(Arrays.asList("Cid", "Bob"), column(model, 0));
        base.setValueAt("Rome", 0, 2);
        assertEquals(Arrays.asList("Bob"), column(model, 0));
        model.setFiltersApplied(false);
        assertEquals(4, model.getRowCount());
        model.removeAllFilters(2);
        model.setFiltersApplied(true);
        assertFalse(model.hasFilter());
        assertEquals(4, model.getRowCount());
    }

    @Test
    void mapsColumnsAndRowsThroughAChainWithAGroupedColumn() {
        DefaultTableModel base = people();
        FilterableTableModel filterable = new FilterableTableModel(base);
        DefaultGroupTableModel group = new DefaultGroupTableModel(filterable);
        SortableTableModel top = new SortableTableModel(group);
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        top.addTableModelListener(events::add);

        group.addGroupColumn(1);
        assertFalse(((CompoundTableModelEvent) events.get(events.size() - 1)).isOriginalChanged());
        assertEquals(Arrays.asList("Name", "City"), Arrays.asList(top.getColumnName(0), top.getColumnName(1)));
        assertEquals(2, TableModelWrapperUtils.getActualColumnAt(top, 1, filterable));
        assertEquals(2, TableModelWrapperUtils.getActualColumnAt(top, 1));
        assertEquals(-1, TableModelWrapperUtils.getActualColumnAt(top, 1, null));
        assertEquals(1, TableModelWrapperUtils.getColumnAt(top, filterable, 2));
        assertEquals(-1, TableModelWrapperUtils.getColumnAt(top, filterable, 1));
        assertSame(group, TableModelWrapperUtils.getActualTableModel(top, GroupModelProvider.class));
        assertSame(filterable, TableModelWrapperUtils.getActualTableModel(top, IFilterableTableModel.class));
        assertNull(TableModelWrapperUtils.getActualTableModel(top, HeaderLineWrapModel.class));
        assertSame(base, TableModelWrapperUtils.getActualTableModel(top));

        // rows ordered by the grouped age; a sort keeps the groups
        assertEquals(Arrays.asList("Bob", "Cid", "Dan", "Ann"), column(top, 0));
        top.sortColumn(1, false);
        assertEquals(Arrays.asList("Bob", "Dan", "Cid", "Ann"), column(top, 0));
        filterable.addFilter(2, ROME);
        filterable.setFiltersApplied(true);
        assertEquals(Arrays.asList("Bob", "Cid"), column(top, 0));

        base.fireTableStructureChanged();
        assertTrue(((CompoundTableModelEvent) events.get(events.size() - 1)).isOriginalChanged());
        group.removeGroupColumn(1);
        assertEquals(3, top.getColumnCount());
        assertFalse(((CompoundTableModelEvent) events.get(events.size() - 1)).isOriginalChanged());
    }
}
