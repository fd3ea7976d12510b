package com.jidesoft.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog made of a banner panel (top), a content panel (center) and a button panel (bottom). The subclass creates
 * the three panels; they are built on the first {@link #pack()}. Enter runs the default action, Escape the default
 * cancel action.
 */
public abstract class StandardDialog extends JDialog {
    private static final long serialVersionUID = -7426478405937370286L;

    private static final String DEFAULT_ACTION_KEY = "StandardDialog.defaultAction";
    private static final String DEFAULT_CANCEL_ACTION_KEY = "StandardDialog.defaultCancelAction";

    /** -1 until the dialog is affirmed, for example 0 after OK. */
    private int _dialogResult = -1;
    private Component _initFocusedComponent;
    private boolean _panelsCreated;

    /**
     * Creates the dialog owned by a frame; the panels are created on the first pack().
     */
    public StandardDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        initDialog();
    }

    /**
     * Creates the dialog owned by a dialog; the panels are created on the first pack().
     */
    public StandardDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        initDialog();
    }

    private void initDialog() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (_initFocusedComponent != null) {
                    _initFocusedComponent.requestFocusInWindow();
                }
            }
        });
    }

    /**
     * Creates the panel shown above the content, or null for none.
     */
    public abstract JComponent createBannerPanel();

    /**
     * Creates the main panel of the dialog.
     */
    public abstract JComponent createContentPanel();

    /**
     * Creates the panel of buttons shown below the content, or null for none.
     */
    public abstract ButtonPanel createButtonPanel();

    /**
     * Builds the banner, content and button panels on the first call, then sizes the dialog to them.
     */
    @Override
    public void pack() {
        if (!_panelsCreated) {
            _panelsCreated = true;
            JComponent bannerPanel = createBannerPanel();
            JComponent contentPanel = createContentPanel();
            ButtonPanel buttonPanel = createButtonPanel();
            Container contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            if (bannerPanel != null) {
                contentPane.add(bannerPanel, BorderLayout.NORTH);
            }
            if (contentPanel != null) {
                contentPane.add(contentPanel, BorderLayout.CENTER);
            }
            if (buttonPanel != null) {
                contentPane.add(buttonPanel, BorderLayout.SOUTH);
            }
            // the panels are newer than an orientation applied to the dialog before
            contentPane.applyComponentOrientation(getComponentOrientation());
        }
        super.pack();
    }

    /**
     * Sets the action run when Enter is pressed in the dialog.
     */
    public void setDefaultAction(Action action) {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), DEFAULT_ACTION_KEY);
        getRootPane().getActionMap().put(DEFAULT_ACTION_KEY, action);
    }

    /**
     * Sets the action run when Escape is pressed in the dialog.
     */
    public void setDefaultCancelAction(Action action) {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), DEFAULT_CANCEL_ACTION_KEY);
        getRootPane().getActionMap().put(DEFAULT_CANCEL_ACTION_KEY, action);
    }

    /**
     * Sets the component that gets the focus when the dialog opens.
     */
    public void setInitFocusedComponent(Component initFocusedComponent) {
        _initFocusedComponent = initFocusedComponent;
    }

    /**
     * Returns -1 unless the dialog was affirmed, for example 0 after OK.
     */
    public int getDialogResult() {
        return _dialogResult;
    }

    /**
     * Sets the result, for example 0 when the dialog is affirmed.
     */
    public void setDialogResult(int dialogResult) {
        _dialogResult = dialogResult;
    }
}
