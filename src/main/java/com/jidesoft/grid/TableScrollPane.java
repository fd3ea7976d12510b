package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A scroll pane of up to six tables: the main table in the viewport, a row header table on its left, a row footer
 * table on its right, and below them a column footer table for each. Each table gets the client property
 * "TableScrollPane.Parent" pointing to this pane. Footers scroll horizontally and the row footer vertically
 * with the main table.
 */
public class TableScrollPane extends JScrollPane {
    private final JTable _rowFooterTable;
    private final JTable _columnFooterTable;
    private final JTable _rowHeaderColumnFooterTable;
    private final JTable _rowFooterColumnFooterTable;
    private final JTable[] _tables;
    private final JViewport _rowFooterViewport = new JViewport();
    private final JViewport _columnFooterViewport = new JViewport();

    /**
     * Creates the pane; every table but <code>mainTable</code> may be null.
     */
    public TableScrollPane(JTable mainTable, JTable rowHeaderTable, JTable rowFooterTable, JTable columnFooterTable,
                           JTable rowHeaderColumnFooterTable, JTable rowFooterColumnFooterTable) {
        super(mainTable);
        _rowFooterTable = rowFooterTable;
        _columnFooterTable = columnFooterTable;
        _rowHeaderColumnFooterTable = rowHeaderColumnFooterTable;
        _rowFooterColumnFooterTable = rowFooterColumnFooterTable;
        _tables = new JTable[]{mainTable, rowHeaderTable, rowFooterTable, columnFooterTable, rowHeaderColumnFooterTable, rowFooterColumnFooterTable};
        for (JTable table : _tables) {
            if (table != null) {
                table.putClientProperty("TableScrollPane.Parent", this);
            }
        }
        if (rowHeaderTable != null) {
            setRowHeaderView(rowHeaderTable);
            setCorner(UPPER_LEFT_CORNER, rowHeaderTable.getTableHeader());
        }
        if (rowFooterTable != null) {
            _rowFooterViewport.setView(rowFooterTable);
            add(_rowFooterViewport);
            if (rowFooterTable.getTableHeader() != null) {
                add(rowFooterTable.getTableHeader());
            }
        }
        if (columnFooterTable != null) {
            _columnFooterViewport.setView(columnFooterTable);
            add(_columnFooterViewport);
        }
        for (JTable table : new JTable[]{rowHeaderColumnFooterTable, rowFooterColumnFooterTable}) {
            if (table != null) {
                add(table);
            }
        }
        getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Point p = getViewport().getViewPosition();
                if (_columnFooterTable != null) {
                    _columnFooterViewport.setViewPosition(new Point(p.x, 0));
                }
                if (_rowFooterTable != null) {
                    _rowFooterViewport.setViewPosition(new Point(0, p.y));
                }
            }
        });
        setLayout(new FooterLayout());
    }

    /**
     * Returns the non-null tables of the pane: main, row header, row footer, then the column footers.
     */
    public JTable[] getAllChildTables() {
        List<JTable> tables = new ArrayList<JTable>();
        for (JTable table : _tables) {
            if (table != null) {
                tables.add(table);
            }
        }
        return tables.toArray(new JTable[tables.size()]);
    }

    /**
     * Returns the footer table under the main table, or null.
     */
    public JTable getColumnFooterTable() {
        return _columnFooterTable;
    }

    /**
     * Returns the footer table under the row header table, or null.
     */
    public JTable getRowHeaderColumnFooterTable() {
        return _rowHeaderColumnFooterTable;
    }

    /**
     * Returns the footer table under the row footer table, or null.
     */
    public JTable getRowFooterColumnFooterTable() {
        return _rowFooterColumnFooterTable;
    }

    /**
     * Lays out as ScrollPaneLayout, then takes the row footer's width off the right of the viewport and the
     * footers' height off its bottom.
     */
    private class FooterLayout extends ScrollPaneLayout {
        @Override
        public void layoutContainer(Container parent) {
            super.layoutContainer(parent);
            Rectangle view = getViewport().getBounds();
            int footerHeight = 0;
            for (JTable table : new JTable[]{_columnFooterTable, _rowHeaderColumnFooterTable, _rowFooterColumnFooterTable}) {
                if (table != null) {
                    footerHeight = Math.max(footerHeight, table.getPreferredSize().height);
                }
            }
            int footerWidth = _rowFooterTable == null ? 0 : _rowFooterTable.getPreferredSize().width;
            view.width -= footerWidth;
            view.height -= footerHeight;
            getViewport().setBounds(view);
            int right = view.x + view.width;
            int bottom = view.y + view.height;
            if (getColumnHeader() != null) {
                Rectangle header = getColumnHeader().getBounds();
                getColumnHeader().setBounds(header.x, header.y, header.width - footerWidth, header.height);
                if (_rowFooterTable != null && _rowFooterTable.getTableHeader() != null) {
                    _rowFooterTable.getTableHeader().setBounds(right, header.y, footerWidth, header.height);
                }
            }
            Rectangle rowHeader = getRowHeader() == null ? new Rectangle(view.x, 0, 0, 0) : getRowHeader().getBounds();
            if (getRowHeader() != null) {
                getRowHeader().setSize(rowHeader.width, view.height);
            }
            _rowFooterViewport.setBounds(right, view.y, footerWidth, view.height);
            _columnFooterViewport.setBounds(view.x, bottom, view.width, footerHeight);
            setFooterBounds(_rowHeaderColumnFooterTable, rowHeader.x, bottom, rowHeader.width, footerHeight);
            setFooterBounds(_rowFooterColumnFooterTable, right, bottom, footerWidth, footerHeight);
        }

        private void setFooterBounds(Component c, int x, int y, int width, int height) {
            if (c != null) {
                c.setBounds(x, y, width, height);
            }
        }
    }
}
