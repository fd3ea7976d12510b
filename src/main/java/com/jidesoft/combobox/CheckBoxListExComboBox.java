package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.utils.Lm;
import com.jidesoft.utils.Q;

import java.awt.Font;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;

/**
 * A checkbox version of <code>com.jidesoft.combobox.ListExComboBox</code>.
 *
 * @see com.jidesoft.combobox.CheckBoxListComboBox
 * @see CheckBoxListChooserPanel
 */
public class CheckBoxListExComboBox extends MultiSelectListExComboBox {

    // verifies the Lm class and the product license
    static {
        // Runs once on class load. A Lm method count outside the two accepted values exits the
        // JVM.
        try {
            int count = Lm.class.getDeclaredMethods().length;
            if (count != 29 && count != 31) {
                System.err.println("The Lm class is invalid, exiting ... " + Lm.class.getDeclaredMethods().length);
                System.exit(-1);
            }
        }
        catch (Exception e) {
            // Any exception from the reflection check also exits with status -1.
            System.exit(-1);
        }
        // A failed product check shows a message but does not stop loading.
        if (!Q.zz(4)) {
            Lm.showInvalidProductMessage(CheckBoxListExComboBox.class.getName(), 4);
        }
    }

    /**
     * Creates a multi-selection CheckBoxListExComboBox with a default data model. The default data
     * model is an empty list of objects. Use one of the <code>setModel</code>
     * methods to install a data model. The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListExComboBox() {
    }

    /**
     * Creates a multi-selection CheckBoxListExComboBox that contains the elements in
     * the specified array. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items an array of Object containing the items to display in the list.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListExComboBox(final Object[] items) {
        super(items);
    }

    /**
     * Creates a multi-selection CheckBoxListExComboBox that contains the elements in
     * the specified Vector. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items an array of vector containing the items to display in the list.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListExComboBox(final Vector<?> items) {
        super(items);
    }

    /**
     * Creates a multi-selection CheckBoxListExComboBox that uses the argument
     * ComboBoxModel as its data model. This is a convenience method
     * useful when previous display results are required and the
     * programmer wants to configure the data model in advance.
     * The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param dataModel the ComboBoxModel that provides the displayed list of items
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListExComboBox(final ComboBoxModel dataModel) {
        super(dataModel);
    }

    /**
     * Creates a multi-selection CheckBoxListExComboBox that contains the elements in
     * the specified array. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items        an array of Object containing the items to display in the list.
     * @param componentType the component class of the items.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListExComboBox(Object[] items, Class<?> componentType) {
        super(items, componentType);
    }

    /**
     * Creates a multi-selection CheckBoxListExComboBox that contains the elements in
     * the specified Vector. By default the first item in the data model is
     * selected.  The default selection mode for the underlying
     * list should be <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     *
     * @param items        an array of vector containing the items to display in the list.
     * @param componentType the component class of the items.
     * @see javax.swing.ListSelectionModel#MULTIPLE_INTERVAL_SELECTION
     */
    public CheckBoxListExComboBox(Vector<?> items, Class<?> componentType) {
        super(items, componentType);
    }

    /**
     * Creates a multi-selection CheckBoxListExComboBox that uses the argument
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
    public CheckBoxListExComboBox(ComboBoxModel dataModel, Class<?> componentType) {
        super(dataModel, componentType);
    }

    /**
     * Override to get a {@link com.jidesoft.combobox.CheckBoxListChooserPanel}.
     *
     * @param comboBoxModel the combobox model.
     * @param componentType the component type of the combobox.
     * @param converterContext the converter context.
     * @return the CheckBoxListChooserPanel to be used.
     */
    @Override
    protected MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel comboBoxModel, Class<?> componentType, ConverterContext converterContext) {
        // Chains the panel's list setup before this combo box's setup. The combo box's font,
        // selection mode and listener are applied after the panel defaults.
        CheckBoxListChooserPanel panel = new CheckBoxListChooserPanel(comboBoxModel, componentType, converterContext, getDialogOKAction(), getDialogCancelAction()) {
            @Override
            protected void setupList(JList list) {
                super.setupList(list);
                CheckBoxListExComboBox.this.setupList(list);
            }
        };
        // The double-click setting is copied only when the panel is created. Changing it later
        // does not reach a panel that already exists.
        panel.setDoubleClickEnabled(isDoubleClickEnabled());
        return panel;
    }

    /**
     * Arrays are compared by content. Null, non-array and mixed cases are left to the superclass.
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

    @Override
    protected void setupList(JList list) {
        // The list's own Searchable is uninstalled only when the combo box itself carries a
        // Searchable client property.
        if (getClientProperty("Searchable") instanceof Searchable) {
            if (list.getClientProperty("Searchable") instanceof Searchable) {
                SearchableUtils.uninstallSearchable((Searchable) list.getClientProperty("Searchable"));
            }
        }

        Font font = getFont();
        // Only a font set by the application is copied. UIResource fonts from the look and feel
        // are left alone.
        if (font != null && !(font instanceof UIResource)) {
            list.setFont(font);
        }

        // A list that is not a CheckBoxList gets only the font and the Searchable handling.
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
                // Selections caused by mouse rollover are ignored, so hovering never changes the
                // value.
                if (Boolean.TRUE.equals(list.getClientProperty("PopupPanel.selectedByMouseRollover"))) { // skip changes made by mouse rollover
                    return;
                }

                Object[] objects = ((CheckBoxList)list).getCheckBoxListSelectedValues();
                Object newItems = convertArrayType(objects);
                if (objects == null) {
                    return;
                }
                Object item = getEditor().getItem();
                // Unlike CheckBoxListComboBox, this check compares content. An equal selection
                // held in a different array is skipped, and this listener fires no ItemEvents of
                // its own.
                if (JideSwingUtilities.equals(item, newItems, true)) {
                    return;
                }
                // Passes the converted array rather than the raw Object[]. The combo box's value
                // therefore has the type that convertArrayType produces.
                setSelectedItem(newItems, false);
            }
        });
    }
}
