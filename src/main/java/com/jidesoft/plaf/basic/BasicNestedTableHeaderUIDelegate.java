package com.jidesoft.plaf.basic;

import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.plaf.DelegateTableHeaderUI;
import com.jidesoft.plaf.NestedTableHeaderUIDelegate;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is a delegate to handle the header for <code>NestedTableHeader</code>.
 * The header values of the column groups are rendered through a <code>StyledLabel</code>
 * that is painted over the renderer component.
 */
public class BasicNestedTableHeaderUIDelegate extends BasicAutoFilterTableHeaderUIDelegate implements NestedTableHeaderUIDelegate {

    /**
     * Group resize state is set by startGroupResize and cleared on every mouse release.
     * resizeStartWidth is -1 while no group resize is active.
     */
    private TableColumnGroup groupToResize;
    private List<TableColumn> resizeColumns = null;
    private List<Integer> resizeWidths = null;
    private int resizeStartWidth;

    /**
     * Constructor
     *
     * @param header       the header
     * @param rendererPane the renderer pane
     * @see com.jidesoft.grid.NestedTableHeader
     */
    public BasicNestedTableHeaderUIDelegate(JTableHeader header, CellRendererPane rendererPane) {
        super(header, rendererPane);
    }

    /**
     * This is the last mouse position over the header and is null after the mouse exits. It drives
     * the hover highlight of groups.
     */
    private Point mousePoint; // the mouse point

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        mousePoint = e.getPoint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        mousePoint = null;
    }

    private Set<TableColumn> paintedGroups = null;
    private Map<TableColumnGroup, Rectangle> groupBounds = null;

    @Override
    public void paint(Graphics g, final JComponent c) {
        // groups painted and their bounds are only tracked during one paint pass
        paintedGroups = new HashSet<>();
        groupBounds = new HashMap<>();
        try {
            super.paint(g, c);
        } finally {
            // The state is cleared even if painting throws, so no group is skipped on the next
            // pass.
            paintedGroups.clear();
            groupBounds.clear();
        }
    }

    /*
     * Paints the groups above the given column, each group only once per paint pass.
     */
    @Override
    protected void customizePaint(Graphics g, TableColumn column, Rectangle boundCopy) {
        // Groups reach this method through the recursive call below and have no parent groups of
        // their own to paint.
        if (column instanceof TableColumnGroup) {
            return; // No need to check again
        }
        Enumeration enu = ((NestedTableHeader) _header).getColumnGroups(column);
        if (enu == null) {
            return; // nothing to paint here
        }
        boundCopy = new Rectangle(boundCopy); // create copy to not affect original
        boundCopy.y = 0; // otherwise groups are at wrong y-location

        int groupY = 0; // The y-position where to start to paint the group down
        while (enu.hasMoreElements()) {
            TableColumnGroup group = (TableColumnGroup) enu.nextElement();
            Rectangle groupBound = groupBounds.get(group);
            // Check if we have already computed bounds of group, i.e. already processed it once before:
            if (groupBound == null) {
                groupBound = new Rectangle(boundCopy); // initialize bounds of group: use y position of current header
                Dimension d = group.getSize(_header.getTable());
                // In right-to-left orientation the group starts at the header rect of its last
                // column.
                int groupIndex = _header.getComponentOrientation().isLeftToRight()
                        ? group.getColumnIndex() : group.getLastColumnIndex();
                if (groupIndex >= 0 && groupIndex < _header.getColumnModel().getColumnCount()) {
                    groupBound.x = _header.getHeaderRect(groupIndex).x; // add current x to start at correct position
                }
                groupBound.width = d.width;
                groupBound.height = d.height;
                groupBounds.put(group, groupBound);
            }

            // Paint cell of group (including bounds adjustment for customize/paintCell):
            if (!paintedGroups.contains(group)) {
                customizePaint(g, group, groupBound);
                paintCell(g, groupBound, group);
                paintedGroups.add(group);
            }
            // Every group level adds its own height, so the next, deeper level starts below it.
            groupY += groupBound.height; // ensure we draw at correct position on next header level (bottom)
            boundCopy.height = _header.getHeight() - groupY;
            boundCopy.y = groupY;
        }
    }

    /**
     * Gets the renderer used for rendering the <code>TableColumn</code>'s header.
     * This method overrides the one in the superclass
     *
     * @param column the TableColumn
     * @return TableCellRenderer for the header
     * @see TableColumn#getHeaderRenderer()
     */
    @Override
    protected TableCellRenderer getHeaderRenderer(TableColumn column) {
        if (!(column instanceof TableColumnGroup)) {
            return super.getHeaderRenderer(column);
        }

        TableCellRenderer renderer = null;
        // Group renderer preference: the auto-filter renderer when enabled, then the group's own
        // default renderer, then the header's default renderer.
        if (_header instanceof AutoFilterTableHeader && ((AutoFilterTableHeader) _header).isAutoFilterEnabled()) {
            renderer = ((AutoFilterTableHeader) _header).getAutoFilterTableHeaderRenderer();
        }

        if (renderer == null) {
            renderer = ((TableColumnGroup) column).getDefaultHeaderRenderer();
        }

        if (renderer == null) {
            renderer = _header.getDefaultRenderer();
        }

        return renderer;
    }

    @Override
    protected void paintCell(Graphics g, Rectangle cellRect, int columnIndex, Object value, boolean selected, boolean showSortIcon, boolean paintSortBorder) {
        boolean visible = !(_header instanceof NestedTableHeader) || ((NestedTableHeader) _header).isOriginalTableHeaderVisible();
        // When the original header row is hidden, only columns whose level is below the row count
        // still get a cell.
        if (!visible) {
            if (!(_header.getColumnModel() == null || columnIndex < 0 || columnIndex >= _header.getColumnModel().getColumnCount())) {
                if (_header instanceof NestedTableHeader) {
                    TableColumn column = _header.getColumnModel().getColumn(columnIndex);
                    int level = ((NestedTableHeader) _header).getLevel(column);
                    if (level < ((NestedTableHeader) _header).getRowCount()) {
                        visible = true;
                    }
                }
            }
        }

        if (visible) {
            super.paintCell(g, cellRect, columnIndex, value, selected, showSortIcon, paintSortBorder);
        }
    }

    protected void paintCell(Graphics g, Rectangle cellRect, TableColumnGroup group) {
        boolean selected = false;

        if (groupBounds != null) {
            Rectangle groupRect = groupBounds.get(group);
            // The group under the mouse is painted as selected.
            if (groupRect != null && mousePoint != null) {
                if (groupRect.contains(mousePoint)) {
                    selected = true;
                }
            }
        }

        if (headerLabels == null) {
            headerLabels = new HashMap<>();
        }

        Object value = group.getHeaderValue();
        TableCellRenderer cellRenderer = getHeaderRenderer(group);
        if (cellRenderer == null) {
            return;
        }
        int row = getGroupDepth(group);
        int column = group.getColumnIndex();
        // Group cells pass the renderer a negative column of -2 minus the group's first view
        // column, so a group starting at column 3 is seen as -5. The row is the group's nesting
        // depth.
        Component c = cellRenderer.getTableCellRendererComponent(_header.getTable(), value, false, false, row, -2 - column);
        if (!_header.isEnabled()) {
            c.setEnabled(_header.isEnabled());
        }
        StyledLabel label = null;
        if (value != null) {
            label = headerLabels.get(group);
            String valueString = value.toString();
            if (label == null) {
                label = StyledLabelBuilder.createStyledLabel(valueString);
                headerLabels.put(group, label);
            }

            // The styled label is kept only when parsing changed the text, meaning the value
            // carries styling. Otherwise the renderer paints the plain value itself.
            if (JideSwingUtilities.equals(valueString, label.getText())) {
                label = null;
            }
            if (c instanceof JLabel) {
                String originalValue = ((JLabel) c).getText();
                // Even when the value parses to itself, a renderer that shows different text can
                // still need a styled label. In that case the label is rebuilt from the renderer's
                // text and the cached sizes are refreshed.
                if (!JideSwingUtilities.equals(originalValue, value)) { // still need to check if renderer gives a label with different text
                    StyledLabel originalLabel = StyledLabelBuilder.createStyledLabel(originalValue);
                    if (!JideSwingUtilities.equals(originalLabel.getText(), ((JLabel) c).getText())) {
                        label = originalLabel; // original label and renderer label have different text.
                        headerLabels.put(group, label);
                        refreshCache(true, true);
                    }
                }
            }
        }
        if (label != null) {

            // Blanking the text lets the renderer paint only its background and border. The styled
            // label is then painted on top inside the border insets.
            if (c instanceof JLabel) {  // we need to reset the text so that the rendering will only draw the border and background.
                ((JLabel) c).setText("");
            }
        }
        customizeRendererComponent(c, row, column, cellRect);
        _rendererPane.paintComponent(g, c, _header, cellRect.x, cellRect.y,
                                     cellRect.width, cellRect.height, true);
        releaseRendererComponent(c, row, column, cellRect);

        if (label != null) {

            if (c instanceof JLabel) {
                // paint the styled label inside the border of the renderer
                int x = cellRect.x;
                int y = cellRect.y;
                int w = cellRect.width;
                int h = cellRect.height;
                Border border = ((JLabel) c).getBorder();
                if (border != null) {
                    Insets insets = border.getBorderInsets(c);
                    if (insets != null) {
                        y += insets.top;
                        h -= (insets.top + insets.bottom);
                        w -= (insets.left + insets.right);
                        if (_header.getComponentOrientation().isLeftToRight()) {
                            x += insets.left;
                        }
                        else {
                            x += insets.right;
                        }
                    }

                }

                label.setOpaque(false);
                copyStyle(c, label);
                customizeRendererComponent(label, row, column, new Rectangle(x, y, w, h));
                int oldWidth = label.getPreferredWidth();
                // The label is cached per group and also measured in getPreferredWidth. Its
                // preferred width is therefore restored after painting so that measuring does not
                // see the cell width.
                try {
                    label.setPreferredWidth(w);
                    label.setSize(w, h);
                    _rendererPane.paintComponent(g, label, _header, x, y, w, h);
                }
                finally {
                    label.setPreferredWidth(oldWidth);
                }
                releaseRendererComponent(label, row, column, new Rectangle(x, y, w, h));
            }
        }
    }

    private int getGroupDepth(TableColumnGroup group) {
        int depth = 0;
        TableColumnGroup parent = group.getParent();
        while (parent != null) {
            depth++;
            parent = parent.getParent();
        }
        return depth;
    }

    /**
     * Gets the height of the header by looking at the renderer.
     *
     * @return the height of the header.
     */
    @Override
    protected int getHeaderPreferredHeight() {
        if (!(_header instanceof NestedTableHeader))
            return super.getHeaderPreferredHeight();

        int height = 0;

        int rowCount = ((NestedTableHeader) _header).getRowCount();
        for (int row = 0; row < rowCount; row++)
            height += getRowPreferredHeight(row);
        return height;
    }

    /**
     * This method has been overridden to perform the group resizing.
     *
     * @param point       the position of the mouse cursor.
     * @param columnIndex the index of the column at the mouse cursor.
     * @return the selected column.
     */
    @Override
    public TableColumn getResizingColumn(Point point, int columnIndex) {
        if (columnIndex == -1)
            return null;
        int row = ((NestedTableHeader) _header).rowAtPoint(point);
        if (row < 0)
            return null;
        Rectangle groupRect = ((NestedTableHeader) _header).getCellRect(row, columnIndex);
        // Only a 3-pixel band at each horizontal edge of the cell starts a resize. Points inside
        // the shrunk rect return null.
        groupRect.grow(-3, 0);
        if (groupRect.contains(point))
            return null;

        int midPoint = groupRect.x + groupRect.width / 2;


        int column;
        if (_header.getComponentOrientation().isLeftToRight()) {
            // In left-to-right orientation, the left half of the cell resizes the column to its
            // left. In right-to-left orientation, the right half does.
            column = (point.x < midPoint) ? columnIndex - 1 : columnIndex;
        }
        else {
            column = (point.x < midPoint) ? columnIndex : columnIndex - 1;
        }

        if (column == -1) {
            return null;
        }

        return _header.getColumnModel().getColumn(column);
    }

    /**
     * Captures group of column to resize.
     *
     * @param mouse  the position of the cursor during the event.
     * @param column the column being resized.
     */
    @Override
    protected void startResizingColumn(Point mouse, TableColumn column) {
        if (!(_header instanceof NestedTableHeader))
            return;
        int row = ((NestedTableHeader) _header).rowAtPoint(mouse);

        int columnIndex = viewIndexForColumn(column);
        // The group is found from the row under the mouse. All of its leaf columns are then
        // resized together.
        TableColumnGroup group = ((NestedTableHeader) _header).getTableColumnGroup(row, columnIndex);
        if (group != null) {
            startGroupResize(group);
        }
    }

    private void resetResizeState(MouseEvent e) {
        groupToResize = null;
        resizeColumns = null;
        resizeWidths = null;
        resizeStartWidth = -1;
    }

    @Override
    protected void dragColumn(int fromIndex, int mouseX) {
        int draggedDistance = mouseX - _mouseXOffset;
        int direction = draggedDistance < 0 ? -1 : 1;
        // The target index is computed from the drag direction before the header type is checked,
        // because the neighbour check below uses it.
        int to = _header.getComponentOrientation().isLeftToRight() ? fromIndex + direction : fromIndex - direction;

        if (!(_header instanceof NestedTableHeader)) {
            super.dragColumn(fromIndex, mouseX);
            return;
        }

        TableColumnModel m = _header.getColumnModel();
        if (to >= 0 && to < m.getColumnCount()) {
            TableColumn targetColumn = m.getColumn(to);
            if (targetColumn != null && !isColumnDraggable(targetColumn.getModelIndex())) {
                super.dragColumn(fromIndex, mouseX);
                return;
            }
        }

        NestedTableHeader header = (NestedTableHeader) _header;
        // The dragged column may only move among its siblings in its parent group.
        TableColumnGroup grp = header.getParent(_header.getDraggedColumn());

        // the range of view indices the dragged column may be moved within
        int curFirst;
        int curLast;
        int last = m.getColumnCount() - 1;
        int first = 0;

        if (grp != null) {
            List children = grp.getChildren();
            int minIndex = m.getColumnCount() - 1;
            int maxIndex = 0;

            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                if (element instanceof TableColumnGroup) {
                    TableColumnGroup group = (TableColumnGroup) element;
                    int groupIndex = group.getColumnIndex();
                    if (groupIndex < 0) {
                        continue;
                    }
                    // A sibling group to the right caps the range just before it. A sibling group
                    // at or to the left pushes the range start past that group's last column.
                    if (groupIndex > fromIndex) {
                        if (groupIndex <= last) {
                            last = groupIndex - 1;
                        }
                    }
                    else if (groupIndex >= first) {
                        first = groupIndex + 1;
                        int groupLastIndex = group.getLastColumnIndex();
                        if (groupLastIndex >= first) {
                            first = groupLastIndex + 1;
                        }
                    }
                }
                else if (element instanceof TableColumn) {
                    int ind = viewIndexForColumn((TableColumn) element);

                    if (ind >= 0) {
                        if (ind > maxIndex) {
                            maxIndex = ind;
                        }

                        if (ind < minIndex) {
                            minIndex = ind;
                        }
                    }
                }
            }

            curLast = Math.min(maxIndex, last);
            curFirst = Math.max(minIndex, first);
        }
        else {
            // columns without a parent group, bounded by the nearest grouped columns
            curFirst = fromIndex - 1;
            curLast = fromIndex + 1;

            while (curFirst >= 0) {
                if (header.getParent(m.getColumn(curFirst)) != null) {
                    break;
                }
                curFirst--;
            }

            while (curLast < m.getColumnCount()) {
                if (header.getParent(m.getColumn(curLast)) != null) {
                    break;
                }
                curLast++;
            }

            curFirst++;
            curLast--;
        }

        if (curFirst > to || to > curLast) {
            moveDraggedColumn(fromIndex, draggedDistance);
            return;
        }

        int draggedColumnWidth = m.getColumn(to).getWidth();
        // A move happens once the drag exceeds half the target column's width. For example, with
        // width 80 and a drag of 41, the offset shifts by 80 and the remaining dragged distance
        // becomes -39.
        if (Math.abs(draggedDistance) > (draggedColumnWidth / 2)) {
            _mouseXOffset = _mouseXOffset + direction * draggedColumnWidth;
            _header.setDraggedDistance(draggedDistance - direction * draggedColumnWidth);
            m.moveColumn(fromIndex, to);
            return;
        }
        moveDraggedColumn(fromIndex, draggedDistance);
    }

    /**
     * Resizes a whole group of columns at once.
     */
    @Override
    protected void resizeColumn(TableColumn column, int width) {
        // resize a group of columns if one has been selected
        if (groupToResize != null)
            resizeGroupColumns(width);
        else
            super.resizeColumn(column, width);
    }

    // Grouped column resizing section
    private void startGroupResize(TableColumnGroup group) {
        resizeColumns = new ArrayList<>();
        resizeWidths = new ArrayList<>();
        collectGroupColumns(group);
        // Each column's target width is computed from its width at this moment, not from the width
        // after the previous drag event. This keeps repeated drag events from compounding.
        resizeStartWidth = _header.getResizingColumn().getWidth();
        for (TableColumn column : resizeColumns) {
            resizeWidths.add(column.getWidth());
        }
        groupToResize = group;
    }

    private void resizeGroupColumns(int width) {
        int diff = width - resizeStartWidth;
        // The difference is split evenly and the first columns take the remainder. For example, a
        // difference of 7 over 3 columns gives the widths +3, +2 and +2.
        int distribDelta = diff / resizeColumns.size();
        int deltaRemain = diff % resizeColumns.size();
        for (int i = 0; i < resizeColumns.size(); i++) {
            TableColumn column = resizeColumns.get(i);
            int originalSize = resizeWidths.get(i);

            // resize column
            int newSize = originalSize + distribDelta + (i < Math.abs(deltaRemain) ? Integer.signum(deltaRemain) : 0);
            column.setWidth(newSize); // set current width
            column.setPreferredWidth(newSize); // set preferred size (needed as well)
        }
    }

    /**
     * Recurses into nested groups and collects every leaf column, including hidden ones. Null
     * children are skipped.
     */
    private void collectGroupColumns(TableColumnGroup group) {
        List children = group.getChildren();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o == null)
                continue;
            if (o instanceof TableColumnGroup)
                collectGroupColumns((TableColumnGroup) o);
            else if (o instanceof TableColumn)
                resizeColumns.add((TableColumn) o);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        resetResizeState(e); // reset resize group information
    }
    // End group column resize

    @Override
    void refreshCache(boolean sizesChanged, boolean headerChanged) {
        super.refreshCache(sizesChanged, headerChanged);
        int numRows = _header instanceof NestedTableHeader ? ((NestedTableHeader) _header).getRowCount() : 1;

        // The existing array is reused only for a header change with an unchanged row count. Any
        // other call reallocates it, with every row marked not computed (-1).
        if (headerChanged && rowHeights != null && rowHeights.length == numRows) {
            // If the line is wrapping, we need to flush the cache whenever
            // the column width changes.
            if (_header instanceof NestedTableHeader && labels != null) {
                Arrays.fill(rowHeights, -1);
            }
        }
        else {
            rowHeights = new int[numRows];
            Arrays.fill(rowHeights, -1);
        }

        if (headerHeights == null) {
            return;
        }
        // Without cached labels, or on a size-only change, every cached group height is discarded.
        if (headerLabels == null || !headerChanged) {
            headerHeights.clear();
            return;
        }

        Set<TableColumnGroup> keys = headerHeights.keySet();
        List<TableColumnGroup> outdatedList = new ArrayList<>();

        // Only groups whose cached label text no longer matches the header value are dropped.
        // Their row is invalidated so it is recomputed.
        for (TableColumnGroup group : keys) {
            StyledLabel label = headerLabels.get(group);
            if (label == null) {
                outdatedList.add(group);
            }
            else {
                if (!JideSwingUtilities.equals(label.getText(), group.getHeaderValue())) {
                    outdatedList.add(group);
                }
            }
        }

        for (TableColumnGroup group : outdatedList) {
            headerHeights.remove(group);
            // The group depth equals the header row the group is painted on.
            int row = getGroupDepth(group);
            if (rowHeights != null && row >= 0 && row < rowHeights.length) {
                rowHeights[row] = -1;
            }
        }
    }

    private Map<TableColumnGroup, StyledLabel> headerLabels;      // cache from TableColumnGroup to label
    private Map<TableColumnGroup, Integer> headerHeights;          // cache from TableColumnGroup to preferred heights

    /**
     * Discards the cached styled labels so they are rebuilt from the current header values on next
     * use.
     */
    @Override
    void clearLabels() {
        super.clearLabels();
        if (headerLabels == null) {
            return;
        }
        headerLabels.clear();
        headerLabels = null;
    }

    /**
     * Gets the number of visible columns in the given TableColumnGroup object.
     *
     * @param group the table column group.
     * @return The number of visible columns in the given TableColumnGroup. The number
     * 0 is returned, if no columns or no column group is specified.
     */
    private int countVisibleColumns(TableColumnGroup group) {
        // Counts visible leaf columns recursively, so that updateRowHeights can skip all cells a
        // group covers.
        if (group == null)
            return 0;

        int count = 0;
        Iterator iter = group.getChildren().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof TableColumnGroup)
                count += countVisibleColumns((TableColumnGroup) element);
            else if (element instanceof TableColumn && TableColumnChooser.isVisibleColumn(_header.getColumnModel(),
                                                                                          (TableColumn) element)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Computes the total width of a given TableColumnGroup object.
     *
     * @param group The TableColumnGroup object to get the width information from.
     * Pass in null to receive -1 in return.
     * @return The width of the the given TableColumnGroup object.
     */
    private int computeGroupWidth(TableColumnGroup group) {
        if (group == null)
            return -1;

        int resultWidth = 0;
        Iterator iter = group.getChildren().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();

            if (element instanceof TableColumnGroup)
                resultWidth += getSize((TableColumnGroup) element).width;
            else if (element instanceof TableColumn
                    && TableColumnChooser.isVisibleColumn(_header.getColumnModel(), (TableColumn) element)) {
                // Each visible column adds its width plus the header margin. For example, columns
                // of 50 and 70 with a margin of 1 give 122.
                resultWidth += ((TableColumn) element).getWidth() + (_header instanceof NestedTableHeader ? ((NestedTableHeader) _header).getMargin() : 0);
            }
        }
        return resultWidth;
    }

    /**
     * Gets a total size of a column group. The size (width) of a column group is
     * the sum of all visible elements, whereas the height is the pre computed
     * row height for the hierarchy level in the nested table header.
     *
     * @param group the object of interest.
     * @return the size of the given column group.
     */
    @Override
    public Dimension getSize(TableColumnGroup group) {
        // The height is that of the header row the group sits on.
        return new Dimension(computeGroupWidth(group), getRowPreferredHeight(((NestedTableHeader) _header).getRowAt(group)));
    }

    @Override
    public int getPreferredWidth(TableColumnGroup group) {
        if (headerLabels == null) {
            headerLabels = new HashMap<>();
        }
        Object value = group.getHeaderValue();

        TableCellRenderer cellRenderer = getHeaderRenderer(group);
        if (cellRenderer == null) {
            return -1;
        }

        // The renderer is called with row 0 and column -2 for measuring, not with the group's real
        // position.
        Component c = cellRenderer.getTableCellRendererComponent(_header.getTable(), value, false, false, 0, -2);
        StyledLabel label = null;
        if (value != null) {
            label = headerLabels.get(group);
            String valueString = value.toString();
            if (label == null) {
                label = StyledLabelBuilder.createStyledLabel(valueString);
                headerLabels.put(group, label);
            }

            if (JideSwingUtilities.equals(valueString, label.getText())) {
                label = null;
            }
        }
        Dimension preferredSize = c.getPreferredSize();
        if (label == null) {
            return preferredSize.width;
        }

        if (c instanceof JLabel) {
            // The styled width is the label's preferred width plus the horizontal border insets.
            Border border = ((JComponent) c).getBorder();
            Insets insets = border == null
                    ? UIManager.getInsets("TableHeader.DefaultRendererInsets") : border.getBorderInsets(c);

            copyStyle(c, label);
            preferredSize = label.getPreferredSize();
            if (insets != null) {
                preferredSize.width += insets.left + insets.right;
            }
        }

        return preferredSize.width;
    }

    private int computeGroupHeight(TableColumnGroup group) {
        if (group == null) {
            return -1;
        }

        Integer height = null;
        // Group heights are cached until refreshCache(boolean, boolean) clears them or drops outdated
        // entries.
        if (headerHeights == null) {
            headerHeights = new HashMap<>();
        }
        else {
            height = headerHeights.get(group);
        }

        if (height == null) {
            if (headerLabels == null) {
                headerLabels = new HashMap<>();
            }
            Object value = group.getHeaderValue();

            TableCellRenderer cellRenderer = getHeaderRenderer(group);
            if (cellRenderer == null) {
                return -1;
            }

            Component c = cellRenderer.getTableCellRendererComponent(_header.getTable(), value, false, false, 0, -2);
            StyledLabel label = null;
            if (value != null) {
                label = headerLabels.get(group);
                String valueString = value.toString();
                if (label == null) {
                    label = StyledLabelBuilder.createStyledLabel(valueString);
                    headerLabels.put(group, label);
                }

                if (JideSwingUtilities.equals(valueString, label.getText())) {
                    label = null;
                }
            }
            Dimension preferredSize = c.getPreferredSize();
            if (label == null) {
                headerHeights.put(group, preferredSize.height);
            }
            else {
                if (c instanceof JLabel) {
                    // The styled label is measured at the group's inner width, so text that wraps
                    // within the group produces a taller height.
                    int width = computeGroupWidth(group);
                    Border border = ((JComponent) c).getBorder();
                    Insets insets = border == null
                            ? UIManager.getInsets("TableHeader.DefaultRendererInsets") : border.getBorderInsets(c);

                    if (insets != null) {
                        width -= insets.left + insets.right;
                    }
                    // The preferred width is restored for the same reason as in paintCell, because
                    // the cached label is shared with painting.
                    int oldWidth = label.getPreferredWidth();
                    try {
                        copyStyle(c, label);
                        label.setPreferredWidth(width);
                        label.setSize(new Dimension(width, 0));
                        preferredSize = label.getPreferredSize();
                    }
                    finally {
                        label.setPreferredWidth(oldWidth);
                    }

                    if (insets != null) {
                        preferredSize.height += (insets.top + insets.bottom);
                    }
                }

                headerHeights.put(group, preferredSize.height);
            }

            return preferredSize.height;
        }
        else {
            return height;
        }
    }

    private int[] rowHeights = null; // initialized via updateRowHeights

    @Override
    public int getRowPreferredHeight(int row) {
        int rowCount = _header instanceof NestedTableHeader ? ((NestedTableHeader) _header).getRowCount() : 1;
        // The cache is reallocated whenever the header's row count has changed.
        if (rowHeights == null || rowHeights.length != rowCount) {
            rowHeights = new int[rowCount];
            Arrays.fill(rowHeights, -1);
        }

        // Rows out of range return -1.
        if (row < 0 || row >= rowCount) {
            return -1;
        }

        if (rowHeights[row] >= 0) // negative means not computed yet
            return rowHeights[row];
        // The second pass is needed because rows are filled bottom-up, and a column spanning
        // several rows subtracts the heights of the rows above it. On the first pass those upper
        // rows still hold -1, so each one adds 1 instead of its real height. The second pass
        // subtracts the values the first pass computed for them.
        updateRowHeights();
        updateRowHeights();

        // A row that is still negative after both passes is reported as 0.
        return Math.max(rowHeights[row], 0);
    }

    /**
     * Updates the row heights. Table cells can be joined over multiple rows.
     */
    private void updateRowHeights() {
        int rowCount = _header instanceof NestedTableHeader ? ((NestedTableHeader) _header).getRowCount() : 1;
        int columnCount = _header.getColumnModel().getColumnCount();

        // start with the number of elements on the lowest layer, because the upper ones
        // are merged and cannot be taken into account first
        for (int row = rowCount - 1; row >= 0; row--) {
            rowHeights[row] = -1; // initialize row heights with lowest values (i.e. -1)

            boolean processGroups = true;
            // The lowest row shows the original columns only when the original header is visible.
            // Otherwise groups are laid out on it like any other row.
            if (row == rowCount - 1 && (!(_header instanceof NestedTableHeader) || ((NestedTableHeader) _header).isOriginalTableHeaderVisible())) {
                // the lowest row shows the original columns
                processGroups = false;
                for (int column = 0; column < columnCount; column++) {
                    int rendererHeight = getPreferredHeight(column);
                    // Process the column's height. This method will consider already processed rows
                    int columnHeight = getColumnHeightOnRow(_header, rendererHeight, row, column);
                    if (columnHeight > rowHeights[row])
                        rowHeights[row] = columnHeight;
                }

                if (_header.getTable() != null) {
                    // Columns of the other child tables in the same TableScrollPane also count
                    // toward the lowest row's height.
                    Object parent = _header.getTable().getClientProperty("TableScrollPane.Parent");
                    if (parent instanceof TableScrollPane) {
                        for (JTable childTable : ((TableScrollPane) parent).getAllChildTables()) {
                            if (childTable != _header.getTable() && childTable != null && childTable.getTableHeader() != null && childTable.getColumnCount() > 0) {
                                if ((childTable.getTableHeader().getUI() instanceof DelegateTableHeaderUI)) {
                                    TableHeaderUIDelegate delegate = ((DelegateTableHeaderUI) childTable.getTableHeader().getUI()).getHeaderUIDelegate();
                                    if (delegate instanceof BasicCellStyleTableHeaderUIDelegate) {
                                        for (int column = 0; column < childTable.getColumnCount(); column++) {
                                            int rendererHeight = ((BasicCellStyleTableHeaderUIDelegate) delegate).getPreferredHeight(column);
                                            int columnHeight = getColumnHeightOnRow(childTable.getTableHeader(), rendererHeight, row, column);
                                            if (columnHeight > rowHeights[row])
                                                rowHeights[row] = columnHeight;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // For all other rows we cater for column groups. If a group is found at a cell,
            // its height is computed and the group's visible columns are skipped.
            if (processGroups && _header instanceof NestedTableHeader) {
                int column = 0;
                while (column < columnCount) {
                    TableColumnGroup group = ((NestedTableHeader) _header).getTableColumnGroup(row, column);
                    if (group != null) {
                        // Skipping the group's visible columns means that each group is measured
                        // once per row.
                        column += countVisibleColumns(group);
                        int groupHeight = computeGroupHeight(group);
                        if (groupHeight > rowHeights[row])
                            rowHeights[row] = groupHeight;
                        continue;
                    }
                    // When the original header is hidden, a cell without a group on this row is
                    // sized by the column's own renderer, as long as its level is below the row
                    // count.
                    if (!((NestedTableHeader) _header).isOriginalTableHeaderVisible()) {
                        TableColumn tableColumn = _header.getColumnModel().getColumn(column);
                        int level = ((NestedTableHeader) _header).getLevel(tableColumn);
                        if (level < ((NestedTableHeader) _header).getRowCount()) {
                            int columnHeight = getPreferredHeight(column);
                            if (columnHeight > rowHeights[row])
                                rowHeights[row] = columnHeight;
                        }
                    }
                    column++;
                }
            }
        }
    }

    /**
     * Returns how much of a column's renderer height falls on the given row. The column header
     * spans every row from its own row down to this one, so the rows above are subtracted. For
     * example, a column starting at row 0 with height 60, where row 0 is 20 high, needs 40 on row
     * 1.
     */
    private int getColumnHeightOnRow(JTableHeader header, int height, int row, int col) {
        TableColumn tableColumn = header.getColumnModel().getColumn(col);
        int lowestSameRow = 0;
        if (header instanceof NestedTableHeader) {
            lowestSameRow = ((NestedTableHeader) header).getRowAt(tableColumn);
        }
        // subtract the heights of the rows the column spans above the given row
        for (int visibleRow = lowestSameRow; visibleRow < row; visibleRow++) {
            height -= rowHeights[visibleRow];
        }
        return height;
    }
}
