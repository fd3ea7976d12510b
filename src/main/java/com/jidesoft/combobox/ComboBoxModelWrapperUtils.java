package com.jidesoft.combobox;

import com.jidesoft.list.ListModelWrapper;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

/**
 * Walks chains of wrapping combo box models.
 */
public class ComboBoxModelWrapperUtils {

    private ComboBoxModelWrapperUtils() {
    }

    /**
     * Unwraps the model, through {@link ListModelWrapper#getActualModel()}, down to the first model
     * that is an instance of the given type.
     *
     * @param model the outermost model.
     * @param type  the type to look for.
     * @return the first model of that type in the chain, or null when there is none.
     */
    public static ComboBoxModel getActualComboBoxModel(ComboBoxModel model, Class<?> type) {
        ListModel current = model;
        while (current != null && !type.isInstance(current)) {
            current = current instanceof ListModelWrapper ? ((ListModelWrapper) current).getActualModel() : null;
        }
        return current instanceof ComboBoxModel ? (ComboBoxModel) current : null;
    }
}
