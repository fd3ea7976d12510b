/*
 * Paints and measures a group area above the regular column header, where each grouped column
 * appears as a cell placed diagonally down and to the side of the one before it. It extends the
 * auto-filter header UI delegate. paint draws the area background, then one cell per grouped
 * column, and stores the resulting widths on the header; getPreferredSize adds the group area
 * height using the same vertical step rule. Per-column widths and per-group heights are cached in
 * arrays that table, column-model and cache-refresh events clear, and computeModelWidths and
 * getGroupColumnPreferredHeight rebuild them lazily. Renderers, decorators and filter popups see a
 * group cell as column GROUP_COLUMN_RESERVED minus its group index, so these columns never collide
 * with real view columns.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.comparator.ObjectComparatorManager;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CompoundTableModelEvent;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.GroupModelProvider;
import com.jidesoft.grid.GroupTableHeader;
import com.jidesoft.grid.GroupableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.ISortableTableModel;
import com.jidesoft.grid.SortableTableHeader;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableHeaderCellDecorator;
import com.jidesoft.grid.TableModelWrapper;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.plaf.GroupTableHeaderUIDelegate;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.utils.PortingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class BasicGroupTableHeaderUIDelegate extends BasicAutoFilterTableHeaderUIDelegate implements GroupTableHeaderUIDelegate {
    /**
     * Width per column of the model directly beneath the group provider, indexed by that model's
     * column. A null value means stale; getActualModelPreferredWidth and paint rebuild it through
     * computeModelWidths.
     */
    private int[] modelWidths;
    /**
     * One entry per group index, holding a StyledLabel only when parsing the column name changed
     * its text; a null entry means the renderer's own text is painted. A null array means the
     * labels are rebuilt on the next height query.
     */
    private StyledLabel[] groupLabels;
    /**
     * Cached preferred height per group index, with -1 meaning not yet measured. It is reallocated
     * whenever the group count no longer matches its length.
     */
    private int[] groupHeights;

    /**
     * Column index passed to the header renderer for group cells. Insets and decorators receive
     * GROUP_COLUMN_RESERVED minus the group index, so group 0 is -2 and group 1 is -3. This keeps
     * them apart from view columns (0 and up) and from -1.
     */
    public static final int GROUP_COLUMN_RESERVED = -2;

    public BasicGroupTableHeaderUIDelegate(JTableHeader header, CellRendererPane cellRendererPane) {
        super(header, cellRendererPane);
    }

    /**
     * Paints the background of the group area.
     * <p/>
     * <p>Uses the background color from getGroupAreaBackground to paint the background. If that's null, the drawing
     * won't happen.
     *
     * @param g the Graphics
     */
    protected void paintGroupAreaBackground(Graphics g) {
        Color color = ((GroupTableHeader) _header).getGroupAreaBackground();
        if (color == null) {
            return;
        }

        Color oldColor = g.getColor();
        // The band runs from the start-edge margin to the header width minus the end-edge margin.
        // Vertically it runs from the top margin down to the bottom margin above the actual
        // header. For example, a top margin of 4, a bottom margin of 4 and an actual header Y of
        // 60 give a height of 52.
        int left = leftMargin();
        int top = ((GroupTableHeader) _header).getMargin().top;
        int bottom = ((GroupTableHeader) _header).getActualHeaderY();
        int height = bottom - ((GroupTableHeader) _header).getMargin().bottom - top;

        int width = _header.getWidth() - left - rightMargin();

        g.setColor(((GroupTableHeader) _header).getGroupAreaBackground());
        g.fillRect(left, top, width, height);
        g.setColor(oldColor);
    }

    public void paint(Graphics g, JComponent c) {
        // The ordinary header is painted first, and the group area is drawn over its top part.
        super.paint(g, c);
        if (!(_header instanceof GroupTableHeader)) return;
        if (!((GroupTableHeader) _header).isGroupHeaderEnabled()) return;
        try {
            // The filter decorator properties are published only while group cells are painted.
            // The finally block removes them even if painting throws.
            _header.putClientProperty("TableHeaderUIDelegate.filterCellDecoratorProperties", getFilterCellDecoratorProperties());
            paintGroupAreaBackground(g);
            boolean leftToRight = _header.getComponentOrientation().isLeftToRight();
            // Column names come from the provider's actual model, so only a provider that is also
            // a TableModelWrapper gets its cells painted.
            GroupModelProvider groupModelProvider = (GroupModelProvider) TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), GroupModelProvider.class);
            if (groupModelProvider instanceof TableModelWrapper) {
                // The widths were dropped by an invalidating event, so they are measured again
                // before any cell is sized.
                if (modelWidths == null) {
                    computeModelWidths();
                }
                int left = leftMargin();
                int top = ((GroupTableHeader) _header).getMargin().top;
                int groupCount = groupModelProvider.getGroupColumnCount();
                int[] groupedWidths = new int[groupCount];
                for (int i = 0; i < groupCount; i++) {
                    int groupColumnAt = groupModelProvider.getGroupColumnAt(i);
                    // A rolled-over cell is passed as both pressed and selected, so the renderer
                    // shows one highlight state.
                    boolean isRollOver = ((GroupTableHeader) _header).getRollOverGroupColumn() == i;
                    // The cell width is the width of the grouped column in the actual model, and
                    // its height is the cached group height. In right-to-left layouts x starts at
                    // the header width minus the running offset and is moved left by the cell
                    // width just below.
                    Rectangle rect = new Rectangle(
                            leftToRight ? left : _header.getWidth() - left,
                            top,
                            getActualModelPreferredWidth(groupColumnAt),
                            getGroupColumnPreferredHeight(i));
                    if (!leftToRight) {
                        rect.x -= rect.width;
                    }

                    paintGroupCell(g, rect, i, ((TableModelWrapper) groupModelProvider).getActualModel().getColumnName(groupColumnAt), isRollOver, isRollOver);

                    // The connection line is drawn for every cell except the last, because it
                    // leads toward the next cell.
                    if (i < groupCount - 1) {
                        if (((GroupTableHeader) _header).isConnectionLineVisible()) {
                            drawConnectionLine(g, rect);
                        }
                    }
                    // The next cell starts to the side by this cell's width plus the left and
                    // right margins. It starts lower by this cell's height minus verticalOffset of
                    // the next cell. For example, with two 24 px cells and an indention of 8, the
                    // second cell starts 8 px below the first.
                    int gap = ((GroupTableHeader) _header).getMargin().left + ((GroupTableHeader) _header).getMargin().right;
                    groupedWidths[i] = rect.width + gap;
                    left += groupedWidths[i];

                    top += getGroupColumnPreferredHeight(i);

                    if (i < groupCount - 1) {
                        top -= verticalOffset(i + 1);
                    }
                }

                ((GroupTableHeader) _header).setGroupedWidths(groupedWidths);

                // With no grouped column, a hint string is drawn. It sits 5 px from the start edge
                // and 5 px above the bottom margin of the group area, and the graphics font and
                // color are restored afterwards.
                if (groupCount == 0) {
                    Color oldColor = g.getColor();
                    Font oldFont = g.getFont();
                    if (((GroupTableHeader) _header).getLabelFont() != null)
                        g.setFont(((GroupTableHeader) _header).getLabelFont());
                    g.setColor(((GroupTableHeader) _header).getGroupAreaForeground());
                    String text = ((GroupTableHeader) _header).getResourceString("GroupTable.dragColumns");
                    g.drawString(text, leftToRight ? 5 : _header.getWidth() - SwingUtilities.computeStringWidth(g.getFontMetrics(), text) - 5,
                            ((GroupTableHeader) _header).getActualHeaderY() - 5 - ((GroupTableHeader) _header).getMargin().bottom);
                    g.setColor(oldColor);
                    g.setFont(oldFont);
                }
            }
        }
        finally {
            _header.putClientProperty("TableHeaderUIDelegate.filterCellDecoratorProperties", null);
        }
    }

    protected void paintGroupCell(Graphics g, Rectangle cellRect, int columnIndex,
                                  Object value, boolean isPressed, boolean isSelected) {
        // Paints with cell decorators such as the filter button enabled.
        paintGroupCell(g, cellRect, columnIndex, value, isPressed, isSelected, true);
    }

    protected void paintGroupCell(Graphics g, Rectangle cellRect, int columnIndex,
                                  Object value, boolean isPressed, boolean isSelected, boolean decorate) {
        // Tells the renderer which group index it is drawing. It is cleared in the finally block
        // together with the decorator properties.
        _header.putClientProperty("TableHeaderUIDelegate.paintingGroupColumnIndex", columnIndex);
        try {
            _header.putClientProperty("TableHeaderUIDelegate.cellDecoratorProperties", new Object[]{isPressed, isSelected});
            Component component = _header.getDefaultRenderer().getTableCellRendererComponent(
                    _header.getTable(), value, isPressed, isSelected, 0, GROUP_COLUMN_RESERVED);
            component.setEnabled(_header.isEnabled());
            component.applyComponentOrientation(_header.getComponentOrientation());

            JPanel comp = null;
            // If the L&F supplies insets for this encoded column, they are added to the renderer
            // border as a margin.
            Insets rendererInsets = getBorderInsets(g, GROUP_COLUMN_RESERVED - columnIndex, cellRect);
            if (rendererInsets != null) {
                Border oldBorder = ((JComponent) component).getBorder();
                Border border = createMarginBorder(rendererInsets, oldBorder);
                ((JComponent) component).setBorder(border);
                // If the component keeps a different border after setBorder, it is wrapped in a
                // panel whose empty border carries the same insets.
                if (((JComponent) component).getBorder() != border) {
                    // some L&F doesn't respect the border change
                    // We will need to put the component in a separated panel
                    comp = new JPanel(new BorderLayout());
                    comp.add(component);
                    comp.setBorder(BorderFactory.createEmptyBorder(rendererInsets.top, rendererInsets.left, rendererInsets.bottom, rendererInsets.right));
                }
            }

            // When a styled label exists for this group, the renderer label is painted without
            // text. Its background, border and icon still show, and the styled label draws the
            // text on top afterwards.
            if (groupLabels != null && columnIndex < groupLabels.length && groupLabels[columnIndex] != null) {
                if (component instanceof JLabel) {
                    ((JLabel) component).setText("");
                }
            }
            if (comp != null) {
                customizeRendererComponent(comp, -1, -1, cellRect);
                _rendererPane.paintComponent(g, comp, _header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
                _rendererPane.remove(comp);
                releaseRendererComponent(comp, -1, -1, cellRect);
            }
            else {
                customizeRendererComponent(component, -1, -1, cellRect);
                _rendererPane.paintComponent(g, component, _header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
                _rendererPane.remove(component);
                releaseRendererComponent(component, -1, -1, cellRect);
            }

            if (groupLabels != null && columnIndex < groupLabels.length && groupLabels[columnIndex] != null && component instanceof JLabel) {
                StyledLabel styledLabel = groupLabels[columnIndex];
                // The styled label fills the cell minus the renderer border insets. In
                // right-to-left layouts x moves by the right inset instead of the left.
                int x = cellRect.x;
                int y = cellRect.y;
                int w = cellRect.width;
                int h = cellRect.height;
                Insets insets = null;
                Border border = ((JLabel) component).getBorder();
                if (border != null) {
                    insets = border.getBorderInsets(component);
                }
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
                styledLabel.setOpaque(false);
                copyStyle(component, styledLabel);
                styledLabel.setSize(w, h);
                customizeRendererComponent(styledLabel, -1, -1, new Rectangle(x, y, w, h));
                // The preferred width is set to the inner cell width only for this paint, so the
                // label lays out within the cell. It is restored in the finally block so later
                // measurements see the original value.
                int preferredWidth = styledLabel.getPreferredWidth();
                try {
                    styledLabel.setPreferredWidth(w);
                    _rendererPane.paintComponent(g, styledLabel, _header, x, y, w, h);
                    _rendererPane.remove(styledLabel);
                }
                finally {
                    styledLabel.setPreferredWidth(preferredWidth);
                }
                releaseRendererComponent(styledLabel, -1, -1, new Rectangle(x, y, w, h));
            }

            // Each decorator is offered the rectangle left after the insets of the decorators
            // before it. One that reports no insets gets the whole cell instead. Hover is tested
            // against the last recorded mouse point.
            if (_header instanceof SortableTableHeader && decorate) {
                Rectangle rect = new Rectangle(cellRect);

                for (TableHeaderCellDecorator decorator : ((SortableTableHeader) _header).getCellDecorators()) {
                    if (decorator != null) {
                        Insets insets = decorator.getInsets(g, _header, GROUP_COLUMN_RESERVED - columnIndex, rect);
                        Rectangle cellRectClone;
                        if (insets == null) {
                            cellRectClone = new Rectangle(cellRect);
                        }
                        else {
                            cellRectClone = new Rectangle(rect);
                        }
                        boolean mouseOver = isMouseOverPaintArea(lastPoint, cellRectClone, insets);
                        decorator.paint(g, _header, GROUP_COLUMN_RESERVED - columnIndex, cellRectClone, mouseOver);
                        rect = insetRectangle(rect, insets);
                    }
                }
            }
        }
        finally {
            _header.putClientProperty("TableHeaderUIDelegate.paintingGroupColumnIndex", null);
            _header.putClientProperty("TableHeaderUIDelegate.cellDecoratorProperties", null);
        }
    }

    private int leftMargin() {
        // In right-to-left layouts the margins swap, so the start edge uses the right margin.
        if (_header instanceof GroupTableHeader) {
            return _header.getComponentOrientation().isLeftToRight() ? ((GroupTableHeader) _header).getMargin().left : ((GroupTableHeader) _header).getMargin().right;
        }
        return 0;
    }

    private int rightMargin() {
        if (_header instanceof GroupTableHeader) {
            return _header.getComponentOrientation().isLeftToRight() ? ((GroupTableHeader) _header).getMargin().right : ((GroupTableHeader) _header).getMargin().left;
        }
        return 0;
    }

    private int verticalOffset(int rowIndex) {
        // A negative indention puts each cell half its height above the bottom of the previous
        // cell. Otherwise the overlap is the height minus the indention, so 24 px cells with an
        // indention of 8 overlap by 16.
        if (((GroupTableHeader) _header).getVerticalIndention() < 0) {
            return getGroupColumnPreferredHeight(rowIndex) / 2;
        }
        else {
            return getGroupColumnPreferredHeight(rowIndex) - ((GroupTableHeader) _header).getVerticalIndention();
        }
    }

    private Color lineColor() {
        // A UIManager color is used when defined, and gray is the fallback.
        Color lineColor = UIManager.getColor("GroupTableHeader.lineColor");
        if (lineColor == null) {
            lineColor = Color.GRAY;
        }
        return lineColor;
    }

    protected void drawConnectionLine(Graphics g, Rectangle cellRect) {
        // The line is drawn only when the indention is negative or at least 2, because smaller
        // steps leave no vertical room for it.
        if (_header instanceof GroupTableHeader && ((((GroupTableHeader) _header).getVerticalIndention() >= 2)
                || ((GroupTableHeader) _header).getVerticalIndention() < 0)) {
            Color lineColor = lineColor();
            Color oldColor = g.getColor();

            if (lineColor != null) {
                g.setColor(lineColor);
            }
            if (_header.getComponentOrientation().isLeftToRight()) {
                // The line is an L shape: a 2 px drop 6 px inside the trailing edge, then a
                // horizontal run past the edge by the left margin toward where the next cell
                // begins. The right-to-left branch mirrors it.
                g.drawLine(cellRect.x + cellRect.width - 6,
                        cellRect.y + cellRect.height,
                        cellRect.x + cellRect.width - 6,
                        cellRect.y + cellRect.height + 2);
                g.drawLine(cellRect.x + cellRect.width - 6,
                        cellRect.y + cellRect.height + 2,
                        cellRect.x + cellRect.width + ((GroupTableHeader) _header).getMargin().left,
                        cellRect.y + cellRect.height + 2);
            }
            else {
                g.drawLine(cellRect.x + 6,
                        cellRect.y + cellRect.height,
                        cellRect.x + 6,
                        cellRect.y + cellRect.height + 2);
                g.drawLine(cellRect.x + 6,
                        cellRect.y + cellRect.height + 2,
                        cellRect.x - ((GroupTableHeader) _header).getMargin().left,
                        cellRect.y + cellRect.height + 2);
            }
            g.setColor(oldColor);
        }
    }

    /**
     * Clearing first means a failure below leaves the labels to be rebuilt on the next query.
     */
    private void updateLabels(GroupModelProvider groupModelProvider) {
        groupLabels = null;
        if (_header.getTable() == null || _header.getTable().getModel() == null) {
            // An empty array, rather than null, signals that no styled labels apply.
            groupLabels = new StyledLabel[0];
            return;
        }

        if (!(groupModelProvider instanceof TableModelWrapper)) {
            groupLabels = new StyledLabel[0];
            return;
        }

        int groupCount = groupModelProvider.getGroupColumnCount();
        TableModel tableModel = ((TableModelWrapper) groupModelProvider).getActualModel();
        groupLabels = new StyledLabel[groupCount];
        for (int i = 0; i < groupCount; i++) {
            int column = groupModelProvider.getGroupColumnAt(i);
            // Out-of-range columns and null names leave their entry null, so the plain renderer
            // text is used for them.
            if (column < 0 || column >= tableModel.getColumnCount()) {
                continue;
            }
            String text = tableModel.getColumnName(column);
            if (text == null) {
                continue;
            }

            // keep a StyledLabel only when parsing the column name changes its text
            StyledLabel styledLabel = StyledLabelBuilder.createStyledLabel(text);
            if (!JideSwingUtilities.equals(text, styledLabel.getText()))
                groupLabels[i] = styledLabel;
        }
    }

    /**
     * Gets the actual height of the header. This method will not include the group area height. If you want to include
     * the group area height, use getPreferredSize(JComponent).
     *
     * @return the height.
     */
    public int getActualHeaderHeight() {
        return super.getPreferredSize(_header).height;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // The super size is returned unchanged unless the header is a GroupTableHeader with a
        // table, grouping is enabled, the model chain holds a group provider and the height is
        // positive.
        Dimension dimension = super.getPreferredSize(c);
        if (!(_header instanceof GroupTableHeader)) return dimension;
        if (_header.getTable() == null) return dimension;
        if (!((GroupTableHeader) _header).isGroupHeaderEnabled()) return dimension;
        TableModel model = TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), GroupModelProvider.class);
        if (!(model instanceof GroupModelProvider)) return dimension;
        if (dimension.height <= 0) return dimension;

        Insets margin = ((GroupTableHeader) _header).getMargin();
        dimension.height += margin.top + margin.bottom;
        int groupedColumnCount = ((GroupModelProvider) model).getGroupColumnCount();
        if (groupedColumnCount < 1) { // no grouped column yet, leave room for the hint label
            // With no groups, room is left for the hint text. This is the label height when it is
            // positive; otherwise the header height is doubled, for example 24 px of header giving
            // 48 plus margins.
            dimension.height += ((GroupTableHeader) _header).getLabelHeight() <= 0 ? dimension.height : ((GroupTableHeader) _header).getLabelHeight();
            return dimension;
        }
        // The first cell counts its full height, and each later cell adds only the part below the
        // previous one. For example, three 20 px cells with a negative indention give 20 + 10 + 10
        // = 40.
        dimension.height += getGroupColumnPreferredHeight(0);
        for (int i = 1; i < groupedColumnCount; i++) {
            dimension.height += getGroupColumnPreferredHeight(i) - verticalOffset(i);
        }
        return dimension;
    }

    @Override
    public int getGroupColumnPreferredHeight(int groupColumnIndex) {
        // Returns -1 whenever no height can be measured: no table, no group provider, a provider
        // that is not a wrapper, an index out of range or a bad column.
        if (_header == null || _header.getTable() == null) {
            return -1;
        }
        TableModel model = TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), GroupModelProvider.class);
        if (!(model instanceof GroupModelProvider)) {
            return -1;
        }

        if (model instanceof TableModelWrapper) {
            int groupedColumnCount = ((GroupModelProvider) model).getGroupColumnCount();
            // The cache is rebuilt when the group count changes, so stale heights never map onto
            // other groups.
            if (groupHeights == null || groupHeights.length != groupedColumnCount) {
                groupHeights = new int[groupedColumnCount];
                Arrays.fill(groupHeights, -1);
            }
            if (groupColumnIndex < 0 || groupColumnIndex >= groupedColumnCount) {
                return -1;
            }
            if (groupHeights[groupColumnIndex] >= 0) {
                return groupHeights[groupColumnIndex];
            }
            // Labels are built lazily, because the cached array may be null or shorter after the
            // groups change.
            if (groupLabels == null || groupColumnIndex >= groupLabels.length) updateLabels((GroupModelProvider) model);
            TableCellRenderer renderer = _header.getDefaultRenderer();
            if (renderer == null) {
                // Without a renderer nothing is measured, and the entry is still -1 at this point.
                return groupHeights[groupColumnIndex];
            }
            int column = ((GroupModelProvider) model).getGroupColumnAt(groupColumnIndex);
            if (column < 0 || column >= ((TableModelWrapper) model).getActualModel().getColumnCount()) {
                return -1;
            }
            Component component = renderer.getTableCellRendererComponent(
                    _header.getTable(), ((TableModelWrapper) model).getActualModel().getColumnName(column), false, false, 0,
                    GROUP_COLUMN_RESERVED);
            Dimension dim = component.getPreferredSize();
            // A styled label's height depends on the available width. That width is the model
            // column width minus the renderer's border insets, or the UIManager default header
            // insets when there is no border. The label is measured at that width and the insets
            // are added back to the height.
            if (groupLabels != null && groupColumnIndex < groupLabels.length && groupColumnIndex >= 0
                    && groupLabels[groupColumnIndex] != null && component instanceof JLabel) {
                int w = getActualModelPreferredWidth(column);
                Border border = ((JComponent) component).getBorder();
                Insets insets;
                if (border != null)
                    insets = border.getBorderInsets(component);
                else
                    insets = UIManager.getInsets("TableHeader.DefaultRendererInsets");
                if (insets != null) {
                    w = w - insets.left - insets.right;
                }
                StyledLabel styledLabel = groupLabels[groupColumnIndex];
                int textWidth = styledLabel.getPreferredWidth();
                try {
                    copyStyle(component, styledLabel);
                    // The preferred width is changed temporarily for measurement and restored in
                    // the finally block, so painting starts from the same value.
                    styledLabel.setPreferredWidth(w);
                    styledLabel.setSize(new Dimension(w, 0));
                    dim = styledLabel.getPreferredSize();
                }
                finally {
                    styledLabel.setPreferredWidth(textWidth);
                }
                if (insets != null) {
                    dim.height += insets.top + insets.bottom;
                }
            }
            // Only the measured value is cached, so a -1 from an early return is retried on the
            // next call.
            groupHeights[groupColumnIndex] = dim.height;
            return dim.height;
        }
        return -1;
    }

    @Override
    public int getActualModelPreferredWidth(int index) {
        // Falls back to 75 px when the widths cannot be computed or the index is outside the
        // model.
        if (modelWidths == null) {
            computeModelWidths();
        }
        if (modelWidths != null && index < modelWidths.length && index >= 0) {
            return modelWidths[index];
        }
        return 75;
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // Only a null event or a header structure change passes. A header structure change is an
        // UPDATE on HEADER_ROW covering ALL_COLUMNS, and any other event returns early.
        if (e != null && (e.getFirstRow() != TableModelEvent.HEADER_ROW
                || e.getColumn() != TableModelEvent.ALL_COLUMNS
                || e.getType() != TableModelEvent.UPDATE)) {
            return;
        }
        // Compound events invalidate only when their original model changed. Plain events always
        // invalidate.
        if (!(e instanceof CompoundTableModelEvent) || ((CompoundTableModelEvent) e).isOriginalChanged()) {
            invalidateWidths();
        }
    }

    private void computeModelWidths() {
        // On any early return the widths stay null, so callers fall back to 75.
        if (_header == null) {
            return;
        }
        if (_header.getTable() == null) {
            return;
        }
        TableModel model = TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), GroupModelProvider.class);
        if (!(model instanceof GroupModelProvider)) {
            return;
        }
        TableModel realModel;
        if (model instanceof TableModelWrapper) {
            realModel = ((TableModelWrapper) model).getActualModel();
        }
        else {
            return;
        }

        // The array is reallocated with 75 in every slot when the column count differs. Otherwise
        // earlier values are kept and refined below.
        if (modelWidths != null && modelWidths.length != realModel.getColumnCount()) {
            modelWidths = new int[realModel.getColumnCount()];   // set all widths to 75
            Arrays.fill(modelWidths, 75);
        }
        else if (modelWidths == null) {
            modelWidths = new int[realModel.getColumnCount()];   // set all widths to 75
            Arrays.fill(modelWidths, 75);
        }

        for (int i = 0; i < modelWidths.length; i++) {
            // A column still present in the table's view takes its current TableColumn width and
            // skips group measurement.
            int index = TableModelWrapperUtils.getColumnAt(_header.getTable().getModel(), realModel, i);
            if (index >= 0) {
                int viewIndex = _header.getTable().convertColumnIndexToView(index);
                if (viewIndex >= 0 && viewIndex < _header.getColumnModel().getColumnCount()) {
                    modelWidths[i] = _header.getColumnModel().getColumn(viewIndex).getWidth();
                }
                continue;
            }

            // get total width for group header
            int groupedColumnCount = ((GroupModelProvider) model).getGroupColumnCount();

            int foundGroup = -1;
            for (int j = 0; j < groupedColumnCount; j++) {
                int groupColumn = ((GroupModelProvider) model).getGroupColumnAt(j);
                if (groupColumn == i) {
                    foundGroup = j;
                    break;
                }
            }
            if (foundGroup < 0) {
                continue;
            }

            // The renderer sees the group index during measurement, the same as it does while
            // painting.
            _header.putClientProperty("TableHeaderUIDelegate.paintingGroupColumnIndex", foundGroup);
            try {
                TableCellRenderer renderer = _header.getDefaultRenderer();
                if (renderer == null) {
                    continue;
                }

                JTable table = _header.getTable();
                Component component = renderer.getTableCellRendererComponent(table, realModel.getColumnName(i), false, false, -1, -1);
                // The needed width is the renderer's preferred width plus intercell spacing and
                // the horizontal insets of every decorator. It replaces the stored value only when
                // at least as large, so an entry never drops below 75 or an earlier measurement.
                int w = component.getPreferredSize().width + table.getIntercellSpacing().width;

                if (_header instanceof SortableTableHeader) {
                    TableHeaderCellDecorator[] decorators = ((SortableTableHeader) _header).getCellDecorators();
                    for (TableHeaderCellDecorator decorator : decorators) {
                        Insets insets = decorator.getInsets(null, _header, GROUP_COLUMN_RESERVED - foundGroup, new Rectangle());
                        if (insets != null) {
                            w += insets.left + insets.right;
                        }
                    }
                }
                if (w >= modelWidths[i]) {
                    modelWidths[i] = w;
                }
            }
            finally {
                _header.putClientProperty("TableHeaderUIDelegate.paintingGroupColumnIndex", null);
            }
        }
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
        super.columnAdded(e);
        // Adding, removing or resizing columns changes the view widths, so the cached widths are
        // dropped.
        invalidateWidths();
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        super.columnRemoved(e);
        invalidateWidths();
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        super.columnMarginChanged(e);
        invalidateWidths();
    }

    private void invalidateWidths() {
        // Recomputation happens lazily on the next width lookup or paint.
        modelWidths = null;
    }

    @Override
    void clearLabels() {
        super.clearLabels();
        // The styled labels are rebuilt from the column names on the next height query.
        groupLabels = null;
    }

    @Override
    void refreshCache(boolean refreshHeaderHeight, boolean resetPreferredHeight) {
        super.refreshCache(refreshHeaderHeight, resetPreferredHeight);
        if (groupHeights != null) {
            // When resetPreferredHeight is false, or when labels and heights differ in length, all
            // cached heights are dropped. Otherwise only rows with a styled label are remeasured, since
            // only their height depends on the column width.
            if (!resetPreferredHeight || groupLabels == null || groupLabels.length != groupHeights.length) {
                groupHeights = null;
            }
            else {
                for (int i = 0; i < groupLabels.length; i++) {
                    if (groupLabels[i] != null) {
                        groupHeights[i] = -1;
                    }
                }
            }
        }
    }

    /**
     * Invoked when the mouse has been moved on a component (with no buttons no down).
     */
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        // The rollover group index is tracked only when the model chain holds both a group
        // provider and a FilterableTableModel.
        if (!(_header instanceof GroupTableHeader)) return;
        if (!((GroupTableHeader) _header).isGroupHeaderEnabled()) return;
        if (_header.getTable() == null) return;
        TableModel model = TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), GroupModelProvider.class);
        if (model == null) return;
        model = TableModelWrapperUtils.getActualTableModel(model, FilterableTableModel.class);
        if (model == null) return;

        // The group index under the mouse is stored for mouseOverFilterButton and
        // prepareFilterTarget. The header is then repainted so hover feedback follows the pointer.
        _header.putClientProperty("TableHeaderUIDelegate.mouseoverGroupColumnIndex", ((GroupTableHeader) _header).groupedColumnAtPoint(e.getPoint()));
        _header.invalidate();
        _header.repaint();
    }

    @Override
    protected boolean mouseOverFilterButton(Point p) {
        // The regular header cells are checked first, and group cells only after them.
        if (super.mouseOverFilterButton(p)) {
            return true;
        }
        Object rollOverIndex = _header.getClientProperty("TableHeaderUIDelegate.mouseoverGroupColumnIndex");
        if (!(rollOverIndex instanceof Integer)) {
            return false;
        }
        if (!(_header instanceof GroupTableHeader)) {
            return false;
        }
        int index = (Integer) rollOverIndex;
        if (index < 0) {
            return false;
        }
        Rectangle rect = ((GroupTableHeader) _header).getGroupedHeaderRect(index);
        // The filter decorator's insets mark out its button at the trailing edge of the group
        // cell. For example, with a cell at x 10 and width 100 and a right inset of 16, the button
        // spans x 94 to 109 in left-to-right layouts.
        Insets insets = ((AutoFilterTableHeader) _header).getFilterableTableHeaderCellDecorator().getInsets(null, _header, GROUP_COLUMN_RESERVED - index, rect);
        if (insets != null) {
            int left = _header.getComponentOrientation().isLeftToRight() ? insets.left : insets.right;
            int right = _header.getComponentOrientation().isLeftToRight() ? insets.right : insets.left;

            return (_header.getComponentOrientation().isLeftToRight() ?
                    (p.x >= rect.x + rect.width - right && p.x < rect.x + rect.width) :
                    (p.x >= rect.x && p.x < rect.x + left))
                    && p.y >= rect.y
                    && p.y < rect.y + rect.height;
        }
        return false;
    }

    Comparator prepareFilterTarget() {
        // A non-negative pressedColumn defers to the superclass; only group cells are handled below.
        if (pressedColumn >= 0) {
            return super.prepareFilterTarget();
        }
        Object rollOverIndex = _header.getClientProperty("TableHeaderUIDelegate.mouseoverGroupColumnIndex");
        if (rollOverIndex instanceof Integer) {
            // Stored with the same offset used for painting, so calculatePopupLocation recovers
            // the group index as GROUP_COLUMN_RESERVED - popupColumn.
            popupColumn = GROUP_COLUMN_RESERVED - (Integer) rollOverIndex;
        }

        // Fills the filter target fields for the grouped column: the filterable model and its
        // column, the groupable model, and the value model and its column. These are all resolved
        // from the provider's actual model.
        GroupModelProvider groupModelProvider = (GroupModelProvider) TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), GroupModelProvider.class);
        if (!(groupModelProvider instanceof TableModel)) {
            return null;
        }
        if (!(groupModelProvider instanceof TableModelWrapper)) {
            return null;
        }

        int groupColumn = groupModelProvider.getGroupColumnAt((Integer) rollOverIndex);

        filterTargetModel = (IFilterableTableModel) TableModelWrapperUtils.getActualTableModel((TableModel) groupModelProvider, IFilterableTableModel.class);
        filterTargetColumn = TableModelWrapperUtils.getActualColumnAt(((TableModelWrapper) groupModelProvider).getActualModel(), groupColumn, filterTargetModel);
        groupableModel = (GroupableTableModel) TableModelWrapperUtils.getActualTableModel((TableModel) groupModelProvider, GroupableTableModel.class);
        groupableColumn = groupColumn;
        valueModel = TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel());
        valueColumn = TableModelWrapperUtils.getActualColumnAt(((TableModelWrapper) groupModelProvider).getActualModel(), groupColumn);

        // When the grouped column is still in the view, the comparator follows the sortable
        // model's column class, with its comparator context when it is a SortableTableModel.
        // Otherwise a DefaultGroupTableModel supplies its own comparator, and any other case
        // returns null.
        int viewIndex = TableModelWrapperUtils.getColumnAt(_header.getTable().getModel(), ((TableModelWrapper) groupModelProvider).getActualModel(), groupColumn);
        if (viewIndex >= 0) {
            ISortableTableModel sortableTableModel = (ISortableTableModel) TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), ISortableTableModel.class);
            int actualColumn = TableModelWrapperUtils.getActualColumnAt(_header.getTable().getModel(), viewIndex, sortableTableModel);
            if (!(sortableTableModel instanceof SortableTableModel)) {
                return ObjectComparatorManager.getComparator(filterTargetModel.getColumnClass(filterTargetColumn));
            }
            return ObjectComparatorManager.getComparator(sortableTableModel.getColumnClass(actualColumn),
                    ((SortableTableModel) sortableTableModel).getColumnComparatorContext(actualColumn));
        }
        else if (groupModelProvider instanceof DefaultGroupTableModel) {
            return ((DefaultGroupTableModel) groupModelProvider).getComparator(groupColumn);
        }
        return null;
    }

    protected Point calculatePopupLocation() {
        // A non-negative popupColumn defers to the superclass; only group cells are placed below.
        if (popupColumn >= 0) {
            return super.calculatePopupLocation();
        }

        // The popup border insets are added to the placement, so the border is counted in the
        // popup size.
        int popupHorizontalInsets = 0;
        int popupVerticalInsets = 0;
        Border popupBorder = popup.getPopupBorder();
        if (popupBorder != null) {
            Insets insets = popupBorder.getBorderInsets(popupPanel);
            if (insets != null) {
                popupHorizontalInsets = insets.left + insets.right;
                popupVerticalInsets = insets.top + insets.bottom;
            }
        }

        Rectangle rectangle = ((GroupTableHeader) _header).getGroupedHeaderRect(GROUP_COLUMN_RESERVED - popupColumn);
        // The popup starts below the group cell and is right-aligned with it. For example, a cell
        // at screen x 300 with width 80 and a 200 px popup with 2 px of horizontal insets gives x
        // = 300 − (200 − 80 + 2) = 178.
        Point point = new Point(rectangle.x, rectangle.y + rectangle.height);
        SwingUtilities.convertPointToScreen(point, _header);
        Dimension preferredSize = popupPanel.getPreferredSize();
        point.x -= preferredSize.width - rectangle.width + popupHorizontalInsets;

        int y = point.y + preferredSize.height;

        Rectangle rect = PortingUtils.getContainingScreenBounds(new Rectangle(point, preferredSize), true);
        // If the popup would extend below the containing screen, it is moved above the cell
        // instead.
        if (y > rect.y + rect.height) { // try to popup upward
            point.y = point.y - preferredSize.height - rectangle.height - popupVerticalInsets;
        }

        // The final position is clamped into the screen bounds around the header.
        rect = PortingUtils.containsInScreenBounds(_header, new Rectangle(point, preferredSize));
        point.x = rect.x;
        point.y = rect.y;

        return point;
    }
}
