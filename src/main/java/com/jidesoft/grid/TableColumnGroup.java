package com.jidesoft.grid;

import com.jidesoft.plaf.NestedTableHeaderUIDelegate;
import com.jidesoft.plaf.TableHeaderUIDelegate;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A group of columns (and nested groups) that a NestedTableHeader paints as one cell spanning the
 * visible columns it holds.
 */
public class TableColumnGroup extends TableColumn {
    private TableColumnGroup _parent;
    private final List<TableColumn> _children = new ArrayList<>();
    // the header of a top-level group, set by NestedTableHeader.addColumnGroup
    NestedTableHeader _header;

    /**
     * Creates a group with the given header value (plain text or StyledLabel markup).
     *
     * @param headerValue the title of the group
     */
    public TableColumnGroup(Object headerValue) {
        setHeaderValue(headerValue);
    }

    /**
     * Appends a column or a nested group to this group.
     *
     * @param column the child to add
     */
    public void add(TableColumn column) {
        _children.add(column);
        if (column instanceof TableColumnGroup) {
            ((TableColumnGroup) column)._parent = this;
        }
    }

    /**
     * @return the enclosing group, or null for a top-level group.
     */
    public TableColumnGroup getParent() {
        return _parent;
    }

    /**
     * @return the direct children in order, columns and groups, hidden columns included.
     */
    public List getChildren() {
        return _children;
    }

    /**
     * @return the renderer of the group cell, the one set with setHeaderRenderer; may be null.
     */
    public TableCellRenderer getDefaultHeaderRenderer() {
        return getHeaderRenderer();
    }

    /**
     * @return the view index of the first visible column of the group, -1 if none is visible.
     */
    public int getColumnIndex() {
        return visibleRange()[0];
    }

    /**
     * @return the view index of the last visible column of the group, -1 if none is visible.
     */
    public int getLastColumnIndex() {
        return visibleRange()[1];
    }

    /**
     * Gets the size of the group cell: the width spans its visible columns, the height is that of
     * its header row.
     *
     * @param table the table whose header shows the group
     * @return the size of the group cell.
     */
    public Dimension getSize(JTable table) {
        JTableHeader header = table.getTableHeader();
        TableHeaderUIDelegate delegate = header instanceof CellStyleTableHeader ? ((CellStyleTableHeader) header).getHeaderUIDelegate() : null;
        if (delegate instanceof NestedTableHeaderUIDelegate) {
            return ((NestedTableHeaderUIDelegate) delegate).getSize(this);
        }
        int width = 0;
        for (TableColumn column : leaves(new ArrayList<TableColumn>())) {
            if (TableColumnChooser.isVisibleColumn(table.getColumnModel(), column)) {
                width += column.getWidth();
            }
        }
        return new Dimension(width, header == null ? 0 : header.getHeight());
    }

    NestedTableHeader getHeader() {
        return _parent != null ? _parent.getHeader() : _header;
    }

    /**
     * Adds every leaf column under this group to list, depth first.
     */
    List<TableColumn> leaves(List<TableColumn> list) {
        for (TableColumn child : _children) {
            if (child instanceof TableColumnGroup) {
                ((TableColumnGroup) child).leaves(list);
            }
            else if (child != null) {
                list.add(child);
            }
        }
        return list;
    }

    private int[] visibleRange() {
        int[] range = {-1, -1};
        NestedTableHeader header = getHeader();
        if (header == null || header.getColumnModel() == null) {
            return range;
        }
        TableColumnModel model = header.getColumnModel();
        List<TableColumn> leaves = leaves(new ArrayList<TableColumn>());
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (leaves.contains(model.getColumn(i))) {
                if (range[0] < 0) {
                    range[0] = i;
                }
                range[1] = i;
            }
        }
        return range;
    }
}
