/*
 * Fires compound list data events at a filterable model through
 * CompoundListDataEvent.fireListDataEvent and records what its listener hears, to check when
 * sub-events merge into one plain interval. Sub-events of one kind that form a run come out as a
 * single interval event with no sub-events. Anything else comes out as the CONTENTS_CHANGED
 * wrapper carrying all its sub-events.
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import static com.jidesoft.list.ListTestSupport.fill;
import static javax.swing.event.ListDataEvent.*;
import static org.junit.jupiter.api.Assertions.*;

class CompoundListDataEventTest {
    private final FilterableListModel model = new FilterableListModel(fill(new DefaultListModel(), "a b c d e f"));
    private final List<ListDataEvent> heard = new ArrayList<ListDataEvent>();

    {
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                heard.add(e);
            }

            public void intervalRemoved(ListDataEvent e) {
                heard.add(e);
            }

            public void contentsChanged(ListDataEvent e) {
                heard.add(e);
            }
        });
    }

    /** Fires a compound event of the model with sub-events given as type, index0, index1, ... */
    private String fire(Object source, int... subEvents) {
        CompoundListDataEvent e = new CompoundListDataEvent(source, CONTENTS_CHANGED, 0, 5);
        // subEvents is read in threes, so a length that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < subEvents.length; i += 3) {
            e.addEvent(new ListDataEvent(model, subEvents[i], subEvents[i + 1], subEvents[i + 2]));
        }
        heard.clear();
        CompoundListDataEvent.fireListDataEvent(model, e);
        StringBuilder sb = new StringBuilder();
        for (ListDataEvent event : heard) {
            // Each event is rendered as type:index0-index1/sub-event count, where Swing's types
            // are CONTENTS_CHANGED 0, INTERVAL_ADDED 1 and INTERVAL_REMOVED 2.
            sb.append(event.getType()).append(':').append(event.getIndex0()).append('-').append(event.getIndex1());
            sb.append('/').append(((CompoundListDataEvent) event).getEvents().length).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void firesOneEventForTheSubEvents() {
        assertEquals("1:2-4/0", fire(model, INTERVAL_ADDED, 2, 2, INTERVAL_ADDED, 3, 4));
        // inserting at 3 then at 1 adds rows 1 and 4, which are not adjacent
        assertEquals("0:0-5/2", fire(model, INTERVAL_ADDED, 3, 3, INTERVAL_ADDED, 1, 1));
        // Removing row 2 and then row 1 takes out rows 1 and 2 of the list as it was before both
        // removals, so it is heard as one INTERVAL_REMOVED 1-2.
        assertEquals("2:1-2/0", fire(model, INTERVAL_REMOVED, 2, 2, INTERVAL_REMOVED, 1, 1));
        assertEquals("0:0-5/2", fire(model, INTERVAL_ADDED, 1, 1, INTERVAL_REMOVED, 3, 3));
        // With a source other than the model, nothing reaches the listener.
        assertEquals("", fire(new Object(), INTERVAL_ADDED, 1, 1));
    }
}
