package com.jidesoft.plaf;

/**
 * Measures the group area of a group table header.
 */
public interface GroupTableHeaderUIDelegate {

    /**
     * Returns the height of group row <code>groupColumnIndex</code> (order of grouping), or -1 when there is none.
     */
    int getGroupColumnPreferredHeight(int groupColumnIndex);

    /**
     * Returns the preferred width of a column of the group model's actual model.
     */
    int getActualModelPreferredWidth(int actualModelColumn);
}
