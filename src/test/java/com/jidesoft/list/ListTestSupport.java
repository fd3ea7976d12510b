package com.jidesoft.list;

import com.jidesoft.filter.AbstractFilter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;

/** Shared pieces of the list tests. */
class ListTestSupport {
    /** A filter hiding the values in its set; change the set and refresh the model. */
    static class HideFilter extends AbstractFilter {
        final Set<Object> hidden = new HashSet<Object>();

        HideFilter hide(Object... values) {
            hidden.clear();
            hidden.addAll(Arrays.asList(values));
            return this;
        }

        @Override
        public boolean isValueFiltered(Object value) {
            return hidden.contains(value);
        }
    }

    static <T extends DefaultListModel> T fill(T model, String items) {
        for (String item : items.split(" ")) {
            model.addElement(item);
        }
        return model;
    }

    /** A FilterableListModel over the items with the filter applied. */
    static FilterableListModel filtered(HideFilter filter, String items) {
        FilterableListModel model = new FilterableListModel(fill(new DefaultListModel(), items));
        model.addFilter(filter);
        model.setFiltersApplied(true);
        return model;
    }

    /** Shows the list in a packed frame; the caller disposes the frame. */
    static JFrame show(JList list) {
        JFrame frame = new JFrame();
        frame.add(list);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    static String items(javax.swing.ListModel model) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < model.getSize(); i++) {
            sb.append(i == 0 ? "" : " ").append(model.getElementAt(i));
        }
        return sb.toString();
    }

    /** Clicks the list at the leading edge of the row, where a CheckBoxList draws its check box. */
    static void clickCheckBox(JList list, int row) {
        Rectangle r = list.getCellBounds(row, row);
        int x = r.x + 6;
        int y = r.y + r.height / 2;
        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
        }
    }
}
