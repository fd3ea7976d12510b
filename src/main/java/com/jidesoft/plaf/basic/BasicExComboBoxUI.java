package com.jidesoft.plaf.basic;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * The UI of an {@link com.jidesoft.combobox.ExComboBox}: a basic combo box UI whose popup is an
 * {@link ExComboBoxPopup}.
 */
public class BasicExComboBoxUI extends BasicComboBoxUI {

    @Override
    protected ComboPopup createPopup() {
        return new ExComboBoxPopup(comboBox);
    }
}
