package com.jidesoft.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The model a GroupList shows: the items of a GroupableListModel gathered by group, each group
 * preceded by one header row whose element is the group itself.
 */
public class GroupListModel extends AbstractListModel implements ListDataListener, ListGroupChangeListener {
    private static final long serialVersionUID = 3811537519384567128L;

    private GroupableListModel _model;
    /**
     * One entry per row: the inner index of an item, or -1 for a header row.
     */
    private List<Integer> _rows = new ArrayList<Integer>();
    /**
     * The element of each row: the inner item, or the group for a header row.
     */
    private List<Object> _elements = new ArrayList<Object>();

    /**
     * Creates a model over the groupable model and follows its data and group changes.
     *
     * @param model the groupable model.
     */
    public GroupListModel(GroupableListModel model) {
        _model = model;
        _model.addListDataListener(this);
        _model.addListGroupChangeListener(this);
        buildRows();
    }

    /**
     * Groups come in the order of getGroups(), then any other group found on an item in order of
     * first appearance; a group without items gets no header.
     */
    private void buildRows() {
        Map<Object, List<Integer>> groups = new LinkedHashMap<Object, List<Integer>>();
        Object[] known = _model.getGroups();
        if (known != null) {
            for (Object group : known) {
                groups.put(group, new ArrayList<Integer>());
            }
        }
        for (int i = 0; i < _model.getSize(); i++) {
            Object group = _model.getGroupAt(i);
            List<Integer> items = groups.get(group);
            if (items == null) {
                items = new ArrayList<Integer>();
                groups.put(group, items);
            }
            items.add(i);
        }
        _rows.clear();
        _elements.clear();
        for (Map.Entry<Object, List<Integer>> entry : groups.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            _rows.add(-1);
            _elements.add(entry.getKey());
            for (Integer index : entry.getValue()) {
                _rows.add(index);
                _elements.add(_model.getElementAt(index));
            }
        }
    }

    @Override
    public int getSize() {
        return _rows.size();
    }

    @Override
    public Object getElementAt(int index) {
        return _elements.get(index);
    }

    /**
     * Returns whether the row is a group header; an index that is not a row is none.
     */
    public boolean isGroupRow(int index) {
        return index >= 0 && index < _rows.size() && _rows.get(index) == -1;
    }

    /**
     * Returns the header row of the group that holds the row (a header returns itself), or -1 when
     * no header precedes it.
     */
    public int getGroupRowIndex(int index) {
        for (int i = Math.min(index, _rows.size() - 1); i >= 0; i--) {
            if (isGroupRow(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first header row after the row, or getSize() when there is none.
     */
    public int getNextGroupRowIndex(int index) {
        for (int i = Math.max(index + 1, 0); i < _rows.size(); i++) {
            if (isGroupRow(i)) {
                return i;
            }
        }
        return _rows.size();
    }

    /**
     * Rebuilds the rows and tells the listeners that every row may have changed.
     */
    private void rebuild() {
        int oldSize = _rows.size();
        buildRows();
        fireContentsChanged(this, 0, Math.max(oldSize, _rows.size()) - 1);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        rebuild();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        rebuild();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        rebuild();
    }

    @Override
    public void groupChanged(ListGroupChangeEvent event) {
        rebuild();
    }
}
