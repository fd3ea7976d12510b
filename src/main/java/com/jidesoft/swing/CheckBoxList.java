package com.jidesoft.swing;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A JList that shows a check box in front of each row. Which rows are checked is held by a
 * {@link CheckBoxListSelectionModel}, apart from the row selection. A press on a row's check box toggles
 * the check of that row.
 */
public class CheckBoxList extends JList {
    private static final long serialVersionUID = 2156207342617893237L;

    private CheckBoxListSelectionModel _checkBoxListSelectionModel;

    private final CheckBoxCellRenderer _checkBoxCellRenderer = new CheckBoxCellRenderer();

    // Repaints the list when the checks change.
    private final ListSelectionListener _repaintListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            repaint();
        }
    };

    /**
     * Creates an empty check box list.
     */
    public CheckBoxList() {
        super();
        initComponent();
    }

    /**
     * Creates a check box list that shows the model.
     *
     * @param model the list model.
     */
    public CheckBoxList(ListModel model) {
        super(model);
        initComponent();
    }

    /**
     * Creates a check box list that shows the items.
     *
     * @param listData the items.
     */
    public CheckBoxList(Object[] listData) {
        super(listData);
        initComponent();
    }

    private void initComponent() {
        _checkBoxListSelectionModel = new CheckBoxListSelectionModel(getModel());
        _checkBoxListSelectionModel.addListSelectionListener(_repaintListener);
        setCellRenderer(_checkBoxCellRenderer);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (SwingUtilities.isLeftMouseButton(e) && isEnabled() && index >= 0 && isOnCheckBox(index, e.getX())) {
                    toggleCheckBox(index);
                }
            }
        });
    }

    // Whether x lies in the check box area of the row: its leading edge, as wide as the check box.
    private boolean isOnCheckBox(int index, int x) {
        Rectangle bounds = getCellBounds(index, index);
        if (bounds == null) {
            return false;
        }
        int width = _checkBoxCellRenderer._checkBox.getPreferredSize().width;
        return getComponentOrientation().isLeftToRight() ? x >= bounds.x && x < bounds.x + width
                : x < bounds.x + bounds.width && x >= bounds.x + bounds.width - width;
    }

    private void toggleCheckBox(int index) {
        if (_checkBoxListSelectionModel.isSelectedIndex(index)) {
            _checkBoxListSelectionModel.removeSelectionInterval(index, index);
        }
        else {
            _checkBoxListSelectionModel.addSelectionInterval(index, index);
        }
    }

    /**
     * Sets the list model; the check-box selection model follows it and its checks are cleared.
     *
     * @param model the list model.
     */
    @Override
    public void setModel(ListModel model) {
        super.setModel(model);
        if (_checkBoxListSelectionModel != null) {
            _checkBoxListSelectionModel.setModel(model);
            _checkBoxListSelectionModel.clearSelection();
        }
    }

    /**
     * @return the selection model that holds the checked rows.
     */
    public CheckBoxListSelectionModel getCheckBoxListSelectionModel() {
        return _checkBoxListSelectionModel;
    }

    /**
     * Sets the selection model that holds the checked rows; it is given this list's model.
     *
     * @param model the check-box selection model.
     */
    public void setCheckBoxListSelectionModel(CheckBoxListSelectionModel model) {
        model.setModel(getModel());
        _checkBoxListSelectionModel.removeListSelectionListener(_repaintListener);
        _checkBoxListSelectionModel = model;
        _checkBoxListSelectionModel.addListSelectionListener(_repaintListener);
        repaint();
    }

    /**
     * @return the elements of the list model at the checked rows, in row order.
     */
    public Object[] getCheckBoxListSelectedValues() {
        ListModel model = getModel();
        List<Object> values = new ArrayList<Object>();
        int max = Math.min(_checkBoxListSelectionModel.getMaxSelectionIndex(), model.getSize() - 1);
        for (int i = Math.max(0, _checkBoxListSelectionModel.getMinSelectionIndex()); i <= max; i++) {
            if (_checkBoxListSelectionModel.isSelectedIndex(i)) {
                values.add(model.getElementAt(i));
            }
        }
        return values.toArray();
    }

    // Draws a check box that shows the row's check in front of what the default renderer draws.
    private class CheckBoxCellRenderer extends JPanel implements ListCellRenderer {
        private static final long serialVersionUID = -6325447398224785826L;

        private final JCheckBox _checkBox = new JCheckBox();

        private final ListCellRenderer _renderer = new DefaultListCellRenderer();

        private Component _rendererComponent;

        CheckBoxCellRenderer() {
            super(new BorderLayout());
            _checkBox.setOpaque(false);
            add(_checkBox, BorderLayout.LINE_START);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = _renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (c != _rendererComponent) {
                if (_rendererComponent != null) {
                    remove(_rendererComponent);
                }
                _rendererComponent = c;
                add(c, BorderLayout.CENTER);
            }
            _checkBox.setSelected(_checkBoxListSelectionModel.isSelectedIndex(index));
            _checkBox.setEnabled(list.isEnabled());
            setBackground(c.getBackground());
            setComponentOrientation(list.getComponentOrientation());
            return this;
        }
    }
}
