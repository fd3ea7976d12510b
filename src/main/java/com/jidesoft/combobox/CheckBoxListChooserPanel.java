package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;
import com.jidesoft.swing.JideSwingUtilities;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A {@link MultiSelectListChooserPanel} whose list is a {@link CheckBoxList}: the ticked items are the
 * chosen ones.
 */
public class CheckBoxListChooserPanel extends MultiSelectListChooserPanel {
    private static final long serialVersionUID = 5263466826329316620L;

    /**
     * Creates the panel with a CheckBoxList of the model's items.
     *
     * @param model            the items.
     * @param componentType    the component type of the value array, or null for Object.
     * @param converterContext the context for turning items into text.
     * @param okAction         the combo box's dialog OK action, or null.
     * @param cancelAction     the combo box's dialog cancel action, or null.
     */
    public CheckBoxListChooserPanel(ComboBoxModel model, Class<?> componentType, ConverterContext converterContext, Action okAction, Action cancelAction) {
        super(model, componentType, converterContext, okAction, cancelAction);
    }

    @Override
    protected JList createList(ComboBoxModel model) {
        return new CheckBoxList(model);
    }

    @Override
    protected Object[] getSelectedValues() {
        return ((CheckBoxList) getList()).getCheckBoxListSelectedValues();
    }

    /**
     * Ticks exactly the rows whose items equal one of the values, with one final selection event.
     */
    @Override
    protected void setSelectedValues(Object[] values) {
        CheckBoxList list = (CheckBoxList) getList();
        ListModel model = list.getModel();
        CheckBoxListSelectionModel selectionModel = list.getCheckBoxListSelectionModel();
        // a set value is no user tick: the combo box's tick listener skips changes so marked
        list.putClientProperty("PopupPanel.selectedByMouseRollover", Boolean.TRUE);
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        for (Object value : values) {
            for (int i = 0; i < model.getSize(); i++) {
                if (JideSwingUtilities.equals(model.getElementAt(i), value)) {
                    selectionModel.addSelectionInterval(i, i);
                }
            }
        }
        selectionModel.setValueIsAdjusting(false);
        list.putClientProperty("PopupPanel.selectedByMouseRollover", null);
    }
}
