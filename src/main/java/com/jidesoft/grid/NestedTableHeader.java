package com.jidesoft.grid;

import com.jidesoft.plaf.NestedTableHeaderUIDelegate;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicCellStyleTableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicNestedTableHeaderUIDelegate;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that shows rows of TableColumnGroup cells above the column headers. Each group
 * cell spans the visible columns of its group; the column cells sit in the last row.
 */
public class NestedTableHeader extends AutoFilterTableHeader {
    private final List<TableColumnGroup> _columnGroups = new ArrayList<>();
    private boolean _originalTableHeaderVisible = true;
    private int _margin;

    /**
     * Creates a header with a default column model.
     */
    public NestedTableHeader() {
        super();
    }

    /**
     * Creates a header for the given column model.
     *
     * @param model the column model
     */
    public NestedTableHeader(TableColumnModel model) {
        super(model);
    }

    /**
     * @return the nested header delegate.
     */
    @Override
    public TableHeaderUIDelegate createHeaderUIDelegate(CellRendererPane rendererPane) {
        return new BasicNestedTableHeaderUIDelegate(this, rendererPane);
    }

    /**
     * Adds a top-level group. Its columns should be adjacent in the column model.
     *
     * @param group the group, with its children already added
     */
    public void addColumnGroup(TableColumnGroup group) {
        group._header = this;
        _columnGroups.add(group);
        // the delegate's labels and row heights depend on the groups
        if (getHeaderUIDelegate() instanceof BasicCellStyleTableHeaderUIDelegate) {
            ((BasicCellStyleTableHeaderUIDelegate) getHeaderUIDelegate()).invalidateCache(true);
        }
        resizeAndRepaint();
    }

    /**
     * @return the number of header rows: one per group level plus the row of column cells when
     *         it is visible, at least 1.
     */
    public int getRowCount() {
        int depth = 0;
        for (TableColumnGroup group : _columnGroups) {
            depth = Math.max(depth, groupDepth(group, 1));
        }
        return Math.max(1, depth + (_originalTableHeaderVisible ? 1 : 0));
    }

    private int groupDepth(TableColumnGroup group, int depth) {
        int result = depth;
        for (Object child : group.getChildren()) {
            if (child instanceof TableColumnGroup) {
                result = Math.max(result, groupDepth((TableColumnGroup) child, depth + 1));
            }
        }
        return result;
    }

    /**
     * @return the width added per visible column when the width of a group is summed.
     */
    public int getMargin() {
        return _margin;
    }

    /**
     * Sets the width added per visible column when the width of a group is summed.
     *
     * @param margin the margin in pixels
     */
    public void setMargin(int margin) {
        _margin = margin;
        repaint();
    }

    /**
     * @return whether the row of plain column cells is shown.
     */
    public boolean isOriginalTableHeaderVisible() {
        return _originalTableHeaderVisible;
    }

    /**
     * Shows or hides the row of plain column cells.
     *
     * @param visible true to show it
     */
    public void setOriginalTableHeaderVisible(boolean visible) {
        _originalTableHeaderVisible = visible;
        resizeAndRepaint();
    }

    /**
     * Gets the direct parent group of a column or a group.
     *
     * @param column the column or group
     * @return the parent group, or null at top level.
     */
    public TableColumnGroup getParent(TableColumn column) {
        if (column instanceof TableColumnGroup) {
            return ((TableColumnGroup) column).getParent();
        }
        for (TableColumnGroup group : _columnGroups) {
            TableColumnGroup parent = findParent(group, column);
            if (parent != null) {
                return parent;
            }
        }
        return null;
    }

    private TableColumnGroup findParent(TableColumnGroup group, TableColumn column) {
        for (Object child : group.getChildren()) {
            if (child == column) {
                return group;
            }
            if (child instanceof TableColumnGroup) {
                TableColumnGroup parent = findParent((TableColumnGroup) child, column);
                if (parent != null) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Gets the groups above a column, the outermost first.
     *
     * @param column the column
     * @return the enumeration of TableColumnGroup, or null if the column is in no group.
     */
    public Enumeration getColumnGroups(TableColumn column) {
        List<TableColumnGroup> groups = new ArrayList<>();
        for (TableColumnGroup parent = getParent(column); parent != null; parent = parent.getParent()) {
            groups.add(0, parent);
        }
        return groups.isEmpty() ? null : Collections.enumeration(groups);
    }

    /**
     * @param column a column
     * @return the nesting level of the column, the number of groups above it.
     */
    public int getLevel(TableColumn column) {
        int level = 0;
        for (TableColumnGroup parent = getParent(column); parent != null; parent = parent.getParent()) {
            level++;
        }
        return level;
    }

    /**
     * @param column a column or a group
     * @return the header row where the cell of the column or group starts.
     */
    public int getRowAt(TableColumn column) {
        return getLevel(column);
    }

    /**
     * @param viewColumn a view column index
     * @param row        a header row
     * @return the group whose cell covers that column on that row, or null.
     */
    public TableColumnGroup getTableColumnGroup(int row, int viewColumn) {
        if (viewColumn < 0 || viewColumn >= getColumnModel().getColumnCount() || row < 0) {
            return null;
        }
        Enumeration groups = getColumnGroups(getColumnModel().getColumn(viewColumn));
        for (int i = 0; groups != null && groups.hasMoreElements(); i++) {
            Object group = groups.nextElement();
            if (i == row) {
                return (TableColumnGroup) group;
            }
        }
        return null;
    }

    /**
     * @param p a point in header coordinates
     * @return the header row at the point, -1 if none.
     */
    public int rowAtPoint(Point p) {
        if (p.y < 0 || p.y >= getHeight()) {
            return -1;
        }
        int rowCount = getRowCount();
        int y = 0;
        for (int row = 0; row < rowCount - 1; row++) {
            y += getRowHeight(row);
            if (p.y < y) {
                return row;
            }
        }
        return rowCount - 1;
    }

    /**
     * Gets the bounds of the cell at a header row and view column: the group cell covering it, or
     * else the column cell, which spans from its level down to the bottom.
     *
     * @param row        a header row
     * @param viewColumn a view column index
     * @return a new rectangle.
     */
    public Rectangle getCellRect(int row, int viewColumn) {
        TableColumnGroup group = getTableColumnGroup(row, viewColumn);
        if (group == null) {
            return getHeaderRect(viewColumn);
        }
        Rectangle rect = super.getHeaderRect(group.getColumnIndex());
        if (!getComponentOrientation().isLeftToRight()) {
            rect = super.getHeaderRect(group.getLastColumnIndex());
        }
        rect.y = getRowY(row);
        rect.width = group.getSize(getTable()).width;
        rect.height = getRowHeight(row);
        return rect;
    }

    /**
     * The column cell starts below the groups above the column and reaches the bottom.
     */
    @Override
    public Rectangle getHeaderRect(int column) {
        Rectangle rect = super.getHeaderRect(column);
        if (column >= 0 && column < getColumnModel().getColumnCount()) {
            int y = getRowY(getLevel(getColumnModel().getColumn(column)));
            rect.height = Math.max(0, rect.y + rect.height - y);
            rect.y = y;
        }
        return rect;
    }

    private int getRowY(int row) {
        int y = 0;
        for (int i = 0; i < row; i++) {
            y += getRowHeight(i);
        }
        return y;
    }

    private int getRowHeight(int row) {
        TableHeaderUIDelegate delegate = getHeaderUIDelegate();
        return delegate instanceof NestedTableHeaderUIDelegate ? Math.max(0, ((NestedTableHeaderUIDelegate) delegate).getRowPreferredHeight(row)) : 0;
    }
}
