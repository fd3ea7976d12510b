package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * An {@link ExComboBox} whose value is an array of several items, chosen in a list in its popup
 * ({@link #createListChooserPanel}). The array has the component type when one is given. The editor
 * and the combo box show the items joined by commas.
 */
public abstract class MultiSelectListComboBox extends ExComboBox {
    private static final long serialVersionUID = 4617306542095718634L;

    private final Class<?> _componentType;
    private int _selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    private boolean _updateOnChange = true;
    // true while setSelectedItem(Object, false) sets the value without firing events
    private boolean _settingQuietly;

    /**
     * Creates a combo box with no items.
     */
    public MultiSelectListComboBox() {
        this(new DefaultComboBoxModel(), null);
    }

    /**
     * Creates a combo box of the items; the first one is selected.
     *
     * @param items the items.
     */
    public MultiSelectListComboBox(Object[] items) {
        this(new DefaultComboBoxModel(items), null);
    }

    /**
     * Creates a combo box of the items; the first one is selected.
     *
     * @param items the items.
     */
    public MultiSelectListComboBox(Vector<?> items) {
        this(new DefaultComboBoxModel(items), null);
    }

    /**
     * Creates a combo box over the model.
     *
     * @param model the items.
     */
    public MultiSelectListComboBox(ComboBoxModel model) {
        this(model, null);
    }

    /**
     * Creates a combo box of the items whose value is an array of the component type; the first item
     * is selected.
     *
     * @param items         the items.
     * @param componentType the component type.
     */
    public MultiSelectListComboBox(Object[] items, Class<?> componentType) {
        this(new DefaultComboBoxModel(items), componentType);
    }

    /**
     * Creates a combo box of the items whose value is an array of the component type; the first item
     * is selected.
     *
     * @param items         the items.
     * @param componentType the component type.
     */
    public MultiSelectListComboBox(Vector<?> items, Class<?> componentType) {
        this(new DefaultComboBoxModel(items), componentType);
    }

    /**
     * Creates a combo box over the model whose value is an array of the component type. A selected
     * item of the model becomes a one-item array.
     *
     * @param model         the items.
     * @param componentType the component type, or null for Object.
     */
    public MultiSelectListComboBox(ComboBoxModel model, Class<?> componentType) {
        super(model);
        _componentType = componentType;
        setEditor(new MultiSelectEditor());
        setRenderer(new MultiSelectRenderer());
        selectModelItemAsArray();
    }

    /**
     * Sets the model; its selected item becomes a one-item array, as in the constructor.
     */
    @Override
    public void setModel(ComboBoxModel model) {
        super.setModel(model);
        // the constructor converts the first model's item itself, once the component type is set
        if (getEditor() != null) {
            selectModelItemAsArray();
        }
    }

    /**
     * Makes a single selected item of the model a one-item array, without events, and shows the value.
     */
    private void selectModelItemAsArray() {
        setSelectedItem(getSelectedItem(), false);
        configureEditor(getEditor(), getSelectedItem());
    }

    /**
     * Creates the popup panel through {@link #createListChooserPanel}.
     *
     * @return the panel.
     */
    @Override
    public PopupPanel createPopupComponent() {
        return createListChooserPanel(getModel(), _componentType, null);
    }

    /**
     * Creates the panel with the list the items are chosen in; the panel calls {@link #setupList(JList)}.
     *
     * @param comboBoxModel    the items.
     * @param componentType    the component type.
     * @param converterContext the converter context; the combo box has none of its own (null).
     * @return the panel.
     */
    protected abstract MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel comboBoxModel, Class<?> componentType, ConverterContext converterContext);

    /**
     * Prepares the popup's list and ties its choices to the combo box's value.
     *
     * @param list the list.
     */
    protected abstract void setupList(JList list);

    /**
     * Compares the combo box's value with an item.
     *
     * @param selection the value.
     * @param item      the item.
     * @return true if equal.
     */
    protected boolean equals(Object selection, Object item) {
        return JideSwingUtilities.equals(selection, item);
    }

    public int getSelectionMode() {
        return _selectionMode;
    }

    /**
     * Sets the selection mode of the popup's list, a ListSelectionModel mode.
     *
     * @param selectionMode the mode.
     */
    public void setSelectionMode(int selectionMode) {
        _selectionMode = selectionMode;
    }

    public boolean isUpdateOnChange() {
        return _updateOnChange;
    }

    /**
     * Sets whether each change in the popup's list sets the value at once; otherwise only a commit does.
     *
     * @param updateOnChange true to update on each change.
     */
    public void setUpdateOnChange(boolean updateOnChange) {
        _updateOnChange = updateOnChange;
    }

    /**
     * Copies the objects into an array of the component type (String takes each object's text).
     *
     * @param objects the objects, or null.
     * @return the array, the objects themselves without a component type, or null for null.
     */
    protected Object convertArrayType(Object[] objects) {
        return MultiSelectListChooserPanel.toArray(objects, _componentType);
    }

    /**
     * Sets the value, an array of items (not necessarily the model's) or a single item as a one-item array.
     */
    @Override
    public void setSelectedItem(Object item) {
        setSelectedItem(item, true);
    }

    /**
     * Sets the value unless it equals the current one; a single item becomes a one-item array.
     *
     * @param item      the new value.
     * @param fireEvent false to set it without item and action events.
     */
    public void setSelectedItem(Object item, boolean fireEvent) {
        if (item != null && !item.getClass().isArray()) {
            item = convertArrayType(new Object[]{item});
        }
        if (equals(getSelectedItem(), item)) {
            return;
        }
        _settingQuietly = !fireEvent;
        try {
            getModel().setSelectedItem(item);
        }
        finally {
            _settingQuietly = false;
        }
    }

    @Override
    protected void selectedItemChanged() {
        if (_settingQuietly) {
            selectedItemReminder = getModel().getSelectedItem();
        }
        else {
            super.selectedItemChanged();
        }
    }

    @Override
    protected void fireActionEvent() {
        if (!_settingQuietly) {
            super.fireActionEvent();
        }
    }

    /**
     * Called between the item events of a value set without events: records the value and tells the
     * action listeners.
     *
     * @param item the new value.
     */
    protected void selectedItemChanged(Object item) {
        selectedItemReminder = item;
        fireActionEvent();
    }

    /**
     * Returns the value as text, array elements joined by ", ".
     */
    static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (!value.getClass().isArray()) {
            return value.toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Array.getLength(value); i++) {
            text.append(i == 0 ? "" : ", ").append(Array.get(value, i));
        }
        return text.toString();
    }

    /**
     * Shows the value as text; getItem() answers the value itself while the text is unchanged.
     */
    private static class MultiSelectEditor extends BasicComboBoxEditor {
        private Object _item;

        @Override
        public void setItem(Object item) {
            _item = item;
            editor.setText(toText(item));
        }

        @Override
        public Object getItem() {
            String text = editor.getText();
            return text.equals(toText(_item)) ? _item : text;
        }
    }

    /**
     * Renders the value as text.
     */
    private static class MultiSelectRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -2480131474561096528L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, toText(value), index, isSelected, cellHasFocus);
        }
    }
}
