package com.jidesoft.combobox;

import com.jidesoft.plaf.basic.BasicExComboBoxUI;
import com.jidesoft.popup.JidePopup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.PopupMenuEvent;

/**
 * A combo box whose popup is a {@link PopupPanel} of its own making ({@link #createPopupComponent()}),
 * shown in a drop-down popup window (popup type 0) or in a modal dialog with OK and Cancel (popup
 * type 1). Its UI is a {@link BasicExComboBoxUI}.
 */
public abstract class ExComboBox extends JComboBox {
    private static final long serialVersionUID = -8512340512765129406L;

    private int _popupType;
    private boolean _popupVolatile;
    // null until stretch-to-fit is set on the combo box
    private Boolean _stretchToFit;
    private boolean _retrievingValueFromPopup;
    private boolean _settingPopupInitialValue = true;
    private Action _dialogOKAction;
    private Action _dialogCancelAction;
    private boolean _keepPopupSize;
    private Dimension _preferredPopupSize;
    private int _popupLocation = SwingConstants.BOTTOM;
    private boolean _popupInLocalScreen;
    private KeyListener _keyDelegate;

    /**
     * Creates an ExComboBox over a model.
     *
     * @param model the items.
     */
    protected ExComboBox(ComboBoxModel model) {
        super(model);
        configureEditor(getEditor(), getSelectedItem());
    }

    @Override
    public void updateUI() {
        setUI(new BasicExComboBoxUI());
        if (getRenderer() instanceof Component) {
            SwingUtilities.updateComponentTreeUI((Component) getRenderer());
        }
    }

    /**
     * Creates a new panel for the popup; called again whenever the popup needs a new one.
     *
     * @return the panel.
     */
    public abstract PopupPanel createPopupComponent();

    /**
     * Keeps the editor showing the selected item, also while the combo box is not editable, so the
     * popup can start from the editor's item.
     */
    @Override
    public void contentsChanged(ListDataEvent e) {
        super.contentsChanged(e);
        if (!isEditable()) {
            configureEditor(getEditor(), getSelectedItem());
        }
    }

    /**
     * Sets the model; the editor then shows the new model's selected item (there is no editor yet
     * while the constructor sets the first model).
     */
    @Override
    public void setModel(ComboBoxModel model) {
        super.setModel(model);
        if (getEditor() != null) {
            configureEditor(getEditor(), getSelectedItem());
        }
    }

    public int getPopupType() {
        return _popupType;
    }

    /**
     * Sets how the popup shows: 0 in a drop-down popup window, 1 in a modal dialog.
     *
     * @param popupType the popup type.
     */
    public void setPopupType(int popupType) {
        _popupType = popupType;
    }

    public boolean isPopupVolatile() {
        return _popupVolatile;
    }

    /**
     * Sets whether a new popup panel is created each time the popup shows.
     *
     * @param popupVolatile true for a new panel on every show.
     */
    public void setPopupVolatile(boolean popupVolatile) {
        _popupVolatile = popupVolatile;
    }

    /**
     * Answers whether stretch-to-fit was set on the combo box; only then is it passed to the panel.
     *
     * @return true if set.
     */
    public boolean isStretchToFitSet() {
        return _stretchToFit != null;
    }

    public boolean isStretchToFit() {
        return Boolean.TRUE.equals(_stretchToFit);
    }

    /**
     * Sets whether the popup is made at least as wide as the combo box.
     *
     * @param stretchToFit true to stretch.
     */
    public void setStretchToFit(boolean stretchToFit) {
        _stretchToFit = stretchToFit;
    }

    public boolean isRetrievingValueFromPopup() {
        return _retrievingValueFromPopup;
    }

    /**
     * Marks that the combo box itself is reading the popup's value, so a choice in the popup is not
     * pushed back into the combo box meanwhile.
     *
     * @param retrievingValueFromPopup true while reading.
     */
    public void setRetrievingValueFromPopup(boolean retrievingValueFromPopup) {
        _retrievingValueFromPopup = retrievingValueFromPopup;
    }

    public boolean isSettingPopupInitialValue() {
        return _settingPopupInitialValue;
    }

    /**
     * Sets whether the popup panel starts from the editor's item each time it shows.
     *
     * @param settingPopupInitialValue true to start from the editor's item.
     */
    public void setSettingPopupInitialValue(boolean settingPopupInitialValue) {
        _settingPopupInitialValue = settingPopupInitialValue;
    }

    /**
     * Prepares the popup window on each show: it takes the combo box's component orientation.
     *
     * @param popup      the popup window.
     * @param popupPanel the panel in it.
     */
    public void customizePopup(JidePopup popup, PopupPanel popupPanel) {
        popup.applyComponentOrientation(getComponentOrientation());
    }

    public Action getDialogOKAction() {
        return _dialogOKAction;
    }

    /**
     * Sets the action the dialog's OK runs instead of taking the panel's value.
     *
     * @param dialogOKAction the action, or null for the default commit.
     */
    public void setDialogOKAction(Action dialogOKAction) {
        _dialogOKAction = dialogOKAction;
    }

    public Action getDialogCancelAction() {
        return _dialogCancelAction;
    }

    /**
     * Sets the action run after the dialog is cancelled.
     *
     * @param dialogCancelAction the action, or null.
     */
    public void setDialogCancelAction(Action dialogCancelAction) {
        _dialogCancelAction = dialogCancelAction;
    }

    /**
     * Prepares the dialog before it is laid out: it takes the combo box's component orientation.
     *
     * @param dialog the dialog.
     */
    public void customizeDialog(JDialog dialog) {
        dialog.applyComponentOrientation(getComponentOrientation());
    }

    /**
     * Places the dialog, after the popup centred it on screen: centred over the combo box.
     *
     * @param dialog the dialog.
     */
    public void customizeDialogLocation(JDialog dialog) {
        dialog.setLocationRelativeTo(this);
    }

    /**
     * Answers whether the combo box shows an arrow button; only then does a press open the popup.
     *
     * @return true if an arrow button is visible.
     */
    public boolean isButtonVisible() {
        for (Component component : getComponents()) {
            if (component instanceof AbstractButton && component.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public boolean isKeepPopupSize() {
        return _keepPopupSize;
    }

    /**
     * Sets whether the popup's size is kept when it hides, for the next show.
     *
     * @param keepPopupSize true to keep it.
     */
    public void setKeepPopupSize(boolean keepPopupSize) {
        _keepPopupSize = keepPopupSize;
    }

    public Dimension getPreferredPopupSize() {
        return _preferredPopupSize;
    }

    /**
     * Sets the preferred size of the popup; a height of -1 lets the popup size itself.
     *
     * @param preferredPopupSize the size, or null.
     */
    public void setPreferredPopupSize(Dimension preferredPopupSize) {
        _preferredPopupSize = preferredPopupSize;
    }

    /**
     * Records where the popup shows.
     *
     * @param popupLocation SwingConstants.TOP or SwingConstants.BOTTOM.
     */
    public void setPopupLocation(int popupLocation) {
        _popupLocation = popupLocation;
    }

    public boolean isPopupInLocalScreen() {
        return _popupInLocalScreen;
    }

    /**
     * Sets whether the popup is kept within the screen of the combo box rather than the virtual screen.
     *
     * @param popupInLocalScreen true for the combo box's screen.
     */
    public void setPopupInLocalScreen(boolean popupInLocalScreen) {
        _popupInLocalScreen = popupInLocalScreen;
    }

    /**
     * While the popup shows, sends the navigation keys pressed on the combo box (Up, Down, Page Up,
     * Page Down, Enter, Space) to the popup panel's focus component.
     */
    public void delegateKeyStrokes() {
        Object popupPanel = getClientProperty("ExComboBox.popupPanel");
        if (_keyDelegate != null || !(popupPanel instanceof PopupPanel) || ((PopupPanel) popupPanel).getDefaultFocusComponent() == null) {
            return;
        }
        final Component target = ((PopupPanel) popupPanel).getDefaultFocusComponent();
        _keyDelegate = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                    case KeyEvent.VK_ENTER:
                    case KeyEvent.VK_SPACE:
                        target.dispatchEvent(new KeyEvent(target, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
                        e.consume();
                        break;
                    default:
                        break;
                }
            }
        };
        addKeyListener(_keyDelegate);
        getEditor().getEditorComponent().addKeyListener(_keyDelegate);
    }

    /**
     * Stops sending keys to the popup panel.
     */
    public void undelegateKeyStrokes() {
        if (_keyDelegate != null) {
            removeKeyListener(_keyDelegate);
            getEditor().getEditorComponent().removeKeyListener(_keyDelegate);
            _keyDelegate = null;
        }
    }

    /**
     * Called when the popup window is cancelled: the editor shows the selected item again.
     *
     * @param e the event.
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
        configureEditor(getEditor(), getSelectedItem());
    }
}
