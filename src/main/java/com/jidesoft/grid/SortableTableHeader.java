package com.jidesoft.grid;

import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicSortableTableHeaderUIDelegate;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

/**
 * The header of a SortableTable: its delegate hands header mouse events to the table's sort handler and marks the
 * sorted columns.
 */
public class SortableTableHeader extends CellStyleTableHeader {
    private JLabel _markedLabel;
    private Icon _markedLabelIcon;

    /**
     * Creates a header with a default column model.
     */
    public SortableTableHeader() {
        super();
    }

    /**
     * Creates a header for the given column model.
     */
    public SortableTableHeader(TableColumnModel model) {
        super(model);
    }

    @Override
    public TableHeaderUIDelegate createHeaderUIDelegate(CellRendererPane rendererPane) {
        return new BasicSortableTableHeaderUIDelegate(this, rendererPane);
    }

    /**
     * A column cell listed in the table's SORTABLE_TABLE_SORTED_COLUMNS shows the look and feel's sort icon of its
     * direction. A renderer blanked for a styled label is left alone, so the label alone shows the icon.
     */
    @Override
    public void customizeRendererComponent(Component component, int headerRow, int column, Rectangle cellRect) {
        super.customizeRendererComponent(component, headerRow, column, cellRect);
        int[] sorted = getTable() == null ? null : (int[]) getTable().getClientProperty("SORTABLE_TABLE_SORTED_COLUMNS");
        ISortableTableModel model = sorted == null ? null : SortableTableModel.getSortableModel(getTable().getModel());
        if (model == null || column < 0 || !(component instanceof JLabel) || "".equals(((JLabel) component).getText())
                || (this instanceof NestedTableHeader && headerRow != ((NestedTableHeader) this).getRowCount() - 1)) {
            return;
        }
        for (int i = 0; i < sorted.length && i < model.getSortingColumns().size(); i++) {
            if (sorted[i] == column) {
                _markedLabel = (JLabel) component;
                _markedLabelIcon = _markedLabel.getIcon();
                boolean ascending = ((ISortableTableModel.SortItem) model.getSortingColumns().get(i)).isAscending();
                _markedLabel.setIcon(UIManager.getIcon(ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
            }
        }
    }

    /**
     * Takes the sort icon off again, giving the label back the icon it had.
     */
    @Override
    public void releaseRendererComponent(Component component, int headerRow, int column, Rectangle cellRect) {
        if (component == _markedLabel) {
            _markedLabel.setIcon(_markedLabelIcon);
            _markedLabel = null;
            _markedLabelIcon = null;
        }
        super.releaseRendererComponent(component, headerRow, column, cellRect);
    }
}
