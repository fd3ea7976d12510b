package com.jidesoft.list;

import com.jidesoft.swing.UndoableSupport;
import com.jidesoft.utils.PortingUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * Installs undo and redo support on a JList. You just need to create a UndoableListInstaller after you create your JList object. For
 * example,
 * <pre><code>
 * myList = new JList(model);
 * UndoableListInstaller installer = new UndoableListInstaller(myList);
 * </code></pre>
 * The installer registers "undo" and "redo" actions in the action map of the list. Only edits coming from a list model that implements
 * {@link UndoableSupport} are recorded.
 * 
 * @see javax.swing.undo.UndoableEdit
 */
public class UndoableListInstaller<E> implements ListDataListener, PropertyChangeListener {
	private JList<E> list;

	/**
	 * Constructs a installer for a given list.
	 * 
	 * @param list the list
	 */
	public UndoableListInstaller(JList<E> list) {
		this.list = list;
		// Only the current model is listened to; model changes are handled through the "model"
		// property listener added below.
		this.list.getModel().addListDataListener(this);
		AbstractAction undoAction = new AbstractAction() {
			private static final long serialVersionUID = -3366051410376533946L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (getUndoManager() != null && getUndoManager().canUndo()) {
					getUndoManager().undo();
					return;
				}
				PortingUtils.notifyUser(UndoableListInstaller.this.list);
			}
		};

		AbstractAction redoAction = new AbstractAction() {
			private static final long serialVersionUID = 7162675928851447532L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (getUndoManager() != null && getUndoManager().canRedo()) {
					getUndoManager().redo();
					return;
				}
				PortingUtils.notifyUser(UndoableListInstaller.this.list);
			}
		};
		list.addPropertyChangeListener("model", this);

		list.getActionMap().put("undo", undoAction);
		list.getActionMap().put("redo", redoAction);

		// Replaces any transfer handler the list already had.
		list.setTransferHandler(createDefaultTransferHandler());
	}

	/**
	 * Creates the default transfer handler for the list.
	 * 
	 * @return the default transfer handler.
	 */
	protected ListTransferHandler createDefaultTransferHandler() {
		return new ListTransferHandler();
	}

	/**
	 * This method is called after items are added into the ListModel.
	 * 
	 * @param e ListDataEvent
	 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalAdded(ListDataEvent e) {
		processEvent(e);
	}

	/**
	 * This method is called after items are removed from the ListModel.
	 * 
	 * @param e ListDataEvent
	 * @see javax.swing.event.ListDataListener#intervalRemoved (javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalRemoved(ListDataEvent e) {
		processEvent(e);
	}

	/**
	 * This method is called after items are modified in the ListModel.
	 * 
	 * @param e ListDataEvent
	 * @see javax.swing.event.ListDataListener#contentsChanged (javax.swing.event.ListDataEvent)
	 */
	@Override
	public void contentsChanged(ListDataEvent e) {
		processEvent(e);
	}

	/**
	 * Helper function to process the event and add it to UndoManager.
	 * 
	 * @param e ListDataEvent
	 */
	private void processEvent(ListDataEvent e) {
		if (e instanceof UndoableListDataEvent) {
			addUndo((UndoableListDataEvent) e);
		}
		else if (e instanceof CompoundListDataEvent) {
			// Only the original event inside a compound event is recorded, and only if it is
			// undoable.
			if (((CompoundListDataEvent) e).getOriginalEvent() instanceof UndoableListDataEvent) {
				addUndo((UndoableListDataEvent) ((CompoundListDataEvent) e).getOriginalEvent());
			}
		}
	}

	/**
	 * If the ListModel of a list changes, we need to register our ListDataListener to the new ListModel.
	 * 
	 * @param evt PropertyChangeEvent
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("model".equals(evt.getPropertyName())) {
			if (evt.getOldValue() instanceof ListModel) {
				((ListModel) evt.getOldValue()).removeListDataListener(this);
			}
			// Removing before adding keeps the installer registered only once, so a change is not
			// recorded twice if the new model already had this listener.
			if (evt.getNewValue() instanceof ListModel) {
				((ListModel) evt.getNewValue()).removeListDataListener(this);
				((ListModel) evt.getNewValue()).addListDataListener(this);
			}
		}
	}

	/**
	 * Adds the edit to the undo manager and posts it to the UndoableEditSupport. Nothing is added if the list model has no undo support or
	 * the undo limit is not positive. If the edit is an UndoableListDataEvent caused by an undo or redo, the selection is restored instead.
	 * 
	 * @param edit the edit added to list.
	 */
	public void addUndo(UndoableEdit edit) {
		UndoableEditSupport undoableEditSupport = getUndoableEditSupport();
		if (undoableEditSupport == null) {
			return;
		}
		UndoManager undoManager = getUndoManager();
		if (undoManager == null) {
			return;
		}
		// Edits produced by an undo or redo are not recorded again, so undoing does not push a new
		// edit that would clear the redo chain; only the selection is brought back.
		if (edit instanceof UndoableListDataEvent && ((UndoableListDataEvent) edit).isUndoRedo()) {
			restoreSelection((UndoableListDataEvent) edit);
			return;
		}
		// A limit of zero or less turns recording off; listeners are not told about the edit
		// either.
		if (undoManager.getLimit() <= 0) {
			return;
		}
		// The edit is added to the manager before listeners hear of it, so a listener that queries
		// the manager already sees it.
		undoManager.addEdit(edit);
		undoableEditSupport.postEdit(edit);
	}

	/**
	 * Restores the selection after an action is undone or redone. This is called where edit is an UndoableListDataEvent
	 * 
	 * @param edit the edit
	 */
	void restoreSelection(UndoableListDataEvent edit) {
		if (!(edit.getSource() instanceof ListModel)) {
			return;
		}
		List<Integer> selections = new ArrayList<Integer>();
		UndoableListDataEvent.Edit[] edits = edit.getEdits();
		ListModel model = (ListModel) edit.getSource();
		for (UndoableListDataEvent.Edit performedEdit : edits) {
			int type = performedEdit.getType();
			// Edits are replayed in order, so each row index is compared with the selections built
			// by the earlier edits. For example, selections [3, 5] and a removal edit at row 3
			// leave [4].
			if (type == ListDataEvent.INTERVAL_REMOVED) {
				// shift the rows after the edited row up and drop the edited row itself
				for (int i = selections.size() - 1; i >= 0; i--) {
					// Walking from the end keeps the lower indices valid when an entry is removed.
					// Both checks use the value read before the shift, so a shifted row is not
					// dropped by the equality check.
					Integer selectedRow = selections.get(i);
					if (selectedRow > performedEdit.getRowIndex()) {
						selections.remove(i);
						selections.add(i, selectedRow - 1);
					}
					if (selectedRow == performedEdit.getRowIndex()) {
						selections.remove(i);
					}
				}
			} else {
				selections.add(performedEdit.getRowIndex());
			}
		}

		// A set drops rows that several edits point at.
		Set<Integer> filteredSelection = new HashSet<Integer>();
		for (int selectedRow : selections) {
			// Row indices refer to the model that sent the event and are mapped to the list's own
			// model; a negative result means the row is not shown, so it is skipped.
			int index = ListModelWrapperUtils.getIndexAt(list.getModel(), model, selectedRow);
			if (index >= 0) {
				filteredSelection.add(index);
			}
		}

		if (filteredSelection.size() <= 0) {
			list.clearSelection();
			return;
		}

		Integer[] selectedRows = filteredSelection.toArray(new Integer[filteredSelection.size()]);
		int[] rows = new int[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			rows[i] = selectedRows[i];
		}
		// The set has no order, so the rows are sorted before they are selected.
		Arrays.sort(rows);
		list.setSelectedIndices(rows);
	}

	/**
	 * Gets the UndoManager.
	 * 
	 * @return UndoManager or null if it's not found.
	 */
	public UndoManager getUndoManager() {
		// Looks through wrapping models for one that implements UndoableSupport.
		Object o = ListModelWrapperUtils.getActualListModel(list.getModel(), UndoableSupport.class);
		if (!(o instanceof UndoableSupport)) {
			return null;
		}
		return ((UndoableSupport) o).getUndoManager();
	}

	/**
	 * Gets the UndoableEditSupport of the list model.
	 * 
	 * @return UndoableEditSupport or null if it's not found.
	 */
	private UndoableEditSupport getUndoableEditSupport() {
		Object o = ListModelWrapperUtils.getActualListModel(list.getModel(), UndoableSupport.class);
		if (!(o instanceof UndoableSupport)) {
			return null;
		}
		return ((UndoableSupport) o).getUndoableEditSupport();
	}

	/**
	 * Adds an UndoableEditListener to the UndoableEditSupport of the list model.
	 * 
	 * @param l the listener
	 */
	public void addUndoableEditListener(UndoableEditListener l) {
		UndoableEditSupport undoableEditSupport = getUndoableEditSupport();
		if (undoableEditSupport == null) {
			return;
		}
		undoableEditSupport.addUndoableEditListener(l);
	}

	/**
	 * Removes an UndoableEditListener from UndoableSupport.
	 * 
	 * @param l the listener to be removed.
	 */
	public void removeUndoableEditListener(UndoableEditListener l) {
		UndoableEditSupport undoableEditSupport = getUndoableEditSupport();
		if (undoableEditSupport == null) {
			return;
		}
		undoableEditSupport.removeUndoableEditListener(l);
	}
}
