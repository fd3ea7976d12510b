/*
 * Supplies the drop-down for an ExComboBox by showing a PopupPanel that the combo box builds,
 * either in a JidePopup placed below or above the combo box, or in a modal StandardDialog, chosen
 * by the combo box's popup type. The panel is created lazily and reused across openings unless the
 * combo box marks it volatile. resetPopup tears down both the window and the panel, and it runs
 * whenever the combo box's model property changes. Item listeners on the panel push the chosen
 * object into the combo box and close the popup or dialog. The dialog's OK and Cancel actions
 * mirror the state of the combo box's own dialog actions through property-change events.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.combobox.ComboBoxModelWrapperUtils;
import com.jidesoft.combobox.DefaultButtonProvider;
import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.FilterableComboBoxModel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.combobox.TableExComboBox;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.ResizableWindow;
import com.jidesoft.utils.PortingUtils;
import com.jidesoft.utils.SystemInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Listens to its own JidePopup for popup-menu events and to the combo box's dialog actions for
 * property changes; show() is overridden, so the inherited list display is not what it opens.
 */
public class ExComboBoxPopup
        extends BasicComboPopup
        implements PopupMenuListener, PropertyChangeListener {
    /**
     * Non-null only while showPopupDialog runs its modal dialog; it is disposed and set to null as
     * soon as setVisible(true) returns, which is why the actions test it for null.
     */
    protected StandardDialog _dialog;
    /**
     * Set to null each time the popup is hidden or reset, so a fresh JidePopup is built for every
     * opening.
     */
    protected JidePopup _popup;
    /**
     * Kept across openings until resetPopup runs or the combo box reports the popup as volatile.
     */
    protected PopupPanel _popupPanel;
    /**
     * Held in fields so resetPopup and the initial-value path can remove exactly these listeners
     * again.
     */
    private ItemListener _popupPanelItemListener;
    private ItemListener _dialogItemListener;
    private Action _dialogOKAction;
    private Action _dialogCancelAction;
    /**
     * Integer.MIN_VALUE means no offset has been recorded; setPopupVisible(false) stores it when
     * the popup size is kept, and calculatePopupLocation then reuses it.
     */
    private int _popupXOffset = Integer.MIN_VALUE;

    /**
     * Modal dialog hosting the popup panel; it gets OK, Cancel and an optional Reset button when
     * the panel needs buttons, and otherwise closes as soon as the panel reports a selection.
     */
    class PopupDialog extends StandardDialog {
        /**
         * Snapshot of the panel's selection, taken each time the dialog is shown and restored by
         * reset.
         */
        private Object selectedValue;


        public PopupDialog(Frame frame, String title, boolean modal, PopupPanel popupPanel, Action okAction, Action cancelAction) throws HeadlessException {
            super(frame, title, modal);
            init(popupPanel, okAction, cancelAction);
        }

        public PopupDialog(Dialog dialog, String title, boolean modal, PopupPanel popupPanel, Action okAction, Action cancelAction) throws HeadlessException {
            super(dialog, title, modal);
            init(popupPanel, okAction, cancelAction);
        }

        private PopupPanel popupPanel;
        private Action okAction;
        private Action cancelAction;

        /**
         * Called by both constructors after the StandardDialog super constructor, so the panel and
         * actions are stored before the dialog is packed and shown.
         */
        private void init(PopupPanel popupPanelParam, Action okActionParam, Action cancelActionParam) {
            popupPanel = popupPanelParam;
            okAction = okActionParam;
            cancelAction = cancelActionParam;
        }

        /**
         * Returning null supplies no banner panel.
         */
        public JComponent createBannerPanel() {
            return null;
        }

        @Override
        public JComponent createContentPanel() {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(popupPanel);
            // No bottom inset; the button panel, when there is one, carries its own 10-pixel
            // border.
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
            return panel;
        }

        @Override
        public ButtonPanel createButtonPanel() {
            // Button mode: the dialog only closes through OK, Cancel, Enter or Esc.
            if (popupPanel.needsButtons()) {
                String okString = JideSwingUtilities.getOKString(_comboBox.getLocale());
                String cancelString = JideSwingUtilities.getCancelString(_comboBox.getLocale());
                // The Reset label is taken from the color chooser's UI defaults.
                String resetString = UIDefaultsLookup.getString("ColorChooser.resetText");

                ButtonPanel buttonPanel = new ButtonPanel();
                buttonPanel.setBackground(popupPanel.getBackground());
                final JButton okButton = new JButton(okString);
                okButton.setName("OK");
                getRootPane().setDefaultButton(okButton);
                okButton.setActionCommand("OK");
                // A supplied action replaces the button's text with the action's name, so an empty
                // or missing name is filled with the localized OK text first; an action that
                // already has a name keeps its label.
                if (okAction != null) {
                    Object name = okAction.getValue(AbstractAction.NAME);
                    if (name == null || "".equals(name)) {
                        okAction.putValue(AbstractAction.NAME, okString);
                    }
                    okButton.setAction(okAction);
                }
                buttonPanel.addButton(okButton, "AFFIRMATIVE");

                final JButton cancelButton = new JButton(cancelString);
                cancelButton.setName("CANCEL");
                cancelButton.setActionCommand("cancel");
                if (cancelAction != null) {
                    Object name = cancelAction.getValue(AbstractAction.NAME);
                    if (name == null || "".equals(name)) {
                        cancelAction.putValue(AbstractAction.NAME, cancelString);
                    }
                    cancelButton.setAction(cancelAction);
                }
                buttonPanel.addButton(cancelButton, "CANCEL");
                if (popupPanel.isResetButtonVisible()) {
                    JButton resetButton = new JButton(resetString);
                    resetButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            reset();
                        }
                    });

                    // A mnemonic value of -1 is skipped and leaves the Reset button without a
                    // mnemonic.
                    int resetMnemonic = UIDefaultsLookup.getInt("ColorChooser.resetMnemonic");
                    if (resetMnemonic != -1) {
                        resetButton.setMnemonic(resetMnemonic);
                    }
                    buttonPanel.addButton(resetButton, "ALTERNATIVE");
                }

                buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                getRootPane().setDefaultButton(okButton);
                // Enter and Esc are routed through doClick, so they run the same actions as the OK
                // and Cancel buttons, including any okAction or cancelAction installed on them.
                setDefaultAction(new AbstractAction() {
                    private static final long serialVersionUID = 5859027103318009991L;

                    public void actionPerformed(ActionEvent e) {
                        okButton.doClick();
                    }
                });
                setDefaultCancelAction(new AbstractAction() {
                    private static final long serialVersionUID = -1270197865080144061L;

                    public void actionPerformed(ActionEvent e) {
                        cancelButton.doClick();
                    }
                });
                return buttonPanel;
            }
            // No-button mode: the listener is created once and kept in the outer field so that
            // showPopupDialog and resetPopup can remove it again.
            if (_dialogItemListener == null) {
                _dialogItemListener = new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            if (_dialog != null) {
                                // The result is set to 0 before hiding, so that when the modal
                                // setVisible returns, showPopupDialog does not see -1 and does not
                                // fire a cancel event.
                                _dialog.setDialogResult(0);
                                _dialog.setVisible(false);
                            }
                            // comboBox is the inherited BasicComboPopup field and refers to the
                            // same object as _comboBox.
                            comboBox.setSelectedItem(popupPanel.getSelectedObject());
                        }
                    }
                };
            }

            if (cancelAction != null) {
                // the ESC key runs the cancel action
                setDefaultCancelAction(new AbstractAction("Cancel") {
                    private static final long serialVersionUID = 4329589269827615427L;

                    public void actionPerformed(ActionEvent e) {
                        cancelAction.actionPerformed(e);
                    }
                });
            }
            // showPopupDialog may have added the kept listener already; it is registered once
            popupPanel.removeItemListener(_dialogItemListener);
            popupPanel.addItemListener(_dialogItemListener, 0);

            // A null button panel means the dialog has no buttons in this mode.
            return null;
        }

        @Override
        public void setVisible(boolean b) {
            if (b) { // before dialog pops up
                // Taken only when showing, so hiding the dialog does not overwrite the value that
                // reset would restore.
                selectedValue = popupPanel.getSelectedObject();
            }
            super.setVisible(b);
        }

        /**
         * Restores the selection the panel had when the dialog opened, undoing changes made while
         * it was open without closing it.
         */
        public void reset() {
            popupPanel.setSelectedObject(selectedValue);
        }
    }

    protected ExComboBox _comboBox;
    public LineBorder LINE_BORDER;

    /**
     * Throws IllegalArgumentException for any combo box that is not an ExComboBox; the model
     * listener resets the popup so the next show rebuilds the panel against the new model.
     */
    public ExComboBoxPopup(JComboBox comboBox) {
        super(comboBox);

        LINE_BORDER = new LineBorder(Color.BLACK, 1);

        if (!(comboBox instanceof ExComboBox)) {
            throw new IllegalArgumentException("The comboBox passed to ExComboBoxPopup must be an instance of ExComboBox");
        }

        _comboBox = (ExComboBox) comboBox;
        _comboBox.addPropertyChangeListener("model", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                resetPopup();
            }
        });
    }

    @Override
    public void show() {
        // Unless the client property doNotHidePopupMenu is Boolean.TRUE, any open menu path is
        // cleared before the popup appears.
        if (!Boolean.TRUE.equals(_comboBox.getClientProperty("doNotHidePopupMenu"))) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
        // Fires the combo box's will-become-visible event here only when SystemInfo reports that
        // JDK level or above.
        if (SystemInfo.isJdk6u25Above()) {
            _comboBox.firePopupMenuWillBecomeVisible();
        }
        showPopupPanel();
    }

    /**
     * @see {link {@link BasicComboPopup#show()}.
     */
    protected void showPopupPanel() {
        // Popup type 0 shows a JidePopup; any other value shows the modal dialog.
        if (_comboBox.getPopupType() != 0) {
            showPopupDialog();
        }
        else {
            showPopupPanelAsPopup(true);
        }
    }

    /**
     * Entry point used by setPopupVisible(true), which always shows the JidePopup form whatever
     * the popup type is.
     */
    private void showPopupPanelAsPopupDefault() {
        showPopupPanelAsPopup(true);
    }

    /**
     * This is where the popup will really show.
     *
     * @param show whether the popup is shown after the popup panel is prepared.
     */
    protected void showPopupPanelAsPopup(boolean show) {
        // The panel is rebuilt when it is absent or volatile; resetPopup first detaches the old
        // popup window and strips the old panel's listeners.
        if (_popupPanel == null || _comboBox.isPopupVolatile()) {
            resetPopup();

            _popupPanel = _comboBox.createPopupComponent();
            // Exposes the current panel to other code through this client property; resetPopup
            // clears it again.
            _comboBox.putClientProperty("ExComboBox.popupPanel", _popupPanel);
            _popupPanel.setLocale(_comboBox.getLocale());

            // Copies the combo box's doNotCancelPopup property to the panel and to every component
            // below it.
            JideSwingUtilities.putClientPropertyRecursively(_popupPanel, "doNotCancelPopup", comboBox.getClientProperty("doNotCancelPopup"));

            // Stretch-to-fit is copied only when it was set explicitly on the combo box; otherwise
            // the panel keeps its own setting.
            if (_comboBox.isStretchToFitSet()) {
                _popupPanel.setStretchToFit(_comboBox.isStretchToFit());
            }

            // On a SELECTED event, the panel's object is written to the combo box unless the combo
            // box is itself reading a value from the popup, which keeps the two from feeding each
            // other; the popup is then hidden if it is open.
            _popupPanelItemListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (!_comboBox.isRetrievingValueFromPopup() && _popupPanel != null) {
                            _comboBox.setSelectedItem(_popupPanel.getSelectedObject());
                        }
                        if (isPopupVisible()) {
                            hide();
                        }
                    }
                }
            };
            _popupPanel.addItemListener(_popupPanelItemListener, 0);

            customizePopupPanel(_popupPanel);
        }

        // With show false, only the panel is prepared and no window is created or shown.
        if (!show) {
            return;
        }

        // A new popup is built when the field is null; an existing popup drops its preferred size
        // while filters are active, so it can resize to the filtered content.
        if (_popup == null) {
            _popup = createPopupWindow();
            customizePopup(_popup);
            _popup.applyComponentOrientation(getComponentOrientation());
        }
        else {
            boolean willShowAutoResizePopup = false;
            ComboBoxModel comboBoxModel = ComboBoxModelWrapperUtils.getActualComboBoxModel(_comboBox.getModel(), FilterableComboBoxModel.class);
            if (comboBoxModel instanceof FilterableComboBoxModel && ((FilterableComboBoxModel) comboBoxModel).isFiltersApplied() &&
                    ((FilterableComboBoxModel) comboBoxModel).getFilters().length > 0) {
                willShowAutoResizePopup = true;
            }
            else if (_comboBox instanceof TableExComboBox &&
                    ((TableExComboBox) _comboBox).getTableModel() instanceof FilterableTableModel &&
                    ((FilterableTableModel) ((TableExComboBox) _comboBox).getTableModel()).isFiltersApplied() &&
                    ((FilterableTableModel) ((TableExComboBox) _comboBox).getTableModel()).hasFilter()) {
                willShowAutoResizePopup = true;
            }

            if (willShowAutoResizePopup) {
                _popup.setPreferredSize(null);
            }
        }
        Dimension preferredSize;
        // Width is max(actual panel width, combo width minus popup-border insets); for example, a
        // 200-pixel combo with 1+1 insets and a 150-pixel panel gives 198, while a 250-pixel panel
        // keeps 250.
        if (_popupPanel.isStretchToFit() && _popupPanel.getActualPreferredSize().width != getPreferredWidth()) {
            int popupBorderHorizontal = 0;

            Border border = _popup.getPopupBorder();
            if (border != null) {
                Insets insets = border.getBorderInsets(_popupPanel);
                popupBorderHorizontal = insets.left + insets.right;
            }

            int width = Math.max(_popupPanel.getActualPreferredSize().width, getPreferredWidth() - popupBorderHorizontal);
            preferredSize = new Dimension(width, _popupPanel.getPreferredSize().height);
            _popupPanel.setPreferredSize(preferredSize);
        }

        // Focus, resizing and the initial selection are set up only when the popup is not already
        // showing.
        if (!_popup.isPopupVisible()) {
            if (_popupPanel.getDefaultFocusComponent() != null) {
                _popup.setDefaultFocusComponent(_popupPanel.getDefaultFocusComponent());
            }
            // Focus returns to the owner when the popup is focusable or has a default focus
            // component.
            _popup.setReturnFocusToOwner(_popup.isFocusable() || _popup.getDefaultFocusComponent() != null);
            _popup.setResizable(_popupPanel.isResizable());

            // The listener is removed while the initial value is set, because otherwise
            // setSelectedObject would fire SELECTED, write the value back to the combo box and
            // hide the popup at once; finally re-adds it even if getItem throws.
            if (comboBox instanceof ExComboBox && ((ExComboBox) comboBox).isSettingPopupInitialValue()) {
                // update the selection in the popup panel without notifying the item listener
                _popupPanel.removeItemListener(_popupPanelItemListener);
                try {
                    _popupPanel.setSelectedObject(comboBox.getEditor().getItem());
                }
                finally { // in case an exception is thrown in the getEditor().getItem()
                    _popupPanel.addItemListener(_popupPanelItemListener, 0);
                }
            }
        }

        // The combo box's hook runs after all the defaults, so its changes to the popup or panel
        // win.
        if (comboBox instanceof ExComboBox) {
            ((ExComboBox) comboBox).customizePopup(_popup, _popupPanel);
        }

        Point popupLocation = calculatePopupLocation();
        // An editable, enabled combo box gets the editor component as owner when none is set and
        // is shown at screen coordinates; otherwise the popup is shown relative to the combo box.
        if (comboBox.isEditable() && comboBox.isEnabled()) {
            if (_popup.getOwner() == null) {
                ComboBoxEditor editor = comboBox.getEditor();
                _popup.setOwner(editor.getEditorComponent());
            }
            _popup.showPopup(popupLocation.x, popupLocation.y);
        }
        else {
            _popup.showPopup(popupLocation.x, popupLocation.y, comboBox);
        }
        // Listeners fired during showPopup can hide or reset the popup and null these fields, so
        // the following steps are skipped in that case.
        if (_popup == null || _popupPanel == null) {
            System.err.println("Please check your popup menu listener. You code causes the popup be hidden immediately. " +
                    "Most likely you are trying to reset the model of ExComboBox.");
            return;
        }
        if (_popupPanel.isResizable()) {
            _popup.setupResizeCorner(_popupPanel.getResizableCorners());
        }
        // A panel that provides a default button gets it installed on its root pane so Enter
        // triggers it.
        if (_popupPanel instanceof DefaultButtonProvider) {
            JButton defaultButton = ((DefaultButtonProvider) _popupPanel).getDefaultButton();
            if (defaultButton != null) {
                _popupPanel.getRootPane().setDefaultButton(defaultButton);
            }
        }
    }

    /**
     * Hook for subclasses; by default it gives the panel the shared one-pixel black border.
     */
    protected void customizePopupPanel(PopupPanel popupPanel) {
        popupPanel.setBorder(LINE_BORDER);
    }

    /**
     * Reference width for stretch-to-fit and for lining the popup up with the combo box's right
     * edge.
     */
    protected int getPreferredWidth() {
        return comboBox.getWidth();
    }

    /**
     * The popup is owned by the editor component, excludes the combo box, hosts the panel and
     * reports its popup-menu events back to this object.
     */
    protected void customizePopup(JidePopup popup) {
        popup.setOwner(comboBox.getEditor().getEditorComponent());
        popup.addExcludedComponent(comboBox);

        popup.add(_popupPanel);
        popup.addPopupMenuListener(this);

        // The popup's initial size and whether it keeps its previous size both come from the combo
        // box.
        if (comboBox instanceof ExComboBox) {
            popup.setPreferredPopupSize(((ExComboBox) comboBox).getPreferredPopupSize());
            popup.setKeepPreviousSize(((ExComboBox) comboBox).isKeepPopupSize());
        }
        popup.setBorder(BorderFactory.createEmptyBorder());

        // On macOS the popup window is marked non-opaque through a client property.
        if (SystemInfo.isMacOSX()) {
            popup.putClientProperty("windowOpaque", Boolean.FALSE);
        }
    }

    /**
     * Order matters: the popup is hidden first so its listeners and keep-size logic run, then the
     * window is detached, then the panel loses its listeners and children; with no panel it
     * returns early and leaves the listener fields as they are.
     */
    public void resetPopup() {
        if (isPopupVisible()) {
            hide();
        }
        if (_popup != null) {
            _popup.removePopupMenuListener(this);
            _popup.removeAllExcludedComponents();
            _popup = null;
        }
        if (_popupPanel == null) {
            return;
        }
        if (_popupPanelItemListener != null) {
            _popupPanel.removeItemListener(_popupPanelItemListener);
            _popupPanelItemListener = null;
        }
        if (_dialogItemListener != null) {
            _popupPanel.removeItemListener(_dialogItemListener);
            _dialogItemListener = null;
        }
        // After the two kept listeners are removed, any remaining listeners and all child
        // components are cleared before the panel is dropped.
        _popupPanel.removeAllListeners();
        _popupPanel.removeAll();
        _popupPanel = null;

        _comboBox.putClientProperty("ExComboBox.popupPanel", null);
    }

    /**
     * Builds an attached, non-resizable popup with an empty border; resizability is set again for
     * each panel when the popup is shown.
     */
    protected JidePopup createPopupWindow() {
        JidePopup popup = JidePopupFactory.getSharedInstance().createPopup();
        popup.setDetached(false);
        popup.setResizable(false);
        popup.putClientProperty("popupType", "comboBox");
        popup.setPopupBorder(BorderFactory.createEmptyBorder());
        return popup;
    }

    /**
     * Starts at the combo box's bottom-left on screen, shifts x, flips above the combo box when
     * the bottom would pass the screen, and finally clamps the bounds to the screen.
     */
    protected Point calculatePopupLocation() {
        // We need to figure out how much space there is above and below the combobox
        // in order to know whether we should have the list go up or down.
        // Start by determining how much space there is.
        int popupBorderVertical = 0;
        int popupBorderHorizontal = 0;
        Border border = _popup.getPopupBorder();
        if (border != null) {
            Insets insets = border.getBorderInsets(_popupPanel);
            popupBorderHorizontal = insets.left + insets.right;
            popupBorderVertical = insets.top + insets.bottom;
        }

        Point location;
        try {
            // getLocationOnScreen throws IllegalComponentStateException when the combo box is not
            // showing; the parent-relative location is then used instead.
            location = comboBox.getLocationOnScreen();
        }
        catch (IllegalArgumentException e) {
            // fall back to the location in the parent
            location = comboBox.getLocation();
        }
        catch (IllegalComponentStateException e) {
            // fall back to the location in the parent
            location = comboBox.getLocation();
        }

        location.y += comboBox.getHeight(); // default is to show at the lower left of the combo box if possible.

        Dimension popupSize;
        try {
            // If the preferred size cannot be computed, a 240 by 240 size is used.
            popupSize = _popupPanel.getPreferredSize();
        }
        catch (IllegalArgumentException e) {
            // use some default values
            popupSize = new Dimension(240, 240);
        }

        // A recorded offset places the popup at the combo box's x plus that offset; otherwise it
        // is right-aligned, for example x 100, combo width 200, panel 300 and no border give 100 -
        // (300 - 200) = 0, so both right edges end at 300.
        if (_popupXOffset != Integer.MIN_VALUE) {
            // _popupPanel is a child of a ResizableWindow.
            location.x += _popupXOffset;
        }
        else {
            // for non ResizableWindow, we use the default x.
            location.x -= popupSize.width - getPreferredWidth() + popupBorderHorizontal;
        }

        // bottom of the popup
        int y = location.y + popupSize.height;

        // use the virtual screen bounds
        Rectangle screenBounds = PortingUtils.getContainingScreenBounds(new Rectangle(location, popupSize), true);

        /// if the popup is below the bottom of the screen, see if we should flip it to the upper side of the component
        if (y > screenBounds.y + screenBounds.height) {
            // Flipping moves the top to combo y minus panel height minus border; for example combo
            // y 700, height 20, panel 200 and border 2 turn 720 into 720 - 222 = 498.
            location.y -= popupSize.height + _comboBox.getHeight() + popupBorderVertical;
            // The chosen side is recorded on the combo box.
            _comboBox.setPopupLocation(SwingConstants.TOP);
        }
        else {
            _comboBox.setPopupLocation(SwingConstants.BOTTOM);
        }

        // tweak so that the popup will not be out of screen
        Rectangle bounds = new Rectangle(location, popupSize);
        // Shifts the bounds so they fit on a screen, using the combo box's local screen when
        // isPopupInLocalScreen is set.
        Rectangle containsRect = PortingUtils.containsInScreenBounds(_comboBox, bounds, _comboBox.isPopupInLocalScreen());
        location.x = containsRect.x;
        location.y = containsRect.y;


        return location;
    }

    /**
     * Builds the panel when needed but adds no popup item listener, then sets its selection from
     * the editor with the dialog listener removed, so that setting the value does not close the
     * dialog at once.
     */
    private void showPopupDialog() {
        if (_popupPanel == null || _comboBox.isPopupVolatile()) {
            resetPopup();
            _popupPanel = _comboBox.createPopupComponent();
            _comboBox.putClientProperty("ExComboBox.popupPanel", _popupPanel);
            _popupPanel.setLocale(_comboBox.getLocale());
        }
        if (_dialogItemListener != null) {
            _popupPanel.removeItemListener(_dialogItemListener);
        }
        _popupPanel.setSelectedObject(comboBox.getEditor().getItem());
        if (_dialogItemListener != null) {
            _popupPanel.addItemListener(_dialogItemListener, 0);
        }

        // The modal dialog is owned by the combo box's Frame or Dialog ancestor; an empty title is
        // used when the panel has none.
        if (_dialog == null) {
            Window windowAncestor = JideSwingUtilities.getWindowForComponent(comboBox);
            if (windowAncestor instanceof Frame) {
                Frame frame = (Frame) windowAncestor;
                _dialog = new PopupDialog(frame, _popupPanel.getTitle() == null ? "" : _popupPanel.getTitle(), true, _popupPanel, getDialogOKAction(), getDialogCancelAction());
            }
            else {
                Dialog dialog = (Dialog) windowAncestor;
                _dialog = new PopupDialog(dialog, _popupPanel.getTitle() == null ? "" : _popupPanel.getTitle(), true, _popupPanel, getDialogOKAction(), getDialogCancelAction());
            }
            _dialog.applyComponentOrientation(getComponentOrientation());
        }
        // setVisible(true) blocks until the modal dialog is hidden; a result still at -1 at that
        // point is reported as a cancel, because only the selection and OK paths set it to 0.
        firePopupMenuWillBecomeVisible();

        _dialog.setInitFocusedComponent(_popupPanel.getDefaultFocusComponent());
        _dialog.setResizable(_popupPanel.isResizable());
        customizeDialog(_dialog);
        _dialog.pack();
        customizeDialogLocation(_dialog);
        _dialog.setVisible(true);
        if (_dialog.getDialogResult() == -1) {
            firePopupMenuCanceled();
        }
        firePopupMenuWillBecomeInvisible();
        // The dialog is disposed and dropped, so each opening builds a new one around the reused
        // panel.
        _dialog.dispose();
        _dialog = null;
    }

    /**
     * Created once; when run it closes the dialog with result 0, then either delegates to the
     * combo box's own OK action or, without one, copies the panel's selection into the combo box
     * and repaints the editor.
     */
    protected Action getDialogOKAction() {
        if (_dialogOKAction == null) {
            _dialogOKAction = new AbstractAction() {
                private static final long serialVersionUID = -7149449840313602840L;

                public void actionPerformed(ActionEvent e) {
                    if (_dialog != null) {
                        _dialog.setDialogResult(0);
                        _dialog.setVisible(false);
                    }
                    ComboBoxEditor editor;
                    if (comboBox instanceof ExComboBox && ((ExComboBox) comboBox).getDialogOKAction() != null) {
                        ((ExComboBox) comboBox).getDialogOKAction().actionPerformed(e);
                        return;
                    }
                    else {
                        editor = comboBox.getEditor();
                    }
                    // Without an editor nothing is written to the combo box.
                    if (editor == null) {
                        return;
                    }
                    comboBox.setSelectedItem(_popupPanel.getSelectedObject());
                    editor = comboBox.getEditor();
                    editor.getEditorComponent().repaint();
                }
            };

            // On creation the wrapper takes the combo box action's state and listens for later
            // changes; removing before adding keeps a single registration.
            if (comboBox instanceof ExComboBox) {
                Action comboBoxOKAction = ((ExComboBox) comboBox).getDialogOKAction();
                if (comboBoxOKAction != null) {
                    copyActionState(comboBoxOKAction, _dialogOKAction);
                    comboBoxOKAction.removePropertyChangeListener(this);   // just to make sure. no duplicates comboBoxOKAction listener
                    comboBoxOKAction.addPropertyChangeListener(this);
                }
            }
        }

        return _dialogOKAction;
    }

    protected Action getDialogCancelAction() {
        if (_dialogCancelAction == null) {
            // Hides the dialog without touching its result, so showPopupDialog reports a cancel
            // when that result is still -1, then runs the combo box's own cancel action if there
            // is one.
            _dialogCancelAction = new AbstractAction() {
                private static final long serialVersionUID = -5653555874369511434L;

                public void actionPerformed(ActionEvent e) {
                    if (_dialog != null) {
                        _dialog.setVisible(false);
                    }
                    if (!(comboBox instanceof ExComboBox)) {
                        return;
                    }
                    Action dialogCancelAction = ((ExComboBox) comboBox).getDialogCancelAction();
                    if (dialogCancelAction == null) {
                        return;
                    }
                    dialogCancelAction = ((ExComboBox) comboBox).getDialogCancelAction();
                    dialogCancelAction.actionPerformed(e);
                }
            };
        }

        // Unlike the OK action, the state copy and listener registration here run on every call,
        // not only on creation.
        if (comboBox instanceof ExComboBox) {
            Action comboBoxCancelAction = ((ExComboBox) comboBox).getDialogCancelAction();
            if (comboBoxCancelAction != null) {
                copyActionState(comboBoxCancelAction, _dialogCancelAction);
                comboBoxCancelAction.removePropertyChangeListener(this);   // just to make sure. no duplicates comboBoxCancelAction listener
                comboBoxCancelAction.addPropertyChangeListener(this);
            }
        }

        return _dialogCancelAction;
    }

    /**
     * Runs for changes on the combo box's dialog OK or Cancel action and mirrors the new state
     * onto the matching wrapper; events from other sources are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        if (!(comboBox instanceof ExComboBox)) {
            return;
        }
        Action comboBoxOKAction = ((ExComboBox) comboBox).getDialogOKAction();
        if (source == comboBoxOKAction) {
            copyActionState((Action) source, _dialogOKAction);
        }
        else if (source == ((ExComboBox) comboBox).getDialogCancelAction()) {
            copyActionState((Action) source, _dialogCancelAction);
        }
    }

    /**
     * Copies the state of the source action to the target action; a null on either side copies nothing.
     */
    private void copyActionState(Action source, Action target) {
        if (source == null || target == null) {
            return;
        }

        // A key that is absent on the source overwrites the target's value with null; only NAME is
        // skipped when it is null or empty.
        target.setEnabled(source.isEnabled());
        target.putValue(AbstractAction.ACCELERATOR_KEY, source.getValue(AbstractAction.ACCELERATOR_KEY));
        target.putValue(AbstractAction.ACTION_COMMAND_KEY, source.getValue(AbstractAction.ACTION_COMMAND_KEY));
        target.putValue(AbstractAction.SHORT_DESCRIPTION, source.getValue(AbstractAction.SHORT_DESCRIPTION));
        target.putValue(AbstractAction.LONG_DESCRIPTION, source.getValue(AbstractAction.LONG_DESCRIPTION));
        target.putValue(AbstractAction.SMALL_ICON, source.getValue(AbstractAction.SMALL_ICON));
        target.putValue(AbstractAction.MNEMONIC_KEY, source.getValue(AbstractAction.MNEMONIC_KEY));
        // The selected and mnemonic-index keys are copied only when SystemInfo reports JDK 6 or
        // above.
        if (SystemInfo.isJdk6Above()) {
            target.putValue(AbstractAction.SELECTED_KEY, source.getValue(AbstractAction.SELECTED_KEY));
            target.putValue(AbstractAction.DISPLAYED_MNEMONIC_INDEX_KEY, source.getValue(AbstractAction.DISPLAYED_MNEMONIC_INDEX_KEY));
        }
        target.putValue(AbstractAction.LARGE_ICON_KEY, source.getValue(AbstractAction.LARGE_ICON_KEY));
        Object name = source.getValue(AbstractAction.NAME);
        if (name != null && !"".equals(name)) {
            // if source doesn't have a name, target keeps its own name
            target.putValue(AbstractAction.NAME, name);
        }
    }

    protected void customizeDialogLocation(JDialog dialog) {
        // Centering first gives the combo box's hook a default position that it can then change.
        dialog.setLocationRelativeTo(null); // centered in screen
        if (_comboBox != null) {
            _comboBox.customizeDialogLocation(dialog);
        }
    }


    /**
     * Lets the combo box adjust the dialog before it is packed and placed.
     */
    protected void customizeDialog(JDialog dialog) {
        if (_comboBox != null) {
            _comboBox.customizeDialog(dialog);
        }
    }

    public PopupPanel getPopupPanel() {
        return _popupPanel;
    }

    /**
     * Show the popup list.
     */
    public void showPopup() {
        // Unlike show(), this neither clears the menu selection path nor fires the early
        // visibility event.
        showPopupPanel();
    }

    /**
     * Hide the popup list
     */
    @Override
    public void hide() {
        // Hiding always goes through setPopupVisible(false), which also saves the size and offset
        // and discards the popup window.
        setPopupVisible(false);
    }

    @Override
    protected void togglePopup() {
        // The popup opens only when the combo box's button is visible; for popup type 1 every
        // button child is released from its pressed state first.
        if (isPopupVisible()) {
            hide();
        }
        else if (_comboBox.isButtonVisible()) {
            if (_comboBox.getPopupType() == 1) {
                Component[] components = _comboBox.getComponents();
                for (Component component : components) {
                    if (component instanceof AbstractButton) {
                        ((AbstractButton) component).getModel().setPressed(false);
                    }
                }
            }
            show();
        }
    }

    public void setPopupVisible(boolean v) {
        // true shows the JidePopup form directly; false only acts while the popup is visible.
        if (v) {
            showPopupPanelAsPopupDefault();
            return;
        }
        if (isPopupVisible()) {
            if (_popup != null) {
                // With keep-popup-size, the x offset of the nearest ResizableWindow ancestor from
                // the combo box's screen x is saved; for example window x 40 and combo x 100 give
                // -60.
                if (_comboBox.isKeepPopupSize()) {
                    // remember the x offset of the enclosing resizable window relative to the combo box
                    Point location = _comboBox.getLocation();
                    // getLocation is relative to the parent, so it is converted to screen
                    // coordinates before the subtraction.
                    SwingUtilities.convertPointToScreen(location, _comboBox.getParent());

                    Container parent = _popup.getParent();
                    while (parent != null && !(parent instanceof ResizableWindow)) {
                        parent = parent.getParent();
                    }

                    if (parent != null) {
                        _popupXOffset = parent.getLocation().x - location.x; // store the XOffset
                    }
                }
            }

            if (_popup != null) {
                // The panel's current size becomes the preferred popup size; while filters are
                // active the height is stored as -1, so it is recomputed for the next filtered
                // content.
                if (_comboBox.isKeepPopupSize()) {
                    // keep the current size of the popup panel as the preferred popup size
                    Dimension size = _popupPanel.getSize();
                    ComboBoxModel comboBoxModel = ComboBoxModelWrapperUtils.getActualComboBoxModel(_comboBox.getModel(), FilterableComboBoxModel.class);
                    if (comboBoxModel instanceof FilterableComboBoxModel && ((FilterableComboBoxModel) comboBoxModel).isFiltersApplied() &&
                            ((FilterableComboBoxModel) comboBoxModel).getFilters().length > 0) {
                        size.height = -1;
                    }
                    else if (_comboBox instanceof TableExComboBox &&
                            ((TableExComboBox) _comboBox).getTableModel() instanceof FilterableTableModel &&
                            ((FilterableTableModel) ((TableExComboBox) _comboBox).getTableModel()).isFiltersApplied() &&
                            ((FilterableTableModel) ((TableExComboBox) _comboBox).getTableModel()).hasFilter()) {
                        size.height = -1;
                    }
                    _comboBox.setPreferredPopupSize(size);
                }
                _popup.hidePopup();
            }
            repaint();
            if (_popup != null) {
                _popup.removePopupMenuListener(this);
                _popup.removeAllExcludedComponents();
                // Emptying the root pane detaches the reused panel from the old window so it can
                // be added to the next popup.
                _popup.getRootPane().removeAll();
                _popup = null;
            }
        }
    }

    /**
     * Return the visibility of the popup
     */
    public boolean isPopupVisible() {
        // False whenever no JidePopup exists, including while the modal dialog form is open.
        return _popup != null && _popup.isPopupVisible();
    }

    @Override
    public boolean isVisible() {
        return isPopupVisible();
    }

    /**
     * Forwards the event to the BasicComboPopup listeners and has the combo box delegate key
     * strokes while the popup is open; the matching invisible event undoes the delegation.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        firePopupMenuWillBecomeVisible();
        _comboBox.delegateKeyStrokes();
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        firePopupMenuWillBecomeInvisible();
        _comboBox.undelegateKeyStrokes();
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        // The combo box handles the cancel before the popup's own listeners are notified.
        _comboBox.popupMenuCanceled(e);
        firePopupMenuCanceled();
    }

    @Override
    protected void startAutoScrolling(int dir) {
        // Auto-scrolling is skipped when the combo box's model has no items.
        if (_comboBox == null || _comboBox.getModel().getSize() <= 0) {
            return;
        }
        super.startAutoScrolling(dir);
    }

    @Override
    public Dimension getPreferredSize() {
        // While a popup exists, its preferred size is reported instead of the inherited one.
        if (_popup == null) {
            return super.getPreferredSize();
        }
        else {
            return _popup.getPreferredSize();
        }
    }
}
