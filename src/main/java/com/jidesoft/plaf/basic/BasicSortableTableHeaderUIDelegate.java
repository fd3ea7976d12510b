/*
 * Keeps this header delegate registered as a sort listener on the sortable model found beneath the
 * header's table model, unwrapping any wrapping models. When the header's "table" or "model"
 * property changes, it detaches from the old model and attaches to the new one. A finished sort
 * refreshes the cache and relayouts the header's parent. Each paint publishes the view indexes of
 * the sorted columns as table client properties. Mouse events go to the SortableTable's sortable
 * header listener first, then to the base handling.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.grid.ISortableTableModel;
import com.jidesoft.grid.SortEvent;
import com.jidesoft.grid.SortListener;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.utils.SystemInfo;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table header UI delegate that listens for sort changes of the underlying sortable table model and forwards mouse
 * events to the header mouse listener of a SortableTable.
 */
public class BasicSortableTableHeaderUIDelegate extends BasicCellStyleTableHeaderUIDelegate implements SortListener {

    /**
     * Creates a <strong>BasicSortableTableHeaderUIDelegate</strong> object.
     *
     * @param header   the JTableHeader component.
     * @param rendPane the cell renderer pane.
     */
    public BasicSortableTableHeaderUIDelegate(JTableHeader header, CellRendererPane rendPane) {
        super(header, rendPane);
        // Registration starts as soon as the base class is set up, so a header that already has a
        // table is listened to from the start.
        addSortListener();
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // The old value is a JTable for a "table" change and a TableModel for a "model" change, so
        // both are resolved to a model before detaching.
        if ("table".equals(e.getPropertyName()) || "model".equals(e.getPropertyName())) {  // NOI18N
            TableModel oldModel = null;
            if (e.getOldValue() instanceof JTable) {
                oldModel = ((JTable) e.getOldValue()).getModel();
            }
            else if(e.getOldValue() instanceof TableModel) {
                oldModel = (TableModel) e.getOldValue();
            }
            removeSortListener(oldModel);
        }
        // The base class updates its state here, and the re-registration below reads
        // _header.getTable() afterwards, so it finds the new table or model.
        super.propertyChange(e);
        if ("table".equals(e.getPropertyName()) || "model".equals(e.getPropertyName())) {  // NOI18N
            addSortListener();
        }
    }

    @Override
    public void uninstallAllListeners() {
        super.uninstallAllListeners();
        // The base listeners are removed first; the sort listener is removed only when a header
        // and a table are both present.
        if (_header == null) {
            return;
        }

        if (_header.getTable() == null) {
            return;
        }
        removeSortListener(_header.getTable().getModel());
    }

    private void removeSortListener(TableModel oldModel) {
        // The model is unwrapped until an ISortableTableModel is found; if there is none, nothing
        // was registered and nothing is removed.
        TableModel model = TableModelWrapperUtils.getActualTableModel(oldModel, ISortableTableModel.class);
        if (!(model instanceof ISortableTableModel)) {
            return;
        }
        ((ISortableTableModel) model).removeSortListener(this);
    }

    private void addSortListener() {
        if (_header.getTable() == null) {
            return;
        }
        // Uses the same unwrapping as removeSortListener, so add and remove reach the same
        // underlying model.
        TableModel model = TableModelWrapperUtils.getActualTableModel(_header.getTable().getModel(), ISortableTableModel.class);
        if (!(model instanceof ISortableTableModel)) {
            return;
        }
        ((ISortableTableModel) model).addSortListener(this);
    }

    /**
     * Left empty because only a completed sort needs a repaint.
     */
    @Override
    public void sortChanging(SortEvent e) {

    }

    @Override
    public void sortChanged(SortEvent e) {
        refreshCache(true, false);
        if (_header == null) {
            return;
        }
        if (_header.getParent() == null) {
            return;
        }
        // The parent is invalidated and repainted so the header and its surroundings are laid out
        // and drawn again for the new sort state.
        _header.getParent().invalidate();
        _header.getParent().repaint();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Recomputed on every paint, because view indexes change when columns are moved even
        // though the sort is unchanged.
        updateSortedColumns();
        super.paint(g, c);
    }

    private void updateSortedColumns() {
        JTable table = _header.getTable();
        if (!(table instanceof SortableTable)) {
            return;
        }
        ISortableTableModel sortableTableModel = SortableTableModel.getSortableModel(table.getModel());
        if (sortableTableModel == null) {
            // With no sortable model, the sorted-columns property is cleared.
            table.putClientProperty("SORTABLE_TABLE_SORTED_COLUMNS", null);
            return;
        }
        List sortingColumns = sortableTableModel.getSortingColumns();
        // An empty sort list also clears the property.
        if (sortingColumns.size() == 0) {
            table.putClientProperty("SORTABLE_TABLE_SORTED_COLUMNS", null);
            return;
        }
        // Entries keep the order of getSortingColumns. Example: sorting on model column 3 and then
        // model column 0, with those shown at view positions 1 and 2, gives cols = {1, 2}.
        int[] cols = new int[sortingColumns.size()];
        for (int i = 0, sortingColumnsSize = sortingColumns.size(); i < sortingColumnsSize; i++) {
            cols[i] = table
                    .convertColumnIndexToView(((ISortableTableModel.SortItem) sortingColumns.get(i)).getColumn());
        }
        table.putClientProperty("SORTABLE_TABLE_SORTED_COLUMNS", cols);
        // This flag is set only on this path; the earlier returns leave its value unchanged.
        table.putClientProperty("SORTABLE_TABLE_PAINT_SORT_BACKGROUND", true);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The SortableTable's header listener receives the click before the base class handles it,
        // and only when the table is a SortableTable with such a listener set.
        if (_header.getTable() instanceof SortableTable) {
            if (((SortableTable) _header.getTable()).getSortableHeaderMouseListener() != null) {
                ((SortableTable) _header.getTable()).getSortableHeaderMouseListener().mouseClicked(e);
            }
        }
        super.mouseClicked(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // the sortable header listener only gets drag events on JDK 6 and above
        if (!SystemInfo.isJdk6Above()) {
            // Below JDK 6 a drag gets only the base handling.
            super.mouseDragged(e);
            return;
        }
        if (_header.getTable() instanceof SortableTable) {
            if (((SortableTable) _header.getTable()).getSortableHeaderMouseListener() != null) {
                ((SortableTable) _header.getTable()).getSortableHeaderMouseListener().mouseDragged(e);
            }
        }
        // Base drag handling runs after any forwarding.
        super.mouseDragged(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The press is forwarded in the same order as clicks: sortable listener first, then the
        // base class.
        if (_header.getTable() instanceof SortableTable) {
            if (((SortableTable) _header.getTable()).getSortableHeaderMouseListener() != null) {
                ((SortableTable) _header.getTable()).getSortableHeaderMouseListener().mousePressed(e);
            }
        }
        super.mousePressed(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // the sortable header listener only gets move events on JDK 6 and above
        if (!SystemInfo.isJdk6Above()) {
            // Below JDK 6 a move gets only the base handling.
            super.mouseMoved(e);
            return;
        }
        if (_header.getTable() instanceof SortableTable) {
            if (((SortableTable) _header.getTable()).getSortableHeaderMouseListener() != null) {
                ((SortableTable) _header.getTable()).getSortableHeaderMouseListener().mouseMoved(e);
            }
        }
        // Base move handling runs after any forwarding.
        super.mouseMoved(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // The release follows the same forwarding rule as the press.
        if (_header.getTable() instanceof SortableTable) {
            if (((SortableTable) _header.getTable()).getSortableHeaderMouseListener() != null) {
                ((SortableTable) _header.getTable()).getSortableHeaderMouseListener().mouseReleased(e);
            }
        }
        super.mouseReleased(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Entering the header is forwarded in the same way.
        if (_header.getTable() instanceof SortableTable) {
            if (((SortableTable) _header.getTable()).getSortableHeaderMouseListener() != null) {
                ((SortableTable) _header.getTable()).getSortableHeaderMouseListener().mouseEntered(e);
            }
        }
        super.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the header is forwarded in the same way before the base handling.
        if (_header.getTable() instanceof SortableTable) {
            if (((SortableTable) _header.getTable()).getSortableHeaderMouseListener() != null) {
                ((SortableTable) _header.getTable()).getSortableHeaderMouseListener().mouseExited(e);
            }
        }
        super.mouseExited(e);
    }
}
