package com.jidesoft.list;

import com.jidesoft.plaf.basic.BasicGroupListUI;

import java.awt.Component;

import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A JList that shows the items of a GroupableListModel by group, with one header row above each
 * group. Besides the JList layouts it accepts layout orientation 3, one row per group.
 */
public class GroupList extends JList {
    private static final long serialVersionUID = -2652347419338741043L;

    static {
        // Alt+Up/Down are not bound by the list focus map, so they reach the group actions.
        InputMap map = new InputMap();
        map.put(KeyStroke.getKeyStroke("alt UP"), "selectPreviousGroup");
        map.put(KeyStroke.getKeyStroke("alt KP_UP"), "selectPreviousGroup");
        map.put(KeyStroke.getKeyStroke("alt DOWN"), "selectNextGroup");
        map.put(KeyStroke.getKeyStroke("alt KP_DOWN"), "selectNextGroup");
        UIManager.put("GroupList.ancestorInputMap", map);
    }

    private ListCellRenderer _groupCellRenderer;
    private int _layoutOrientation;
    private int _preferredColumnCount = 3;
    private boolean _groupCellSelectable;

    /**
     * Creates a group list over the groupable model.
     *
     * @param model the groupable model.
     */
    public GroupList(GroupableListModel model) {
        super(new GroupListModel(model));
    }

    @Override
    public void updateUI() {
        setUI(new BasicGroupListUI());
        ListCellRenderer renderer = getCellRenderer();
        if (renderer instanceof Component) {
            SwingUtilities.updateComponentTreeUI((Component) renderer);
        }
    }

    @Override
    public GroupListModel getModel() {
        return (GroupListModel) super.getModel();
    }

    /**
     * Returns the renderer of the group header rows.
     */
    public ListCellRenderer getGroupCellRenderer() {
        return _groupCellRenderer;
    }

    /**
     * Sets the renderer of the group header rows (bound property "groupCellRenderer").
     */
    public void setGroupCellRenderer(ListCellRenderer groupCellRenderer) {
        ListCellRenderer old = _groupCellRenderer;
        _groupCellRenderer = groupCellRenderer;
        firePropertyChange("groupCellRenderer", old, groupCellRenderer);
    }

    /**
     * Returns VERTICAL, VERTICAL_WRAP, HORIZONTAL_WRAP or 3 (one row per group).
     */
    @Override
    public int getLayoutOrientation() {
        return _layoutOrientation;
    }

    /**
     * Sets the layout orientation: a JList value or 3, one row per group (bound property).
     */
    @Override
    public void setLayoutOrientation(int layoutOrientation) {
        if (layoutOrientation < VERTICAL || layoutOrientation > 3) {
            throw new IllegalArgumentException("layoutOrientation must be VERTICAL, VERTICAL_WRAP, HORIZONTAL_WRAP or 3");
        }
        int old = _layoutOrientation;
        _layoutOrientation = layoutOrientation;
        firePropertyChange("layoutOrientation", old, layoutOrientation);
        revalidate();
        repaint();
    }

    /**
     * Returns the number of items per visual row in the wrapped layouts.
     */
    public int getPreferredColumnCount() {
        return _preferredColumnCount;
    }

    /**
     * Sets the number of items per visual row in the wrapped layouts, at least 1 (bound property).
     */
    public void setPreferredColumnCount(int preferredColumnCount) {
        if (preferredColumnCount < 1) {
            throw new IllegalArgumentException("preferredColumnCount must be at least 1");
        }
        int old = _preferredColumnCount;
        _preferredColumnCount = preferredColumnCount;
        firePropertyChange("preferredColumnCount", old, preferredColumnCount);
    }

    /**
     * Returns whether keyboard navigation may select group header rows.
     */
    public boolean isGroupCellSelectable() {
        return _groupCellSelectable;
    }

    /**
     * Sets whether keyboard navigation may select group header rows (bound property).
     */
    public void setGroupCellSelectable(boolean groupCellSelectable) {
        boolean old = _groupCellSelectable;
        _groupCellSelectable = groupCellSelectable;
        firePropertyChange("groupCellSelectable", old, groupCellSelectable);
    }
}
