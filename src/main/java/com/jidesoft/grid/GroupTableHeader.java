package com.jidesoft.grid;

import com.jidesoft.plaf.GroupTableHeaderUIDelegate;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicGroupTableHeaderUIDelegate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.CellRendererPane;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

/**
 * A table header with a group area above the column headers. The grouped columns of a
 * GroupModelProvider in the table's model chain are shown there as a staircase of cells.
 */
public class GroupTableHeader extends AutoFilterTableHeader {
    private static final String ROLLOVER_PROPERTY = "TableHeaderUIDelegate.mouseoverGroupColumnIndex";

    private boolean _groupHeaderEnabled = true;
    private boolean _connectionLineVisible = true;
    private Color _groupAreaBackground = UIManager.getColor("controlShadow");
    private Color _groupAreaForeground = UIManager.getColor("controlText");
    private Font _labelFont;
    private Insets _margin = new Insets(4, 4, 4, 4);
    private int _verticalIndention = -1;
    private int _labelHeight;
    private int[] _groupedWidths = new int[0];

    /**
     * Creates a header with a default column model.
     */
    public GroupTableHeader() {
        super();
        addRolloverReset();
    }

    /**
     * Creates a header for the given column model.
     *
     * @param model the column model
     */
    public GroupTableHeader(TableColumnModel model) {
        super(model);
        addRolloverReset();
    }

    /**
     * @return the group header delegate.
     */
    @Override
    public TableHeaderUIDelegate createHeaderUIDelegate(CellRendererPane rendererPane) {
        return new BasicGroupTableHeaderUIDelegate(this, rendererPane);
    }

    private void addRolloverReset() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // no group cell stays highlighted once the mouse leaves the header
                putClientProperty(ROLLOVER_PROPERTY, -1);
                repaint();
            }
        });
    }

    /**
     * @return whether the group area is shown.
     */
    public boolean isGroupHeaderEnabled() {
        return _groupHeaderEnabled;
    }

    /**
     * Shows or hides the group area.
     *
     * @param enabled true to show it
     */
    public void setGroupHeaderEnabled(boolean enabled) {
        _groupHeaderEnabled = enabled;
        resizeAndRepaint();
    }

    /**
     * @return whether a line connects each group cell to the next one.
     */
    public boolean isConnectionLineVisible() {
        return _connectionLineVisible;
    }

    /**
     * Shows or hides the lines between group cells.
     *
     * @param visible true to show them
     */
    public void setConnectionLineVisible(boolean visible) {
        _connectionLineVisible = visible;
        repaint();
    }

    /**
     * @return the background of the group area; null leaves it unpainted.
     */
    public Color getGroupAreaBackground() {
        return _groupAreaBackground;
    }

    /**
     * Sets the background of the group area.
     *
     * @param background the color, or null for none
     */
    public void setGroupAreaBackground(Color background) {
        _groupAreaBackground = background;
        repaint();
    }

    /**
     * @return the color of the hint shown when no column is grouped.
     */
    public Color getGroupAreaForeground() {
        return _groupAreaForeground;
    }

    /**
     * Sets the color of the hint shown when no column is grouped.
     *
     * @param foreground the color
     */
    public void setGroupAreaForeground(Color foreground) {
        _groupAreaForeground = foreground;
        repaint();
    }

    /**
     * @return the font of the hint, null for the header's font.
     */
    public Font getLabelFont() {
        return _labelFont;
    }

    /**
     * Sets the font of the hint.
     *
     * @param font the font, null for the header's font
     */
    public void setLabelFont(Font font) {
        _labelFont = font;
        repaint();
    }

    /**
     * @return the margins around the group area and between group cells.
     */
    public Insets getMargin() {
        return _margin;
    }

    /**
     * Sets the margins around the group area and between group cells.
     *
     * @param margin the margins, not null
     */
    public void setMargin(Insets margin) {
        _margin = margin;
        resizeAndRepaint();
    }

    /**
     * @return the step in pixels from one group row to the next; negative steps half a row.
     */
    public int getVerticalIndention() {
        return _verticalIndention;
    }

    /**
     * Sets the step from one group row to the next.
     *
     * @param indention the step in pixels, negative for half a row
     */
    public void setVerticalIndention(int indention) {
        _verticalIndention = indention;
        resizeAndRepaint();
    }

    /**
     * @return the height kept for the hint when nothing is grouped; 0 or less uses the height of
     *         the column headers.
     */
    public int getLabelHeight() {
        return _labelHeight;
    }

    /**
     * Sets the height kept for the hint when nothing is grouped.
     *
     * @param height the height, 0 or less for the height of the column headers
     */
    public void setLabelHeight(int height) {
        _labelHeight = height;
        resizeAndRepaint();
    }

    /**
     * @return the index of the group cell under the mouse, -1 if none.
     */
    public int getRollOverGroupColumn() {
        Object index = getClientProperty(ROLLOVER_PROPERTY);
        return index instanceof Integer ? (Integer) index : -1;
    }

    /**
     * Gets a localized string of this header.
     *
     * @param key the key, e.g. "GroupTable.dragColumns"
     * @return the string.
     */
    public String getResourceString(String key) {
        return ResourceBundle.getBundle("com.jidesoft.grid.groupHeader", getLocale()).getString(key);
    }

    /**
     * Keeps the widths of the painted group cells, margins included, in grouping order.
     *
     * @param widths the widths
     */
    public void setGroupedWidths(int[] widths) {
        _groupedWidths = widths;
    }

    /**
     * @param groupIndex the index of a grouped column, in grouping order
     * @return the bounds of its group cell, an empty rectangle if there is none.
     */
    public Rectangle getGroupedHeaderRect(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= _groupedWidths.length) {
            return new Rectangle();
        }
        // the layout the delegate paints: x advances by the grouped widths, y steps down row by row
        int x = getComponentOrientation().isLeftToRight() ? _margin.left : _margin.right;
        int y = _margin.top;
        for (int i = 0; i < groupIndex; i++) {
            x += _groupedWidths[i];
            y += getGroupHeight(i) - verticalOffset(i + 1);
        }
        int width = _groupedWidths[groupIndex] - _margin.left - _margin.right;
        if (!getComponentOrientation().isLeftToRight()) {
            x = getWidth() - x - width;
        }
        return new Rectangle(x, y, width, getGroupHeight(groupIndex));
    }

    private int verticalOffset(int row) {
        return _verticalIndention < 0 ? getGroupHeight(row) / 2 : getGroupHeight(row) - _verticalIndention;
    }

    private int getGroupHeight(int groupIndex) {
        TableHeaderUIDelegate delegate = getHeaderUIDelegate();
        if (delegate instanceof GroupTableHeaderUIDelegate) {
            return Math.max(0, ((GroupTableHeaderUIDelegate) delegate).getGroupColumnPreferredHeight(groupIndex));
        }
        return 0;
    }

    /**
     * @param p a point in header coordinates
     * @return the index of the group cell at the point, -1 if none.
     */
    public int groupedColumnAtPoint(Point p) {
        for (int i = 0; i < _groupedWidths.length; i++) {
            if (getGroupedHeaderRect(i).contains(p)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the height of the group area above the column headers.
     */
    @Override
    public int getActualHeaderY() {
        TableHeaderUIDelegate delegate = getHeaderUIDelegate();
        if (delegate instanceof BasicGroupTableHeaderUIDelegate) {
            return delegate.getPreferredSize(this).height - ((BasicGroupTableHeaderUIDelegate) delegate).getActualHeaderHeight();
        }
        return 0;
    }

    /**
     * The column cells sit below the group area.
     */
    @Override
    public Rectangle getHeaderRect(int column) {
        Rectangle rect = super.getHeaderRect(column);
        int y = getActualHeaderY();
        rect.height = Math.max(0, rect.height - y);
        rect.y += y;
        return rect;
    }

    /**
     * @return the column whose cell contains the point, -1 in the group area or outside.
     */
    @Override
    public int columnAtPoint(Point p) {
        return p.y < getActualHeaderY() ? -1 : super.columnAtPoint(p);
    }

    /**
     * @return -1 in the group area, so a press or hover there finds no column to resize or drag.
     */
    @Override
    public int originalColumnAtPoint(Point p) {
        return columnAtPoint(p);
    }
}
