package com.jidesoft.popup;

import com.jidesoft.swing.ResizableWindow;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup that shows its content in a {@link ResizableWindow} at a screen location. It has its own root pane, and
 * {@link #add(Component)} puts content into that root pane's content pane. A mouse press outside the popup, its
 * owner and the excluded components cancels it.
 */
public class JidePopup extends JComponent implements RootPaneContainer {
    private static final long serialVersionUID = -5312931588470123405L;

    private final JRootPane _rootPane;
    private Component _owner;
    private final List<Component> _excludedComponents = new ArrayList<Component>();
    private Border _popupBorder;
    private Dimension _preferredPopupSize;
    private boolean _keepPreviousSize;
    private boolean _resizable;
    private int _resizeCorner = SwingConstants.CENTER;
    private boolean _detached;
    private boolean _returnFocusToOwner;
    private Component _defaultFocusComponent;

    private ResizableWindow _window;
    private Point _ownerWindowLocation;

    private final AWTEventListener _outsidePressListener = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
            if (event.getID() == MouseEvent.MOUSE_PRESSED && isPopupVisible() && !isInsidePopup((Component) event.getSource())) {
                firePopupMenuCanceled();
                hidePopup();
            }
        }
    };

    private final ComponentAdapter _ownerWindowListener = new ComponentAdapter() {
        @Override
        public void componentMoved(ComponentEvent e) {
            // an attached popup moves along with its owner's window
            Point location = e.getComponent().getLocation();
            if (_window != null && _ownerWindowLocation != null) {
                _window.setLocation(_window.getX() + location.x - _ownerWindowLocation.x, _window.getY() + location.y - _ownerWindowLocation.y);
            }
            _ownerWindowLocation = location;
        }
    };

    /**
     * Creates a hidden popup with an empty content pane.
     */
    public JidePopup() {
        _rootPane = new JRootPane();
        setLayout(new BorderLayout());
        add(_rootPane, BorderLayout.CENTER);
    }

    /**
     * Adds the root pane to the popup itself and every other component to the content pane.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (comp == _rootPane) {
            super.addImpl(comp, constraints, index);
        }
        else {
            getContentPane().add(comp, constraints, index);
        }
    }

    /**
     * Returns the popup's own root pane, also while it is hidden.
     */
    @Override
    public JRootPane getRootPane() {
        return _rootPane;
    }

    /**
     * Returns the content pane of the popup's root pane.
     */
    public Container getContentPane() {
        return _rootPane.getContentPane();
    }

    /**
     * Replaces the content pane of the popup's root pane.
     */
    public void setContentPane(Container contentPane) {
        _rootPane.setContentPane(contentPane);
    }

    /**
     * Returns the layered pane of the popup's root pane.
     */
    public JLayeredPane getLayeredPane() {
        return _rootPane.getLayeredPane();
    }

    /**
     * Replaces the layered pane of the popup's root pane.
     */
    public void setLayeredPane(JLayeredPane layeredPane) {
        _rootPane.setLayeredPane(layeredPane);
    }

    /**
     * Returns the glass pane of the popup's root pane.
     */
    public Component getGlassPane() {
        return _rootPane.getGlassPane();
    }

    /**
     * Replaces the glass pane of the popup's root pane.
     */
    public void setGlassPane(Component glassPane) {
        _rootPane.setGlassPane(glassPane);
    }

    /**
     * Returns the component the popup belongs to; presses on it do not cancel the popup.
     */
    public Component getOwner() {
        return _owner;
    }

    /**
     * Sets the component the popup belongs to. Its window owns the popup's window.
     */
    public void setOwner(Component owner) {
        _owner = owner;
    }

    /**
     * Adds a component on which a mouse press does not cancel the popup.
     */
    public void addExcludedComponent(Component component) {
        _excludedComponents.add(component);
    }

    /**
     * Removes all components added with {@link #addExcludedComponent(Component)}.
     */
    public void removeAllExcludedComponents() {
        _excludedComponents.clear();
    }

    /**
     * Returns the border drawn around the content, or null.
     */
    public Border getPopupBorder() {
        return _popupBorder;
    }

    /**
     * Sets the border drawn around the content.
     */
    public void setPopupBorder(Border popupBorder) {
        _popupBorder = popupBorder;
        _rootPane.setBorder(popupBorder);
    }

    /**
     * Sets the size of the popup when shown; -1 (or a null size) leaves that dimension to the content.
     */
    public void setPreferredPopupSize(Dimension size) {
        _preferredPopupSize = size;
    }

    /**
     * If true, hiding the popup keeps its current size (for example after the user resized it) as its preferred size.
     */
    public void setKeepPreviousSize(boolean keepPreviousSize) {
        _keepPreviousSize = keepPreviousSize;
    }

    /**
     * Sets whether the user can resize the shown popup at the corner given to {@link #setupResizeCorner(int)}.
     */
    public void setResizable(boolean resizable) {
        _resizable = resizable;
        updateResizeCorner();
    }

    /**
     * Sets the corner with the resize grip, one of SwingConstants.NORTH_EAST, SOUTH_EAST, SOUTH_WEST and NORTH_WEST.
     * The grip shows only while the popup is resizable.
     */
    public void setupResizeCorner(int corner) {
        _resizeCorner = corner;
        updateResizeCorner();
    }

    private void updateResizeCorner() {
        if (_window != null) {
            _window.setResizeCorner(_resizable ? _resizeCorner : SwingConstants.CENTER);
        }
    }

    /**
     * If false, the shown popup moves along with its owner's window; if true it stays where it is.
     */
    public void setDetached(boolean detached) {
        _detached = detached;
    }

    /**
     * If true, hiding the popup while the focus is inside it gives the focus back to the owner.
     */
    public void setReturnFocusToOwner(boolean returnFocusToOwner) {
        _returnFocusToOwner = returnFocusToOwner;
    }

    /**
     * Returns the component focused when the popup shows, or null.
     */
    public Component getDefaultFocusComponent() {
        return _defaultFocusComponent;
    }

    /**
     * Sets the component focused when the popup shows. Without one the popup window takes no focus.
     */
    public void setDefaultFocusComponent(Component defaultFocusComponent) {
        _defaultFocusComponent = defaultFocusComponent;
    }

    /**
     * Adds a listener told when the popup will show, will hide and is cancelled.
     */
    public void addPopupMenuListener(PopupMenuListener l) {
        listenerList.add(PopupMenuListener.class, l);
    }

    /**
     * Removes a listener added with {@link #addPopupMenuListener(PopupMenuListener)}.
     */
    public void removePopupMenuListener(PopupMenuListener l) {
        listenerList.remove(PopupMenuListener.class, l);
    }

    /**
     * Returns the size set with setPreferredSize, or else the content's size with the dimensions of
     * {@link #setPreferredPopupSize(Dimension)} that are not -1.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (!isPreferredSizeSet() && _preferredPopupSize != null) {
            size = new Dimension(_preferredPopupSize.width >= 0 ? _preferredPopupSize.width : size.width,
                    _preferredPopupSize.height >= 0 ? _preferredPopupSize.height : size.height);
        }
        return size;
    }

    /**
     * Returns true from {@link #showPopup(int, int)} until the popup is hidden or cancelled.
     */
    public boolean isPopupVisible() {
        return _window != null && _window.isVisible();
    }

    /**
     * Shows the popup for the given owner with its top left corner at the given screen location.
     */
    public void showPopup(int x, int y, Component owner) {
        setOwner(owner);
        showPopup(x, y);
    }

    /**
     * Shows the popup with its top left corner at the given screen location, at its preferred size. A shown popup
     * only moves there.
     */
    public void showPopup(int x, int y) {
        if (isPopupVisible()) {
            _window.setLocation(x, y);
            return;
        }
        firePopupMenuWillBecomeVisible();
        Window ownerWindow = _owner instanceof Window ? (Window) _owner : _owner == null ? null : SwingUtilities.getWindowAncestor(_owner);
        _window = new ResizableWindow(ownerWindow);
        // the window takes the focus only when a component in it wants it, so the owner keeps it otherwise
        _window.setFocusableWindowState(_defaultFocusComponent != null);
        _window.getContentPane().add(this, BorderLayout.CENTER);
        Dimension size = getPreferredSize();
        _window.setBounds(x, y, size.width, size.height);
        updateResizeCorner();
        if (!_detached) {
            _ownerWindowLocation = _window.getOwner().getLocation();
            _window.getOwner().addComponentListener(_ownerWindowListener);
        }
        Toolkit.getDefaultToolkit().addAWTEventListener(_outsidePressListener, AWTEvent.MOUSE_EVENT_MASK);
        _window.setVisible(true);
        if (_defaultFocusComponent != null) {
            _defaultFocusComponent.requestFocus();
        }
    }

    /**
     * Hides the popup and fires popupMenuWillBecomeInvisible.
     */
    public void hidePopup() {
        if (!isPopupVisible()) {
            return;
        }
        if (_keepPreviousSize) {
            setPreferredSize(getSize());
        }
        Toolkit.getDefaultToolkit().removeAWTEventListener(_outsidePressListener);
        _window.getOwner().removeComponentListener(_ownerWindowListener);
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        boolean focusInside = focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, _window);
        ResizableWindow window = _window;
        _window = null;
        window.setVisible(false);
        window.getContentPane().remove(this);
        window.dispose();
        if (_returnFocusToOwner && focusInside && _owner != null) {
            _owner.requestFocus();
        }
        firePopupMenuWillBecomeInvisible();
    }

    /**
     * True for a component in the popup's window (or a window it owns), in the owner or in an excluded component.
     */
    private boolean isInsidePopup(Component c) {
        for (Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c); w != null; w = w.getOwner()) {
            if (w == _window) {
                return true;
            }
        }
        if (_owner != null && SwingUtilities.isDescendingFrom(c, _owner)) {
            return true;
        }
        for (Component excluded : _excludedComponents) {
            if (SwingUtilities.isDescendingFrom(c, excluded)) {
                return true;
            }
        }
        return false;
    }

    private void firePopupMenuWillBecomeVisible() {
        PopupMenuEvent e = new PopupMenuEvent(this);
        for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
            l.popupMenuWillBecomeVisible(e);
        }
    }

    private void firePopupMenuWillBecomeInvisible() {
        PopupMenuEvent e = new PopupMenuEvent(this);
        for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
            l.popupMenuWillBecomeInvisible(e);
        }
    }

    private void firePopupMenuCanceled() {
        PopupMenuEvent e = new PopupMenuEvent(this);
        for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
            l.popupMenuCanceled(e);
        }
    }
}
