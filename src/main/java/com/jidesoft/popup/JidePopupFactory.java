package com.jidesoft.popup;

/**
 * Creates the {@link JidePopup}s of the library.
 */
public class JidePopupFactory {
    private static final JidePopupFactory SHARED_INSTANCE = new JidePopupFactory();

    /**
     * Returns the factory shared by the whole application.
     */
    public static JidePopupFactory getSharedInstance() {
        return SHARED_INSTANCE;
    }

    /**
     * Creates a new, hidden popup.
     */
    public JidePopup createPopup() {
        return new JidePopup();
    }
}
