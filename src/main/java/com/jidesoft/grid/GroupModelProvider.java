package com.jidesoft.grid;

/**
 * Provides the grouped columns of a grouping table model.
 */
public interface GroupModelProvider {
    /**
     * Gets the number of grouped columns.
     *
     * @return the number of grouped columns.
     */
    int getGroupColumnCount();

    /**
     * Gets the grouped column at the group index, as a column index of the provider's actual model.
     *
     * @param groupIndex the index in the order of grouping.
     * @return the column index in the actual model.
     */
    int getGroupColumnAt(int groupIndex);
}
