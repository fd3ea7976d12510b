package com.jidesoft.list;

import javax.swing.ListModel;

/**
 * A ListModel that shows the rows of another (actual) ListModel, possibly fewer or in another order.
 */
public interface ListModelWrapper extends ListModel {
    /**
     * Gets the wrapped model.
     *
     * @return the actual model.
     */
    ListModel getActualModel();

    /**
     * Maps a row of this model to the row of the actual model.
     *
     * @param index the row of this model
     * @return the row of the actual model, or -1 if there is none.
     */
    int getActualIndexAt(int index);

    /**
     * Maps a row of the actual model to the row of this model.
     *
     * @param actualIndex the row of the actual model
     * @return the row of this model, or -1 if the actual row is not shown.
     */
    int getIndexAt(int actualIndex);
}
