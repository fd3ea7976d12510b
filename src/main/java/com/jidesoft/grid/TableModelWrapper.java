package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * A table model that wraps another table model, for example to sort, filter or group its rows.
 */
public interface TableModelWrapper extends TableModel {
    /**
     * Gets the table model this wrapper wraps.
     *
     * @return the wrapped table model.
     */
    TableModel getActualModel();
}
