package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.utils.Lm;
import com.jidesoft.utils.Q;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;

/**
 * A checkbox version of <code>com.jidesoft.combobox.ListComboBox</code>.
 *
 * @see com.jidesoft.combobox.MultiSelectListComboBox
 * @see CheckBoxListChooserPanel
 */
public class CheckBoxListComboBox extends MultiSelectListComboBox {

    // verifies the Lm class and the product license
    static {
        // Runs once when the class is loaded, before any instance exists. If the Lm method count
        // is not one of the two accepted values, the whole JVM exits, not just this component.
        try {
            int count = Lm.class.getDeclaredMethods().length;
            if (count != 29 && count != 31) {
                System.err.println("The Lm class is invalid, exiting ... " + Lm.class.getDeclaredMethods().length);
                System.exit(-1);
            }
        }
        catch (Exception e) {
            // Any exception thrown by the reflection check also ends the process with status -1.
            System.exit(-1);
        }
        // A failed product check only shows a message. Class loading still continues.
        if (!Q.zz(4)) {
            Lm.showInvalidProductMessage(CheckBoxListComboBox.class.getName(), 4);
        }
    }

    /**
     * Creates a multi-selection CheckBoxListComboBox with a default data model. The default data
     * model is an empty list of objects. Use one of the <code>setModel</code>
     * methods to install a data model. The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListComboBox() {
    }

    /**
     * Creates a multi-selection CheckBoxListComboBox that contains the elements in
     * the specified array. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items an array of Object containing the items to display in the list.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListComboBox(final Object[] items) {
        super(items);
    }

    /**
     * Creates a multi-selection CheckBoxListComboBox that contains the elements in
     * the specified Vector. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items an array of vector containing the items to display in the list.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListComboBox(final Vector<?> items) {
        super(items);
    }

    /**
     * Creates a multi-selection CheckBoxListComboBox that uses the argument
     * ComboBoxModel as its data model. This is a convenience method
     * useful when previous display results are required and the
     * programmer wants to configure the data model in advance.
     * The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param dataModel the ComboBoxModel that provides the displayed list of items
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListComboBox(final ComboBoxModel dataModel) {
        super(dataModel);
    }

    /**
     * Creates a multi-selection CheckBoxListComboBox that contains the elements in
     * the specified array. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items        an array of Object containing the items to display in the list.
     * @param componentType the component class of the items.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListComboBox(Object[] items, Class<?> componentType) {
        super(items, componentType);
    }

    /**
     * Creates a multi-selection CheckBoxListComboBox that contains the elements in
     * the specified Vector. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items        an array of vector containing the items to display in the list.
     * @param componentType the component class of the items.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListComboBox(Vector<?> items, Class<?> componentType) {
        super(items, componentType);
    }

    /**
     * Creates a multi-selection CheckBoxListComboBox that uses the argument
     * ComboBoxModel as its data model. This is a convenience method
     * useful when previous display results are required and the
     * programmer wants to configure the data model in advance.
     * The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param dataModel    the ComboBoxModel that provides the displayed list of items
     * @param componentType the component class of the items.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListComboBox(ComboBoxModel dataModel, Class<?> componentType) {
        super(dataModel, componentType);
    }

    /**
     * Override to create a {@link com.jidesoft.combobox.CheckBoxListChooserPanel}.
     *
     * @param comboBoxModel   the combobox model.
     * @param componentType   the component type of the combobox.
     * @param converterContext the converter context.
     * @return the CheckBoxListChooserPanel.
     */
    @Override
    protected MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel comboBoxModel, Class<?> componentType, ConverterContext converterContext) {
        // The anonymous subclass runs the panel's own list setup first and this combo box's setup
        // second. The combo box's font and selection mode are therefore applied last.
        return new CheckBoxListChooserPanel(comboBoxModel, componentType, converterContext, getDialogOKAction(), getDialogCancelAction()) {
            @Override
            protected void setupList(JList list) {
                super.setupList(list);
                // The outer instance is named explicitly. An unqualified setupList call here would
                // recurse into this same override.
                CheckBoxListComboBox.this.setupList(list);
            }
        };
    }

    /**
     * Two arrays are compared by content through JideSwingUtilities.equals rather than by
     * reference. Every other case goes to the superclass, including a null on either side or an
     * array against a non-array.
     */
    @Override
    protected boolean equals(Object selection, Object item) {
        if (selection == null) {
            return super.equals(selection, item);
        }
        else if (item == null) {
            return super.equals(selection, item);
        }
        else if (selection.getClass().isArray()) {
            if (item.getClass().isArray()) {
                return JideSwingUtilities.equals(selection, item, true);
            }
        }
        return super.equals(selection, item);
    }

    /**
     * Prepares the popup list. It copies an application-set font, and for a CheckBoxList it
     * mirrors the selection mode and pushes checkbox changes back into the combo box.
     */
    @Override
    protected void setupList(JList list) {
        Font font = getFont();
        // A UIResource font comes from look-and-feel defaults. Only a font set explicitly on the
        // combo box is copied, so otherwise the list keeps its own default font.
        if (font != null && !(font instanceof UIResource)) {
            list.setFont(font);
        }

        // A plain JList only gets the font. It gets no selection mode and no listener.
        if (!(list instanceof CheckBoxList)) {
            return;
        }

        ((CheckBoxList) list).getCheckBoxListSelectionModel().setSelectionMode(getSelectionMode());

        ((CheckBoxList) list).getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return; // don't set outbound value unless the change if finished.
                }
                if (!isUpdateOnChange()) {
                    return;
                }
                // A change that the popup marks as caused by mouse rollover is ignored, so
                // hovering never commits a selection.
                if (Boolean.TRUE.equals(list.getClientProperty("PopupPanel.selectedByMouseRollover"))) { // skip changes made by mouse rollover
                    return;
                }

                Object[] objects = ((CheckBoxList) list).getCheckBoxListSelectedValues();
                Object newItems = convertArrayType(objects);
                if (objects == null) {
                    return;
                }
                Object item = getEditor().getItem();
                // This is a reference comparison. It returns early only when the editor already
                // holds this exact object, not merely an equal array.
                if (item == newItems) {
                    return;
                }

                Object selectedItem = getSelectedItem();
                // always call setSelectedItem to keep the selected item in sync with the selected items in the list.
                final boolean changed = !JideSwingUtilities.equals(selectedItem, objects, true);
                setSelectedItem(objects, false);
                getEditor().setItem(newItems);
                if (changed) {
                    // Events fire only when the content differs. Listeners see DESELECTED with the
                    // old selection, then selectedItemChanged, then SELECTED with the new array.
                    fireItemStateChanged(new ItemEvent(CheckBoxListComboBox.this, ItemEvent.ITEM_STATE_CHANGED, selectedItem, ItemEvent.DESELECTED));
                    selectedItemChanged(objects);
                    fireItemStateChanged(new ItemEvent(CheckBoxListComboBox.this, ItemEvent.ITEM_STATE_CHANGED, objects, ItemEvent.SELECTED));
                }
                // Leaves the editor text fully selected after every committed change.
                getEditor().selectAll();
            }
        });
    }
}
