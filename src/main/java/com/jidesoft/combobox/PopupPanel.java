package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The panel an {@link ExComboBox} shows in its popup window or dialog. It holds a value and fires a
 * SELECTED item event when the user chooses one; the combo box then takes that value.
 */
public abstract class PopupPanel extends JPanel implements ItemSelectable {
    private static final long serialVersionUID = 2703476211384137566L;

    private final List<ItemListener> _itemListeners = new ArrayList<ItemListener>();
    private boolean _stretchToFit;
    private boolean _resizable = true;
    private int _resizableCorners = SwingConstants.SOUTH_EAST;
    private boolean _resetButtonVisible;
    private String _title;
    private Component _defaultFocusComponent;

    /**
     * Creates a panel with the given layout.
     *
     * @param layout the layout manager.
     */
    protected PopupPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Gets the value of the panel.
     *
     * @return the value.
     */
    public abstract Object getSelectedObject();

    /**
     * Sets the value of the panel and fires a SELECTED item event with it.
     *
     * @param selectedObject the new value.
     */
    public abstract void setSelectedObject(Object selectedObject);

    /**
     * Answers whether the panel needs OK and Cancel buttons when it is shown in a dialog. A panel that
     * needs none closes the dialog when it fires SELECTED.
     *
     * @return true if the dialog needs buttons.
     */
    public abstract boolean needsButtons();

    public Object[] getSelectedObjects() {
        Object value = getSelectedObject();
        return value == null ? null : new Object[]{value};
    }

    public void addItemListener(ItemListener listener) {
        addItemListener(listener, _itemListeners.size());
    }

    /**
     * Adds an item listener at the given place among the others; listeners are told in list order.
     *
     * @param listener the listener.
     * @param index    the place, 0 for the first.
     */
    public void addItemListener(ItemListener listener, int index) {
        _itemListeners.add(index, listener);
    }

    public void removeItemListener(ItemListener listener) {
        _itemListeners.remove(listener);
    }

    /**
     * Removes every item listener of the panel.
     */
    public void removeAllListeners() {
        _itemListeners.clear();
    }

    /**
     * Tells the item listeners about the event.
     *
     * @param event the event.
     */
    protected void fireItemStateChanged(ItemEvent event) {
        for (ItemListener listener : new ArrayList<ItemListener>(_itemListeners)) {
            listener.itemStateChanged(event);
        }
    }

    public boolean isStretchToFit() {
        return _stretchToFit;
    }

    /**
     * Sets whether the popup is made at least as wide as the combo box.
     *
     * @param stretchToFit true to stretch.
     */
    public void setStretchToFit(boolean stretchToFit) {
        _stretchToFit = stretchToFit;
    }

    /**
     * Gets the preferred size of the content, whatever size was set with setPreferredSize.
     *
     * @return the size the layout asks for.
     */
    public Dimension getActualPreferredSize() {
        return getLayout().preferredLayoutSize(this);
    }

    public Component getDefaultFocusComponent() {
        return _defaultFocusComponent;
    }

    /**
     * Sets the component focused when the panel shows.
     *
     * @param defaultFocusComponent the component, or null.
     */
    public void setDefaultFocusComponent(Component defaultFocusComponent) {
        _defaultFocusComponent = defaultFocusComponent;
    }

    public boolean isResizable() {
        return _resizable;
    }

    /**
     * Sets whether the popup or dialog showing the panel can be resized.
     *
     * @param resizable true if resizable.
     */
    public void setResizable(boolean resizable) {
        _resizable = resizable;
    }

    public int getResizableCorners() {
        return _resizableCorners;
    }

    /**
     * Sets the corner of the popup that gets a resize grip, as JidePopup.setupResizeCorner takes it:
     * SwingConstants.NORTH_EAST, SOUTH_EAST, SOUTH_WEST or NORTH_WEST (the default is SOUTH_EAST).
     *
     * @param resizableCorners the corner.
     */
    public void setResizableCorners(int resizableCorners) {
        _resizableCorners = resizableCorners;
    }

    public boolean isResetButtonVisible() {
        return _resetButtonVisible;
    }

    /**
     * Sets whether a dialog showing the panel has a Reset button.
     *
     * @param resetButtonVisible true to show Reset.
     */
    public void setResetButtonVisible(boolean resetButtonVisible) {
        _resetButtonVisible = resetButtonVisible;
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Sets the title of a dialog showing the panel.
     *
     * @param title the title, or null.
     */
    public void setTitle(String title) {
        _title = title;
    }
}
