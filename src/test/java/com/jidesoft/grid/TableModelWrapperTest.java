/*
 * Stacks a sortable model on a group model on a filterable model over the people table, then
 * groups column 1 and checks that the chain still maps columns and rows. Grouping drops that
 * column from the view, so view columns map past it, and sorting and a filter lower down both show
 * up at the top. Grouping fires a compound event not flagged as an original change, while a
 * structure change of the base model arrives flagged as one.
 */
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
    @Test
    void mapsColumnsAndRowsThroughAChainWithAGroupedColumn() {
        DefaultTableModel base = people();
        FilterableTableModel filterable = new FilterableTableModel(base);
        DefaultGroupTableModel group = new DefaultGroupTableModel(filterable);
        SortableTableModel top = new SortableTableModel(group);
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        // Every event the top model fires is kept, and the checks read only the last one.
        top.addTableModelListener(events::add);

        group.addGroupColumn(1);
        assertFalse(((CompoundTableModelEvent) events.get(events.size() - 1)).isOriginalChanged());
        assertEquals(Arrays.asList("Name", "City"), Arrays.asList(top.getColumnName(0), top.getColumnName(1)));
        // View column 1, City, is column 2 of the filterable model because the grouped column 1
        // has no view column; for the same reason, mapping filterable column 1 back gives -1.
        assertEquals(2, TableModelWrapperUtils.getActualColumnAt(top, 1, filterable));
        assertEquals(1, TableModelWrapperUtils.getColumnAt(top, filterable, 2));
        assertEquals(-1, TableModelWrapperUtils.getColumnAt(top, filterable, 1));

        // rows ordered by the grouped age; a sort keeps the groups; a filter below reaches the top
        assertEquals(Arrays.asList("Bob", "Cid", "Dan", "Ann"), column(top, 0));
        // Only Cid and Dan trade places; Bob stays first and Ann stays last.
        top.sortColumn(1, false);
        assertEquals(Arrays.asList("Bob", "Dan", "Cid", "Ann"), column(top, 0));
        // Column 2 of the filterable model is City, so this filter hides the Rome rows and leaves
        // Bob and Cid at the top.
        filterable.addFilter(2, new AbstractFilter() {
            @Override
            public boolean isValueFiltered(Object value) {
                return "Rome".equals(value);
            }
        });
        filterable.setFiltersApplied(true);
        assertEquals(Arrays.asList("Bob", "Cid"), column(top, 0));

        // Unlike the grouping event above, a structure change fired at the base reaches the top
        // flagged as an original change.
        base.fireTableStructureChanged();
        assertTrue(((CompoundTableModelEvent) events.get(events.size() - 1)).isOriginalChanged());
    }
}
