package com.jidesoft.combobox;

import static com.jidesoft.combobox.ComboBoxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.SearchableUtils;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class CheckBoxListExComboBoxTest {

    @Test
    void ticksSetATypedArrayOnceAndTheComboHandsSearchableAndDoubleClickToThePanel() throws Exception {
        for (boolean combosOwn : new boolean[]{true, false}) {
            onEdt(() -> {
                CheckBoxListExComboBox combo = new CheckBoxListExComboBox(new Object[]{"Red", "Green", "Blue"}, String.class);
                combo.setDoubleClickEnabled(!combosOwn);
                if (combosOwn) {
                    SearchableUtils.installSearchable(combo);
                }
                JFrame frame = show(combo, 0);
                try {
                    open(combo);
                    CheckBoxList list = list(combo);
                    assertEquals(!combosOwn, list.getClientProperty("Searchable") != null);

                    tick(list, 2);
                    Object value = combo.getSelectedItem();
                    assertArrayEquals(new String[]{"Red", "Blue"}, (String[]) value);
                    reTick(list, 0, 2);
                    assertSame(value, combo.getSelectedItem());

                    Rectangle r = list.getCellBounds(1, 1);
                    mouse(list, MouseEvent.MOUSE_CLICKED, r.x + r.width - 4, r.y + r.height / 2, 2);
                    assertEquals(combosOwn, combo.isPopupVisible());
                }
                finally {
                    frame.dispose();
                }
                return null;
            });
        }
    }

    @Test
    void arraysConvertToTheComponentTypeAndEqualArraysAreTheSameSelection() throws Exception {
        onEdt(() -> {
            Object[] numbers = {1, 2};
            assertArrayEquals(new String[]{"1"}, (String[]) new CheckBoxListExComboBox(numbers, String.class).getSelectedItem());
            assertArrayEquals(new String[]{"1", "2"}, (String[]) new CheckBoxListExComboBox(numbers, String.class).convertArrayType(numbers));
            assertArrayEquals(new Integer[]{1, 2}, (Integer[]) new CheckBoxListExComboBox(numbers, Integer.class).convertArrayType(numbers));
            assertArrayEquals(new int[]{1, 2}, (int[]) new CheckBoxListExComboBox(numbers, int.class).convertArrayType(numbers));
            assertSame(numbers, new CheckBoxListExComboBox(numbers).convertArrayType(numbers));
            assertNull(new CheckBoxListExComboBox(numbers, String.class).convertArrayType(null));
            assertThrows(IllegalArgumentException.class, () -> new CheckBoxListExComboBox(numbers, Integer.class).convertArrayType(new Object[]{"x"}));

            CheckBoxListExComboBox combo = new CheckBoxListExComboBox(numbers);
            assertTrue(combo.equals(new String[]{"a"}, new Object[]{"a"}));
            assertFalse(combo.equals(new String[]{"a"}, new Object[]{"a", "b"}));
            assertFalse(combo.equals("a", new String[]{"a"}));
            assertTrue(combo.equals(null, null));
            assertFalse(combo.equals(null, new Object[0]));
            String[] value = {"1"};
            combo.setSelectedItem(value);
            combo.setSelectedItem(new Object[]{"1"});
            assertSame(value, combo.getSelectedItem());
            assertEquals(Arrays.asList("1"), values(combo.getEditor().getItem()));

            // a single item, typed or chosen by index, becomes a one-item array
            CheckBoxListExComboBox colors = new CheckBoxListExComboBox(new Object[]{"Red", "Green", "Blue"}, String.class);
            SearchableUtils.installSearchable(colors);
            for (KeyListener l : colors.getKeyListeners()) {
                l.keyTyped(new KeyEvent(colors, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'g'));
            }
            assertArrayEquals(new String[]{"Green"}, (String[]) colors.getSelectedItem());
            colors.setSelectedIndex(2);
            assertArrayEquals(new String[]{"Blue"}, (String[]) colors.getSelectedItem());
            return null;
        });
    }
}
