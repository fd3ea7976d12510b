package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Walks chains of TableModelWrappers: finds a model in a chain and maps column indices between the models of a
 * chain. Only a DefaultGroupTableModel changes column indices; the other wrappers keep them.
 */
public class TableModelWrapperUtils {
    /**
     * Gets the first model of the chain, starting with the model itself, that is an instance of the type.
     *
     * @param model the outermost model, may be null.
     * @param type  the type to look for.
     * @return the model found, or null if there is none.
     */
    public static TableModel getActualTableModel(TableModel model, Class<?> type) {
        for (TableModel m = model; m != null; m = m instanceof TableModelWrapper ? ((TableModelWrapper) m).getActualModel() : null) {
            if (type.isInstance(m)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Gets the innermost model of the chain, the one that is no TableModelWrapper.
     *
     * @param model the outermost model.
     * @return the innermost model.
     */
    public static TableModel getActualTableModel(TableModel model) {
        TableModel m = model;
        while (m instanceof TableModelWrapper) {
            m = ((TableModelWrapper) m).getActualModel();
        }
        return m;
    }

    /**
     * Maps a column of a model to the column of a model further down its chain.
     *
     * @param model       the outer model.
     * @param column      the column index in the outer model.
     * @param actualModel the inner model, may be null.
     * @return the column index in the inner model, or -1 if the inner model is not in the chain.
     */
    public static int getActualColumnAt(TableModel model, int column, TableModel actualModel) {
        TableModel m = model;
        int c = column;
        while (m != null && c >= 0) {
            if (m == actualModel) {
                return c;
            }
            if (!(m instanceof TableModelWrapper)) {
                return -1;
            }
            c = toActualColumn(m, c);
            m = ((TableModelWrapper) m).getActualModel();
        }
        return -1;
    }

    /**
     * Maps a column of a model to the column of the innermost model of its chain.
     *
     * @param model  the outer model.
     * @param column the column index in the outer model.
     * @return the column index in the innermost model, or -1 if it cannot be mapped.
     */
    public static int getActualColumnAt(TableModel model, int column) {
        TableModel m = model;
        int c = column;
        while (m instanceof TableModelWrapper && c >= 0) {
            c = toActualColumn(m, c);
            m = ((TableModelWrapper) m).getActualModel();
        }
        return c;
    }

    /**
     * Maps a column of a model further down the chain to the column of the outer model.
     *
     * @param model        the outer model.
     * @param actualModel  the inner model.
     * @param actualColumn the column index in the inner model.
     * @return the column index in the outer model, or -1 if the column is not in the outer model.
     */
    public static int getColumnAt(TableModel model, TableModel actualModel, int actualColumn) {
        if (model == null || actualColumn < 0) {
            return -1;
        }
        if (model == actualModel) {
            return actualColumn;
        }
        if (!(model instanceof TableModelWrapper)) {
            return -1;
        }
        int inner = getColumnAt(((TableModelWrapper) model).getActualModel(), actualModel, actualColumn);
        if (inner < 0) {
            return -1;
        }
        return model instanceof DefaultGroupTableModel ? ((DefaultGroupTableModel) model).getVisibleColumnAt(inner) : inner;
    }

    private static int toActualColumn(TableModel wrapper, int column) {
        return wrapper instanceof DefaultGroupTableModel ? ((DefaultGroupTableModel) wrapper).getActualColumnAt(column) : column;
    }
}
