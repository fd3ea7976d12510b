package com.jidesoft.plaf.basic;

import com.jidesoft.comparator.ObjectComparatorManager;
import com.jidesoft.filter.AbstractFilter;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellStyleTableHeader;
import com.jidesoft.grid.GroupableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.ISortableTableModel;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableHeaderCellDecorator;
import com.jidesoft.grid.TableModelWrapper;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.utils.PortingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Header delegate of an AutoFilterTableHeader. A press on a cell's filter button opens a popup listing "(All)" and
 * the column's distinct values in comparator order; a choice filters the rows of the IFilterableTableModel in the
 * table's model chain by that value, "(All)" removes the column's filters.
 */
public class BasicAutoFilterTableHeaderUIDelegate extends BasicSortableTableHeaderUIDelegate {
    // the first entry of the popup; choosing it removes the column's filters
    private static final String ALL = "(All)";

    // view column whose filter button was pressed, -1 when the button was a group cell's
    int pressedColumn = -1;
    // popup anchor, the view column (>= 0) or GROUP_COLUMN_RESERVED - group index for a group cell
    int popupColumn = -1;
    // popup content, a panel listing "(All)" and the distinct values
    JPanel popupPanel;
    // the popup showing popupPanel
    JidePopup popup;
    // the filterable model of the chain that receives the chosen filter
    IFilterableTableModel filterTargetModel;
    // column of the target column in filterTargetModel
    int filterTargetColumn = -1;
    // the groupable model of the chain, or null
    GroupableTableModel groupableModel;
    // column of the target column in the actual model of groupableModel, -1 without one
    int groupableColumn = -1;
    // innermost model of the table, the source of the listed values
    TableModel valueModel;
    // column of the target column in valueModel
    int valueColumn = -1;

    /**
     * Creates the delegate for an auto-filter header.
     */
    public BasicAutoFilterTableHeaderUIDelegate(JTableHeader header, CellRendererPane cellRendererPane) {
        super(header, cellRendererPane);
    }

    @Override
    public void uninstallAllListeners() {
        super.uninstallAllListeners();
        if (popup != null) {
            popup.hidePopup();
        }
    }

    /**
     * While the popup shows, int[]{pressedColumn, popupColumn}: the filter decorator paints the button of the cell
     * whose column is popupColumn as pressed. Null otherwise.
     */
    Object getFilterCellDecoratorProperties() {
        return popup != null && popup.isPopupVisible() ? new int[]{pressedColumn, popupColumn} : null;
    }

    @Override
    public void paint(Graphics graphics, JComponent c) {
        _header.putClientProperty("TableHeaderUIDelegate.filterCellDecoratorProperties", getFilterCellDecoratorProperties());
        try {
            super.paint(graphics, c);
        }
        finally {
            _header.putClientProperty("TableHeaderUIDelegate.filterCellDecoratorProperties", null);
        }
    }

    /**
     * Returns true if <code>p</code> lies on the filter button of a column cell.
     */
    protected boolean mouseOverFilterButton(Point p) {
        return filterButtonColumnAt(p) >= 0;
    }

    /**
     * The view column whose filter button strip (found as paintCell shrinks the cell decorator by decorator)
     * contains <code>point</code>, or -1.
     */
    private int filterButtonColumnAt(Point point) {
        if (!(_header instanceof AutoFilterTableHeader)) {
            return -1;
        }
        AutoFilterTableHeader header = (AutoFilterTableHeader) _header;
        int column = header.originalColumnAtPoint(point);
        if (column < 0 || point.y < header.getActualHeaderY()) {
            return -1;
        }
        Rectangle bounds = _header.getHeaderRect(column);
        for (TableHeaderCellDecorator decorator : header.getCellDecorators()) {
            if (decorator == null) {
                continue;
            }
            Insets insets = decorator.getInsets(null, _header, column, bounds);
            if (decorator == header.getFilterableTableHeaderCellDecorator()) {
                return insets != null && isMouseOverPaintArea(point, bounds, insets) ? column : -1;
            }
            bounds = insetRectangle(bounds, insets);
        }
        return -1;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e) || !mouseOverFilterButton(e.getPoint())) {
            super.mousePressed(e);
            return;
        }
        lastPoint = e.getPoint();
        pressedColumn = filterButtonColumnAt(e.getPoint());
        popupColumn = pressedColumn;
        showPopup(prepareFilterTarget());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // the press on a filter button opened the popup; the release and click must not sort or end a drag
        if (mouseOverFilterButton(e.getPoint())) {
            lastPoint = e.getPoint();
            return;
        }
        super.mouseReleased(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (mouseOverFilterButton(e.getPoint())) {
            lastPoint = e.getPoint();
            return;
        }
        super.mouseClicked(e);
    }

    /**
     * Fills filterTargetModel to valueColumn for view column pressedColumn and returns the comparator of its values:
     * the SortableTableModel's comparator for the column when the chain has one, else the registered comparator of
     * the column class.
     */
    Comparator prepareFilterTarget() {
        JTable table = _header.getTable();
        TableModel model = table.getModel();
        int modelColumn = table.convertColumnIndexToModel(pressedColumn);
        filterTargetModel = (IFilterableTableModel) TableModelWrapperUtils.getActualTableModel(model, IFilterableTableModel.class);
        filterTargetColumn = TableModelWrapperUtils.getActualColumnAt(model, modelColumn, filterTargetModel);
        groupableModel = (GroupableTableModel) TableModelWrapperUtils.getActualTableModel(model, GroupableTableModel.class);
        groupableColumn = groupableModel instanceof TableModelWrapper ? TableModelWrapperUtils.getActualColumnAt(model, modelColumn, ((TableModelWrapper) groupableModel).getActualModel()) : -1;
        valueModel = TableModelWrapperUtils.getActualTableModel(model);
        valueColumn = TableModelWrapperUtils.getActualColumnAt(model, modelColumn);
        ISortableTableModel sortableTableModel = (ISortableTableModel) TableModelWrapperUtils.getActualTableModel(model, ISortableTableModel.class);
        if (sortableTableModel instanceof SortableTableModel) {
            int column = TableModelWrapperUtils.getActualColumnAt(model, modelColumn, sortableTableModel);
            return ObjectComparatorManager.getComparator(sortableTableModel.getColumnClass(column),
                    ((SortableTableModel) sortableTableModel).getColumnComparatorContext(column));
        }
        return valueColumn < 0 ? null : ObjectComparatorManager.getComparator(valueModel.getColumnClass(valueColumn));
    }

    /**
     * Builds popupPanel from the distinct values of column valueColumn of valueModel (sorted by <code>comparator</code>,
     * null last), puts it in a new popup and shows it at calculatePopupLocation().
     */
    private void showPopup(Comparator comparator) {
        if (popup != null) {
            popup.hidePopup();
        }
        if (filterTargetModel == null || filterTargetColumn < 0 || valueModel == null || valueColumn < 0) {
            return;
        }
        final List<Object> values = new ArrayList<Object>();
        boolean hasNull = false;
        for (int row = 0; row < valueModel.getRowCount(); row++) {
            Object value = valueModel.getValueAt(row, valueColumn);
            if (value == null) {
                hasNull = true;
            }
            else if (!values.contains(value)) {
                values.add(value);
            }
        }
        if (comparator != null) {
            Collections.sort(values, comparator);
        }
        if (hasNull) {
            values.add(null);
        }
        values.add(0, ALL);

        final IFilterableTableModel filterableModel = filterTargetModel;
        final int filterColumn = filterTargetColumn;
        final JList list = new JList(values.toArray());
        list.setVisibleRowCount(Math.min(values.size(), 10));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())) {
                    filterableModel.removeAllFilters(filterColumn);
                    if (index > 0) {
                        filterableModel.addFilter(filterColumn, new ValueFilter(values.get(index)));
                    }
                    filterableModel.setFiltersApplied(true);
                    popup.hidePopup();
                }
            }
        });
        popupPanel = new JPanel(new BorderLayout());
        popupPanel.add(new JScrollPane(list));

        popup = JidePopupFactory.getSharedInstance().createPopup();
        popup.setOwner(_header);
        popup.add(popupPanel);
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                _header.repaint();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                _header.repaint();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                _header.repaint();
            }
        });
        Point location = calculatePopupLocation();
        popup.showPopup(location.x, location.y, _header);
    }

    /**
     * Screen location of the popup for column popupColumn: under the cell, its trailing edge (border included) on the
     * cell's trailing edge; above the cell when it would pass the bottom of the screen; then kept on the screen.
     */
    protected Point calculatePopupLocation() {
        Dimension size = popupPanel.getPreferredSize();
        Border border = popup.getPopupBorder();
        if (border != null) {
            Insets insets = border.getBorderInsets(popupPanel);
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom;
        }
        Rectangle cell = _header.getHeaderRect(popupColumn);
        Point point = new Point(_header.getComponentOrientation().isLeftToRight() ? cell.x + cell.width - size.width : cell.x,
                cell.y + cell.height);
        SwingUtilities.convertPointToScreen(point, _header);
        Rectangle screen = PortingUtils.getContainingScreenBounds(new Rectangle(point, size), true);
        if (point.y + size.height > screen.y + screen.height) {
            point.y -= size.height + cell.height;
        }
        return PortingUtils.containsInScreenBounds(_header, new Rectangle(point, size)).getLocation();
    }

    /**
     * Filters out every value but the chosen one.
     */
    private static class ValueFilter extends AbstractFilter {
        private final Object _value;

        ValueFilter(Object value) {
            _value = value;
        }

        @Override
        public boolean isValueFiltered(Object value) {
            return !JideSwingUtilities.equals(value, _value);
        }
    }
}
