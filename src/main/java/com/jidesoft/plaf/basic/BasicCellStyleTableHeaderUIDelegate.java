/*
 * Paints a Swing table header cell by cell and handles its mouse input: resizing, dragging columns
 * to reorder them, rollover and hover state for cell decorators. When a column's header text
 * contains style markup, or the model asks for line wrapping, a cached StyledLabel paints the text
 * over the renderer, and preferred heights are measured through that same label. Two arrays are
 * shared between painting, sizing and the listeners: labels and preferredHeights, both indexed by
 * model column. Table, model, column model and font events clear or reset them, and the next paint
 * or size query rebuilds them lazily. mousePressed must run before mouseDragged, because it picks
 * the resizing or dragged column and sets _mouseXOffset, which the drag then relies on.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.grid.CellStyleTableHeader;
import com.jidesoft.grid.ColumnDraggableSupport;
import com.jidesoft.grid.FilterableTableHeaderCellDecorator;
import com.jidesoft.grid.HeaderLineWrapModel;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableHeaderCellDecorator;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.plaf.DelegateTableHeaderUI;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * One instance is the listener for its header's property changes, for the header's column model
 * and for the table model, so a single set of handlers keeps the label and height caches in step
 * with all three.
 */
public class BasicCellStyleTableHeaderUIDelegate extends TableHeaderUIDelegate
    implements TableModelListener, PropertyChangeListener, TableColumnModelListener {
    /**
     * The header this delegate paints and measures. It is set once in the constructor and used by
     * nearly every method without a null check.
     */
    protected JTableHeader _header;
    /**
     * Supplied by the caller and used for all painting. Each component painted through it is
     * removed again right after, so it never keeps renderer components as children.
     */
    protected CellRendererPane _rendererPane;
    /**
     * While resizing in left-to-right, this is the press x minus the column width, so mouseX minus
     * this gives the new width. For example, a press at 205 on a 100-wide column gives 105, and a
     * drag to 230 gives a width of 125. While dragging, it starts as the press x and shifts by
     * each neighbour's width as columns are swapped.
     */
    protected int _mouseXOffset;
    /**
     * Last mouse position in header coordinates, or null after the mouse leaves. paintCell uses it
     * to tell each decorator whether it is hovered.
     */
    Point lastPoint;
    private Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    /**
     * Indexed by model column. A null entry means the renderer paints that column's text alone. A
     * null array means the labels must be rebuilt before use.
     */
    StyledLabel[] labels;
    /**
     * Cached preferred header height per model column, where -1 means not measured yet. It is
     * allocated lazily in getPreferredHeight and reset by refreshCache.
     */
    private int[] preferredHeights;
    static {
        if (isLegacy()) {
            setLegacy(true);
        }
    }
    /**
     * Registers this delegate for header property changes, column model events and table model
     * events. uninstallAllListeners undoes the same registrations in the same order.
     */
    public BasicCellStyleTableHeaderUIDelegate(JTableHeader header, CellRendererPane cellRendererPane) {
        _header = header;
        _header.addPropertyChangeListener("table", this);
        _header.addPropertyChangeListener("font", this);

        _header.addPropertyChangeListener("columnModel", this);

        // The column model is used without a null check, so the header must already have one when
        // the delegate is created.
        _header.getColumnModel().addColumnModelListener(this);

        // The table and its model are optional here. If they arrive later, the "table" and "model"
        // property events hook the listeners up then.
        if (_header.getTable() != null) {
            _header.getTable().addPropertyChangeListener("model", this);

            if (_header.getTable().getModel() != null) {
                _header.getTable().getModel().addTableModelListener(this);
            }
        }
        _rendererPane = cellRendererPane;
    }

    @Override
    public void uninstallAllListeners() {
        // Removal mirrors the constructor and stops at the first missing link, since nothing
        // deeper can have been registered through it.
        if (_header == null)
            return;
        _header.removePropertyChangeListener("table", this);

        _header.removePropertyChangeListener("font", this);

        _header.removePropertyChangeListener("columnModel", this);

        _header.getColumnModel().removeColumnModelListener(this);

        if (_header.getTable() == null)
            return;
        _header.getTable().removePropertyChangeListener("model", this);

        if (_header.getTable().getModel() == null)
            return;
        _header.getTable().getModel().removeTableModelListener(this);
    }

    /**
     * Matches by identity, not equals, and returns -1 when the column is no longer in the model,
     * for example while a dragged column has just been removed.
     */
    public int viewIndexForColumn(TableColumn aColumn) {

    TableColumnModel columnModel = _header.getColumnModel();

    for (int column = 0; column < columnModel.getColumnCount(); column++) {

        if (columnModel.getColumn(column) == aColumn) {

        return column;
        }
    }

    return -1;
    }

    /**
     * A per-column header renderer wins over the header's default renderer.
     */
    protected TableCellRenderer getHeaderRenderer(TableColumn column) {

    TableCellRenderer renderer = column.getHeaderRenderer();

    if (renderer == null)
        renderer = _header.getDefaultRenderer();
    return renderer;
    }

    /**
     * Builds the renderer component for row 0, unselected, with focus only when not printing. It
     * is used as the fallback in paintCell when no label slot exists for the column.
     */
    private Component getHeaderComponent(int viewColumn) {

        TableColumn column = _header.getColumnModel().getColumn(viewColumn);

        TableCellRenderer renderer = column.getHeaderRenderer();

        if (renderer == null)
            renderer = _header.getDefaultRenderer();

        boolean focus = !_header.isPaintingForPrint() && _header.hasFocus();

        return renderer.getTableCellRendererComponent(_header.getTable(),
                column.getHeaderValue(), false, focus, 0, viewColumn);
    }

    /**
     * @return null if no border; return the border inset, relative to original rect.
     */
    public Insets getBorderInsets(Graphics g, int column, Rectangle r) {
        // Decorators are consulted in array order, and each one is given the bounds already shrunk
        // by the insets of the decorators before it. The returned insets are the sum of all of
        // them. For example, two decorators each asking for 16 on the right give a right inset of
        // 32, and the second one sees a rectangle 16 pixels narrower.
        if (_header instanceof CellStyleTableHeader) {
            Insets insets = new Insets(0, 0, 0, 0);
            Insets border;
            Rectangle adjustedBounds = new Rectangle(r);
            TableHeaderCellDecorator[] decorators = ((CellStyleTableHeader) _header).getCellDecorators();
            TableHeaderCellDecorator cellDecorator;
            for (int i = 0, decoratorsLength = decorators.length; i < decoratorsLength; i++) {
                cellDecorator = decorators[i];
                if (cellDecorator != null) {
                    border = cellDecorator.getInsets(g, _header, column, adjustedBounds);
                    // Shrinking happens even when a decorator returns null insets; insetRectangle
                    // then just copies the rectangle.
                    adjustedBounds = insetRectangle(adjustedBounds, border);
                    if (border != null) {
                        insets.left += border.left;
                        insets.right += border.right;
                        insets.top += border.top;
                        insets.bottom += border.bottom;
                    }
                }
            }

            // All-zero insets are reported as null so callers can skip the border and margin work
            // entirely.
            if (insets.top == 0
                    && insets.right == 0
                    && insets.bottom == 0
                    && insets.left == 0) {
                return null;
            }
            if (!_header.getComponentOrientation().isLeftToRight()) {
                // swap left and right for right-to-left orientation
                return new Insets(insets.top, insets.right, insets.bottom, insets.left);
            }
            else
                return insets;
        }
        else {
            return null;
        }
    }

    /**
     * Returns a new rectangle and never changes the argument. Width shrinks by both side insets,
     * while x moves by the left inset in left-to-right and by the right inset otherwise. For
     * example, (0,0,100,20) with left 2 and right 16 gives (2,0,82,20) in left-to-right and
     * (16,0,82,20) in right-to-left.
     */
    Rectangle insetRectangle(Rectangle rect, Insets border) {

    rect = new Rectangle(rect);

    if (border != null) {

        if (_header.getComponentOrientation().isLeftToRight()) {

        rect.x += border.left;
        }
        else {

        rect.x += border.right;
        }

        rect.width -= border.left + border.right;

        rect.y += border.top;

        rect.height -= border.top + border.bottom;
    }

    return rect;
    }

    /**
     * Paint one of the column headers using the correct renderer.
     *
     * @param g               the graphics context in which to draw the cell.
     * @param rect            the size and location (in g) of the header cell.
     * @param view            the column index in view coordinates.
     * @param value           the data object contained by the cell.
     * @param isSelected      is the cell currently selected?
     * @param cellFocus       is the cell focused?
     * @param paintDecorators whether or not to paint cell decorators.
     */
    protected void paintCell(Graphics g, java.awt.Rectangle rect, int view, Object value, boolean isSelected, boolean cellFocus, boolean paintDecorators) {
        // Publishes the selected and focus flags so decorators can read them while this cell
        // paints. The finally block clears the property so it never outlives the call.
        _header.putClientProperty("TableHeaderUIDelegate.cellDecoratorProperties", new Object[]{isSelected, cellFocus});
        try {
            TableColumn column = _header.getColumnModel().getColumn(view);
            // A missing array, or a model index past its end because columns were added, triggers
            // a rebuild before the label lookup.
            if (labels == null || column.getModelIndex() >= labels.length) {
                rebuildLabels();
            }

            // If the rebuild still leaves no slot for this model index, or the index is negative,
            // painting falls through to the plain renderer path after this block.
            if (labels != null && column.getModelIndex() < labels.length && column.getModelIndex() >= 0) {
                TableCellRenderer cellRenderer = getHeaderRenderer(column);
                if (cellRenderer == null)
                    return;

                Component component = cellRenderer.getTableCellRendererComponent(_header.getTable(), value, isSelected, cellFocus, 0, view);

                // Only forces the disabled state when the header is disabled; the renderer is not
                // re-enabled here.
                if (!_header.isEnabled()) {
                    component.setEnabled(_header.isEnabled());
                }

                Insets cellDecoratorInsets = getBorderInsets(g, view, rect);
                Insets margin = null;
                Border rendererBorder = null;
                JPanel panel = null;
                // To reserve the decorator space inside the cell, the renderer first gets a
                // compound border of its own border plus an empty margin. margin then holds the
                // total offset at which the styled label must be drawn.
                if (cellDecoratorInsets != null && component instanceof JComponent) {

                    rendererBorder = ((JComponent) component).getBorder();
                    if (rendererBorder != null) {
                        margin = rendererBorder.getBorderInsets(component);
                    }

                    Border border = createMarginBorder(cellDecoratorInsets, rendererBorder);

                    ((JComponent) component).setBorder(border);

                    // Some renderers override setBorder and ignore it. Comparing by identity
                    // detects that, and the else branch falls back to an outer panel carrying the
                    // same margin.
                    if (((JComponent) component).getBorder() == border) {
                        margin = ((JComponent) component).getBorder().getBorderInsets(component);
                    }
                    else {
                        // the renderer did not accept the border, so wrap it in a panel providing the margin
                        if (margin == null) margin = new Insets(0, 0, 0, 0);
                        margin.right += cellDecoratorInsets.right;
                        margin.left += cellDecoratorInsets.left;
                        margin.top += cellDecoratorInsets.top;
                        margin.bottom += cellDecoratorInsets.bottom;

                        panel = new JPanel(new BorderLayout());
                        panel.add(component);
                        panel.setBorder(BorderFactory.createEmptyBorder(cellDecoratorInsets.top, cellDecoratorInsets.left, cellDecoratorInsets.bottom, cellDecoratorInsets.right));
                    }
                }
                // May be null, in which case the renderer alone paints the text and the label
                // steps below are skipped.
                StyledLabel label = labels[column.getModelIndex()];

                // If the renderer shows text different from the header value, for example because
                // it formats it, a label is built from the shown text. The label is cached only
                // when parsing changed the text, which means markup was present. Its height cache
                // is then reset because the wrapped height may differ.
                if (component instanceof JLabel) {

                    String text = ((JLabel) component).getText();

                    if (!JideSwingUtilities.equals(text, value)) {

                        StyledLabel newLabel = StyledLabelBuilder.createStyledLabel(text);

                        if (!JideSwingUtilities.equals(newLabel.getText(), ((JLabel) component).getText())) {

                            label = newLabel;

                            labels[column.getModelIndex()] = newLabel;
                            refreshCache(true, true);
                        }
                    }
                }

                Icon icon = null;

                // The renderer's text and icon are blanked only when it paints the column's own
                // header value. The icon is saved so it can be put back after painting, because the
                // renderer is shared between cells.
                if (label != null && component instanceof JLabel && JideSwingUtilities.equals(value, column.getHeaderValue())) {
                    // the styled label paints the text and icon instead
                    ((JLabel) component).setText("");
                    icon = ((JLabel) component).getIcon();
                    ((JLabel) component).setIcon(null);
                }

                // Nested headers paint the leaf cells in their bottom row, so the customize and
                // release hooks get that row index.
                int headerRow = 0;

                if (_header instanceof NestedTableHeader) {
                    headerRow = ((NestedTableHeader) _header).getRowCount() - 1;
                }

                // The wrapping panel is painted instead of the renderer when the renderer refused
                // the margin border.
                if (panel != null) {
                    customizeRendererComponent(panel, headerRow, view, rect);

                    _rendererPane.paintComponent(g, panel, _header, rect.x, rect.y, rect.width, rect.height, true);

                    // Removing the painted component right away keeps the shared renderer from
                    // staying parented to the renderer pane.
                    _rendererPane.remove(panel);

                    releaseRendererComponent(panel, headerRow, view, rect);
                }
                else {
                    customizeRendererComponent(component, headerRow, view, rect);

                    _rendererPane.paintComponent(g, component, _header, rect.x, rect.y, rect.width, rect.height, true);

                    _rendererPane.remove(component);

                    releaseRendererComponent(component, headerRow, view, rect);
                }

                // Puts back the icon blanked above, since the renderer is reused for other cells.
                // It happens before copyStyle so the label below receives the icon and paints it
                // itself.
                if (icon != null && component instanceof JLabel) {
                    ((JLabel) component).setIcon(icon);
                }

                // Restores the renderer's own border after painting so the margin border does not
                // carry over to the next cell.
                if (cellDecoratorInsets != null && component instanceof JComponent) {
                    ((JComponent) component).setBorder(rendererBorder);
                }

                // Each decorator paints after the renderer, over it. It receives the full cell
                // when it reserves no insets, and otherwise the bounds left over by earlier
                // decorators. Hover is true only when the mouse is inside those bounds but outside
                // what remains after this decorator's insets.
                if (_header instanceof CellStyleTableHeader && paintDecorators) {
                    Insets insets;
                    Rectangle adjustedBounds = new Rectangle(rect);
                    TableHeaderCellDecorator[] decorators = ((CellStyleTableHeader) _header).getCellDecorators();
                    TableHeaderCellDecorator cellDecorator;
                    for (int i = 0, decoratorsLength = decorators.length; i < decoratorsLength; i++) {
                        cellDecorator = decorators[i];
                        if (cellDecorator != null) {
                            insets = cellDecorator.getInsets(g, _header, view, adjustedBounds);

                            Rectangle r = insets == null ? new Rectangle(rect) : new Rectangle(adjustedBounds);

                            boolean isMouseOver = isMouseOverPaintArea(lastPoint, adjustedBounds, insets);

                            cellDecorator.paint(g, _header, view, r, isMouseOver);

                            adjustedBounds = insetRectangle(adjustedBounds, insets);
                        }
                    }
                }

                // The three early returns skip the label overlay when no label exists, when the
                // renderer is not a JLabel, or when painting a value other than the column's own
                // header value. These are the same conditions under which the renderer's text was
                // not blanked.
                if (label == null)
                    return;

                if (!(component instanceof JLabel))
                    return;

                if (!JideSwingUtilities.equals(value, column.getHeaderValue()))
                    return;

                int x1 = rect.x;
                int y1 = rect.y;
                int w1 = rect.width;
                int h1 = rect.height;

                // Without decorator insets, the label is placed inside the renderer's own border
                // so its text lines up with where the renderer would have drawn it.
                if (margin == null) {

                    Border originalBorder = ((JLabel) component).getBorder();
                    if (originalBorder != null) {
                        margin = originalBorder.getBorderInsets(component);
                    }
                }

                // Right-to-left uses the right inset as the x shift, matching insetRectangle. For
                // example, a 100x20 cell with insets (2,4,2,6) in left-to-right yields a label at
                // x+4, y+2, 90 wide and 16 high.
                if (margin != null) {

                    y1 += margin.top;
                    h1 -= margin.top + margin.bottom;
                    w1 -= margin.left + margin.right;

                    if (_header.getComponentOrientation().isLeftToRight()) {
                        x1 += margin.left;
                    }
                    else
                        x1 += margin.right;
                }

                // Non-opaque so the background the renderer just painted shows through behind the
                // styled text.
                label.setOpaque(false);

                copyStyle(component, label);

                label.setSize(w1, h1);

                customizeRendererComponent(label, headerRow, view, new java.awt.Rectangle(x1, y1, w1, h1));

                // The preferred width is temporarily set to the cell's inner width so wrapping
                // follows the current column width. The finally block restores it so the value set
                // from the line-wrap model in rebuildLabels is kept for later sizing.
                int preferredWidth = label.getPreferredWidth();

                try {
                    label.setPreferredWidth(w1);

                    _rendererPane.paintComponent(g, label, _header, x1, y1, w1, h1);

                    _rendererPane.remove(label);
                }
                finally {
                    label.setPreferredWidth(preferredWidth);
                }
                releaseRendererComponent(label, headerRow, view, new java.awt.Rectangle(x1, y1, w1, h1));
                return;
            }

            // Plain path for columns with no label slot. It paints the default renderer component
            // without decorators or margins.
            Component component = getHeaderComponent(view);

            _rendererPane.paintComponent(g, component, _header, rect.x, rect.y, rect.width, rect.height, true);

            _rendererPane.remove(component);
        }
        finally {
            _header.putClientProperty("TableHeaderUIDelegate.cellDecoratorProperties", null);
        }
    }

    /**
     * Font and colours are copied from any renderer. Alignment, text position and icon are copied
     * only from a JLabel, so the styled label lays out like the renderer it replaces.
     */
    void copyStyle(Component renderer, StyledLabel label) {

           label.setFont(renderer.getFont());
           label.setBackground(renderer.getBackground());
           label.setForeground(renderer.getForeground());

    if (!(renderer instanceof JLabel)) {
           return;
    }

           label.setHorizontalAlignment(((JLabel) renderer).getHorizontalAlignment());
           label.setVerticalAlignment(((JLabel) renderer).getVerticalAlignment());
           label.setVerticalTextPosition(((JLabel) renderer).getVerticalTextPosition());

           label.setIcon(((JLabel) renderer).getIcon());
    }

    /**
     * The renderer's own border stays on the outside, and the empty inner border reserves the
     * decorator space next to the content.
     */
    protected Border createMarginBorder(Insets cellDecoratorInsets, final Border originalBorder) {
        return BorderFactory.createCompoundBorder(originalBorder, BorderFactory.createEmptyBorder(cellDecoratorInsets.top, cellDecoratorInsets.left, cellDecoratorInsets.bottom, cellDecoratorInsets.right));
    }

    /**
     * @param lastPoint     last mouse position
     * @param adjustedBounds the bounds of this paint area
     * @param insets        the insets of this paint area.
     * @return flag indicating whether or not the cursor is currently over this paint area
     */
    protected boolean isMouseOverPaintArea(Point lastPoint, Rectangle adjustedBounds, Insets insets) {
        // True only when the point lies in the band a decorator reserved: inside the bounds but
        // outside what remains after the insets. For example, bounds (0,0,100,20) with a right
        // inset of 16 leave (0,0,84,20) in left-to-right, so (90,5) is over the area and (50,5) is
        // not. With null insets the remaining region equals the bounds, so the result is false.
        boolean isMouseOver = false;
        if (lastPoint != null) {
            isMouseOver = adjustedBounds != null && adjustedBounds.contains(lastPoint);
            if (isMouseOver) {
                Rectangle paintRegion = insetRectangle(adjustedBounds, insets);
                isMouseOver = !paintRegion.contains(lastPoint);
            }
        }
        return isMouseOver;
    }

    /**
     * Lets the header customize the renderer component, or applies the header's orientation to it.
     */
    protected void customizeRendererComponent(Component component, int headerRow, int view, Rectangle rect) {
        // CellStyleTableHeader takes over customization completely. Other headers only get their
        // orientation applied to the component.
        if (_header instanceof CellStyleTableHeader) {
            ((CellStyleTableHeader) _header).customizeRendererComponent(component, headerRow, view, rect);
        }
        else
            component.applyComponentOrientation(_header.getComponentOrientation());
    }

    /**
     * Called to do final release actions (i.e. release resources, etc).
     */
    protected void releaseRendererComponent(Component component, int headerRow, int view, Rectangle rect) {
        if (_header instanceof CellStyleTableHeader)
        ((CellStyleTableHeader) _header).releaseRendererComponent(component, headerRow, view, rect);
    }

    /**
     * Empty hook called just before each cell is painted, including the dragged one, with the
     * cell's current bounds.
     */
    protected void customizePaint(Graphics g, TableColumn column, java.awt.Rectangle bounds) {
    }

    /**
     * Registers this delegate as the header's current instance client property, then paints only
     * the columns the clip touches.
     */
    public void paint(Graphics g, JComponent c) {
        if (_header.getClientProperty("TableHeaderUIDelegate.instance") != this) {

        _header.putClientProperty("TableHeaderUIDelegate.instance", this);
    }

    TableColumnModel columnModel = _header.getColumnModel();
    if (columnModel == null)
             return;

    boolean ltr = _header.getComponentOrientation().isLeftToRight();

    java.awt.Rectangle clip = g.getClipBounds();
    Point left = clip.getLocation();
    // Uses the last pixel column of the clip, not one past it, so a clip ending exactly at a
    // column edge does not pull in the next column.
    Point right = new Point(clip.x + clip.width - 1, clip.y);
    int cMin = _header instanceof CellStyleTableHeader
                    ? ((CellStyleTableHeader) _header).originalColumnAtPoint(ltr ? left : right)
                    : _header.columnAtPoint(ltr ? left : right);
    int cMax = _header instanceof CellStyleTableHeader
                    ? ((CellStyleTableHeader) _header).originalColumnAtPoint(ltr ? right : left)
                    : _header.columnAtPoint(ltr ? right : left);
    // -1 means the clip edge lies beyond the columns, so the range is clamped to the first or last
    // column instead.
    if (cMin == -1) {
        cMin = 0;
    }
    if (cMax == -1) {
        cMax = columnModel.getColumnCount() - 1;
    }
    _header.getSize();
    // Cell widths are taken as the column width with no extra margin added.
    final int columnMargin = 0;

    // The running rectangle starts at the on-screen leftmost visible cell. In right-to-left that
    // is the highest index, cMax.
    java.awt.Rectangle cellRect = _header.getHeaderRect(ltr ? cMin : cMax);
    TableColumn aColumn;
    TableColumn draggedColumn = _header.getDraggedColumn();
    java.awt.Rectangle draggedCellRect = null;

    // Left-to-right walks from cMin up, advancing x by each column width. y and height are taken
    // from each column's own header rectangle.
    if (_header.getComponentOrientation().isLeftToRight()) {

        for (int column = cMin; column <= cMax; column++) {

        java.awt.Rectangle cellRectTmp = _header.getHeaderRect(column);

        cellRect.y = cellRectTmp.y;

        cellRect.height = cellRectTmp.height;

        aColumn = columnModel.getColumn(column);

        cellRect.width = aColumn.getWidth() + columnMargin;

        customizePaint(g, aColumn, cellRect);

        // The dragged column is skipped here and drawn last, so it appears above its neighbours.
        if (aColumn != draggedColumn) {

        paintCell(g, cellRect, column, aColumn.getHeaderValue(), false, false, true);

        }
        else
            draggedCellRect = (java.awt.Rectangle) cellRect.clone();

        cellRect.x += cellRect.width;

        }
    }
    else {

        // Right-to-left walks from cMax down so x still grows from left to right across the
        // screen.
        for (int column = cMax; column >= cMin; column--) {

        java.awt.Rectangle cellRectTmp = _header.getHeaderRect(column);

        cellRect.y = cellRectTmp.y;

        cellRect.height = cellRectTmp.height;

        aColumn = columnModel.getColumn(column);

        cellRect.width = aColumn.getWidth() + columnMargin;

        customizePaint(g, aColumn, cellRect);

        if (aColumn != draggedColumn) {

        paintCell(g, cellRect, column, aColumn.getHeaderValue(), false, false, true);

        }
        else
            draggedCellRect = (java.awt.Rectangle) cellRect.clone();

        cellRect.x += cellRect.width;

        }
    }

    // Paint the dragged column if we are dragging.
    if (draggedColumn != null) {

        // A null rectangle means the dragged column lay outside the painted range, so nothing is
        // drawn for it.
        if (draggedCellRect == null)
         return;

        // Note:  The dragged column may contain drag offset information
        // so just using draggedCellRect is not quite what we want

        int draggedColumnIndex = viewIndexForColumn(draggedColumn);
        // The slot comes from the column's current index, because the loop's rectangle does not
        // account for the drag offset.
        cellRect = _header.getHeaderRect(draggedColumnIndex);

        cellRect.y = draggedCellRect.y;
        cellRect.height = draggedCellRect.height;

        // The slot left behind is filled with the parent's background. The cell is then redrawn
        // shifted by the dragged distance on the header background.
        g.setColor(_header.getParent().getBackground());
        g.fillRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);

        cellRect.x += _header.getDraggedDistance();

        g.setColor(_header.getBackground());
        g.fillRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);

        customizePaint(g, draggedColumn, cellRect);

        paintCell(g, cellRect, draggedColumnIndex, draggedColumn.getHeaderValue(), false, false, true);
    }
    }

    /**
     * Takes the tallest column. Columns that return -1 cannot lower the result below 0, and with
     * no columns it is 0.
     */
    protected int getHeaderPreferredHeight() {
        int height = 0;

        TableColumnModel columnModel = _header.getColumnModel();
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            int h = getPreferredHeight(column);
            height = Math.max(h, height);
        }
        return height;
    }

    private Dimension toDimension(long width) {

        // The width is summed as a long and clamped here, so many wide columns cannot overflow
        // into a negative width.
        width = width > Integer.MAX_VALUE ? Integer.MAX_VALUE : width;
        return new Dimension((int) width, getHeaderPreferredHeight());
    }

    public Dimension getPreferredSize(JComponent c) {
        long width = 0;
        // Uses preferred widths, not current widths, so the header's preferred size does not
        // follow user resizing.
        Enumeration enumeration = _header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            width += ((TableColumn) enumeration.nextElement()).getPreferredWidth();
        }
        return toDimension(width);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        lastPoint = e.getPoint();
    }

    /**
     * Resizing takes priority over column dragging. mousePressed sets at most one of the two.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        lastPoint = e.getPoint();
        int mouseX = e.getX();

        final TableColumn resizingColumn = _header.getResizingColumn();
        final TableColumn draggedColumn = _header.getDraggedColumn();
        final boolean leftToRight = _header.getComponentOrientation().isLeftToRight();
        if (resizingColumn != null) {
            int oldWidth = resizingColumn.getWidth();
            // In right-to-left the offset is the press x plus the width, so the width grows as the
            // mouse moves left. For example, offset 405 and mouseX 290 give 115.
            int newWidth = leftToRight ? mouseX - _mouseXOffset : _mouseXOffset - mouseX;

            resizeColumn(resizingColumn, newWidth);

            Container container = _header.getParent();
            if (container == null)
                return;
            // The header's parent is expected to be the viewport, and its parent the scroll pane.
            // Anything else skips the viewport adjustment.
            container = _header.getParent().getParent();
            if (container == null)
                return;

            if (!(container instanceof JScrollPane)) {
                return;
            }
            JTable table = _header.getTable();
            if (table != null) {
                Object property = table.getClientProperty("TableScrollPane.Parent");
                boolean isInFixedTable = false;
                if (property instanceof TableScrollPane) {
                    TableScrollPane tableScrollPane = (TableScrollPane) property;
                    // These footer tables of a TableScrollPane also get the immediate width and
                    // scroll update below.
                    if (tableScrollPane.getColumnFooterTable() == table || tableScrollPane.getRowHeaderColumnFooterTable() == table || tableScrollPane.getRowFooterColumnFooterTable() == table) {
                        isInFixedTable = true;
                    }
                }

                // For right-to-left scroll panes with a right-to-left header, and for those footer
                // tables, the table is grown by the width change right away. When the table is
                // wider than the viewport with auto-resize off, the view is scrolled by the same
                // amount, clamped to [0, tableNewWidth - viewWidth]. For example, delta 10, view
                // width 300, new width 500 and view x 100 give view x 110.
                if ((!container.getComponentOrientation().isLeftToRight() && !leftToRight) || isInFixedTable) {
                    JViewport viewport = ((JScrollPane) container).getViewport();
                    int viewWidth = viewport.getWidth();
                    int delta = newWidth - oldWidth;
                    int tableNewWidth = table.getWidth() + delta;
                    Dimension d = table.getSize();
                    d.width += delta;
                    table.setSize(d);

                    if (tableNewWidth >= viewWidth && table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
                        Point p = viewport.getViewPosition();
                        p.x = Math.max(0, Math.min(tableNewWidth - viewWidth, p.x + delta));

                        viewport.setViewPosition(p);

                        // Scrolling shifts header coordinates under a still mouse by delta. Adding
                        // delta to the offset cancels that shift in both width formulas, so the
                        // width does not jump on the next event.
                        _mouseXOffset += delta;
                    }
                }
            }
            updateRollover(e.getPoint());
            return;
        }

        if (draggedColumn != null) {

            dragColumn(viewIndexForColumn(draggedColumn), mouseX);
        }
        updateRollover(e.getPoint());
    }

    /**
     * Swaps the dragged column with the neighbour on the side of the drag once the drag passes
     * half that neighbour's width, then recurses to allow multi-column jumps in one event. For
     * example, offset 50, mouseX 130 and neighbour width 100 give deltaX 80 > 50, so the columns
     * swap and the offset becomes 150. The recursive call sees deltaX -20 and only sets a dragged
     * distance of -20.
     */
    protected void dragColumn(int draggedColumnIndex, int mouseX) {

        int deltaX = mouseX - _mouseXOffset;

        int direction = deltaX < 0 ? -1 : 1;

        final boolean leftToRight = _header.getComponentOrientation().isLeftToRight();
        // Direction is mirrored in right-to-left because a higher view index lies further left
        // there.
        int newViewIndex = leftToRight ? draggedColumnIndex + direction : draggedColumnIndex - direction;

        if (0 <= newViewIndex && newViewIndex < _header.getColumnModel().getColumnCount()) {

            TableColumn newColumn = _header.getColumnModel().getColumn(newViewIndex);

            // A neighbour whose model column is not draggable blocks the dragged column from
            // passing it.
            if (newColumn != null && isColumnDraggable(newColumn.getModelIndex())) {
                int newColumnWidth = newColumn.getWidth();
                if (Math.abs(deltaX) > newColumnWidth / 2) {

                    _mouseXOffset += direction * newColumnWidth;

                    _header.setDraggedDistance(deltaX - direction * newColumnWidth);

                    _header.getColumnModel().moveColumn(draggedColumnIndex, newViewIndex);
                    dragColumn(newViewIndex, mouseX);
                    return;
                }
            }
        }
        moveDraggedColumn(draggedColumnIndex, deltaX);
    }

    void moveDraggedColumn(int draggedColumnIndex, int deltaX) {
        _header.setDraggedDistance(deltaX);

        // When the dragged column index is -1, only the distance is recorded.
        if (draggedColumnIndex == -1)
            return;
        // moving a column onto itself only fires a column moved event so the header repaints
        _header.getColumnModel().moveColumn(draggedColumnIndex, draggedColumnIndex);
    }

    /**
     * Resizes the column to the new width.
     *
     * @param resizingColumn - the column that is being resized
     * @param newWidth       - the new width of the column
     */
    protected void resizeColumn(TableColumn resizingColumn, int newWidth) {
        // Hook for subclasses. TableColumn.setWidth keeps the width within the column's minimum
        // and maximum.
        resizingColumn.setWidth(newWidth);
    }

    /**
     * Finds a ColumnDraggableSupport model through the model wrapper chain and converts the index
     * to that model's columns. The column counts as draggable when there is no table, no such
     * model, or the converted index is out of range.
     */
    boolean isColumnDraggable(int newModelIndex) {
        if (_header == null || _header.getTable() == null)
            return true;

        boolean draggable;
        TableModel tableModel = TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), ColumnDraggableSupport.class);
        if (tableModel instanceof ColumnDraggableSupport) {
            int actualIndex = TableModelWrapperUtils.getActualColumnAt(_header.getTable().getModel(), newModelIndex, tableModel);
            if (actualIndex < 0 || actualIndex >= tableModel.getColumnCount()) {
                draggable = true;
            }
            else {
                draggable = ((ColumnDraggableSupport) tableModel).isColumnDraggable(actualIndex);
            }
        }
        else {
            draggable = true;
        }
        return draggable;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e) && _header.getComponentPopupMenu() != null) {
            _header.setDraggedColumn(null);
        }

        // Each press starts from a clean state: no drag, no resize, zero distance and a fresh
        // hover point.
        lastPoint = e.getPoint();
        _header.setDraggedColumn(null);
        _header.setResizingColumn(null);
        _header.setDraggedDistance(0);

        Point p = e.getPoint();

        // First find which header cell was hit
        TableColumnModel columnModel = _header.getColumnModel();

        // CellStyleTableHeader supplies its own lookup through originalColumnAtPoint, used here,
        // in paint and in mouseMoved.
        int index = _header instanceof CellStyleTableHeader ? ((CellStyleTableHeader) _header).originalColumnAtPoint(p) : _header.columnAtPoint(p);

        int mouseXOffset = 0;
        if (index != -1) {

            // The last 3 pixels + 3 pixels of next column are for resizing

            TableColumn resizingColumn = getResizingColumn(p, index);
            if (isResizable(resizingColumn)) {
                _header.setResizingColumn(resizingColumn);

                // For example, in left-to-right a press at 205 on a 100-wide column stores 105. In
                // right-to-left a press at 305 stores 405.
                mouseXOffset = _header.getComponentOrientation().isLeftToRight() ? p.x - resizingColumn.getWidth() : p.x + resizingColumn.getWidth();

                startResizingColumn(p, resizingColumn);
            }
            else if (_header.getReorderingAllowed()) {

                // Now get the column from index
                int headerHeight = _header instanceof CellStyleTableHeader ? ((CellStyleTableHeader) _header).getActualHeaderY() : 0;

                if (p.y >= headerHeight) {

                    TableColumn hitColumn = columnModel.getColumn(index);
                    if (isColumnDraggable(hitColumn.getModelIndex())) {

                        _header.setDraggedColumn(hitColumn);

                        mouseXOffset = p.x;
                    }
                }
            }
        }
        // Stored even when neither resize nor drag started, leaving 0.
        _mouseXOffset = mouseXOffset;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
       lastPoint = p;

        // First find which header cell was hit
        int index = _header instanceof CellStyleTableHeader ? ((CellStyleTableHeader) _header).originalColumnAtPoint(p) : _header.columnAtPoint(p);

        // The non-resize cursor comes from the header itself when it is a CellStyleTableHeader,
        // otherwise the system default.
        Cursor cursor = !(_header instanceof CellStyleTableHeader) ? Cursor.getDefaultCursor()
                        : ((CellStyleTableHeader) _header).getDefaultCursor();

        // setCursor is called only on a change, so plain mouse movement does not reset the cursor
        // repeatedly.
        if (isResizable(getResizingColumn(p, index))) {
        if (_header.getCursor() != resizeCursor) {
        _header.setCursor(resizeCursor);
        }
        }
        else if (_header.getCursor() != cursor) {
        _header.setCursor(cursor);
        }

        updateRollover(e.getPoint());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        lastPoint = e.getPoint();
        updateRollover(e.getPoint());

        // When reordering is allowed the method stops after the rollover update. Otherwise the
        // header is invalidated and repainted on each release.
        if (_header.getReorderingAllowed())
            return;

        _header.invalidate();
        _header.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        lastPoint = e.getPoint();
        updateRollover(e.getPoint());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Clearing the point turns off decorator hover on the next paint, and the rollover column
        // is reset to none.
        lastPoint = null;

        TableHeaderUI headerUI = _header.getUI();
        if (!(headerUI instanceof DelegateTableHeaderUI)) return;
        ((DelegateTableHeaderUI) _header.getUI()).setRolloverColumn(-1);
    }

    void updateRollover(Point p) {

        // No rollover column is reported while a column is being dragged.
        int columnIndex = _header.getDraggedColumn() != null ? -1 : _header.columnAtPoint(p);
        TableHeaderUI headerUI = _header.getUI();
        if (!(headerUI instanceof DelegateTableHeaderUI)) return;
        ((DelegateTableHeaderUI) _header.getUI()).setRolloverColumn(columnIndex);
    }

    private boolean isResizable(TableColumn resizingColumn) {
        // A column can be resized only when one was found, the header allows resizing and the
        // column itself is resizable.
        return resizingColumn != null && _header.getResizingAllowed() && resizingColumn.getResizable();
    }

    /**
     * Returns null for points in the inner part of the cell. In the outer 3-pixel bands it picks
     * the column whose trailing edge is nearest. For example, a cell at x=200 with width 100
     * shrinks to 203..297 with its midpoint at 250. In left-to-right, x=299 gives this column,
     * x=201 gives the previous one, and the left band of column 0 gives null.
     */
    public TableColumn getResizingColumn(Point p, int column) {
        if (column < -1 || column >= _header.getColumnModel().getColumnCount()) {
            return null;
        }

        Rectangle r = _header.getHeaderRect(column);

        // only the outer 3 pixels of a cell are used for resizing
        r.grow(-3, 0);

        if (r.contains(p)) return null;

        final int midPoint = r.x + r.width / 2;

        final boolean leftToRight = _header.getComponentOrientation().isLeftToRight();

        // Right-to-left mirrors the choice: the left band belongs to this column and the right
        // band to the previous index.
        int columnIndex = leftToRight ? (p.x < midPoint) ? column - 1 : column : (p.x < midPoint) ? column : column - 1;

        if (columnIndex < 0) return null;

        if (columnIndex < _header.getColumnModel().getColumnCount()) {
            return _header.getColumnModel().getColumn(columnIndex);
        }
        return null;
    }

    /**
     * Empty hook called when a press starts a resize, after the resizing column and offset are
     * set.
     */
    protected void startResizingColumn(Point p, TableColumn resizingColumn) {

    }

    /**
     * True when at least one column has a styled label. columnMarginChanged uses it to skip
     * resetting heights when no column wraps.
     */
    public boolean hasStyledLabelColumn() {
        if (labels == null)
            return false;

        for (StyledLabel label : labels) {
            if (label != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds one slot per model column, taking the text from the visible column's header value,
     * or from the model's column name when the column is hidden or has no header value. A label is
     * kept only when the line-wrap model sets any row or width hint, or when parsing changed the
     * text. Without a table or model the array is empty rather than null.
     */
    private void rebuildLabels() {
        labels = null;
        if (_header.getTable() != null && _header.getTable().getModel() != null) {
            TableModel model = _header.getTable().getModel();
            HeaderLineWrapModel headerModel = (HeaderLineWrapModel) TableModelWrapperUtils.getActualTableModel(model, HeaderLineWrapModel.class);
            int columnCount = model.getColumnCount();
            labels = new StyledLabel[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // Returns -1 for model columns that are not in the column model, which leads to
                // the model-name fallback.
                int viewColumn = _header.getTable().convertColumnIndexToView(i);
                String text = null;
                if (viewColumn >= 0 && viewColumn < _header.getColumnModel().getColumnCount()) {
                    TableColumn column = _header.getColumnModel().getColumn(viewColumn);
                    text = column.getHeaderValue() == null ? null : "" + column.getHeaderValue();
                }
                if (text == null) {
                    text = model.getColumnName(i);
                }
                // Blank or missing text gets no label, so the renderer paints it.
                if (text != null && text.trim().length() != 0) {
                    StyledLabel label = StyledLabelBuilder.createStyledLabel(text);
                    boolean lineWrap = false;
                    if (headerModel != null) {
                        // Each hint of at least 1 turns wrapping on. It is applied only when the
                        // label has no value of its own yet from its text.
                        if (headerModel.getPreferredRows(i) >= 1) {
                            lineWrap = true;
                            label.setLineWrap(true);
                            if (label.getRows() <= 0) {
                                label.setRows(headerModel.getPreferredRows(i));
                            }
                        }
                        if (headerModel.getMaximumRows(i) >= 1) {
                            lineWrap = true;
                            label.setLineWrap(true);
                            if (label.getMaxRows() <= 0) {
                                label.setMaxRows(headerModel.getMaximumRows(i));
                            }
                        }
                        if (headerModel.getMinimumRows(i) >= 1) {
                            lineWrap = true;
                            label.setLineWrap(true);
                            if (label.getMinRows() <= 0) {
                                label.setMinRows(headerModel.getMinimumRows(i));
                            }
                        }
                        if (headerModel.getPreferredWidth(i) >= 1) {
                            lineWrap = true;
                            label.setLineWrap(true);
                            if (label.getPreferredWidth() <= 0) {
                                label.setPreferredWidth(headerModel.getPreferredWidth(i));
                            }
                        }
                    }
                    // only keep the label if it wraps or the text contains style markup
                    if (lineWrap || !JideSwingUtilities.equals(text, label.getText())) {
                        labels[i] = label;
                    }
                }
            }
            return;
        }
        labels = new StyledLabel[0];
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // A null event, or a header structure change (header row, all columns, update, as sent by
        // a structure change), clears labels and heights. Row data changes are ignored.
        if (e == null) {
            invalidateCache(true);
            return;
        }
        if (e.getFirstRow() != TableModelEvent.HEADER_ROW) {
            return;
        }

        if (e.getColumn() != TableModelEvent.ALL_COLUMNS) {
            return;
        }

        if (e.getType() != TableModelEvent.UPDATE) {
            return;
        }
        invalidateCache(true);
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
        // Added and removed columns reset the height cache without clearing labels. paintCell and
        // the size methods rebuild labels when a model index runs past the array.
        refreshCache(true, false);
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        refreshCache(true, false);
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // Width changes only affect the height of wrapping label columns, so nothing is reset when
        // there are none.
        if (!hasStyledLabelColumn())
            return;
        refreshCache(true, true);
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new table and its model are detached before being attached, so repeated events never
        // register this delegate twice.
        if ("table".equals(evt.getPropertyName())) {

            Object oldValue = evt.getOldValue();
            if (oldValue instanceof JTable) {

                ((JTable) oldValue).removePropertyChangeListener("model", this);

                if (((JTable) oldValue).getModel() != null) {
                    ((JTable) oldValue).getModel().removeTableModelListener(this);
                }
            }

            Object newTable = evt.getNewValue();
            if (newTable instanceof JTable) {

                ((JTable) newTable).removePropertyChangeListener("model", this);
                ((JTable) newTable).addPropertyChangeListener("model", this);

                if (((JTable) newTable).getModel() != null) {
                    ((JTable) newTable).getModel().removeTableModelListener(this);
                    ((JTable) newTable).getModel().addTableModelListener(this);
                }
            }

            invalidateCache(true);
            return;
        }

        if ("font".equals(evt.getPropertyName())) {

            // A font change keeps the labels but discards all cached heights.
            refreshCache(true, false);
            return;
        }

        if ("model".equals(evt.getPropertyName())) {

            Object oldValue = evt.getOldValue();
            if (oldValue instanceof TableModel) {
                ((TableModel) oldValue).removeTableModelListener(this);
            }

            Object newValue = evt.getNewValue();
            if (newValue instanceof TableModel) {
                ((TableModel) newValue).removeTableModelListener(this);
                ((TableModel) newValue).addTableModelListener(this);
            }

            invalidateCache(true);
            return;
        }

        // Only listeners move here. Labels and heights are not invalidated on a column model
        // change.
        if (!"columnModel".equals(evt.getPropertyName()))
            return;

        // _columnModel is not be changed yet so remove the listener from the old one.
        Object oldValue = evt.getOldValue();
        if (oldValue instanceof TableColumnModel) {
            ((TableColumnModel) oldValue).removeColumnModelListener(this);
        }

        Object newColumnModel = evt.getNewValue();
        if (!(newColumnModel instanceof TableColumnModel)) return;

        ((TableColumnModel) newColumnModel).removeColumnModelListener(this);
        ((TableColumnModel) newColumnModel).addColumnModelListener(this);
    }

    void clearLabels() {
        // Forces the next paint or size query to call rebuildLabels.
        labels = null;
    }

    /**
     * With resetPreferredHeight and a label array matching the cache, only the heights of label
     * columns are reset, since only wrapped heights depend on width. Otherwise the cache is
     * reallocated to the model's column count when possible and all entries set to -1. Nothing is
     * reset when no cache exists yet.
     */
    void refreshCache(boolean refreshHeaderHeight, boolean resetPreferredHeight) {
        if (preferredHeights != null) {

            if (resetPreferredHeight && labels != null && labels.length == preferredHeights.length) {
                for (int i = 0, labelsLength = labels.length; i < labelsLength; i++) {

                    if (labels[i] != null)
                        preferredHeights[i] = -1;
                }
            }
            else {
                if (_header != null && _header.getTable() != null && _header.getTable().getModel() != null) {
                    preferredHeights = new int[_header.getTable().getModel().getColumnCount()];
                }
                Arrays.fill(preferredHeights, -1);
            }
        }

        // Only the header that received the event notifies its siblings. They are called with
        // false, so the notification does not bounce back.
        if (!refreshHeaderHeight)
            return;

        if (_header == null) {
            return;
        }
        if (_header.getTable() == null) {
            return;
        }
        Object parent = _header.getTable().getClientProperty("TableScrollPane.Parent");
        if (!(parent instanceof TableScrollPane)) {
            return;
        }

        // let the headers of the other tables in the same scroll pane recalculate their heights
        TableScrollPane scrollPane = (TableScrollPane) parent;
        // Other tables of the same TableScrollPane with columns and a delegate of this type reset
        // their label heights, so all their headers can be remeasured together.
        JTable[] tables = scrollPane.getAllChildTables();
        for (int i = 0, tablesLength = tables.length; i < tablesLength; i++) {
            JTable table = tables[i];
            if (table != _header.getTable() && table != null && table.getTableHeader() != null && table.getColumnCount() > 0) {
                TableHeaderUI ui = table.getTableHeader().getUI();
                if (ui instanceof DelegateTableHeaderUI) {
                    TableHeaderUIDelegate delegate = ((DelegateTableHeaderUI) table.getTableHeader().getUI()).getHeaderUIDelegate();
                    if (delegate instanceof BasicCellStyleTableHeaderUIDelegate) {
                        ((BasicCellStyleTableHeaderUIDelegate) delegate).refreshCache(false, true);
                    }
                }
            }
        }
    }

    public void invalidateCache(boolean refreshHeaderHeight) {
        clearLabels();
        refreshCache(refreshHeaderHeight, false);
    }

    /**
     * Converts the view column to its model index and returns the cached height when present.
     * Otherwise it measures the renderer, or for a label column lays the label out at the column
     * width minus the border's sides and adds the top and bottom insets. For example, width 120
     * with insets 2/4/2/4 gives a label width of 112, and a label height of 32 caches 36.
     */
    public int getPreferredHeight(int column) {
        JTable table = _header.getTable();
        if (table == null) {
            return -1;
        }
        int realColumn = table.convertColumnIndexToModel(column);
        // The cache is allocated lazily, and reallocated when a model index exceeds its length
        // after columns were added.
        if (preferredHeights == null || realColumn >= preferredHeights.length) {
            preferredHeights = new int[_header.getTable().getModel().getColumnCount()];
            Arrays.fill(preferredHeights, -1);
        }
        if (realColumn >= preferredHeights.length || realColumn < 0) {
            return -1;
        }

        if (preferredHeights[realColumn] >= 0) {
            return preferredHeights[realColumn];
        }

        TableColumn aColumn = _header.getColumnModel().getColumn(column);
        if (labels == null || aColumn.getModelIndex() >= labels.length) {
            rebuildLabels();
        }

        TableCellRenderer headerRenderer = getHeaderRenderer(aColumn);
        if (headerRenderer == null) {
            return -1;
        }

        Component rendererComponent = headerRenderer.getTableCellRendererComponent(_header.getTable(), aColumn.getHeaderValue(), false, false, 0, column);
        Dimension prefSize = rendererComponent.getPreferredSize();
        if (labels != null && realColumn < labels.length && column >= 0) {
            StyledLabel label = labels[aColumn.getModelIndex()];
            if (label != null && rendererComponent instanceof JLabel) {
                int width = aColumn.getWidth();

                Border border = ((JComponent) rendererComponent).getBorder();

                // A renderer without a border falls back to the UIManager's
                // TableHeader.DefaultRendererInsets. If that is also missing, no inset adjustment
                // is made.
                Insets marginBorderInsets = border == null ? UIManager.getInsets("TableHeader.DefaultRendererInsets")
                        : border.getBorderInsets(rendererComponent);
                if (marginBorderInsets != null) {
                    width -= marginBorderInsets.left + marginBorderInsets.right;
                }

                int oldPreferredWidth = label.getPreferredWidth();
                try {
                    copyStyle(rendererComponent, label);
                    label.setPreferredWidth(width);
                    // The label gets the target width before its preferred size is read, so the
                    // height reflects wrapping at that width.
                    label.setSize(new Dimension(width, 0));
                    prefSize = label.getPreferredSize();
                }
                finally {

                    // Restores the width hint from rebuildLabels so measuring does not change
                    // later layouts.
                    label.setPreferredWidth(oldPreferredWidth);
                }
                if (marginBorderInsets != null) {
                    prefSize.height += marginBorderInsets.top + marginBorderInsets.bottom;
                }
            }
        }

        preferredHeights[realColumn] = prefSize.height;

        return prefSize.height;
    }

    /**
     * For a label column, returns the label's preferred width plus the border's side insets.
     * Otherwise it returns the renderer's preferred width. Each decorator's horizontal insets are
     * added in both cases.
     */
    @Override
    public int getPreferredWidth(int column) {

    Dimension prefSize;

    // The same unselected, unfocused flags as during painting are published, so decorators size
    // themselves consistently. The outer finally block clears them on every exit path.
    _header.putClientProperty("TableHeaderUIDelegate.cellDecoratorProperties", new Object[]{false, false});

    final Component rendererComponent;

    try {

        TableColumn aColumn = _header.getColumnModel().getColumn(
        column);
        if (labels == null || aColumn.getModelIndex() >= labels.length) {
            rebuildLabels();
        }
        // When no label slot exists even after a rebuild, the column's own preferred width is
        // returned unchanged.
        if (labels == null || aColumn.getModelIndex() >= labels.length) {
            return aColumn.getPreferredWidth();
        }
        int headerRow = 0;

        if (_header instanceof NestedTableHeader) {
                    headerRow = ((NestedTableHeader) _header).getRowCount() - 1;
        }

        rendererComponent = getHeaderRenderer(aColumn).getTableCellRendererComponent(_header.getTable(), aColumn.getHeaderValue(), false, false, headerRow, column);

        customizeRendererComponent(rendererComponent, headerRow, column, new Rectangle());
        StyledLabel styledLabel = labels[aColumn.getModelIndex()];

        if (styledLabel != null && rendererComponent instanceof JLabel) {
            prefSize = styledLabel.getPreferredSize();

            Border border = ((JComponent) rendererComponent).getBorder();
            Insets marginBorderInsets = border == null ? UIManager.getInsets("TableHeader.DefaultRendererInsets")
                    : border.getBorderInsets(rendererComponent);

            if (marginBorderInsets != null)
                prefSize.width += marginBorderInsets.left + marginBorderInsets.right;
        }
        else {

        prefSize = rendererComponent.getPreferredSize();
        }
        releaseRendererComponent(rendererComponent, 0, column, new Rectangle());
        Rectangle cellRect = new Rectangle(0, 0, prefSize.width, prefSize.height);
        if (_header instanceof CellStyleTableHeader) {
            TableHeaderCellDecorator[] decorators = ((CellStyleTableHeader) _header).getCellDecorators();

        for (int i = 0, decoratorsLength = decorators.length; i < decoratorsLength; i++) {
            TableHeaderCellDecorator decorator;
            decorator = decorators[i];

            if (decorator instanceof FilterableTableHeaderCellDecorator) {
                // A filterable decorator is told which column is being measured through this
                // property. It is cleared after each decorator.
                _header.putClientProperty("TableHeaderUIDelegate.filterCellDecoratorProperties", new int[]{column, column});
            }

            try {
                   // Passes a null Graphics, so decorators' getInsets must handle that when
                   // measuring widths.
                   Insets insets = decorator.getInsets(null, _header, column, cellRect);
            if (insets != null) {
                       prefSize.width += insets.left + insets.right;
            }
            }
                finally {

               _header.putClientProperty("TableHeaderUIDelegate.filterCellDecoratorProperties", null);
            }
            }
        }
    }
    finally {

    _header.putClientProperty("TableHeaderUIDelegate.cellDecoratorProperties", null);
    }

    return prefSize.width;
    }

    /**
     * Sets the global legacy flag.
     *
     * @param bLegacy the new value of the flag.
     */
    public static void setLegacy(boolean bLegacy) {
        // The flag is static and shared by every instance.
        _bLegacy = bLegacy;
    }

    /**
     * Gets the global legacy flag.
     *
     * @return the value of the flag.
     */
    public static boolean isLegacy() {
        return _bLegacy;
    }

    /**
     * @return the negation of the global legacy flag.
     */
    public static boolean isNotLegacy() {
        return !isLegacy();
    }

    private static boolean _bLegacy;
}
