package com.jidesoft.combobox;

import com.jidesoft.list.FilterableListModel;

import javax.swing.ComboBoxModel;

/**
 * A combo box model that hides the items its filters filter out. The selected item is kept by the
 * wrapped combo box model.
 */
public class FilterableComboBoxModel extends FilterableListModel implements ComboBoxModel {
    private static final long serialVersionUID = -3190285637620963547L;

    /**
     * Creates a filterable model over a combo box model.
     *
     * @param model the combo box model to filter.
     */
    public FilterableComboBoxModel(ComboBoxModel model) {
        super(model);
    }

    public void setSelectedItem(Object item) {
        ((ComboBoxModel) getActualModel()).setSelectedItem(item);
    }

    public Object getSelectedItem() {
        return ((ComboBoxModel) getActualModel()).getSelectedItem();
    }
}
