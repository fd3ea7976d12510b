package com.jidesoft.plaf.basic;

import javax.swing.AbstractAction;

/**
 * An action of a UI delegate, named once; whether it is enabled may depend on the component that
 * sends it.
 */
public abstract class UIAction extends AbstractAction {
    private static final long serialVersionUID = 4213659231307263745L;

    private final String _name;

    /**
     * Creates an action with the name, which is also its Action.NAME value.
     *
     * @param name the name.
     */
    protected UIAction(String name) {
        super(name);
        _name = name;
    }

    /**
     * Returns the very String passed to the constructor.
     */
    public final String getName() {
        return _name;
    }

    /**
     * Returns whether the action is enabled for the sender.
     *
     * @param sender the component the action is performed on, may be null.
     */
    public boolean isEnabled(Object sender) {
        return isEnabled();
    }

    /**
     * Key bindings ask this before performing the action; it answers isEnabled(sender).
     */
    public boolean accept(Object sender) {
        return isEnabled(sender);
    }
}
