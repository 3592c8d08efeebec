/*
 * Table whose first column shows a JTree over a TreeTableModel. The tree paints the tree cells and
 * decides which nodes are visible; a nested adapter turns its visible rows into table rows, so
 * expanding or collapsing a node changes the table's rows. Selecting table rows selects the same
 * tree rows, and mouse presses in the tree column are passed on to the tree so its handles work.
 */
package dalvatec;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

public class JTreeTable extends JTable {
	private static final long serialVersionUID = 1L;
	protected TreeTableCellRenderer tree;

	public JTreeTable(TreeTableModel treeTableModel) {
		super();
		tree = new TreeTableCellRenderer(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
		// The table's selection is the master; the tree follows it row by row.
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				tree.setSelectionRows(getSelectedRows());
			}
		});
		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		tree.setRowHeight(getRowHeight());
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * The tree is not part of the component hierarchy, so it is updated here; its layout is
	 * rebuilt from the model, which shows nodes added or removed since.
	 */
	public void updateUI() {
		if (tree != null)
			tree.updateUI();
		super.updateUI();
	}

	/**
	 * Tree rows and table rows must have the same height.
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null)
			tree.setRowHeight(rowHeight);
	}

	/**
	 * Renderer for the tree column: the whole tree, as high as the table, moved up so that the
	 * row being painted falls into the cell.
	 */
	class TreeTableCellRenderer extends JTree implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		int visibleRow;

		TreeTableCellRenderer(TreeTableModel model) {
			super(model);
		}

		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			if (getCellRenderer() instanceof DefaultTreeCellRenderer) {
				DefaultTreeCellRenderer r = (DefaultTreeCellRenderer)getCellRenderer();
				r.setBackgroundSelectionColor(table.getSelectionBackground());
				r.setTextSelectionColor(table.getSelectionForeground());
			}
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Editor of the tree column. It never edits: a mouse press is handed to the tree at the same
	 * place, so a click on a handle expands or collapses the node.
	 */
	class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			return tree;
		}

		public Object getCellEditorValue() {
			return null;
		}

		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent)e;
				int column = columnAtPoint(me.getPoint());
				if (column >= 0 && getColumnClass(column) == TreeTableModel.class) {
					tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
							me.getX() - getCellRect(0, column, true).x, me.getY(),
							me.getClickCount(), me.isPopupTrigger(), me.getButton()));
				}
			}
			return false;
		}
	}

	/**
	 * Table model over the rows the tree currently shows: row i is the node of tree row i, and
	 * the columns are those of the TreeTableModel.
	 */
	static class TreeTableModelAdapter extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		JTree tree;
		TreeTableModel treeTableModel;

		TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
			this.tree = tree;
			this.treeTableModel = treeTableModel;
			tree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent event) {
					fireTableDataChanged();
				}
				public void treeCollapsed(TreeExpansionEvent event) {
					fireTableDataChanged();
				}
			});
		}

		public int getColumnCount() {
			return treeTableModel.getColumnCount();
		}

		public String getColumnName(int column) {
			return treeTableModel.getColumnName(column);
		}

		public Class getColumnClass(int column) {
			return treeTableModel.getColumnClass(column);
		}

		public int getRowCount() {
			return tree.getRowCount();
		}

		protected Object nodeForRow(int row) {
			return tree.getPathForRow(row).getLastPathComponent();
		}

		public Object getValueAt(int row, int column) {
			return treeTableModel.getValueAt(nodeForRow(row), column);
		}

		public boolean isCellEditable(int row, int column) {
			return treeTableModel.isCellEditable(nodeForRow(row), column);
		}

		/**
		 * The edit may change other cells too (the row's intensity, the week's totals), so every
		 * row is repainted.
		 */
		public void setValueAt(Object value, int row, int column) {
			treeTableModel.setValueAt(value, nodeForRow(row), column);
			fireTableRowsUpdated(0, getRowCount()-1);
		}
	}
}
