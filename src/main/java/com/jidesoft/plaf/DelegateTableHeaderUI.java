package com.jidesoft.plaf;

import com.jidesoft.grid.CellStyleTableHeader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * Table header UI of the CellStyleTableHeader family. It takes its TableHeaderUIDelegate from the
 * header's createHeaderUIDelegate and forwards paint, preferred size and all mouse events to it; the
 * delegate resizes and drags columns itself.
 */
public class DelegateTableHeaderUI extends BasicTableHeaderUI {
    private TableHeaderUIDelegate _delegate;
    private int _rolloverColumn = -1;

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        _delegate = ((CellStyleTableHeader) c).createHeaderUIDelegate(rendererPane);
    }

    @Override
    public void uninstallUI(JComponent c) {
        if (_delegate != null) {
            _delegate.uninstallAllListeners();
            _delegate = null;
        }
        super.uninstallUI(c);
    }

    /**
     * Returns the delegate this UI forwards to; null while the UI is not installed.
     */
    public TableHeaderUIDelegate getHeaderUIDelegate() {
        return _delegate;
    }

    /**
     * Sets the column painted in the rollover state (-1 for none) and repaints the cells that changed.
     */
    public void setRolloverColumn(int column) {
        int oldColumn = _rolloverColumn;
        if (oldColumn != column) {
            _rolloverColumn = column;
            rolloverColumnUpdated(oldColumn, column);
        }
    }

    @Override
    protected int getRolloverColumn() {
        return _rolloverColumn;
    }

    @Override
    protected void rolloverColumnUpdated(int oldColumn, int newColumn) {
        int count = header.getColumnModel().getColumnCount();
        if (oldColumn >= 0 && oldColumn < count) {
            header.repaint(header.getHeaderRect(oldColumn));
        }
        if (newColumn >= 0 && newColumn < count) {
            header.repaint(header.getHeaderRect(newColumn));
        }
    }

    /**
     * The returned listener hands every mouse event to the delegate, replacing the basic resize and drag handling;
     * after a release it clears the header's dragged and resizing column.
     */
    @Override
    protected MouseInputListener createMouseInputListener() {
        return new MouseInputListener() {
            public void mouseClicked(MouseEvent e) {
                if (_delegate != null) _delegate.mouseClicked(e);
            }

            public void mousePressed(MouseEvent e) {
                if (_delegate != null) _delegate.mousePressed(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (_delegate != null) _delegate.mouseReleased(e);
                // the gesture ends here, as in the basic handler: the table stops painting a column as dragged
                boolean dragged = header.getDraggedColumn() != null;
                header.setResizingColumn(null);
                header.setDraggedColumn(null);
                header.setDraggedDistance(0);
                if (dragged && header.getTable() != null) {
                    header.repaint();
                    header.getTable().repaint();
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (_delegate != null) _delegate.mouseEntered(e);
            }

            public void mouseExited(MouseEvent e) {
                if (_delegate != null) _delegate.mouseExited(e);
            }

            public void mouseDragged(MouseEvent e) {
                if (_delegate != null) _delegate.mouseDragged(e);
            }

            public void mouseMoved(MouseEvent e) {
                if (_delegate != null) _delegate.mouseMoved(e);
            }
        };
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        _delegate.paint(g, c);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return _delegate.getPreferredSize(c);
    }
}
