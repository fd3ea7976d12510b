/*
 * Chains two filterable models over a plain list and checks that row indices map through both
 * filters. It also checks that inserts, removals and replacements in the actual model reach the
 * outer model as data events. Mirror keeps its rows from those events alone, so its text matches
 * the model's items only when the events are exact.
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import static com.jidesoft.list.ListTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

class FilterableListModelTest {
    /** Keeps a copy of a model's rows by its events alone, as a JList's UI would. */
    static class Mirror implements ListDataListener {
        final FilterableListModel model;
        final List<Object> rows = new ArrayList<Object>();

        Mirror(FilterableListModel model) {
            this.model = model;
            // A null event takes the full-reload path, which seeds the rows before the listener is
            // added.
            contentsChanged(null);
            model.addListDataListener(this);
        }

        public void intervalAdded(ListDataEvent e) {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                // Added rows are read from the model, which must already hold them when the event
                // arrives.
                rows.add(i, model.getElementAt(i));
            }
        }

        public void intervalRemoved(ListDataEvent e) {
            for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
                rows.remove(i);
            }
        }

        public void contentsChanged(ListDataEvent e) {
            ListDataEvent[] subEvents = e instanceof CompoundListDataEvent ? ((CompoundListDataEvent) e).getEvents() : null;
            // An event without sub-events gives no row detail, so the mirror copies every row of
            // the model.
            if (subEvents == null || subEvents.length == 0) {
                rows.clear();
                rows.addAll(java.util.Arrays.asList(items(model).split(" ")));
                return;
            }
            for (ListDataEvent sub : subEvents) {
                if (sub.getType() == ListDataEvent.INTERVAL_ADDED) {
                    intervalAdded(sub);
                }
                else {
                    intervalRemoved(sub);
                }
            }
        }

        String text() {
            return String.join(" ", rows.toArray(new String[0]));
        }
    }

    @Test
    void changesOfTheActualModelMapThroughTheFilters() {
        DefaultListModel actual = fill(new DefaultListModel(), "a b c d e f");
        FilterableListModel inner = new FilterableListModel(actual);
        inner.addFilter(new HideFilter().hide("b", "x"));
        inner.setFiltersApplied(true);
        FilterableListModel outer = new FilterableListModel(inner);
        outer.addFilter(new HideFilter().hide("e"));
        outer.setFiltersApplied(true);
        Mirror mirror = new Mirror(outer);
        assertEquals("a c d f", items(outer));
        // The outer view is a c d f: row 2 is d, actual index 3; actual 4, e, has no row; and
        // actual 5, f, is row 3.
        assertEquals(3, ListModelWrapperUtils.getActualIndexAt(outer, 2));
        assertEquals(-1, ListModelWrapperUtils.getIndexAt(outer, 4));
        assertEquals(3, ListModelWrapperUtils.getIndexAt(outer, 5));
        // Inner row 2 is also d, since the inner view is a c d e f.
        assertEquals(2, ListModelWrapperUtils.getIndexAt(outer, inner, 2));

        actual.insertElementAt("x", 0);
        actual.insertElementAt("n", 3);
        // After the inserts and this removal the actual list is x a b n f, of which x and b are
        // hidden.
        actual.removeRange(4, 6);
        assertEquals("a n f", mirror.text());
        actual.setElementAt("m", 2);
        assertEquals("a m n f", items(outer));
        assertEquals("a m n f", mirror.text());
        assertEquals(3, ListModelWrapperUtils.getActualIndexAt(outer, 2));
    }
}
