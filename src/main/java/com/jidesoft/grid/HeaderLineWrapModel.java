package com.jidesoft.grid;

/**
 * Implemented by a table model that wants long header text wrapped. A value of 1 or more turns line wrapping on for
 * that column's header; 0 or less leaves it unspecified.
 */
public interface HeaderLineWrapModel {
    /**
     * Gets the preferred number of header rows of the column.
     *
     * @param column the column index in this model.
     * @return the preferred rows, or 0 or less if unspecified.
     */
    int getPreferredRows(int column);

    /**
     * Gets the maximum number of header rows of the column.
     *
     * @param column the column index in this model.
     * @return the maximum rows, or 0 or less if unspecified.
     */
    int getMaximumRows(int column);

    /**
     * Gets the minimum number of header rows of the column.
     *
     * @param column the column index in this model.
     * @return the minimum rows, or 0 or less if unspecified.
     */
    int getMinimumRows(int column);

    /**
     * Gets the width in pixels at which the column's header text wraps.
     *
     * @param column the column index in this model.
     * @return the wrap width, or 0 or less if unspecified.
     */
    int getPreferredWidth(int column);
}
