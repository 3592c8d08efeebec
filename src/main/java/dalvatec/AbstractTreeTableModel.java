/*
 * Base of a tree table model: keeps the root node and the registered TreeModelListeners. The
 * subclass supplies children, leaf test and column data; getIndexOfChild is answered through its
 * getChildCount and getChild.
 */
package dalvatec;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeTableModel implements TreeTableModel {
	protected Object root;
	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * Returns -1 when child is not a child of parent.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		for (int i=0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child))
				return i;
		}
		return -1;
	}

	/**
	 * Tree cells are never edited in place, so there is nothing to store.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}
}
