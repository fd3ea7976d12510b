package com.jidesoft.list;

import javax.swing.DefaultListModel;

/**
 * A DefaultListModel that is a DualListModel.
 */
public class DefaultDualListModel extends DefaultListModel implements DualListModel {
    private static final long serialVersionUID = 3025561794315870325L;
}
