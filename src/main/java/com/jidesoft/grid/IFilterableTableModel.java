package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

import javax.swing.table.TableModel;

/**
 * A table model that hides the rows whose value in a column a filter of that column filters out.
 */
public interface IFilterableTableModel extends TableModel {
    /**
     * Adds a filter to a column. It takes effect when the filters are applied.
     *
     * @param column the column index in this model.
     * @param filter the filter.
     */
    void addFilter(int column, AbstractFilter filter);

    /**
     * Removes all filters of a column. This takes effect when the filters are applied.
     *
     * @param column the column index in this model.
     */
    void removeAllFilters(int column);

    /**
     * Checks whether any column has a filter.
     *
     * @return true if there is at least one filter.
     */
    boolean hasFilter();

    /**
     * Checks whether the filters take effect.
     *
     * @return true if the filters are applied.
     */
    boolean isFiltersApplied();

    /**
     * Sets whether the filters take effect. True filters the rows again with all filters; false shows all rows.
     *
     * @param apply true to apply the filters.
     */
    void setFiltersApplied(boolean apply);
}
