/*
 * Shows the rows of a table model in a popup table and offers the first column's values as the
 * combo box items. FirstColumnModel adapts the shared model for the combo box and relays its table
 * changes. createPopupComponent builds a new JTable over the same model each time it is called.
 * The popup panel fires SELECTED with the chosen row's first-column value on mouse release or on
 * setSelectedObject.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * An {@link ExComboBox} that shows the rows of a table model in a table in its popup. Its items are
 * the values of the first column; a click on a row chooses that row's value.
 */
public class TableExComboBox extends ExComboBox {
    private static final long serialVersionUID = 6214089722340968117L;

    private final TableModel _tableModel;

    /**
     * Creates a combo box over the table model.
     *
     * @param tableModel the rows.
     */
    public TableExComboBox(TableModel tableModel) {
        super(new FirstColumnModel(tableModel));
        _tableModel = tableModel;
    }

    public TableModel getTableModel() {
        return _tableModel;
    }

    /**
     * Creates a panel with a table of the rows; a click on a row chooses it.
     */
    @Override
    public PopupPanel createPopupComponent() {
        final JTable table = new JTable(_tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final PopupPanel panel = new PopupPanel(new BorderLayout()) {
            private static final long serialVersionUID = -4376815260987436252L;

            @Override
            public Object getSelectedObject() {
                int row = table.getSelectedRow();
                // The view row is converted to a model row before column 0 is read, so a sorted
                // table still yields the value the user sees; with no selection the value is null.
                return row < 0 ? null : _tableModel.getValueAt(table.convertRowIndexToModel(row), 0);
            }

            @Override
            public void setSelectedObject(Object selectedObject) {
                // Clearing first means a value that matches no row leaves nothing selected, and
                // the event then carries null; only the first match in view order is selected.
                table.clearSelection();
                for (int row = 0; row < table.getRowCount(); row++) {
                    Object value = _tableModel.getValueAt(table.convertRowIndexToModel(row), 0);
                    if (JideSwingUtilities.equals(value, selectedObject)) {
                        table.setRowSelectionInterval(row, row);
                        break;
                    }
                }
                fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedObject(), ItemEvent.SELECTED));
            }

            @Override
            public boolean needsButtons() {
                // Without buttons the dialog closes as soon as SELECTED fires, so one click
                // commits the row.
                return false;
            }
        };
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // By the release the press has already moved the table selection, so the event
                // carries the clicked row; a release while no row is selected fires nothing.
                if (table.getSelectedRow() >= 0) {
                    panel.fireItemStateChanged(new ItemEvent(panel, ItemEvent.ITEM_STATE_CHANGED, panel.getSelectedObject(), ItemEvent.SELECTED));
                }
            }
        });
        panel.add(new JScrollPane(table));
        panel.setDefaultFocusComponent(table);
        return panel;
    }

    /**
     * The values of a table model's first column as combo box items.
     */
    private static class FirstColumnModel extends AbstractListModel implements ComboBoxModel, TableModelListener {
        private static final long serialVersionUID = 8130542170813361740L;

        private final TableModel _tableModel;
        private Object _selectedItem;

        FirstColumnModel(TableModel tableModel) {
            _tableModel = tableModel;
            _tableModel.addTableModelListener(this);
        }

        public int getSize() {
            return _tableModel.getRowCount();
        }

        public Object getElementAt(int index) {
            // The index is used directly as a model row, so items follow the model's order, not
            // the popup table's sorted order.
            return _tableModel.getValueAt(index, 0);
        }

        public void setSelectedItem(Object item) {
            if (!JideSwingUtilities.equals(item, _selectedItem)) {
                _selectedItem = item;
                // The -1, -1 range is the Swing signal for a changed selected item rather than
                // changed rows; an item equal to the current one fires nothing.
                fireContentsChanged(this, -1, -1);
            }
        }

        public Object getSelectedItem() {
            return _selectedItem;
        }

        public void tableChanged(TableModelEvent e) {
            // Every table change, even one inserted row, is reported over the whole range; for an
            // empty model Math.max gives 0 to 0 instead of 0 to -1.
            fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
        }
    }
}
