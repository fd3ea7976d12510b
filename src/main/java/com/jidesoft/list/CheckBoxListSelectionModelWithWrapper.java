/*
 * Presents a selection over a wrapping list model (the view) while storing the real selection in a
 * second CheckBoxListSelectionModel indexed by the underlying actual model. Calls that change or
 * query the selection convert view indices to actual ones with
 * ListModelWrapperUtils.getActualIndexAt and forward them to the original model. Query results
 * travel back to view indices through getIndexAt. The original model's selection events do the
 * same in valueChanged, which fires them again from this model. The wrappedModel flag, recomputed
 * whenever a model is given, chooses between converting only interval end points and converting
 * each index alone.
 */
package com.jidesoft.list;

import com.jidesoft.swing.CheckBoxListSelectionModel;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * CheckBoxListSelectionModel that keeps its selection in an original selection model and converts indices between the
 * list model and its actual model.
 */
public class CheckBoxListSelectionModelWithWrapper extends CheckBoxListSelectionModel
        implements ListDataListener, ListSelectionListener {
    private static final long serialVersionUID = 882976179331582167L;
    /**
     * Whether index intervals are converted by their end points alone instead of index by index.
     */
    private boolean wrappedModel;

    /**
     * The original ListSelectionModel.
     */
    private CheckBoxListSelectionModel originalSelectionModel;

    /**
     * With no model, wrappedModel stays false, so every interval call takes the index-by-index
     * path. The listener registration makes changes in the original model reach valueChanged.
     */
    public CheckBoxListSelectionModelWithWrapper() {
        this.wrappedModel = false;
        originalSelectionModel = createOriginalSelectionModel();
        originalSelectionModel.addListSelectionListener(this);
    }

    /**
     * The original model is built from the same model, and this object listens both to it
     * (selection) and to the list model (data).
     */
    public CheckBoxListSelectionModelWithWrapper(ListModel model) {
        super(model);
        this.wrappedModel = false;
        originalSelectionModel = createOriginalSelectionModel(model);
        originalSelectionModel.addListSelectionListener(this);
        if (getModel() != null) {
            getModel().addListDataListener(this);
            // The flag starts true for a FilterableListModel or for a model that is no
            // ListModelWrapper at all, and false for any other wrapper. The loop then follows
            // getActualModel through nested FilterableListModel instances. If it ends at a plain
            // model the flag stays true; if it reaches a non-filterable ListModelWrapper the flag
            // becomes false.
            wrappedModel = model instanceof FilterableListModel || !(model instanceof ListModelWrapper);
            // walk down through nested filterable models
            while (wrappedModel) {
                if (!(model instanceof FilterableListModel)) {
                    break;
                }
                model = ((FilterableListModel) model).getActualModel();
                wrappedModel = model instanceof FilterableListModel || !(model instanceof ListModelWrapper);
            }
        }
    }

    /**
     * Creates the original selection model. Subclass can override it to provide a different version.
     *
     * @return the original selection model.
     */
    protected CheckBoxListSelectionModel createOriginalSelectionModel() {
        return new CheckBoxListSelectionModel();
    }

    /**
     * Creates the original selection model. Subclass can override it to provide a different version.
     *
     * @param model the data model
     * @return the original selection model.
     */
    protected CheckBoxListSelectionModel createOriginalSelectionModel(ListModel model) {
        return new CheckBoxListSelectionModel(model);
    }

    /**
     * Gets the original ListSelectionModel.
     *
     * @return the original selection model.
     */
    public CheckBoxListSelectionModel getOriginalSelectionModel() {
        return originalSelectionModel;
    }

    /**
     * Sets the new model.
     *
     * @param model the data model for the list
     */
    public void setModel(ListModel model) {
        // The listener is taken off the old model before super.setModel replaces it, since
        // getModel() afterwards returns only the new one and the old registration could no longer
        // be reached.
        if (getModel() != null) {
            getModel().removeListDataListener(this);
        }
        super.setModel(model);
        // Both models are kept on the same list model, so conversions from this side and the
        // original's own index range agree.
        originalSelectionModel.setModel(model);
        if (getModel() != null) {
            getModel().addListDataListener(this);
            // Same rule as in the constructor: for example, a FilterableListModel over a plain
            // model gives true, and a FilterableListModel over a non-filterable wrapper gives
            // false.
            wrappedModel = model instanceof FilterableListModel || !(model instanceof ListModelWrapper);
            // walk down through nested filterable models
            while (wrappedModel) {
                if (!(model instanceof FilterableListModel)) {
                    break;
                }
                model = ((FilterableListModel) model).getActualModel();
                wrappedModel = model instanceof FilterableListModel || !(model instanceof ListModelWrapper);
            }
        }
    }

    /**
     * This is a helper method to correct event indices, especially for sorted lists. Say if the firstIndex and
     * lastIndex are 5 and 7, but after the sort, maybe the real values should be 2 and 9. For a sorted list, you will
     * see the value changed from index 2 to index 9.
     *
     * @param e The event.
     */
    @SuppressWarnings({"AssignmentToForLoopParameter"})
    public void valueChanged(ListSelectionEvent e) {
        final int firstIndex = e.getFirstIndex();
        final int lastIndex = e.getLastIndex();
        // A true adjusting flag is set before firing and a false one is cleared only after firing,
        // so listeners of the converted event see the same adjusting state as the source event.
        final boolean valueIsAdjusting = e.getValueIsAdjusting();
        if (valueIsAdjusting) {
            setValueIsAdjusting(valueIsAdjusting);
        }

        int converted;
        int largestConverted;
        // With wrappedModel true only the two end points are mapped back to view indices.
        if (wrappedModel) {
            converted = ListModelWrapperUtils.getIndexAt(getModel(), firstIndex);
            largestConverted = ListModelWrapperUtils.getIndexAt(getModel(), lastIndex);
        }
        else {
            // Otherwise every actual index in the event is mapped and the smallest and largest
            // view rows found are kept. For example, actual 5..7 mapping to view 2, 9 and 4 fires
            // 2..9. Indices that map to a negative value are skipped.
            converted = Integer.MAX_VALUE;
            largestConverted = -1;
            for (int i = firstIndex; i <= lastIndex; i++) {
                int t = ListModelWrapperUtils.getIndexAt(getModel(), i);
                if (t >= 0) {
                    if (t < converted) {
                        converted = t;
                    }
                    if (t > largestConverted) {
                        largestConverted = t;
                    }
                }
            }
        }
        // An end point that maps to no row widens the event to the list edge: a negative (or never
        // found) first becomes 0 and a negative last becomes size - 1, so a 10-row list reports up to 9.
        if (converted < 0 || converted == Integer.MAX_VALUE) {
            converted = 0;
        }
        if (largestConverted < 0) {
            largestConverted = getModel().getSize() - 1;
        }
        fireValueChanged(converted, largestConverted, valueIsAdjusting);
        if (!valueIsAdjusting) {
            setValueIsAdjusting(valueIsAdjusting);
        }
    }

    /**
     * All three ListDataListener callbacks are empty, so the registration on the list model leaves
     * the selection untouched when data changes.
     */
    public void intervalAdded(ListDataEvent e) {
    }

    public void intervalRemoved(ListDataEvent e) {
    }

    public void contentsChanged(ListDataEvent e) {
    }

    public void insertIndexInterval(int index0, int length, boolean before) {
        // Runs from the last view index down to index0, converting each one and inserting a single
        // actual index with the same before flag; a length of zero or less inserts nothing.
        for (int i = index0 + length - 1; i >= index0; i--) {
            originalSelectionModel.insertIndexInterval(ListModelWrapperUtils.getActualIndexAt(getModel(), i), 1,
                    before);
        }
    }

    public boolean isSelectedIndex(int index) {
        int convertedIndex = ListModelWrapperUtils.getActualIndexAt(getModel(), index);
        return originalSelectionModel.isSelectedIndex(convertedIndex);
    }

    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    public void setSelectionInterval(int index0, int index1) {
        // If either end point fails to convert (negative), nothing is changed, not even the
        // previous selection.
        if (wrappedModel) {
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
            if ((index0 >= 0) && (index1 >= 0)) {
                originalSelectionModel.setSelectionInterval(index0, index1);
            }
            return;
        }
        else {
            // Clearing first gives set semantics to the loop below, which then adds each converted
            // index alone, so a contiguous view range may become scattered actual indices.
            // Math.min and Math.max let the ends arrive in either order, e.g. 3..1 walks 1, 2, 3.
            originalSelectionModel.clearSelection();
        }

        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            int index = ListModelWrapperUtils.getActualIndexAt(getModel(), i);
            originalSelectionModel.addSelectionInterval(index, index);
        }
    }

    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    public void addSelectionInterval(int index0, int index1) {
        // As in setSelectionInterval, but the existing selection is kept and the converted range
        // is added to it.
        if (wrappedModel) {
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
            if ((index0 >= 0) && (index1 >= 0)) {
                originalSelectionModel.addSelectionInterval(index0, index1);
            }
            return;
        }
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            int index = ListModelWrapperUtils.getActualIndexAt(getModel(), i);
            originalSelectionModel.addSelectionInterval(index, index);
        }
    }

    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    public void removeSelectionInterval(int index0, int index1) {
        // Removes the converted range from the original model; a failed end point conversion
        // leaves the selection as it was.
        if (wrappedModel) {
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
            if ((index0 >= 0) && (index1 >= 0)) {
                originalSelectionModel.removeSelectionInterval(index0, index1);
            }
            return;
        }

        // Each view index is converted and removed as its own one-index interval.
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            int index = ListModelWrapperUtils.getActualIndexAt(getModel(), i);
            originalSelectionModel.removeSelectionInterval(index, index);
        }
    }

    public void clearSelection() {
        // Both the inherited state and the original model are cleared, since they are kept
        // separately.
        super.clearSelection();
        originalSelectionModel.clearSelection();
    }

    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    public void removeIndexInterval(int index0, int index1) {
        // Removes rows from the original model, converting end points or, when not wrapped,
        // removing each converted index in ascending order.
        if (wrappedModel) {
            index0 = ListModelWrapperUtils.getActualIndexAt(getModel(), index0);
            index1 = ListModelWrapperUtils.getActualIndexAt(getModel(), index1);
            if ((index0 >= 0) && (index1 >= 0)) {
                originalSelectionModel.removeIndexInterval(index0, index1);
            }
            return;
        }
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            int index = ListModelWrapperUtils.getActualIndexAt(getModel(), i);
            originalSelectionModel.removeIndexInterval(index, index);
        }
    }

    public void setAnchorSelectionIndex(int index) {
        // Anchor and lead are stored in the original model in actual indices; the getters below
        // convert them back to view indices.
        index = ListModelWrapperUtils.getActualIndexAt(getModel(), index);
        originalSelectionModel.setAnchorSelectionIndex(index);
    }

    public void moveLeadSelectionIndex(int index) {
        index = ListModelWrapperUtils.getActualIndexAt(getModel(), index);
        originalSelectionModel.moveLeadSelectionIndex(index);
    }

    public void setLeadSelectionIndex(int index) {
        index = ListModelWrapperUtils.getActualIndexAt(getModel(), index);
        originalSelectionModel.setLeadSelectionIndex(index);
    }

    @SuppressWarnings({"AssignmentToForLoopParameter"})
    public int getMinSelectionIndex() {
        if (wrappedModel) {
            int minIndex = originalSelectionModel.getMinSelectionIndex();
            int converted = ListModelWrapperUtils.getIndexAt(getModel(), minIndex);
            // When the smallest selected actual index does not map, the scan moves up toward the
            // largest and returns the first selected index that maps. If none maps, the last
            // negative result is returned.
            if (converted < 0) {
                int maxIndex = originalSelectionModel.getMaxSelectionIndex();
                for (int i = minIndex + 1; i <= maxIndex; i++) {
                    converted = ListModelWrapperUtils.getIndexAt(getModel(), i);
                    if (converted >= 0 && originalSelectionModel.isSelectedIndex(i)) {
                        return converted;
                    }
                }
            }
            return converted;
        }
        else {
            // Without the end-point shortcut, every selected actual index between min and max is
            // mapped and the smallest view index is kept. For example, selected actual 2 and 8
            // mapping to view 6 and 1 returns 1. Unmapped indices are skipped, and -1 means no
            // selected index maps.
            int min = originalSelectionModel.getMinSelectionIndex();
            int max = originalSelectionModel.getMaxSelectionIndex();
            int result = Integer.MAX_VALUE;
            for (int i = min; i <= max; i++) {
                if (originalSelectionModel.isSelectedIndex(i)) {
                    final int t = ListModelWrapperUtils.getIndexAt(getModel(), i);
                    if (t >= 0) {
                        if (t < result) {
                            result = t;
                        }
                    }
                }
            }
            if (result == Integer.MAX_VALUE) {
                result = -1;
            }
            return result;
        }
    }

    @SuppressWarnings("AssignmentToForLoopParameter")
    public int getMaxSelectionIndex() {
        if (wrappedModel) {
            int endSelectionModelIndex = originalSelectionModel.getMaxSelectionIndex();
            int converted = ListModelWrapperUtils.getIndexAt(getModel(), endSelectionModelIndex);
            if (converted < 0) {
                int startSelectionModeIndex = originalSelectionModel.getMinSelectionIndex();
                // Mirror of the minimum search: walks down from the largest selected actual index
                // to the first selected one that maps.
                for (int i = endSelectionModelIndex - 1; i >= startSelectionModeIndex; i--) {
                    converted = ListModelWrapperUtils.getIndexAt(getModel(), i);
                    if (converted >= 0 && originalSelectionModel.isSelectedIndex(i)) {
                        return converted;
                    }
                }
            }
            return converted;
        }
        else {
            // Starting from -1 means negative (unmapped) results never win and -1 comes back when
            // nothing maps. The whole range is scanned because view order need not follow actual
            // order.
            int result = -1;
            int startSelectionModeIndex = originalSelectionModel.getMinSelectionIndex();
            int endSelectionModelIndex = originalSelectionModel.getMaxSelectionIndex();
            for (int i = endSelectionModelIndex; i >= startSelectionModeIndex; i--) {
                if (originalSelectionModel.isSelectedIndex(i)) {
                    final int t = ListModelWrapperUtils.getIndexAt(getModel(), i);
                    if (t > result) {
                        result = t;
                    }
                }
            }
            return result;
        }
    }

    public int getAnchorSelectionIndex() {
        int index = originalSelectionModel.getAnchorSelectionIndex();
        // A lead or anchor whose actual row does not map comes back as whatever getIndexAt returns
        // for it.
        return ListModelWrapperUtils.getIndexAt(getModel(), index);
    }

    public int getLeadSelectionIndex() {
        int index = originalSelectionModel.getLeadSelectionIndex();
        return ListModelWrapperUtils.getIndexAt(getModel(), index);
    }

    public void setSelectionMode(int selectionMode) {
        super.setSelectionMode(selectionMode);
        // The null check covers any call made before the constructor has assigned
        // originalSelectionModel, as a call from a superclass constructor would be.
        if (originalSelectionModel != null) {
            originalSelectionModel.setSelectionMode(selectionMode);
        }
    }
}
