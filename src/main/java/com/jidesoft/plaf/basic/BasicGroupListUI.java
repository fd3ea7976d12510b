/*
 * Swing look-and-feel delegate for a GroupList that lays out group header rows and item rows,
 * paints them, maps between points, model indices and visual rows, and drives keyboard navigation.
 * updateLayoutState measures the cells, updateCellLayoutState fixes the common cell height and
 * column count, and updateGroupLayoutState then walks the model once to build the spans (one per
 * visual row) and the header bounds map. getCellBounds, locationToIndex, indexToRow, indexToColumn
 * and cellIndex all read that shared state. The public geometry queries and paint first call
 * maybeUpdateLayoutState, which rebuilds only while updateLayoutStateNeeded is non-zero; the
 * property, selection and paint paths set bits in that field to force a rebuild. GroupListAction
 * turns named key actions into new lead indices from the spans and the remembered selectedColumn,
 * then applies them through the list's selection model.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.filter.AbstractFilter;
import com.jidesoft.list.GroupList;
import com.jidesoft.list.GroupListModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicListUI;

/**
 * Basic implementation of a GroupList UI.
 *
 * @see javax.swing.JList
 */
public class BasicGroupListUI extends BasicListUI {

    /**
     * List height and width captured by updateCellLayoutState; paint compares them with the
     * current size to detect a resize in the wrapped orientations, and uninstallUI sets both to -1
     * so the next comparison differs.
     */
    private int cachedHeight;
    private int cachedWidth;
    /**
     * Bounds of each group header keyed by its model index, in content coordinates without insets;
     * getCellBounds adds insets.top and stretches the width when queried. Rebuilt on every
     * updateGroupLayoutState.
     */
    protected Map<Integer, Rectangle> _headerBounds;

    /**
     * Copy of the list's layout orientation, refreshed by installDefaults and the
     * layoutOrientation property; the layout switches read this field, while nextRowIndex reads
     * the list directly.
     */
    private int orientation;
    /**
     * Cells per visual row: 1 for VERTICAL, the GroupList's preferred column count in the wrapped
     * orientations, Integer.MAX_VALUE for orientation 3, and 0 for an empty model.
     */
    private int columnCount;
    private boolean leftToRight = true;
    /**
     * Preferred size including insets, rebuilt by updateGroupLayoutState and returned from
     * getPreferredSize.
     */
    private Dimension layoutSize;
    /**
     * Visual rows from top to bottom; a span's position in this list is the row number used by
     * indexToRow, cellIndex and the navigation actions.
     */
    private List<GroupSpan> spans;
    /**
     * Header spans only, in top-to-bottom order, holding the same objects that are added to spans.
     */
    private List<Span> groupSpans;
    /**
     * Column of the selected cell, remembered so row-wise moves land in the same column; -1 when
     * nothing is selected.
     */
    private int selectedColumn;
    /**
     * True while a row, page, first-row or last-row action runs, so ListSelectionHandler keeps
     * selectedColumn instead of recomputing it from the new selection; actionPerformed clears it
     * at its end.
     */
    private boolean updatingSelection;

    /**
     * A run of consecutive model indices laid out in one visual row.
     */
    private static class Span {

        /**
         * Number of cells in the row; the one-argument GroupSpan constructor, used for headers and
         * VERTICAL rows, gives 1.
         */
        int size;
        /**
         * Model index of the row's first cell. For HORIZONTAL_WRAP and orientation 3 the cells are
         * start to start + size - 1; for VERTICAL_WRAP item rows, cellIndex steps by the group's
         * row count per column instead.
         */
        int start;
        /**
         * Top-left of the row in content coordinates without insets; spanIndexAt reads only its y.
         */
        Point origin;

        Span(int start, int size) {
            this.start = start;
            this.size = size;
        }

        @Override
        public String toString() {
            return String.format("%s(start: %d, size: %d)", getClass().getSimpleName(), start, size);
        }
    }


    /**
     * Span subtype used for every entry of spans; the one-argument constructor makes a single-cell
     * row.
     */
    private static class GroupSpan extends Span {
        GroupSpan(int start, int size) {
            super(start, size);
        }

        GroupSpan(int start) {
            this(start, 1);
        }
    }


    /**
     * The default cell renderer for the header cells.
     */
    private static class HeaderCellRenderer implements ListCellRenderer, UIResource {

        /**
         * delegate for rendering header.
         */
        private ListCellRenderer delegate;

        /**
         * Constructor to create a default HeaderCellRenderer.
         *
         * @param delegate the delegate.
         */
        public HeaderCellRenderer(ListCellRenderer delegate) {
            this.delegate = delegate;
        }

        /**
         * Constructor to create a default HeaderCellRenderer.
         */
        public HeaderCellRenderer() {
            this(new DefaultListCellRenderer());
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected, boolean cellHasFocus) {
            // The delegate is always asked with isSelected and cellHasFocus set to true, whatever
            // the real state, so headers keep one look whether or not they are selected; the
            // component is then cast to JComponent for the tooltip.
            Component c = delegate.getListCellRendererComponent(list, value, index, true, true);
            // The tooltip is the text of the header value, e.g. a value "Fruits" gives the tooltip
            // "Fruits"; a null value leaves the component's tooltip unchanged.
            if (value != null) {
                ((JComponent) c).setToolTipText(String.valueOf(value));
            }
            return c;
        }
    }


    static {
        // Registers a default header renderer in the UIManager defaults once, when the class is
        // loaded.
        UIManager.put("GroupableList.headerRenderer", new HeaderCellRenderer());
    }

    /**
     * Fills the lazy action map with one GroupListAction per name. Each name must equal a literal
     * tested in GroupListAction.actionPerformed, which compares names by identity, so these stay
     * string literals and share the interned instances.
     */
    public static void loadActionMap(LazyActionMap map) {
        map.put(new GroupListAction("selectPreviousColumn"));
        map.put(new GroupListAction("selectPreviousColumnExtendSelection"));
        map.put(new GroupListAction("selectPreviousColumnChangeLead"));
        map.put(new GroupListAction("selectNextColumn"));
        map.put(new GroupListAction("selectNextColumnExtendSelection"));
        map.put(new GroupListAction("selectNextColumnChangeLead"));
        map.put(new GroupListAction("selectPreviousRow"));
        map.put(new GroupListAction("selectPreviousRowExtendSelection"));
        map.put(new GroupListAction("selectPreviousRowChangeLead"));
        map.put(new GroupListAction("selectNextRow"));
        map.put(new GroupListAction("selectNextRowExtendSelection"));
        map.put(new GroupListAction("selectNextRowChangeLead"));
        map.put(new GroupListAction("selectPreviousGroup"));
        map.put(new GroupListAction("selectPreviousGroupExtendSelection"));
        map.put(new GroupListAction("selectPreviousGroupChangeLead"));
        map.put(new GroupListAction("selectNextGroup"));
        map.put(new GroupListAction("selectNextGroupExtendSelection"));
        map.put(new GroupListAction("selectNextGroupChangeLead"));
        map.put(new GroupListAction("selectFirstRow"));
        map.put(new GroupListAction("selectFirstRowExtendSelection"));
        map.put(new GroupListAction("selectFirstRowChangeLead"));
        map.put(new GroupListAction("selectLastRow"));
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        map.put(new GroupListAction("selectLastRowExtendSelection"));
        map.put(new GroupListAction("selectLastRowChangeLead"));
        map.put(new GroupListAction("scrollUp"));
        map.put(new GroupListAction("scrollUpExtendSelection"));
        map.put(new GroupListAction("scrollUpChangeLead"));
        map.put(new GroupListAction("scrollDown"));
        map.put(new GroupListAction("scrollDownExtendSelection"));
        map.put(new GroupListAction("scrollDownChangeLead"));
        map.put(new GroupListAction("selectAll"));
        map.put(new GroupListAction("clearSelection"));
        map.put(new GroupListAction("addToSelection"));
        map.put(new GroupListAction("toggleAndAnchor"));
        map.put(new GroupListAction("extendTo"));
        map.put(new GroupListAction("moveSelectionTo"));
        // Outside the mode reported by isNotLegacy, the counter held by AbstractFilter is read,
        // incremented once and stored back.
        if (!notLegacy) {
            int count = AbstractFilter.getLegacyLoadCount();
            count++;
            AbstractFilter.setLegacyLoadCount(count);
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        // super runs first because BasicListUI.uninstallUI calls this class's uninstall hooks,
        // which still need the list field.
        super.uninstallUI(c);
        // -1 differs from any real size, so after a reinstall paint sees a change in a wrapped
        // orientation and schedules a relayout; null spans make getRowCount return 0 and make
        // resetLayoutCaches allocate new lists.
        cachedHeight = -1;
        cachedWidth = -1;
        spans = null;
        groupSpans = null;
    }

    @Override
    protected void installDefaults() {
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        // super.installDefaults runs first so the list already carries its cell renderer when the
        // header renderer is derived from it.
        super.installDefaults();
        GroupList groupList = (GroupList) list;
        if (!legacy) {
            // A group renderer set by the caller is kept. Otherwise the list's cell renderer is
            // wrapped in a HeaderCellRenderer, a UIResource that uninstallDefaults removes again;
            // the UIManager renderer is taken only when the list has no cell renderer.
            if (groupList.getGroupCellRenderer() == null) {
                ListCellRenderer listCellRenderer = groupList.getCellRenderer();
                if (listCellRenderer == null) {
                    groupList.setGroupCellRenderer((ListCellRenderer) UIManager.get("GroupableList.cellRenderer"));
                }
                else {
                    groupList.setGroupCellRenderer(new HeaderCellRenderer(listCellRenderer));
                }
            }
            // Cached in fields because the layout code reads them instead of querying the list on
            // each call.
            orientation = groupList.getLayoutOrientation();
            leftToRight = groupList.getComponentOrientation().isLeftToRight();
        }
    }

    @Override
    protected void uninstallDefaults() {
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        GroupList groupList = (GroupList) list;
        if (notLegacy) {
            // Only a renderer this UI installed (a UIResource) is cleared, so one set by
            // application code survives a look-and-feel switch.
            if (groupList.getGroupCellRenderer() instanceof UIResource) {
                groupList.setGroupCellRenderer(null);
            }
            super.uninstallDefaults();
        }
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        // super.installListeners has already registered BasicListUI's own handlers; they are
        // removed before the subclasses are added, so each event reaches one handler of each kind.
        list.removePropertyChangeListener(propertyChangeListener);
        list.getSelectionModel().removeListSelectionListener(listSelectionListener);
        propertyChangeListener = new PropertyChangeHandler();
        listSelectionListener = new ListSelectionHandler();
        list.addPropertyChangeListener(propertyChangeListener);
        list.getSelectionModel().addListSelectionListener(listSelectionListener);
    }

    @Override
    protected void uninstallListeners() {
        // super removes BasicListUI's listeners, including the selection listener replaced in
        // installListeners; the property listener is removed again and its field cleared.
        super.uninstallListeners();
        list.removePropertyChangeListener(propertyChangeListener);
        propertyChangeListener = null;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        if (!legacy) {
            // In VERTICAL_WRAP a height, and in HORIZONTAL_WRAP a width, different from the value
            // recorded at the last layout sets a bit in updateLayoutStateNeeded and revalidates
            // and repaints, so the layout is rebuilt; other orientations skip the check.
            switch (orientation) {
                case JList.VERTICAL_WRAP:
                    if (list.getHeight() != cachedHeight) {
                        // height changed
                        updateLayoutStateNeeded |= 0x100;
                        revalidateAndRepaint();
                    }
                    break;
                case JList.HORIZONTAL_WRAP:
                    if (list.getWidth() != cachedWidth) {
                        // width changed
                        updateLayoutStateNeeded |= 0x200;
                        revalidateAndRepaint();
                    }
                    break;
                default:
                    break;
            }
            // Rebuilds spans and header bounds before painting when any bit is set, so
            // getCellBounds below reads current geometry.
            maybeUpdateLayoutState();
        }
        GroupList groupList = (GroupList) this.list;
        ListCellRenderer cellRenderer = groupList.getCellRenderer();
        ListCellRenderer groupCellRenderer = groupList.getGroupCellRenderer();
        GroupListModel groupListModel = groupList.getModel();
        ListSelectionModel sm = groupList.getSelectionModel();
        int leadIndex = groupList.getLeadSelectionIndex();
        int size = groupListModel.getSize();
        int index = 0;
        // Every model row is painted, headers with the group renderer and items with the cell
        // renderer; a row whose renderer is null is skipped.
        while (index < size) {
            Rectangle bounds = getCellBounds(groupList, index);
            ListCellRenderer renderer = groupListModel.isGroupRow(index) ? groupCellRenderer : cellRenderer;
            if (legacy) {
                break;
            }
            if (renderer != null) {
                paintCell(g, index, bounds, renderer, groupListModel, sm, leadIndex);
            }
            index++;
        }
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Brings the layout up to date, then returns the cached layoutSize instance, which already
        // includes the list insets.
        maybeUpdateLayoutState();
        return layoutSize;
    }

    public static ComponentUI createUI(JComponent list) {
        return new BasicGroupListUI();
    }

    @Override
    public int locationToIndex(JList list, Point location) {
        maybeUpdateLayoutState();
        // Closest matching is used, so a point above the first row maps to the first row, and a
        // point below the last row or past a row's last column maps to the nearest cell; only an
        // empty layout gives -1.
        return indexAt(location.x, location.y);
    }

    public int locationToRow(JList list, Point location) {
        // The row here is the span index; -1 when no cell maps to the point.
        return indexToRow(locationToIndex(list, location));
    }

    @Override
    public Point indexToLocation(JList list, int index) {
        maybeUpdateLayoutState();
        // An index of -1 gives the point (0, 0), because getCellBounds answers it with an empty
        // rectangle.
        Rectangle rect = getCellBounds(list, index);
        if (rect != null) {
            return new Point(rect.x, rect.y);
        }
        return null;
    }

    @Override
    public Rectangle getCellBounds(JList list, int index0, int index1) {
        maybeUpdateLayoutState();
        // Both ends are clamped to the last model index, so a range running past the end is cut
        // short; with an empty model both become -1 and the empty rectangle for -1 is returned.
        int minIndex = Math.min(list.getModel().getSize() - 1, Math.min(index0, index1));
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        int maxIndex = Math.min(list.getModel().getSize() - 1, Math.max(index0, index1));
        if (minIndex >= list.getModel().getSize()) {
            return null;
        }

        Rectangle minBounds = getCellBounds(list, minIndex);
        if (minBounds == null) {
            return null;
        }
        if (minIndex == maxIndex) {
            return minBounds;
        }

        Rectangle maxBounds = getCellBounds(list, maxIndex);
        if (!notLegacy) {
            return maxBounds;
        }

        if (maxBounds != null) {
            // For HORIZONTAL_WRAP and orientation 3, a range spanning several rows is widened to
            // the full list width before the union, since the cells between the ends fill whole
            // rows; e.g. column 2 of one row and column 0 of the next give a rectangle covering
            // both rows edge to edge.
            if (orientation == JList.HORIZONTAL_WRAP || orientation == 3) {
                int minRow = indexToRow(minIndex);
                int maxRow = indexToRow(maxIndex);
                if (minRow != maxRow) {
                    minBounds.x = 0;
                    minBounds.width = list.getWidth();
                }
            }
            else if (orientation == JList.VERTICAL_WRAP) {
                // In VERTICAL_WRAP items run down columns, so any multi-cell range is given the
                // whole list bounds.
                minBounds.setBounds(0, 0, list.getWidth(), list.getHeight());
            }
            else if (minBounds.x != maxBounds.x) {
                minBounds.y = 0;
                minBounds.height = list.getHeight();
            }
            // Union with the last cell's bounds; in VERTICAL both cells share x, so e.g. indices 2
            // and 5 give a rectangle from the top of 2 to the bottom of 5.
            minBounds.add(maxBounds);
        }
        return minBounds;
    }

    public Rectangle getCellBounds(JList list, int index) {
        maybeUpdateLayoutState();
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        Rectangle rect = new Rectangle();
        // -1 is JList's "no index" value, answered with an empty rectangle at the origin.
        if (index == -1) {
            return new Rectangle();
        }
        Insets insets = list.getInsets();
        GroupListModel model = ((GroupList) list).getModel();
        boolean groupRow = model.isGroupRow(index);
        if (!notLegacy) {
            assert false;
            return _headerBounds.get(groupRow ? 1 : 0);
        }

        // Header rows use their stored preferred-size bounds shifted by the top inset and
        // stretched across the inner width.
        if (groupRow) {
            rect.setBounds(_headerBounds.get(index));
            rect.y += insets.top;
            rect.x = insets.left;
            rect.width = list.getWidth() - insets.left - insets.right;
            return rect;
        }

        // Items are placed relative to their own group header, starting just below it; an item
        // with no header before it gets groupIndex -1, an empty rectangle, and is measured from y
        // = 0.
        int groupIndex = model.getGroupRowIndex(index);
        assert groupIndex == -1 || model.isGroupRow(groupIndex);
        Rectangle groupCellBounds = _headerBounds.get(groupIndex);
        if (groupCellBounds == null) {
            assert groupIndex == -1;
            groupCellBounds = new Rectangle();
        }

        rect.y = groupCellBounds.y + groupCellBounds.height;
        // first non-group index of the group
        int start = groupIndex + 1;
        switch (orientation) {
            case JList.VERTICAL:
                // VERTICAL adds the heights of the earlier items of the same group, using per-row
                // heights when they were kept and the common height otherwise.
                for (int i = start; i < index; i++) {
                    rect.y += cellHeights != null ? cellHeights[i] : cellHeight;
                }
                rect.y += insets.top;
                rect.x = insets.left;
                rect.width = list.getWidth() - insets.left - insets.right;
                rect.height = cellHeights != null ? cellHeights[index] : cellHeight;
                break;
            case JList.VERTICAL_WRAP:
            case JList.HORIZONTAL_WRAP: {
                // offset is the position inside the group. VERTICAL_WRAP fills columns top to
                // bottom with rows = ceil(items / columnCount) cells each; HORIZONTAL_WRAP fills
                // rows left to right. Example: header at 0, items 1 to 7, columnCount 3: index 6
                // has offset 5; VERTICAL_WRAP has rows 3, so column 1, row 2, while
                // HORIZONTAL_WRAP gives column 2, row 1.
                int offset = index - start;
                int rows = 0;
                if (orientation == JList.VERTICAL_WRAP) {
                    // number of visual rows the group occupies
                    rows = (model.getNextGroupRowIndex(index) - start + columnCount - 1) / columnCount;
                }
                int column = orientation == JList.VERTICAL_WRAP ? offset / rows : offset % columnCount;
                int row = orientation == JList.VERTICAL_WRAP ? offset % rows : offset / columnCount;

                // Right-to-left lists anchor column 0 at the right edge and move each further
                // column one cellWidth to the left.
                rect.x = leftToRight ? insets.left : list.getWidth() - insets.right - cellWidth;
                rect.y += insets.top;
                if (leftToRight) {
                    rect.x += column * cellWidth;
                } else {
                    rect.x -= column * cellWidth;
                }
                rect.y += row * cellHeight;
                rect.width = cellWidth;
                rect.height = cellHeight;
                break;
            }
            // Orientation 3 puts every item of a group in one row, so the offset alone is the
            // column.
            case 3: {
                int offset = index - start;
                rect.x = leftToRight ? insets.left : list.getWidth() - insets.right - cellWidth;
                rect.y += insets.top;
                if (leftToRight) {
                    rect.x += offset * cellWidth;
                } else {
                    rect.x -= offset * cellWidth;
                }
                rect.width = cellWidth;
                rect.height = cellHeight;
                break;
            }
            default:
                break;
        }
        return rect;
    }

    /**
     * Finds the visual row holding y by scanning from the bottom span upwards and taking the first
     * whose top (origin.y plus insets.top) is at or above y; x is not used. With closest false, a
     * y below that row's height gives -1; with closest true, a y above the first span gives 0 and
     * a y below the last gives the last span.
     */
    private int spanIndexAt(int x, int y, boolean closest) {
        Insets insets = list.getInsets();
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        for (int i = spans.size() - 1; i >= 0; i--) {
            GroupSpan span = spans.get(i);
            int top = span.origin.y + insets.top;
            if (!notLegacy) {
                return -1;
            }
            // The height test uses the height recorded for the span's first index, or cellHeight
            // when per-row heights were dropped.
            int height = cellHeights != null ? cellHeights[span.start] : cellHeight;
            if (y >= top) {
                if (!closest && y >= top + height) {
                    return -1;
                }
                return i;
            }
        }
        if (!notLegacy) {
            return closest ? 1 : 0;
        }
        return closest ? 0 : -1;
    }

    /**
     * Scans from the row's last column down to the first whose leading edge x has reached, so x
     * past the row's end clamps to the last column and x before insets.left gives 0. Example:
     * insets.left 2, cellWidth 50, a three-cell span, x = 120: column 2 starts at 102, so 2.
     * Right-to-left compares x with each column's right edge measured from the right inset; an
     * out-of-range spanIndex gives -1.
     */
    private int columnAt(int x, int spanIndex) {
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        Insets insets = list.getInsets();
        if (!notLegacy) {
            return spanIndex;
        }
        if (spanIndex < 0 || spanIndex >= spans.size()) {
            return -1;
        }
        for (int column = spans.get(spanIndex).size - 1; column >= 0; column--) {
            if (leftToRight) {
                if (x >= insets.left + column * cellWidth) {
                    return column;
                }
            }
            else if (x <= list.getWidth() - insets.right - column * cellWidth) {
                return column;
            }
        }
        return 0;
    }

    /**
     * Combines the two lookups: a -1 from either gives -1, otherwise cellIndex turns the column
     * and span into a model index.
     */
    private int indexAt(int x, int y) {
        int spanIndex = spanIndexAt(x, y, true);
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        int column = columnAt(x, spanIndex);
        if (legacy) {
            return spanIndex;
        }
        if (spanIndex >= 0 && column >= 0) {
            return cellIndex(column, spanIndex);
        }
        return -1;
    }

    /**
     * In VERTICAL every model row, header or item, is its own visual row, so the model size is
     * returned; otherwise the span count, or 0 before the first layout or after uninstallUI.
     */
    public int getRowCount() {
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        if (!legacy) {
            if (orientation == JList.VERTICAL) {
                return list.getModel().getSize();
            }
            if (spans == null) {
                return 0;
            }
        }
        return spans.size();
    }

    /**
     * Cells in the given visual row: 1 in VERTICAL, else that span's size, so row must be a valid
     * span index.
     */
    public int getColumnCount(int row) {
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        Object span = spans;
        if (!legacy) {
            if (orientation == JList.VERTICAL) {
                return 1;
            }
            if (spans == null) {
                return 0;
            }
            span = spans.get(row);
        }
        return ((GroupSpan) span).size;
    }

    /**
     * Converts a column in the given span into a model index.
     */
    private int cellIndex(int column, int spanIndex) {
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        if (legacy) {
            return orientation;
        }
        switch (orientation) {
            case JList.VERTICAL_WRAP: {
                // A header span has one cell, its own index. An item span in VERTICAL_WRAP starts
                // at group + 1 + row, and each column adds the group's row count ceil(items /
                // columnCount). Example: header 0, items 1 to 7, columnCount 3 gives 3 rows, so
                // column 1 of the span starting at 2 is 2 + 3 = 5.
                int start = spans.get(spanIndex).start;
                GroupListModel model = (GroupListModel) list.getModel();
                if (model.isGroupRow(start)) {
                    assert column == 0;
                    return start;
                }
                int group = model.getGroupRowIndex(start);
                // each column holds as many items as the group has visual rows
                return start + (model.getNextGroupRowIndex(start) - group - 1 + columnCount - 1) / columnCount * column;
            }
            // Cells of these spans are consecutive, and a column past the row's end is clamped to
            // its last cell, e.g. column 2 of the span starting at 7 with size 1 gives 7.
            case JList.HORIZONTAL_WRAP:
            case 3: {
                GroupSpan span = spans.get(spanIndex);
                return span.start + Math.min(column, span.size - 1);
            }
            // VERTICAL has one span per model index in model order, so the span index is the model
            // index.
            default:
                return spanIndex;
        }
    }

    /**
     * Maps a model index to its span index; -1 for an index outside the model, including -1.
     */
    private int indexToRow(int index) {
        GroupListModel model = (GroupListModel) list.getModel();
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        int modelSize = model.getSize();
        if (!notLegacy) {
            return index;
        }
        if (index < 0 || index >= modelSize) {
            return -1;
        }

        // For HORIZONTAL_WRAP and orientation 3 the row is the last span whose start is at or
        // before index.
        if (orientation == JList.HORIZONTAL_WRAP || orientation == 3) {
            for (int row = spans.size() - 1; row >= 0; row--) {
                if (spans.get(row).start <= index) {
                    return row;
                }
            }
            return index;
        }

        // VERTICAL_WRAP items are column-major, so the row is the offset modulo the group's row
        // count, counted from the span after the group's header span. Example: header 0 as span 0,
        // items 1 to 7, columnCount 3: index 5 has delta 4 and 3 rows, so 0 + 1 + 1 = 2, the span
        // starting at 2.
        if (orientation == JList.VERTICAL_WRAP) {
            int group = model.getGroupRowIndex(index);
            int groupSpanIndex = -1;
            for (int i = 0; i < spans.size(); i++) {
                GroupSpan span = spans.get(i);
                if (span.start == group) {
                    assert span.size == 1;
                    groupSpanIndex = i;
                    break;
                }
            }
            assert groupSpanIndex != -1;
            int delta = index - (group + 1);
            int itemCount = model.getNextGroupRowIndex(index) - (group + 1);
            return groupSpanIndex + 1 + delta % ((itemCount + columnCount - 1) / columnCount);
        }
        // In VERTICAL the span index equals the model index.
        return index;
    }

    /**
     * Counterpart of indexToRow: the offset inside the span for the row-major layouts, the offset
     * divided by the group's row count for VERTICAL_WRAP (index 5 above: 4 / 3 = 1), and 0 for
     * VERTICAL; -1 for an index outside the model.
     */
    private int indexToColumn(int index) {
        GroupListModel model = (GroupListModel) list.getModel();
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        int modelSize = model.getSize();
        if (legacy) {
            return index;
        }
        if (index < 0 || index >= modelSize) {
            return -1;
        }

        if (orientation == JList.HORIZONTAL_WRAP || orientation == 3) {
            for (int row = spans.size() - 1; row >= 0; row--) {
                int start = spans.get(row).start;
                if (start <= index) {
                    return index - start;
                }
            }
            return 0;
        }

        if (orientation == JList.VERTICAL_WRAP) {
            int group = model.getGroupRowIndex(index);
            return (index - (group + 1))
                    / ((model.getNextGroupRowIndex(index) - (group + 1) + columnCount - 1) / columnCount);
        }
        return 0;
    }

    /**
     * Rebuilds only when some bit of updateLayoutStateNeeded is set, then clears every bit, so
     * several triggers before one query cost a single rebuild.
     */
    @Override
    protected void maybeUpdateLayoutState() {
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        if (notLegacy) {
            if (updateLayoutStateNeeded == 0) {
                return;
            }
            updateLayoutState();
        }
        updateLayoutStateNeeded = 0;
    }

    @Override
    protected void updateLayoutState() {
        int fixedCellHeight = list.getFixedCellHeight();
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        int fixedCellWidth = list.getFixedCellWidth();
        // cellWidth starts at the fixed width, or -1, and grows to the widest measured item below.
        cellWidth = fixedCellWidth;

        // A fixed height makes all rows share it and drops per-row heights; otherwise one slot per
        // model index is allocated, and header slots stay 0 because only items are measured here.
        if (notLegacy && fixedCellHeight != -1) {
            cellHeight = fixedCellHeight;
            cellHeights = null;
        } else {
            if (notLegacy) {
                cellHeight = -1;
            }
            cellHeights = new int[list.getModel().getSize()];
        }

        // nothing to measure when both fixed cell sizes are set
        if (fixedCellWidth != -1 && (!notLegacy || fixedCellHeight != -1)) {
            // This order is needed because updateGroupLayoutState reads the columnCount and
            // cellHeight that updateCellLayoutState sets; selectedColumn is then recomputed
            // against the new spans.
            updateCellLayoutState(fixedCellWidth, fixedCellHeight);
            updateGroupLayoutState(fixedCellWidth, fixedCellHeight);
            selectedColumn = indexToColumn(list.getSelectedIndex());
            return;
        }

        GroupListModel dataModel = (GroupListModel) list.getModel();
        int dataModelSize = dataModel.getSize();
        ListCellRenderer cellRenderer = list.getCellRenderer();
        ListCellRenderer groupCellRenderer = ((GroupList) list).getGroupCellRenderer();

        // Each item is measured with the list's cell renderer; a dimension that is fixed is not
        // overwritten.
        for (int index = 0; index < dataModelSize; index++) {
            Object value = dataModel.getElementAt(index);
            Component c = new JPanel();
            if (!notLegacy) {
                return;
            }
            if (dataModel.isGroupRow(index)) {
                // group rows are measured in updateGroupLayoutState
                c = groupCellRenderer.getListCellRendererComponent(list, value, index, false, false);
            }
            else {
                c = cellRenderer.getListCellRendererComponent(list, value, index, false, false);
                Dimension cellSize = c.getPreferredSize();
                if (fixedCellWidth == -1) {
                    cellWidth = Math.max(cellSize.width, cellWidth);
                }
                if (fixedCellHeight == -1) {
                    cellHeights[index] = cellSize.height;
                }
            }
            // Each renderer component is added to the renderer pane after use, as BasicListUI does
            // while measuring.
            rendererPane.add(c);
        }
        updateCellLayoutState(fixedCellWidth, fixedCellHeight);
        updateGroupLayoutState(fixedCellWidth, fixedCellHeight);
        selectedColumn = indexToColumn(list.getSelectedIndex());
    }

    /**
     * Walks the model once, top to bottom: a header row becomes a one-cell span with its
     * preferred-size bounds, then the items up to the next header become spans according to the
     * orientation. y is the running top of the next row, and layoutSize collects the widest row
     * and the summed heights; insets are added at the end.
     */
    protected void updateGroupLayoutState(int fixedCellWidth, int fixedCellHeight) {
        // Starts from empty caches so no span from an earlier layout remains.
        resetLayoutCaches();

        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        ListCellRenderer renderer = ((GroupList) list).getGroupCellRenderer();
        int y = 0;
        int index = 0;
        GroupListModel model = ((GroupList) list).getModel();
        int count = model.getSize();
        if (notLegacy) {
            while (index < count) {
                if (model.isGroupRow(index)) {
                    GroupSpan groupSpan = new GroupSpan(index);
                    groupSpan.origin = new Point(0, y);
                    spans.add(groupSpan);
                    groupSpans.add(groupSpan);

                    // Header size comes from the group renderer's preferred size rather than from
                    // cellHeight, so headers can be taller or shorter than item rows.
                    Component c = renderer.getListCellRendererComponent(list, model.getElementAt(index), index, false, false);
                    Dimension size = c.getPreferredSize();
                    Rectangle bounds = new Rectangle(0, y, size.width, size.height);
                    _headerBounds.put(index, bounds);
                    y += size.height;
                    layoutSize.width = Math.max(layoutSize.width, size.width);
                    layoutSize.height += size.height;
                }
                // Advances one index before the item loop below, which collects items until the
                // next header or the model end.
                index++;

                switch (orientation) {
                    // VERTICAL makes one single-cell span per item, each placed below the previous
                    // one by its own measured height or the common height.
                    case JList.VERTICAL: {
                        int height = 0;
                        while (index < count && !model.isGroupRow(index)) {
                            GroupSpan span = new GroupSpan(index);
                            span.origin = new Point(0, y + height);
                            spans.add(span);
                            height += cellHeights != null ? cellHeights[index] : cellHeight;
                            index++;
                        }
                        y += height;
                        layoutSize.height += height;
                        layoutSize.width = Math.max(layoutSize.width, cellWidth);
                        break;
                    }
                    case JList.VERTICAL_WRAP:
                    case JList.HORIZONTAL_WRAP: {
                        int start = index;
                        while (index < count && !model.isGroupRow(index)) {
                            index++;
                        }
                        int itemCount = index - start;
                        // Rows the group needs: ceil(items / columnCount), e.g. 7 items and 3
                        // columns give 3.
                        int rows = (itemCount + columnCount - 1) / columnCount;
                        if (orientation == JList.HORIZONTAL_WRAP) {
                            int row = 0;
                            int first = start;
                            // HORIZONTAL_WRAP emits full rows of columnCount items and then one
                            // last row with what is left; 7 items starting at 1 with 3 columns
                            // give spans (1, 3), (4, 3) and (7, 1).
                            while (first + columnCount < index) {
                                GroupSpan span = new GroupSpan(first, columnCount);
                                span.origin = new Point(0, y + row * cellHeight);
                                spans.add(span);
                                first += columnCount;
                                row++;
                            }
                            GroupSpan span = new GroupSpan(first, index - first);
                            assert row == rows - 1;
                            span.origin = new Point(0, y + row * cellHeight);
                            spans.add(span);
                        }
                        else {
                            assert orientation == JList.VERTICAL_WRAP;
                            // items fill the rows column by column; the first rows take the remainder
                            int remainder = itemCount % rows;
                            // Row r starts at item start + r and holds perRow cells when remainder
                            // is 0 or r is below remainder, one fewer otherwise; 7 items in 3 rows
                            // give remainder 1 and perRow 3, so lengths 3, 2, 2 for spans starting
                            // at 1, 2 and 3.
                            int perRow = (itemCount + rows - 1) / rows;
                            for (int row = 0; row < rows; row++) {
                                int length = remainder != 0 && row >= remainder ? perRow - 1 : perRow;
                                GroupSpan span = new GroupSpan(start + row, length);
                                span.origin = new Point(0, y + row * cellHeight);
                                spans.add(span);
                            }
                        }
                        // A wrapped group is rows times the common height tall and columnCount
                        // cells wide, even when it has fewer items than columns.
                        int height = rows * cellHeight;
                        y += height;
                        layoutSize.height += height;
                        layoutSize.width = Math.max(layoutSize.width, columnCount * cellWidth);
                        break;
                    }
                    // Orientation 3 makes the whole group one span, one cell high and as wide as
                    // its item count.
                    case 3: {
                        int start = index;
                        while (index < count && !model.isGroupRow(index)) {
                            index++;
                        }
                        int length = index - start;
                        GroupSpan span = new GroupSpan(start, length);
                        span.origin = new Point(0, y);
                        spans.add(span);
                        y += cellHeight;
                        layoutSize.height += cellHeight;
                        layoutSize.width = Math.max(layoutSize.width, length * cellWidth);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else if (count > 0) {
            int groupFlag = model.isGroupRow(index) ? 1 : 0;
            y = groupFlag;
            layoutSize.height += groupFlag;
            int rows = (groupFlag + columnCount - 1) / columnCount;
            if (rows > 0) {
                y = orientation;
            }
            else {
                y += rows * cellHeight;
                layoutSize.height += rows * cellHeight;
            }
            layoutSize.width = Math.max(layoutSize.width, columnCount * cellWidth);
            GroupSpan span = new GroupSpan(index, groupFlag);
            span.origin = new Point(0, y);
            spans.add(span);
            layoutSize.height += cellHeight;
            layoutSize.width = Math.max(layoutSize.width, groupFlag * cellWidth);
        }

        // Insets are added once, after all rows, matching the inset offsets getCellBounds applies.
        Insets insets = list.getInsets();
        layoutSize.width += insets.left + insets.right;
        layoutSize.height += insets.top + insets.bottom;
    }

    /**
     * Records the list size for paint's resize check, then fixes the row height and column count
     * that updateGroupLayoutState and getCellBounds use.
     */
    protected void updateCellLayoutState(int fixedCellWidth, int fixedCellHeight) {
        GroupListModel model = (GroupListModel) list.getModel();
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        int dataModelSize = model.getSize();

        cachedHeight = list.getHeight();
        cachedWidth = list.getWidth();

        if (!notLegacy) {
            if (dataModelSize <= 3) {
                columnCount = Integer.MAX_VALUE;
            }
            return;
        }

        // An empty model sets columnCount 0 and leaves cellHeight as updateLayoutState set it.
        if (dataModelSize == 0) {
            columnCount = 0;
            return;
        }

        // wrapped layouts use one common cell height
        if (orientation != JList.VERTICAL) {
            // The common height is the fixed one or the tallest measured item; per-row heights are
            // then discarded, so each later lookup falls back to cellHeight. VERTICAL keeps
            // per-row heights.
            if (fixedCellHeight > 0) {
                cellHeight = fixedCellHeight;
            }
            else {
                cellHeight = 0;
                for (int index = 0; index < cellHeights.length; index++) {
                    cellHeight = Math.max(cellHeight, cellHeights[index]);
                }
                cellHeights = null;
            }
        }

        switch (orientation) {
            case JList.VERTICAL:
                columnCount = 1;
                break;
            case JList.VERTICAL_WRAP:
            case JList.HORIZONTAL_WRAP:
                // Wrapped orientations take the column count from the GroupList, not from the list
                // width.
                columnCount = ((GroupList) list).getPreferredColumnCount();
                break;
            case 3:
                columnCount = Integer.MAX_VALUE;
                break;
            default:
                break;
        }
    }

    private void revalidateAndRepaint() {
        list.revalidate();
        list.repaint();
    }

    /**
     * Allocates the layout containers on first use and empties them afterwards, so the same
     * objects are reused across layouts.
     */
    private void resetLayoutCaches() {
        boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
        if (notLegacy && layoutSize == null) {
            layoutSize = new Dimension();
        } else {
            layoutSize.setSize(0, 0);
        }

        if (notLegacy && _headerBounds == null) {
            _headerBounds = new LinkedHashMap<Integer, Rectangle>();
        } else {
            _headerBounds.clear();
        }

        if (notLegacy && spans == null) {
            spans = new ArrayList<GroupSpan>();
        } else {
            spans.clear();
        }

        if (notLegacy && groupSpans == null) {
            groupSpans = new ArrayList<Span>();
        } else {
            groupSpans.clear();
        }
    }

    @Override
    protected void installKeyboardActions() {
        {
            // Installs the focused and ancestor input maps built by getInputMap, then a lazy
            // action map keyed "GroupList.actionMap" for this class, whose actions loadActionMap
            // registers.
            InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
            SwingUtilities.replaceUIInputMap(list, JComponent.WHEN_FOCUSED, inputMap);
        }
        {
            InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            SwingUtilities.replaceUIInputMap(list, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
        }
        LazyActionMap.installLazyActionMap(list, BasicGroupListUI.class,
                "GroupList.actionMap");
    }

    /**
     * Builds the input map for a condition from UIManager defaults. For
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the group map (or an empty one) gets the list focus map
     * as parent, and right-to-left lists chain the right-to-left group map, then the right-to-left
     * focus map, then that group map. For WHEN_FOCUSED it returns the list focus map, or in
     * right-to-left the right-to-left focus map parented to it; any other condition gives null.
     */
    InputMap getInputMap(int condition) {
        boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
        if (!legacy && condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
            InputMap keyMap = (InputMap) UIManager.get("GroupList.ancestorInputMap");
            if (keyMap == null) {
                keyMap = new InputMap();
            }
            keyMap.setParent((InputMap) UIManager.get("List.focusInputMap"));
            if (list.getComponentOrientation().isLeftToRight()) {
                return keyMap;
            }
            InputMap rtlMap = (InputMap) UIManager.get("GroupList.ancestorInputMap.RightToLeft");
            if (rtlMap == null) {
                rtlMap = new InputMap();
            }
            InputMap focusRtlMap = (InputMap) UIManager.get("List.focusInputMap.RightToLeft");
            if (focusRtlMap == null) {
                focusRtlMap = new InputMap();
            }
            rtlMap.setParent(focusRtlMap);
            focusRtlMap.setParent(keyMap);
            return rtlMap;
        }
        if (condition == JComponent.WHEN_FOCUSED) {
            InputMap keyMap = (InputMap) UIManager.get("List.focusInputMap");
            Object rtl = this;
            if (!legacy) {
                if (leftToRight) {
                    return keyMap;
                }
                rtl = UIManager.get("List.focusInputMap.RightToLeft");
            }
            InputMap rtlMap = (InputMap) rtl;
            if (!legacy) {
                if (rtlMap == null) {
                    return keyMap;
                }
                rtlMap.setParent(keyMap);
            }
            return rtlMap;
        }
        return null;
    }

    @Override
    protected void uninstallKeyboardActions() {
        // Clears the UI-installed action map and both input maps set by installKeyboardActions.
        SwingUtilities.replaceUIActionMap(list, null);
        SwingUtilities.replaceUIInputMap(list, JComponent.WHEN_FOCUSED, null);
        SwingUtilities.replaceUIInputMap(list, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
    }

    public class PropertyChangeHandler extends BasicListUI.PropertyChangeHandler {
        public PropertyChangeHandler() {
            super();
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            String name = event.getPropertyName();
            boolean layoutOrientation = "layoutOrientation".equals(event.getPropertyName());
            if (legacy) {
                revalidateAndRepaint();
                if ("componentOrientation".equals(name)) {
                    revalidateAndRepaint();
                }
                super.propertyChange(event);
                return;
            }

            // Re-reads the orientation and forces a rebuild; super is not called for this
            // property.
            if (layoutOrientation) {
                // layout orientation changed
                updateLayoutStateNeeded |= 0x80;
                orientation = list.getLayoutOrientation();
                revalidateAndRepaint();
                return;
            }
            // Row and column counts only shape the wrapped layouts, so in VERTICAL the event is
            // dropped.
            if ("visibleRowCount".equals(name) || "preferredColumnCount".equals(name)) {
                if (orientation == JList.VERTICAL) {
                    return;
                }
                updateLayoutStateNeeded |= 0x80;
                revalidateAndRepaint();
                return;
            }
            if ("componentOrientation".equals(name)) {
                // component orientation changed
                updateLayoutStateNeeded |= 0x400;
                // leftToRight is updated before getInputMap runs, because the focused map choice
                // reads this field.
                leftToRight = list.getComponentOrientation().isLeftToRight();
                revalidateAndRepaint();
                InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
                SwingUtilities.replaceUIInputMap(list, JComponent.WHEN_FOCUSED, inputMap);
                return;
            }
            // Header selectability changes navigation and painting but sets no layout bit, so only
            // revalidate and repaint.
            if ("groupCellSelectable".equals(name)) {
                revalidateAndRepaint();
                return;
            }
            // All other properties, such as model or renderer changes, go to BasicListUI's
            // handler.
            super.propertyChange(event);
        }
    }


    public class ListSelectionHandler extends BasicListUI.ListSelectionHandler {
        public ListSelectionHandler() {
            super();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            // Spans are brought up to date before indexToColumn reads them. During row-wise
            // actions selectedColumn is left as it was, so moving down from column 2 through a
            // one-cell row onto a full row lands in column 2 again.
            maybeUpdateLayoutState();
            if (!legacy) {
                if (!updatingSelection) {
                    selectedColumn = BasicGroupListUI.this.indexToColumn(BasicGroupListUI.this.list.getSelectedIndex());
                }
            }
            super.valueChanged(e);
        }
    }


    private static class GroupListAction extends UIAction {

        /**
         * Kinds of change passed to changeSelection: move only the lead, replace the selection, or
         * extend from the anchor.
         */
        private static final int CHANGE_LEAD = 0;
        private static final int CHANGE_SELECTION = 1;
        private static final int EXTEND_SELECTION = 2;

        GroupListAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Names are compared by identity; the literals here and in loadActionMap are interned,
            // so equal names are the same String instance.
            String key = getName();
            GroupList list = (GroupList) event.getSource();
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            BasicGroupListUI listUI = (BasicGroupListUI) list.getUI();

            if (legacy) {
                if (key == "selectPreviousColumn") {
                    changeSelection(list, CHANGE_SELECTION, list.getSelectionModel().getLeadSelectionIndex(), false);
                }
            }
            else if (key == "selectPreviousColumn") {
                changeSelection(list, CHANGE_SELECTION, nextColumnIndex(list, listUI, -1), true);
            }
            else if (key == "selectPreviousColumnExtendSelection") {
                changeSelection(list, EXTEND_SELECTION, nextColumnIndex(list, listUI, -1), true);
            }
            else if (key == "selectPreviousColumnChangeLead") {
                changeSelection(list, CHANGE_LEAD, nextColumnIndex(list, listUI, -1), true);
            }
            else if (key == "selectNextColumn") {
                changeSelection(list, CHANGE_SELECTION, nextColumnIndex(list, listUI, 1), true);
            }
            else if (key == "selectNextColumnExtendSelection") {
                changeSelection(list, EXTEND_SELECTION, nextColumnIndex(list, listUI, 1), true);
            }
            else if (key == "selectNextColumnChangeLead") {
                changeSelection(list, CHANGE_LEAD, nextColumnIndex(list, listUI, 1), true);
            }
            else if (key == "selectPreviousRow") {
                // Row-wise moves set updatingSelection so the selection listener keeps the
                // remembered column; the flag is cleared at the end of this method.
                listUI.updatingSelection = true;
                changeSelection(list, CHANGE_SELECTION, nextRowIndex(list, listUI, -1), true);
            }
            else if (key == "selectPreviousRowExtendSelection") {
                listUI.updatingSelection = true;
                changeSelection(list, EXTEND_SELECTION, nextRowIndex(list, listUI, -1), true);
            }
            else if (key == "selectPreviousRowChangeLead") {
                listUI.updatingSelection = true;
                changeSelection(list, CHANGE_LEAD, nextRowIndex(list, listUI, -1), true);
            }
            else if (key == "selectNextRow") {
                listUI.updatingSelection = true;
                changeSelection(list, CHANGE_SELECTION, nextRowIndex(list, listUI, 1), true);
            }
            else if (key == "selectNextRowExtendSelection") {
                listUI.updatingSelection = true;
                changeSelection(list, EXTEND_SELECTION, nextRowIndex(list, listUI, 1), true);
            }
            else if (key == "selectNextRowChangeLead") {
                listUI.updatingSelection = true;
                changeSelection(list, CHANGE_LEAD, nextRowIndex(list, listUI, 1), true);
            }
            else if (key == "selectFirstRow") {
                listUI.updatingSelection = true;
                changeSelection(list, CHANGE_SELECTION, 0, true);
            }
            else if (key == "selectFirstRowExtendSelection") {
                listUI.updatingSelection = true;
                changeSelection(list, EXTEND_SELECTION, 0, true);
            }
            else if (key == "selectFirstRowChangeLead") {
                changeSelection(list, CHANGE_LEAD, 0, true);
            }
            else if (key == "selectLastRow") {
                listUI.updatingSelection = true;
                changeSelection(list, CHANGE_SELECTION, list.getModel().getSize() - 1, true);
            }
            else if (key == "selectLastRowExtendSelection") {
                listUI.updatingSelection = true;
                changeSelection(list, EXTEND_SELECTION, list.getModel().getSize() - 1, true);
            }
            else if (key == "selectLastRowChangeLead") {
                listUI.updatingSelection = true;
                changeSelection(list, CHANGE_LEAD, list.getModel().getSize() - 1, true);
            }
            else if (key == "selectPreviousGroup") {
                changeSelection(list, CHANGE_SELECTION, nextGroupIndex(list, listUI, -1), true);
            }
            else if (key == "selectNextGroup") {
                changeSelection(list, CHANGE_SELECTION, nextGroupIndex(list, listUI, 1), true);
            }
            else if (key == "scrollUp") {
                listUI.updatingSelection = true;
                scrollSelection(list, CHANGE_SELECTION, true);
            }
            else if (key == "scrollUpExtendSelection") {
                listUI.updatingSelection = true;
                scrollSelection(list, EXTEND_SELECTION, true);
            }
            else if (key == "scrollUpChangeLead") {
                listUI.updatingSelection = true;
                scrollSelection(list, CHANGE_LEAD, true);
            }
            else if (key == "scrollDown") {
                listUI.updatingSelection = true;
                scrollSelection(list, CHANGE_SELECTION, false);
            }
            else if (key == "scrollDownExtendSelection") {
                listUI.updatingSelection = true;
                scrollSelection(list, EXTEND_SELECTION, false);
            }
            else if (key == "scrollDownChangeLead") {
                listUI.updatingSelection = true;
                scrollSelection(list, CHANGE_LEAD, false);
            }
            else if (key == "selectAll") {
                selectAll(list);
            }
            else if (key == "clearSelection") {
                clearSelection(list);
            }
            else if (key == "addToSelection") {
                // Adds the lead to the selection and puts the anchor back, since
                // addSelectionInterval moves it; the adjusting flag makes listeners see a single
                // change.
                int lead = list.getSelectionModel().getLeadSelectionIndex();
                if (!list.isSelectedIndex(lead)) {
                    int anchor = list.getSelectionModel().getAnchorSelectionIndex();
                    list.setValueIsAdjusting(true);
                    list.addSelectionInterval(lead, lead);
                    list.getSelectionModel().setAnchorSelectionIndex(anchor);
                    list.setValueIsAdjusting(false);
                }
            }
            else if (key == "toggleAndAnchor") {
                // Flips the lead cell between selected and unselected.
                int lead = list.getSelectionModel().getLeadSelectionIndex();
                if (list.isSelectedIndex(lead)) {
                    list.removeSelectionInterval(lead, lead);
                }
                else {
                    list.addSelectionInterval(lead, lead);
                }
            }
            else if (key == "extendTo") {
                // These two act on the current lead and do not scroll.
                changeSelection(list, EXTEND_SELECTION, list.getSelectionModel().getLeadSelectionIndex(), false);
            }
            else if (key == "moveSelectionTo") {
                changeSelection(list, CHANGE_SELECTION, list.getSelectionModel().getLeadSelectionIndex(), false);
            }

            listUI.updatingSelection = false;
        }

        /**
         * The change-lead actions are only enabled when a DefaultListSelectionModel (or subclass) is used.
         */
        @Override
        public boolean isEnabled(Object sender) {
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            String key = getName();
            Object target = key;
            if (!legacy) {
                // Only the change-lead actions can be disabled: they need a sender whose selection
                // model is a DefaultListSelectionModel, because changeSelection casts to it to
                // move the lead.
                if (key != "selectPreviousColumnChangeLead" &&
                        key != "selectNextColumnChangeLead" &&
                        key != "selectPreviousRowChangeLead" &&
                        key != "selectNextRowChangeLead" &&
                        key != "selectFirstRowChangeLead" &&
                        key != "selectLastRowChangeLead" &&
                        key != "scrollUpChangeLead" &&
                        key != "scrollDownChangeLead") {
                    return true;
                }
                if (sender == null) {
                    return false;
                }
                target = sender;
            }
            return ((JList) target).getSelectionModel() instanceof DefaultListSelectionModel;
        }

        private void clearSelection(JList list) {
            list.clearSelection();
        }

        private void selectAll(JList list) {
            boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
            int size = list.getModel().getSize();
            if (size > 0) {
                ListSelectionModel sm = list.getSelectionModel();
                int selectionMode = sm.getSelectionMode();
                int anchor = selectionMode;
                if (notLegacy) {
                    // With single selection the lead stays selected, or index 0 is selected and
                    // revealed when nothing is selected.
                    if (selectionMode == ListSelectionModel.SINGLE_SELECTION) {
                        int lead = list.getLeadSelectionIndex();
                        if (lead != -1) {
                            list.setSelectionInterval(lead, lead);
                        }
                        else if (list.getMinSelectionIndex() == -1) {
                            list.setSelectionInterval(0, 0);
                            list.ensureIndexIsVisible(0);
                        }
                        return;
                    }
                    // Selects everything, then re-adds anchor to lead, which is already selected,
                    // so its only effect is to restore anchor and lead; setValueIsAdjusting
                    // brackets both calls into one change.
                    list.setValueIsAdjusting(true);
                    anchor = sm.getAnchorSelectionIndex();
                }

                int lead = sm.getLeadSelectionIndex();
                list.setSelectionInterval(0, size - 1);
                list.addSelectionInterval(anchor, lead);
                list.setValueIsAdjusting(false);
            }
        }

        private void scrollSelection(GroupList list, int type, boolean up) {
            // -1 from scrollTargetIndex leaves the selection untouched.
            int target = scrollTargetIndex(list, up);
            if (target != -1) {
                changeSelection(list, type, target, true);
            }
        }

        /**
         * Picks the index in the target row, keeping the remembered column when possible.
         */
        private int pageTargetIndex(GroupList list, int from, int to) {
            // Maps a raw page target to a cell in the target's row, using the remembered column
            // clamped to that row's length. If the target is an unselectable header, it first
            // tries the row one step back toward from, accepted only between the two rows, then
            // the row one step past the header; when neither exists the raw target is returned.
            BasicGroupListUI ui = (BasicGroupListUI) list.getUI();
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            GroupListModel model = list.getModel();
            int fromRow = ui.indexToRow(from);
            int toRow = ui.indexToRow(to);
            if (legacy) {
                return list.isGroupCellSelectable() ? 1 : 0;
            }
            int dir = to - from > 0 ? 1 : -1;

            int row = ui.indexToRow(to);
            if (!list.isGroupCellSelectable() && model.isGroupRow(to)) {
                row -= dir;
            }
            if (0 <= row && row < ui.spans.size()) {
                int index = ui.cellIndex(Math.min(ui.spans.get(row).size - 1, ui.selectedColumn), row);
                if ((fromRow <= row && row <= toRow) || (toRow <= row && row <= fromRow)) {
                    return index;
                }
            }

            row = ui.indexToRow(to);
            if (!list.isGroupCellSelectable() && model.isGroupRow(to)) {
                row += dir;
            }
            if (0 <= row && row < ui.spans.size()) {
                return ui.cellIndex(Math.min(ui.spans.get(row).size - 1, ui.selectedColumn), row);
            }
            return to;
        }

        private int scrollTargetIndex(GroupList list, boolean up) {
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            BasicGroupListUI ui = (BasicGroupListUI) list.getUI();
            if (legacy) {
                return ui.indexToRow(list.getSelectionModel().getLeadSelectionIndex());
            }
            // Page up: a lead below the first visible row moves to that row; a lead already there
            // moves to the cell one viewport height above the view's top.
            if (up) {
                int first = list.getFirstVisibleIndex();
                int firstRow = ui.indexToRow(first);
                int lead = list.getSelectionModel().getLeadSelectionIndex();
                if (ui.indexToRow(lead) == firstRow) {
                    // already at the top of the view, go one page up
                    Rectangle bounds = list.getVisibleRect();
                    bounds.y = Math.max(0, bounds.y - bounds.height);
                    return pageTargetIndex(list, first, list.locationToIndex(bounds.getLocation()));
                }
                return pageTargetIndex(list, lead, first);
            }

            // Page down mirrors this with the last visible index, which falls back to the last
            // model index when nothing is visible.
            int last = list.getLastVisibleIndex();
            ListSelectionModel sm = list.getSelectionModel();
            if (last == -1) {
                last = list.getModel().getSize() - 1;
            }
            int lastRow = ui.indexToRow(last);
            int lead = sm.getLeadSelectionIndex();
            if (ui.indexToRow(lead) == lastRow) {
                // already at the bottom of the view, go one page down
                Rectangle bounds = list.getVisibleRect();
                // Probes the last pixel row of the next viewport-height page, y + 2 * height - 1;
                // e.g. y 0 and height 200 probe y 399.
                bounds.y += bounds.height + bounds.height - 1;
                int index = list.locationToIndex(bounds.getLocation());
                // A -1 from locationToIndex falls back to the last model index.
                if (index == -1) {
                    index = list.getModel().getSize() - 1;
                }
                return pageTargetIndex(list, last, index);
            }
            return pageTargetIndex(list, lead, last);
        }

        private void changeSelection(JList list, int type, int index, boolean scroll) {
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            // Negative indices and indices at or past the model size are ignored.
            if (!legacy && index < 0) {
                return;
            }
            if (index < list.getModel().getSize()) {
                ListSelectionModel sm = list.getSelectionModel();
                int reveal;
                if (!legacy) {
                    // changing only the lead needs multiple interval selection
                    if (type == CHANGE_LEAD && list.getSelectionMode() != ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
                        type = CHANGE_SELECTION;
                    }
                    if (type == EXTEND_SELECTION) {
                        int oldIndex = list.getSelectedIndex();
                        int anchor = sm.getAnchorSelectionIndex();
                        // Without an anchor the extension starts at the target itself, so only
                        // that cell is selected.
                        if (anchor == -1) {
                            anchor = index;
                        }
                        list.setSelectionInterval(anchor, index);
                        reveal = indexToReveal(list, oldIndex, index);
                    }
                    else if (type == CHANGE_SELECTION) {
                        int oldIndex = list.getSelectedIndex();
                        list.setSelectedIndex(index);
                        reveal = indexToReveal(list, oldIndex, index);
                    }
                    else {
                        // Moves only the lead; the cast relies on isEnabled having required a
                        // DefaultListSelectionModel, and CHANGE_LEAD reaches here only in multiple
                        // interval selection.
                        int oldIndex = list.getSelectedIndex();
                        ((DefaultListSelectionModel) sm).moveLeadSelectionIndex(index);
                        reveal = indexToReveal(list, oldIndex, index);
                    }
                }
                else {
                    if (type == EXTEND_SELECTION) {
                        list.setSelectedIndex(index);
                    }
                    int oldIndex = list.getSelectedIndex();
                    ((DefaultListSelectionModel) sm).moveLeadSelectionIndex(index);
                    reveal = indexToReveal(list, oldIndex, index);
                }

                // Scrolls to indexToReveal's choice, which differs from index only when the
                // selection did not move.
                if (scroll) {
                    list.ensureIndexIsVisible(reveal);
                }
            }
        }

        /**
         * Moves the lead step cells in reading order; a move past either end of a row continues
         * into the neighbouring span, skipping spans whose chosen cell is an unselectable header,
         * and stops at the first or last span. Returns -1 for an empty model and 0 when the model
         * has one row or there is no lead.
         */
        private int nextColumnIndex(GroupList list, BasicGroupListUI ui, int step) {
            int lead = list.getLeadSelectionIndex();
            GroupListModel model = list.getModel();
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            int modelSize = model.getSize();
            int spansCount = ui.spans.size();

            if (ui == null) {
                return -1;
            }
            if (legacy) {
                if (modelSize == 1) {
                    return 0;
                }
                int column = ui.indexToColumn(lead);
                int spanIndex = ui.indexToRow(lead);
                if (step != 0 && column + step >= 0) {
                    return spanIndex;
                }
                return lead;
            }

            int dir = step > 0 ? 1 : -1;
            if (modelSize == 0) {
                return -1;
            }
            if (modelSize == 1 || lead == -1) {
                return 0;
            }

            int column = ui.indexToColumn(lead);
            int spanIndex = ui.indexToRow(lead);
            GroupSpan span = ui.spans.get(spanIndex);
            // Inside the row the move is direct; otherwise step shrinks by the cells used to reach
            // the neighbouring row. Example: step 1 from column 2 of a three-cell row lands on
            // column 0 of the next span and step becomes 1 - (3 - 2) = 0.
            while (step != 0) {
                GroupSpan current = span;
                int next = column + step;
                if (0 <= next && next < current.size) {
                    column = next;
                    lead = ui.cellIndex(column, spanIndex);
                    break;
                }

                // move on to the neighbouring span
                spanIndex += dir;
                if (spanIndex < 0 || spanIndex >= spansCount) {
                    break;
                }
                span = ui.spans.get(spanIndex);
                int previousColumn = column;
                column = dir > 0 ? 0 : span.size - 1;
                int candidate = ui.cellIndex(column, spanIndex);
                if (!list.isGroupCellSelectable() && model.isGroupRow(candidate)) {
                    continue;
                }
                assert candidate != -2;
                lead = candidate;
                if (dir > 0) {
                    step -= current.size - previousColumn;
                } else {
                    // Going left from column 0 costs one cell, so step -1 becomes 0 after landing
                    // on the previous row's last cell.
                    step += previousColumn + 1;
                }
            }
            return lead;
        }

        /**
         * Moves the lead step visual rows. HORIZONTAL_WRAP and orientation 3 move span by span at
         * the remembered column clamped to each row's length; other orientations move by model
         * index, which in VERTICAL_WRAP is the next cell down the same column. Unselectable
         * headers are skipped without counting, and a move past either end keeps the last accepted
         * index.
         */
        private int nextRowIndex(GroupList list, BasicGroupListUI ui, int step) {
            int lead = list.getLeadSelectionIndex();
            boolean legacy = BasicCellStyleTableHeaderUIDelegate.isLegacy();
            GroupListModel model = list.getModel();
            int size = model.getSize();
            int layoutOrientation = list.getLayoutOrientation();

            if (legacy) {
                if (lead == -1) {
                    int row = ui.indexToRow(lead) + step;
                    if (row >= 0) {
                        return row;
                    }
                }
                int next = lead + step;
                return next < 0 ? lead : next;
            }

            int dir = step > 0 ? 1 : -1;
            // With no lead the result stays -1, which changeSelection ignores.
            if (lead == -1) {
                if (size > 0 && !list.isGroupCellSelectable()) {
                    while (0 <= lead && lead < size && model.isGroupRow(lead)) {
                        lead += dir;
                    }
                    if (lead >= size) {
                        lead = -1;
                    }
                }
                return lead;
            }

            if (layoutOrientation == JList.HORIZONTAL_WRAP || layoutOrientation == 3) {
                if (ui == null) {
                    return lead;
                }
                int row = ui.indexToRow(lead);
                int rowCount = ui.spans.size();
                while (true) {
                    row += dir;
                    if (row < 0 || row >= rowCount) {
                        break;
                    }
                    int candidate = ui.cellIndex(Math.min(ui.selectedColumn, ui.spans.get(row).size - 1), row);
                    if (!list.isGroupCellSelectable() && model.isGroupRow(candidate)) {
                        continue;
                    }
                    lead = candidate;
                    step -= dir;
                    if (step == 0) {
                        break;
                    }
                }
                return lead;
            }

            int index = lead;
            while (true) {
                index += dir;
                if (index < 0 || index >= size) {
                    break;
                }
                if (!list.isGroupCellSelectable() && model.isGroupRow(index)) {
                    continue;
                }
                lead = index;
                step -= dir;
                if (step == 0) {
                    break;
                }
            }
            return lead;
        }

        /**
         * Jumps step groups: forward to the next group's header, backward to the current group's
         * header, or, when headers are unselectable, to the first item after that header. Reaching
         * the model end or index 0 stops the walk, and a backward jump that lands on the current
         * lead continues to the previous group's header.
         */
        private int nextGroupIndex(GroupList list, BasicGroupListUI ui, int step) {
            int lead = list.getLeadSelectionIndex();
            GroupListModel model = list.getModel();
            boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
            int size = model.getSize();
            boolean groupCellSelectable = list.isGroupCellSelectable();

            if (!notLegacy) {
                return step != 0 ? step : lead;
            }

            int dir = step > 0 ? 1 : -1;
            while (step != 0) {
                int target = dir > 0 ? model.getNextGroupRowIndex(lead) : model.getGroupRowIndex(lead);
                int index = target;
                boolean atEnd = dir > 0 ? index == size : index == 0;
                // When headers are unselectable, the loop below advances index at least once and
                // then past further header rows, bounded by limit.
                if (!groupCellSelectable) {
                    int limit = dir > 0 ? size - 1 : lead;
                    // skip the group rows
                    while (++index < limit && model.isGroupRow(index)) {
                    }
                }
                if (atEnd) {
                    lead = index;
                    break;
                }

                if (lead == index) {
                    // already at the start of the group, go to the previous group
                    assert dir == -1;
                    if (target > 0) {
                        target = model.getGroupRowIndex(target - 1);
                    }
                    index = target;
                    if (!groupCellSelectable) {
                        while (++index < lead && model.isGroupRow(index)) {
                        }
                    }
                }
                lead = index;
                step -= dir;
            }
            return lead;
        }

        /**
         * Index to scroll to after a selection change: the new index when it moved; when it did
         * not, the cell before it in VERTICAL (index 1 reveals 0), or otherwise the first cell of
         * the previous visual row, so a repeated key at the top of a group brings the row above
         * into view.
         */
        private int indexToReveal(JList list, int oldIndex, int index) {
            boolean notLegacy = BasicCellStyleTableHeaderUIDelegate.isNotLegacy();
            if (!notLegacy) {
                return oldIndex;
            }
            if (oldIndex != index) {
                return index;
            }
            if (list.getLayoutOrientation() == JList.VERTICAL) {
                return Math.max(0, index - 1);
            }
            BasicGroupListUI ui = (BasicGroupListUI) list.getUI();
            int row = ui.indexToRow(index);
            if (row > 0) {
                row--;
            }
            return ui.cellIndex(0, row);
        }
    }
}
