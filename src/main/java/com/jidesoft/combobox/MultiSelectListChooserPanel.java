package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.SearchableUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A popup panel showing the items of a combo box model in a list where several can be chosen. Its
 * value is the array of the chosen items, of the component type when one is given. Enter, or a double
 * click when enabled, commits the choice.
 */
public abstract class MultiSelectListChooserPanel extends PopupPanel {
    private static final long serialVersionUID = -6012960423906475146L;

    private final Class<?> _componentType;
    private final JList _list;
    private boolean _doubleClickEnabled = true;

    /**
     * Creates the panel, builds its list with {@link #createList(ComboBoxModel)} and prepares it once
     * with {@link #setupList(JList)}.
     *
     * @param model            the items.
     * @param componentType    the component type of the value array, or null for Object.
     * @param converterContext the context for turning items into text; this list shows items by their toString().
     * @param okAction         the combo box's dialog OK action; not used here, the dialog showing the panel runs it.
     * @param cancelAction     the combo box's dialog cancel action; not used here, the dialog showing the panel runs it.
     */
    protected MultiSelectListChooserPanel(ComboBoxModel model, Class<?> componentType, ConverterContext converterContext, Action okAction, Action cancelAction) {
        super(new BorderLayout());
        _componentType = componentType;
        // a list popup is at least as wide as its combo box
        setStretchToFit(true);
        _list = createList(model);
        setupList(_list);
        _list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (_doubleClickEnabled && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    commit();
                }
            }
        });
        _list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commitSelection");
        _list.getActionMap().put("commitSelection", new AbstractAction() {
            private static final long serialVersionUID = 3712593401628847310L;

            public void actionPerformed(ActionEvent e) {
                commit();
            }
        });
        add(new JScrollPane(_list));
        setDefaultFocusComponent(_list);
    }

    /**
     * Creates the list showing the model's items.
     *
     * @param model the items.
     * @return the list.
     */
    protected abstract JList createList(ComboBoxModel model);

    /**
     * Gets the chosen items of the list.
     *
     * @return the chosen items, in list order.
     */
    protected abstract Object[] getSelectedValues();

    /**
     * Chooses exactly the list's items that equal the given values.
     *
     * @param values the values to choose.
     */
    protected abstract void setSelectedValues(Object[] values);

    /**
     * Prepares the list, once, after it is created: it gets its own Searchable.
     *
     * @param list the list.
     */
    protected void setupList(JList list) {
        SearchableUtils.installSearchable(list);
    }

    /**
     * Gets the list of the panel.
     *
     * @return the list.
     */
    protected JList getList() {
        return _list;
    }

    /**
     * Sets whether a double click on an item commits the choice.
     *
     * @param doubleClickEnabled true to commit on double click.
     */
    public void setDoubleClickEnabled(boolean doubleClickEnabled) {
        _doubleClickEnabled = doubleClickEnabled;
    }

    /**
     * The chosen items wait for OK in a dialog, so the dialog needs buttons.
     *
     * @return true.
     */
    @Override
    public boolean needsButtons() {
        return true;
    }

    /**
     * Gets the chosen items as an array of the component type.
     *
     * @return the array of chosen items.
     */
    @Override
    public Object getSelectedObject() {
        return toArray(getSelectedValues(), _componentType);
    }

    /**
     * Chooses the items in the value, an array or a single item, and fires SELECTED.
     *
     * @param selectedObject the value.
     */
    @Override
    public void setSelectedObject(Object selectedObject) {
        Object[] values;
        if (selectedObject == null) {
            values = new Object[0];
        }
        else if (selectedObject.getClass().isArray()) {
            values = new Object[Array.getLength(selectedObject)];
            for (int i = 0; i < values.length; i++) {
                values[i] = Array.get(selectedObject, i);
            }
        }
        else {
            values = new Object[]{selectedObject};
        }
        setSelectedValues(values);
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedObject(), ItemEvent.SELECTED));
    }

    /**
     * Commits the choice: in a dialog it presses the dialog's default button (OK), otherwise it fires
     * SELECTED with the chosen items.
     */
    private void commit() {
        JRootPane rootPane = getRootPane();
        JButton defaultButton = rootPane == null ? null : rootPane.getDefaultButton();
        if (defaultButton != null) {
            defaultButton.doClick();
        }
        else {
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedObject(), ItemEvent.SELECTED));
        }
    }

    /**
     * Copies the values into an array of the component type. A String component type takes each
     * value's text; any other type takes the values as they are.
     *
     * @param values        the values, or null.
     * @param componentType the component type, or null to keep the values' array.
     * @return the new array, the values' array when there is no component type, or null for null.
     * @throws IllegalArgumentException if a value does not fit the component type.
     */
    static Object toArray(Object[] values, Class<?> componentType) {
        if (values == null || componentType == null) {
            return values;
        }
        Object array = Array.newInstance(componentType, values.length);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            Array.set(array, i, componentType == String.class && value != null ? value.toString() : value);
        }
        return array;
    }
}
