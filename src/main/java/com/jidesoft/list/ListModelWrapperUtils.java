package com.jidesoft.list;

import javax.swing.ListModel;

/**
 * Maps rows through a chain of ListModelWrappers.
 */
public class ListModelWrapperUtils {
    /**
     * Maps a row of the outermost model down to the innermost model that is not a wrapper.
     *
     * @param model the outermost model
     * @param index a row of it
     * @return the row of the innermost model, or -1 if there is none.
     */
    public static int getActualIndexAt(ListModel model, int index) {
        while (model instanceof ListModelWrapper && index >= 0) {
            index = ((ListModelWrapper) model).getActualIndexAt(index);
            model = ((ListModelWrapper) model).getActualModel();
        }
        return index < 0 ? -1 : index;
    }

    /**
     * Maps a row of the innermost model that is not a wrapper up to the outermost model.
     *
     * @param model       the outermost model
     * @param actualIndex a row of the innermost model
     * @return the row of the outermost model, or -1 if the row is not shown.
     */
    public static int getIndexAt(ListModel model, int actualIndex) {
        if (model instanceof ListModelWrapper) {
            int index = getIndexAt(((ListModelWrapper) model).getActualModel(), actualIndex);
            return index < 0 ? -1 : ((ListModelWrapper) model).getIndexAt(index);
        }
        return actualIndex < 0 ? -1 : actualIndex;
    }

    /**
     * Maps a row of a model in the chain under outer (or outer itself) up to outer.
     *
     * @param outer      the outermost model
     * @param inner      the model the row belongs to
     * @param innerIndex the row of inner
     * @return the row of outer, or -1 if the row is not shown or inner is not in the chain.
     */
    public static int getIndexAt(ListModel outer, ListModel inner, int innerIndex) {
        if (outer == inner) {
            return innerIndex < 0 ? -1 : innerIndex;
        }
        if (!(outer instanceof ListModelWrapper)) {
            return -1;
        }
        int index = getIndexAt(((ListModelWrapper) outer).getActualModel(), inner, innerIndex);
        return index < 0 ? -1 : ((ListModelWrapper) outer).getIndexAt(index);
    }

    /**
     * Finds the first model of the chain, starting with model itself, that is an instance of the
     * type.
     *
     * @param model the outermost model
     * @param type  the type looked for
     * @return the model, or null if none is.
     */
    public static ListModel getActualListModel(ListModel model, Class<?> type) {
        while (model != null) {
            if (type.isInstance(model)) {
                return model;
            }
            model = model instanceof ListModelWrapper ? ((ListModelWrapper) model).getActualModel() : null;
        }
        return null;
    }
}
