package com.jidesoft.list;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <code>DualListModelWrapper</code> implements {@link com.jidesoft.list.DualListModel} and
 * takes an {@link com.jidesoft.list.DualListModel} target to which it delegates
 * all listModel methods. Selection is implemented using a &quot;selected indices&quot;
 * list.
 * <p/>
 * <code>DualListModelWrapper</code> fires a ListSelectionEvent in response
 * to the changes in the selection state of the selected indices list. This
 * event specifies the range of the selected indices list that was affected
 * by the change, as well as the aggregate result of the changes in that
 * interval.
 */
class DualListModelWrapper implements DualListModel {
    /**
     * The listModel we shadow.
     */
    protected DualListModel _target;

    /**
     * All the listeners.
     */
    protected EventListenerList _listenerList = new EventListenerList();
    protected List<Integer> _selectedIndices = new ArrayList<Integer>();
    protected List<Integer> _freezeIndices = new ArrayList<Integer>();
    protected int _selectionMode = ListSelectionModel.SINGLE_SELECTION;
    /**
     * The minimum index which has changed since the last event firing.
     */
    private int minChanged = Integer.MAX_VALUE;
    /**
     * The maximum index which has changed since the last event firing.
     */
    private int maxChanged = -1;
    protected boolean _valueIsAdjusting = false;

    /**
     * Create an instance of <code>DualListModelWrapper</code>
     *
     * @param source the source DualListModel
     */
    public DualListModelWrapper(DualListModel source) {
        _target = source;
    }

    /**
     * The ends are not swapped here. With index0 > index1 nothing is added, but an event for the
     * pair is still fired. Indices already present are added again.
     */
    public void addSelectionInterval(int index0, int index1) {
        for (int i = index0; i <= index1; i++) {
            _selectedIndices.add(i);
        }
        minChanged = Collections.min(Arrays.asList(index0, index1, minChanged));
        maxChanged = Collections.max(Arrays.asList(index0, index1, maxChanged));
        fireValueChanged(index0, index1);
    }

    public void removeSelectionInterval(int index0, int index1) {
        // Normalize so that index0 <= index1 before removing.
        if (index1 < index0) {
            int tmp = index1;
            index1 = index0;
            index0 = tmp;
        }
        removeRange(index0, index1);
        minChanged = Collections.min(Arrays.asList(index0, index1, minChanged));
        maxChanged = Collections.max(Arrays.asList(index0, index1, maxChanged));
        fireValueChanged(index0, index1);
    }

    private void removeRange(int index0, int index1) {
        // index0 and index1 are positions in _selectedIndices, not model indices. Both sublists
        // are views of the old list, so they are copied into a new list before the old one is
        // dropped. Positions outside 0..size throw IndexOutOfBoundsException.
        List head = _selectedIndices.subList(0, index0);
        List tail = _selectedIndices.subList(index1 + 1, _selectedIndices.size());
        _selectedIndices = new ArrayList<Integer>();
        _selectedIndices.addAll(head);
        _selectedIndices.addAll(tail);
    }

    public void moveSelection(int index0, int index1, int toIndex, boolean before) {
        if (index1 < index0) {
            int tmp = index1;
            index1 = index0;
            index0 = tmp;
        }
        // moving a range onto itself changes nothing
        if (index0 <= toIndex && toIndex <= index1) {
            return;
        }
        // Copy the block before removeRange replaces _selectedIndices.
        List moved = new ArrayList<Integer>(_selectedIndices.subList(index0, index1 + 1));
        removeRange(index0, index1);
        if (index1 < toIndex) {
            // Removing the block shifts later positions down by its length. For example, moving
            // positions 2..4 to 7 removes three entries, so the target becomes 4 and the reported
            // range is 2..7.
            toIndex -= index1 - index0 + 1;
        }
        int insertIndex = toIndex;
        if (!before) {
            insertIndex++;
        }
        _selectedIndices.addAll(insertIndex, moved);
        int lo;
        int hi;
        if (toIndex < index0) {
            lo = toIndex;
            hi = index1;
        } else {
            assert index0 <= toIndex;
            lo = index0;
            hi = toIndex + (index1 - index0 + 1);
        }
        minChanged = Math.min(minChanged, lo);
        maxChanged = Math.max(maxChanged, hi);
        fireValueChanged(lo, hi);
    }

    public void clearSelection() {
        int oldSize = _selectedIndices.size();
        _selectedIndices.clear();
        // For an empty selection this fires 0..-1 and leaves maxChanged at -1, so no range stays
        // pending.
        minChanged = 0;
        maxChanged = oldSize - 1;
        fireValueChanged(minChanged, maxChanged);
    }

    public boolean isSelectionEmpty() {
        return _selectedIndices.isEmpty();
    }

    public void selectAll() {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            // Only this mode adds without checking. The other modes skip indices that are already
            // selected.
            if (_selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
                _selectedIndices.add(i); // should we worry about duplicate
            }
            else if (!_selectedIndices.contains(i)) {
                _selectedIndices.add(i);
            }
        }
        minChanged = 0;
        maxChanged = size - 1;
        fireValueChanged(minChanged, maxChanged);
    }

    public void setValueIsAdjusting(boolean b) {
        // Fires only on a real change of the flag.
        if (b != _valueIsAdjusting) {
            _valueIsAdjusting = b;
            fireValueChanged(b);
        }
    }

    public boolean getValueIsAdjusting() {
        return _valueIsAdjusting;
    }

    public void setSelectionMode(int mode) {
        // Only the three ListSelectionModel constants are accepted.
        switch (mode) {
            case ListSelectionModel.SINGLE_SELECTION:
            case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
            case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
                _selectionMode = mode;
                return;
            default:
                throw new IllegalArgumentException("invalid selectionMode");
        }
    }

    public int getSelectionMode() {
        return _selectionMode;
    }

    public void addFreezeIndex(int index) {
        if (index < 0) {
            return;
        }
        // Out-of-range and already frozen indices are ignored, so _freezeIndices holds distinct
        // indices that were valid when added.
        if (index >= getSize()) {
            return;
        }
        if (isFreezeIndex(index)) {
            return;
        }
        _freezeIndices.add(index);
    }

    public void removeFreezeIndex(int index) {
        for (int i = 0; i < _freezeIndices.size(); i++) {
            Integer freezeIndex = _freezeIndices.get(i);
            // The Integer is unboxed, so this compares values, not references.
            if (freezeIndex == index) {
                _freezeIndices.remove(i);
                return;
            }
        }
    }

    public int[] getFrozenIndices() {
        Integer[] freezedIndices = _freezeIndices.toArray(new Integer[_freezeIndices.size()]);
        int[] indices = new int[_freezeIndices.size()];
        for (int i = 0; i < freezedIndices.length; i++) {
            indices[i] = freezedIndices[i];
        }
        return indices;
    }

    public boolean isFreezeIndex(int index) {
        for (Integer integer : _freezeIndices) {
            int freezeIndex = integer;
            if (freezeIndex == index) {
                return true;
            }
        }
        return false;
    }

    public void addListSelectionListener(ListSelectionListener l) {
        _listenerList.add(ListSelectionListener.class, l);
    }

    public void removeListSelectionListener(ListSelectionListener l) {
        _listenerList.remove(ListSelectionListener.class, l);
    }

    public ListSelectionListener[] getListSelectionListeners() {
        return _listenerList.getListeners(
                ListSelectionListener.class);
    }

    /**
     * Fires the range gathered since the last reset, which may span several earlier changes. It
     * resets before dispatch so that changes made by listeners start a new range. maxChanged == -1
     * means nothing is pending.
     */
    protected void fireValueChanged(boolean isAdjusting) {
        if (maxChanged == -1) {
            return; //nothing to do - no change pending
        }
        int oldMin = minChanged;
        int oldMax = maxChanged;
        minChanged = Integer.MAX_VALUE;
        maxChanged = -1;
        fireValueChanged(oldMin, oldMax, isAdjusting);
    }

    protected void fireValueChanged(int firstIndex, int lastIndex) {
        fireValueChanged(firstIndex, lastIndex, getValueIsAdjusting());
    }

    protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
        Object[] listeners = _listenerList.getListenerList();
        ListSelectionEvent e = null;
        // EventListenerList stores class/listener pairs, so the step is 2. Listeners are walked
        // from last added to first, and one event is shared among them. The event source is the
        // wrapped model, not this wrapper.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListSelectionListener.class) {
                if (e == null) {
                    e = new ListSelectionEvent(_target, firstIndex, lastIndex, isAdjusting);
                }
                ((ListSelectionListener) listeners[i + 1]).valueChanged(e);
            }
        }
    }

    public boolean isSelectedIndex(int index) {
        return _selectedIndices.contains(index);
    }

    /**
     * Unlike getSelectedIndices, this returns every entry unfiltered and in list order, duplicates
     * included.
     */
    public int[] internalGetSelectedIndices() {
        int[] indices = new int[_selectedIndices.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = _selectedIndices.get(i);
        }
        return indices;
    }

    public int[] getSelectedIndices() {
        Integer[] selectedIndices = _selectedIndices.toArray(new Integer[_selectedIndices.size()]);
        int[] indices = new int[_selectedIndices.size()];
        int count = 0;
        for (Integer integer : selectedIndices) {
            // indices outside the model are dropped from the selection
            if (integer < 0 || integer >= getSize()) {
                // The loop runs over an array snapshot, so removing here does not disturb the
                // iteration. Passing the Integer object calls remove(Object), which drops the
                // first equal value rather than the element at that position.
                _selectedIndices.remove(integer);
                continue;
            }
            indices[count] = integer;
            count++;
        }
        // Trims the array to the entries that were kept.
        return copyRange(indices, 0, count);
    }

    private static int[] copyRange(int[] arr, int lo, int hi) {
        // Copies arr[lo..hi), like Arrays.copyOfRange, and throws when lo > hi.
        int rangeLength = hi - lo;
        if (rangeLength < 0) {
            throw new IllegalArgumentException(lo + " > " + hi);
        }
        int[] copy = new int[rangeLength];
        System.arraycopy(arr, lo, copy, 0,
                Math.min(arr.length - lo, rangeLength));
        return copy;
    }

    /**
     * Returns the length of the listModel.
     *
     * @return the length of the listModel
     * @see javax.swing.ListModel#getSize
     */
    public int getSize() {
        return _target.getSize();
    }

    /**
     * Returns the value at the specified index.
     *
     * @param index the list index
     * @return the <code>Object</code> at that index
     * @see javax.swing.ListModel#getElementAt
     */
    public Object getElementAt(int index) {
        return _target.getElementAt(index);
    }

    /**
     * Adds a listener to the list that's notified each time a change to the data model occurs.
     *
     * @param l the <code>ListDataListener</code>
     */
    public void addListDataListener(ListDataListener l) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Removes a listener from the list that's notified each time a change to the data model occurs.
     *
     * @param l the <code>ListDataListener</code>
     */
    public void removeListDataListener(ListDataListener l) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
