package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A structure change that a wrapping table model fires, either for a change of its own (for example a regroup) or
 * for a change of the model it wraps, which it then carries as the original event.
 */
public class CompoundTableModelEvent extends TableModelEvent {
    private static final long serialVersionUID = -3179413585513934203L;

    private TableModelEvent _originalEvent;

    /**
     * Creates a structure change event.
     *
     * @param source        the wrapping table model.
     * @param originalEvent the event of the wrapped model that caused it, or null if the wrapper itself changed. A
     *                      CompoundTableModelEvent passed on hands over its own original event.
     */
    public CompoundTableModelEvent(TableModel source, TableModelEvent originalEvent) {
        super(source, HEADER_ROW);
        _originalEvent = originalEvent instanceof CompoundTableModelEvent ? ((CompoundTableModelEvent) originalEvent)._originalEvent : originalEvent;
    }

    /**
     * Checks whether the event carries a change of the wrapped (original) model.
     *
     * @return true if there is an original event.
     */
    public boolean isOriginalChanged() {
        return _originalEvent != null;
    }
}
