package com.jidesoft.combobox;

import static com.jidesoft.combobox.ComboBoxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jidesoft.filter.AbstractFilter;
import com.jidesoft.swing.CheckBoxList;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class CheckBoxListComboBoxTest {
    private static final Object[] ITEMS = {"Red", "Green", "Blue"};

    @Test
    void ticksInThePopupSetTheArrayShowItAndFireDeselectedThenSelected() throws Exception {
        Vector<Object> vector = new Vector<Object>(Arrays.asList(ITEMS));
        List<CheckBoxListComboBox> forms = onEdt(() -> {
            CheckBoxListComboBox empty = new CheckBoxListComboBox();
            empty.setModel(new DefaultComboBoxModel(ITEMS));
            return Arrays.asList(empty, new CheckBoxListComboBox(ITEMS), new CheckBoxListComboBox(vector),
                    new CheckBoxListComboBox(new DefaultComboBoxModel(ITEMS)), new CheckBoxListComboBox(ITEMS, String.class),
                    new CheckBoxListComboBox(vector, String.class), new CheckBoxListComboBox(new DefaultComboBoxModel(ITEMS), String.class));
        });
        for (CheckBoxListComboBox combo : forms) {
            List<String> events = new ArrayList<String>();
            onEdt(() -> {
                JFrame frame = show(combo, 0);
                try {
                    assertEquals(Arrays.asList("Red"), values(combo.getSelectedItem()));
                    combo.addItemListener(e -> events.add((e.getStateChange() == ItemEvent.SELECTED ? "+" : "-") + values(e.getItem())));
                    open(combo);
                    assertTrue(combo.isPopupVisible());
                    assertTrue(panel(combo) instanceof CheckBoxListChooserPanel);
                    CheckBoxList list = list(combo);
                    assertEquals(3, list.getModel().getSize());

                    tick(list, 2);
                    Object value = combo.getSelectedItem();
                    assertEquals(Arrays.asList("Red", "Blue"), values(value));
                    assertEquals(Arrays.asList("Red", "Blue"), values(combo.getEditor().getItem()));
                    assertEquals("Red, Blue", ((JTextField) combo.getEditor().getEditorComponent()).getText());
                    assertEquals(Arrays.asList("-[Red]", "+[Red, Blue]"), events);

                    reTick(list, 0, 2);
                    combo.setUpdateOnChange(false);
                    tick(list, 1);
                    assertSame(value, combo.getSelectedItem());
                    assertEquals(2, events.size());
                }
                finally {
                    frame.dispose();
                }
                return null;
            });
        }

        // opening the popup ticks the value's visible items (Green is filtered out): no user tick, no change
        onEdt(() -> {
            FilterableComboBoxModel model = new FilterableComboBoxModel(new DefaultComboBoxModel(ITEMS));
            model.addFilter(new AbstractFilter() {
                @Override
                public boolean isValueFiltered(Object value) {
                    return "Green".equals(value);
                }
            });
            model.setFiltersApplied(true);
            CheckBoxListComboBox combo = new CheckBoxListComboBox(model);
            Object[] value = {"Red", "Green"};
            combo.setSelectedItem(value);
            combo.addItemListener(e -> fail("item event " + e));
            JFrame frame = show(combo, 0);
            try {
                combo.showPopup();
                assertArrayEquals(new Object[]{"Red"}, list(combo).getCheckBoxListSelectedValues());
                assertSame(value, combo.getSelectedItem());
            }
            finally {
                frame.dispose();
            }
            return null;
        });
    }
}
