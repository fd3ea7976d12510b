package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

/**
 * An event that contains more than one ListDataEvent.
 */
public class CompoundListDataEvent extends ListDataEvent {
    private static final long serialVersionUID = -7745660047707291321L;

    private List<ListDataEvent> events;
    private ListDataEvent originalEvent;

    private boolean debug = false;
    private List<StackTraceElement[]> stackTraces;

    public CompoundListDataEvent(Object source, int type, int index0, int index1) {
        super(source, type, index0, index1);
    }

    public void addEvent(ListDataEvent e) {
        addEvent(-1, e);
    }

    public void addEvent(int i, ListDataEvent e) {
        if (events == null) {
            events = new ArrayList<ListDataEvent>();
        }
        // A negative or out-of-range index appends; addEvent(e) always appends.
        if (i < 0 || i >= events.size()) {
            events.add(e);
        }
        else {
            events.add(i, e);
        }

        if (debug) {
            if (stackTraces == null) {
                stackTraces = new ArrayList<StackTraceElement[]>();
            }
            // In debug mode stack traces are kept at the same index as their events.
            if (i < 0 || i >= stackTraces.size()) {
                stackTraces.add(Thread.getAllStackTraces().get(Thread.currentThread()));
            }
            else {
                stackTraces.add(i, Thread.getAllStackTraces().get(Thread.currentThread()));
            }
        }
    }

    public void removeEvent(int i) {
        if (events == null) return;
        if (i < 0 || i >= events.size()) {
            return;
        }

        events.remove(i);

        if (!debug) {
            return;
        }
        if (stackTraces == null) {
            return;
        }
        if (i < 0 || i >= stackTraces.size()) {
            return;
        }

        stackTraces.remove(i);
    }

    public ListDataEvent[] getEvents() {
        if (events == null) {
            return new ListDataEvent[0];
        }
        return events.toArray(new ListDataEvent[events.size()]);
    }

    protected String printDebugInfo() {
        StringBuffer sb = new StringBuffer();
        ListDataEvent[] events = getEvents();
        for (int i = 0; i < events.length; i++) {
            ListDataEvent e = events[i];
            sb.append("ListDataEvent [type=").append(e.getType()).append(",index0=").append(e.getIndex0()).append(",index1=").append(e.getIndex1());
            sb.append("] at: \r\n");
            if (stackTraces == null || i >= stackTraces.size()) {
                sb.append("Not Recorded. \r\n");
                sb.append("\r\n");
                continue;
            }
            StackTraceElement[] stackTraceElements = stackTraces.get(i);
            // The first two frames and any frame of this class are skipped so that the trace
            // starts at the caller.
            for (int j = 2; j < stackTraceElements.length; j++) {
                StackTraceElement stackTraceElement = stackTraceElements[j];
                boolean containCompound = stackTraceElement.toString().contains("CompoundListDataEvent");
                if (!containCompound) sb.append(stackTraceElement).append("\r\n");
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * If the event is a compound event which can contain multiple events, this method will fire the event based on its type.
     * <p/>
     * If possible, a combined ListDataEvent will be created and fired.
     *
     * @param listModel the model that fires the event
     * @param e         the event to fire
     * @see CompoundListDataEvent
     */
    public static void fireListDataEvent(EventFireListModel listModel, ListDataEvent e) {
        // Events whose source is another object are dropped without firing.
        if (e.getSource() != listModel) { // the source is set to something else, do nothing
            return;
        }
        if (!(e instanceof CompoundListDataEvent)) { // not a CompoundListDataEvent, fire directly without the events
            listModel.fireListDataEvent(e);
            return;
        }
        ListDataEvent[] events = ((CompoundListDataEvent) e).getEvents();
        if (events == null) {
            // something is wrong. fire the original event so that at least we can make the event fired.
            if (((CompoundListDataEvent) e).isDebug()) {
                System.err.println(((CompoundListDataEvent) e).printDebugInfo());
            }
            listModel.fireListDataEvent(e);
            return;
        }
        // A compound event with no sub-events fires nothing.
        if (events.length <= 0) {
            return;
        }
        else if (events.length == 1) {
            ListDataEvent event = events[0];
            // The single event is rewrapped with listModel as its source, and the original event
            // is kept.
            CompoundListDataEvent singleEvent = new CompoundListDataEvent(listModel, event.getType(), event.getIndex0(), event.getIndex1());
            singleEvent.setOriginalEvent(((CompoundListDataEvent) e).getOriginalEvent());
            listModel.fireListDataEvent(singleEvent);
            return;
        }

        // check if we could create a single event to represent the multiple events
        int type = Integer.MIN_VALUE;
        for (ListDataEvent event : events) {
            int eventType = event.getType();
            if (type == Integer.MIN_VALUE) {
                type = eventType;
            }
            else if (type != eventType) {
                type = Integer.MAX_VALUE;
                break;
            }
        }

        switch (type) {
            // Only added or removed intervals can be merged into one interval.
            case ListDataEvent.INTERVAL_ADDED:
            case ListDataEvent.INTERVAL_REMOVED:
                int imin = -1;
                int imax = -1;
                for (int j = 0; j < events.length; j++) {
                    // removals are checked from the last event to the first
                    ListDataEvent event = type == ListDataEvent.INTERVAL_REMOVED ? events[events.length - 1 - j] : events[j];
                    if (type == event.getType()) {
                        // A negative index0 or index1 turns the start into -1, which fails the
                        // range check and stops the merge.
                        int start = event.getIndex0() >= 0 && event.getIndex1() >= 0 ? event.getIndex0() : -1;
                        if (imin == -1 || imax == -1) {
                            imin = event.getIndex0();
                            imax = event.getIndex1();
                        }
                        else if (start >= imin && start <= imax + 1) {
                            imax += event.getIndex1() - event.getIndex0() + 1;
                        }
                        else {
                            imin = imax = -1;
                        }
                    }
                    else {
                        imin = imax = -1;
                    }
                    if (imin < 0 || imax < 0) {
                        break;
                    }
                }
                if (imin >= 0 && imax >= imin) {
                    // got a valid range of the same type. we can use this one instead.
                    CompoundListDataEvent newEvent = new CompoundListDataEvent(listModel, type, imin, imax);
                    newEvent.setOriginalEvent(((CompoundListDataEvent) e).getOriginalEvent());
                    listModel.fireListDataEvent(newEvent);
                    return;
                }
                break;
            default:
        }

        // When no single interval fits, one CONTENTS_CHANGED event covering the whole model is
        // fired, and it still carries every sub-event. An empty model gives the range [0, -1].
        type = ListDataEvent.CONTENTS_CHANGED;
        // The cast requires listModel to also be a ListModel, or a ClassCastException is thrown.
        CompoundListDataEvent newEvent = new CompoundListDataEvent(listModel, type, 0, ((ListModel) listModel).getSize() - 1);
        newEvent.setOriginalEvent(((CompoundListDataEvent) e).getOriginalEvent());
        for (ListDataEvent ev : ((CompoundListDataEvent) e).getEvents()) {
            newEvent.addEvent(ev);
        }
        listModel.fireListDataEvent(newEvent);
    }

    /**
     * Checks if an original event is set.
     *
     * @return true if the original event is not null.
     */
    public boolean isOriginalChanged() {
        return originalEvent != null;
    }

    public ListDataEvent getOriginalEvent() {
        return originalEvent;
    }

    public void setOriginalEvent(ListDataEvent originalEvent) {
        this.originalEvent = originalEvent;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
