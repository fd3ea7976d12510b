package com.jidesoft.list;

import javax.swing.ListModel;

/**
 * The model of a dual list: the items a user picks from. Which of them are picked is kept by a
 * selection wrapper around it.
 */
public interface DualListModel extends ListModel {
}
