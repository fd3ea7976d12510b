package com.jidesoft.grid;

import com.jidesoft.plaf.DelegateTableHeaderUI;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicCellStyleTableHeaderUIDelegate;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * A table header painted by a DelegateTableHeaderUI: header text may carry style markup or wrap, and cell
 * decorators paint over strips they reserve in each cell.
 */
public class CellStyleTableHeader extends JTableHeader {
    /**
     * The decorators painted over each cell, in painting order.
     */
    protected List<TableHeaderCellDecorator> _cellDecorators = new ArrayList<TableHeaderCellDecorator>();
    private ComponentOrientation _rendererOrientation;

    /**
     * Creates a header with a default column model.
     */
    public CellStyleTableHeader() {
        super();
    }

    /**
     * Creates a header for the given column model.
     */
    public CellStyleTableHeader(TableColumnModel model) {
        super(model);
    }

    /**
     * Installs a DelegateTableHeaderUI, which takes its delegate from createHeaderUIDelegate.
     */
    @Override
    public void updateUI() {
        setUI(new DelegateTableHeaderUI());
        TableCellRenderer renderer = getDefaultRenderer();
        if (renderer instanceof Component) {
            SwingUtilities.updateComponentTreeUI((Component) renderer);
        }
    }

    /**
     * Creates the delegate the header's UI forwards to. Subclasses return their own delegate. It is called while
     * JTableHeader's constructor runs, so it must not read fields of subclasses.
     */
    public TableHeaderUIDelegate createHeaderUIDelegate(CellRendererPane rendererPane) {
        return new BasicCellStyleTableHeaderUIDelegate(this, rendererPane);
    }

    /**
     * Returns the delegate of the header's DelegateTableHeaderUI, or null.
     */
    TableHeaderUIDelegate getHeaderUIDelegate() {
        return getUI() instanceof DelegateTableHeaderUI ? ((DelegateTableHeaderUI) getUI()).getHeaderUIDelegate() : null;
    }

    /**
     * Returns the cell decorators; never null.
     */
    public TableHeaderCellDecorator[] getCellDecorators() {
        return _cellDecorators.toArray(new TableHeaderCellDecorator[_cellDecorators.size()]);
    }

    /**
     * Prepares a renderer component before it paints or is measured: it takes the header's orientation.
     */
    public void customizeRendererComponent(Component component, int headerRow, int column, Rectangle cellRect) {
        _rendererOrientation = component.getComponentOrientation();
        component.applyComponentOrientation(getComponentOrientation());
    }

    /**
     * Undoes customizeRendererComponent: the shared renderer gets back the orientation it had.
     */
    public void releaseRendererComponent(Component component, int headerRow, int column, Rectangle cellRect) {
        if (_rendererOrientation != null) {
            component.applyComponentOrientation(_rendererOrientation);
            _rendererOrientation = null;
        }
    }

    /**
     * Returns the view column at <code>p</code> by its x alone (JTableHeader's lookup), or -1.
     */
    public int originalColumnAtPoint(Point p) {
        return super.columnAtPoint(p);
    }

    /**
     * Returns the y where the row of column cells starts; a plain header has nothing above it.
     */
    public int getActualHeaderY() {
        return 0;
    }

    /**
     * Returns the cursor shown when the mouse is not over a column edge.
     */
    public Cursor getDefaultCursor() {
        return Cursor.getDefaultCursor();
    }
}
