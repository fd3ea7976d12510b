/*
 * Keeps check-box selection in the actual (unfiltered) row indices of a FilterableListModel, while
 * callers and listeners work with view indices. Incoming view indices are translated with
 * getActualIndexAt before reaching the base class. Outgoing indices and change events are
 * translated back with getIndexAt, where a negative result marks a hidden row. The model's data
 * events trigger a repaint of the selected range whenever filtering changes which rows are
 * visible. When the model is not a FilterableListModel, every translation is skipped and the base
 * class behaves unchanged.
 */
package com.jidesoft.list;

import com.jidesoft.swing.CheckBoxListSelectionModel;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Filterable CheckBoxListSelectionModel.
 */
@Deprecated
public class FilterableCheckBoxListSelectionModel extends CheckBoxListSelectionModel implements ListDataListener {

    private static final long serialVersionUID = 882976179331582167L;

    public FilterableCheckBoxListSelectionModel() {
        super();
    }

    /**
     * Registers for data events only when the model is already a FilterableListModel; the
     * no-argument constructor leaves registration to a later setModel call.
     */
    public FilterableCheckBoxListSelectionModel(ListModel model) {
        super(model);
        if (getModel() instanceof FilterableListModel) {
            getModel().addListDataListener(this);
        }
    }

    @Override
    public void setModel(ListModel model) {
        // The listener is detached from the old model before super.setModel replaces it and
        // attached to the new one afterwards, so a filterable model keeps this listener only while
        // it is current.
        boolean filterable = getModel() instanceof FilterableListModel;
        if (filterable) {
            getModel().removeListDataListener(this);
        }
        super.setModel(model);
        filterable = getModel() instanceof FilterableListModel;
        if (filterable) {
            getModel().addListDataListener(this);
        }
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        // Filtering adds, removes or changes visible rows without touching the stored actual-index
        // selection, so each of these three handlers refires a value change over the selected
        // range to make views repaint the check states.
        super.fireValueChanged(getMinSelectionIndex(), getMaxSelectionIndex());
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        super.fireValueChanged(getMinSelectionIndex(), getMaxSelectionIndex());
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        super.fireValueChanged(getMinSelectionIndex(), getMaxSelectionIndex());
    }

    @Override
    public void insertIndexInterval(int index, int length, boolean before) {
        // Consecutive view rows need not be consecutive actual rows, so each view row is mapped
        // and inserted on its own, last first: index 3 with length 2 inserts at the actual row of
        // view 4, then at that of view 3.
        if (getModel() instanceof FilterableListModel) {
            for (int i = index + length - 1; i >= index; i--) {
                super.insertIndexInterval(ListModelWrapperUtils.getActualIndexAt(getModel(), i), 1, before);
            }
        }
        else {
            super.insertIndexInterval(index, length, before);
        }
    }

    @Override
    public boolean isSelectedIndex(int index) {
        boolean filterable = getModel() instanceof FilterableListModel;
        if (filterable) {
            // Selection is stored under actual indices, so the view index is translated before the
            // lookup.
            index = ListModelWrapperUtils.getActualIndexAt(getModel(), index);
        }
        return super.isSelectedIndex(index);
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        if (getModel() instanceof FilterableListModel) {
            // Only the two endpoints are translated; the base class then acts on the whole actual
            // range between them, hidden rows included.
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
        }
        super.setSelectionInterval(index0, index1);
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
        if (getModel() instanceof FilterableListModel) {
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
        }
        super.addSelectionInterval(index0, index1);
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {
        if (getModel() instanceof FilterableListModel) {
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
        }
        super.removeSelectionInterval(index0, index1);
    }

    @Override
    public void removeIndexInterval(int index0, int index1) {
        if (getModel() instanceof FilterableListModel) {
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
        }
        super.removeIndexInterval(index0, index1);
    }

    @Override
    public void setAnchorSelectionIndex(int anchorIndex) {
        if (getModel() instanceof FilterableListModel) {
            // The anchor and lead setters take view indices and store actual ones;
            // getAnchorSelectionIndex and getLeadSelectionIndex translate them back.
            anchorIndex = ListModelWrapperUtils.getActualIndexAt(getModel(), anchorIndex);
        }
        super.setAnchorSelectionIndex(anchorIndex);
    }

    @Override
    public void moveLeadSelectionIndex(int leadIndex) {
        if (getModel() instanceof FilterableListModel) {
            leadIndex = ListModelWrapperUtils.getActualIndexAt(getModel(), leadIndex);
        }
        super.moveLeadSelectionIndex(leadIndex);
    }

    @Override
    public void setLeadSelectionIndex(int leadIndex) {
        if (getModel() instanceof FilterableListModel) {
            leadIndex = ListModelWrapperUtils.getActualIndexAt(getModel(), leadIndex);
        }
        super.setLeadSelectionIndex(leadIndex);
    }

    @Override
    public int getMinSelectionIndex() {
        int minSelectedIndex = super.getMinSelectionIndex();
        boolean filterable = getModel() instanceof FilterableListModel;

        if (!filterable) {
            return minSelectedIndex;
        }

        // The base class reports an actual index, so the minimum is converted to a view index
        // before it is returned.
        int index = ListModelWrapperUtils.getIndexAt(getModel(), minSelectedIndex);

        // the first selected row is filtered out, look for the next visible selected one
        if (index < 0) {
            int maxSelectedIndex = super.getMaxSelectionIndex();
            // Example: actual range 2..7 with rows 2 and 3 filtered out returns the view index of
            // actual row 4 when it is selected.
            for (int i = minSelectedIndex + 1; i <= maxSelectedIndex; i++) {
                index = ListModelWrapperUtils.getIndexAt(getModel(), i);
                if (index >= 0 && super.isSelectedIndex(i)) {
                    return index;
                }
            }
        }
        // If the loop finds nothing, index still holds the probe of the largest selected actual
        // row, which is selected and therefore hidden, so a negative value comes back when no
        // selected row is visible; the same happens when minimum and maximum coincide and the loop
        // is skipped.
        return index;
    }

    @Override
    public int getMaxSelectionIndex() {
        int maxSelectedIndex = super.getMaxSelectionIndex();
        boolean filterable = getModel() instanceof FilterableListModel;
        if (!filterable) {
            return maxSelectedIndex;
        }

        int index = ListModelWrapperUtils.getIndexAt(getModel(), maxSelectedIndex);

        // the last selected row is filtered out, look for the previous visible selected one
        if (index < 0) {
            int minSelectedIndex = super.getMinSelectionIndex();
            // Mirrors getMinSelectionIndex: scans downward from just below the largest selected
            // actual row and returns the first selected row that is visible.
            for (int i = maxSelectedIndex - 1; i >= minSelectedIndex; i--) {
                index = ListModelWrapperUtils.getIndexAt(getModel(), i);
                if (index >= 0 && super.isSelectedIndex(i)) {
                    return index;
                }
            }
        }
        return index;
    }

    @Override
    protected void fireValueChanged(int firstIndex, int lastIndex) {
        if (getModel() instanceof FilterableListModel) {
            // Incoming bounds are actual indices, while listeners expect view indices; a hidden
            // bound is widened to the edge of the list, so with a 10-row view a hidden first bound
            // becomes 0 and a hidden last bound becomes 9.
            firstIndex = ListModelWrapperUtils.getIndexAt(getModel(), firstIndex);
            lastIndex = ListModelWrapperUtils.getIndexAt(getModel(), lastIndex);
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            if (lastIndex < 0) {
                lastIndex = getModel().getSize() - 1;
            }
        }
        super.fireValueChanged(firstIndex, lastIndex);
    }

    @Override
    protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
        // Same translation and widening as the two-argument form, with isAdjusting passed through
        // unchanged.
        if (getModel() instanceof FilterableListModel) {
            firstIndex = ListModelWrapperUtils.getIndexAt(getModel(), firstIndex);
            lastIndex = ListModelWrapperUtils.getIndexAt(getModel(), lastIndex);
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            if (lastIndex < 0) {
                lastIndex = getModel().getSize() - 1;
            }
        }
        super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
    }

    @Override
    public int getAnchorSelectionIndex() {
        int anchor = super.getAnchorSelectionIndex();
        boolean filterable = getModel() instanceof FilterableListModel;
        if (filterable) {
            anchor = ListModelWrapperUtils.getIndexAt(getModel(), anchor);
        }
        return anchor;
    }

    @Override
    public int getLeadSelectionIndex() {
        int lead = super.getLeadSelectionIndex();
        boolean filterable = getModel() instanceof FilterableListModel;
        if (filterable) {
            lead = ListModelWrapperUtils.getIndexAt(getModel(), lead);
        }
        return lead;
    }
}
