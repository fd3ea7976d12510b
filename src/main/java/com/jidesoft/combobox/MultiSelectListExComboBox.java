package com.jidesoft.combobox;

import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * A {@link MultiSelectListComboBox} whose popup list can commit the choice on a double click.
 */
public abstract class MultiSelectListExComboBox extends MultiSelectListComboBox {
    private static final long serialVersionUID = -1853412063752309866L;

    private boolean _doubleClickEnabled = true;

    /**
     * Creates a combo box with no items.
     */
    public MultiSelectListExComboBox() {
    }

    /**
     * Creates a combo box of the items; the first one is selected.
     *
     * @param items the items.
     */
    public MultiSelectListExComboBox(Object[] items) {
        super(items);
    }

    /**
     * Creates a combo box of the items; the first one is selected.
     *
     * @param items the items.
     */
    public MultiSelectListExComboBox(Vector<?> items) {
        super(items);
    }

    /**
     * Creates a combo box over the model.
     *
     * @param model the items.
     */
    public MultiSelectListExComboBox(ComboBoxModel model) {
        super(model);
    }

    /**
     * Creates a combo box of the items whose value is an array of the component type.
     *
     * @param items         the items.
     * @param componentType the component type.
     */
    public MultiSelectListExComboBox(Object[] items, Class<?> componentType) {
        super(items, componentType);
    }

    /**
     * Creates a combo box of the items whose value is an array of the component type.
     *
     * @param items         the items.
     * @param componentType the component type.
     */
    public MultiSelectListExComboBox(Vector<?> items, Class<?> componentType) {
        super(items, componentType);
    }

    /**
     * Creates a combo box over the model whose value is an array of the component type.
     *
     * @param model         the items.
     * @param componentType the component type.
     */
    public MultiSelectListExComboBox(ComboBoxModel model, Class<?> componentType) {
        super(model, componentType);
    }

    public boolean isDoubleClickEnabled() {
        return _doubleClickEnabled;
    }

    /**
     * Sets whether a double click in the popup's list commits the choice; it reaches panels created
     * afterwards.
     *
     * @param doubleClickEnabled true to commit on double click.
     */
    public void setDoubleClickEnabled(boolean doubleClickEnabled) {
        _doubleClickEnabled = doubleClickEnabled;
    }
}
