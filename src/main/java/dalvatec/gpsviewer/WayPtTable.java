/*
 * Shows named waypoints as an editable Swing table of number, latitude, longitude and name, and
 * converts rows to and from WayPt objects. Callers fill it with addRow and read it back with
 * getRowSize and getRowAt. getRowAt supplies fixed altitude and time values because the table
 * holds neither. Both buttons and the right-click popup send insert, delete, select-all and
 * deselect through numbered NewAction commands. The renderer checks latitude and longitude as
 * cells are drawn and resets bad entries to "0.0".
 */
package dalvatec.gpsviewer;

import dalvatec.gps.WayPt;
import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class WayPtTable extends JPanel {
	private static final long serialVersionUID = 6911525187536798239L;
	JTable tableView;
	SpecialEditModel dataModel;
	JScrollPane scrollpane;
	JPanel controlPanel;
	JPanel buttonPanel;
	GPSViewer parent;
	/**
	 * Static, so all instances and the static nested renderer share the localizer set by the
	 * latest constructor call.
	 */
	private static Localizer local;

	/**
	 * Header texts; their order fixes the column indexes 0 to 3 used by addRow, getRowAt and the
	 * renderer.
	 */
	final String[] names = { "#", "Latitude", "Longitude", "Name" };

	public WayPtTable(GPSViewer p) {
		super();
		local = GPSViewer.local;

		parent = p;
		setLayout(new BorderLayout());
		dataModel = new SpecialEditModel(this);

		for (int i = 0; i < names.length; i++) {
			dataModel.addColumn(names[i]);
		}

		tableView = new JTable(dataModel);
		tableView.getTableHeader().setReorderingAllowed(false);
		int columnCount = tableView.getColumnCount();

		TableColumn column;
		// Every column gets the validating renderer; the number column is capped at 40 pixels and
		// the other three get at least 80.
		for (int i = 0; i < columnCount; i++) {
			column = tableView.getColumn(tableView.getColumnName(i));
			column.setCellRenderer(new RowRenderer(this));
			switch (i) {
				case 0: {
					column.setMaxWidth(40);
					break;
				}
				case 1: {
					column.setMinWidth(80);
					break;
				}
				case 2: {
					column.setMinWidth(80);
					break;
				}
				case 3: {
					column.setMinWidth(80);
					break;
				}
			}
		}
		tableView.setColumnSelectionAllowed(false);
		tableView.setRowSelectionAllowed(true);
		tableView.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a plain right click, with no modifier key held, opens the popup.
				if (e.getModifiers() == MouseEvent.BUTTON3_MASK)
					submenu(e.getComponent(), e.getX(), e.getY());
			}
		});
		JButton but1 = new JButton(local.getBundleStr("wayPtInsert"), new ImageIcon(local.getURL("resources/New16.gif")));
		JButton but2 = new JButton(local.getBundleStr("wayPtDelete"), new ImageIcon(local.getURL("resources/Delete16.gif")));
		but1.addActionListener(new NewAction(this, 1));
		but2.addActionListener(new NewAction(this, 2));
		JPanel buttons = new JPanel();
		buttons.add(but1);
		buttons.add(but2);
		scrollpane = new JScrollPane(tableView);
		add(scrollpane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}
	
	// inserts a new row
	public void addRow(WayPt wpt, int idx) {
		Object[] data = new Object[names.length];
		data[0] = String.valueOf(idx);
		data[1] = wpt.getLatStr();
		data[2] = wpt.getLonStr();
		// Unlike the coordinates, the name is stored exactly as WayPt returns it and is never
		// checked.
		data[3] = wpt.getName();
		dataModel.addRow(data);
	}
	
	// returns the count of the rows in the table
	public int getRowSize(){
		return (dataModel.getRowCount());
	}

	// fills a WayPoint with the values of a row and returns it
	public WayPt getRowAt(int idx){
		// Altitude "0.0" and time "000000" are fixed values because the table keeps neither; the
		// name is set afterwards from column 3.
		WayPt wpt= new WayPt((String) dataModel.getValueAt(idx, 1),
						(String) dataModel.getValueAt(idx, 2),
						"0.0",
						"000000");
		wpt.setName((String) dataModel.getValueAt(idx, 3));
		return (wpt);
	}

	// event handler for clicking the right mouse button
	void submenu(Component comp, int x, int y) {
		JPopupMenu tablesub = new JPopupMenu();

		JMenuItem sub1 = new JMenuItem(local.getBundleStr("wayPtInsert"), new ImageIcon(local.getURL("resources/New16.gif")));
		JMenuItem sub2 = new JMenuItem(local.getBundleStr("wayPtDelete"), new ImageIcon(local.getURL("resources/Delete16.gif")));
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));

		sub1.addActionListener(new NewAction(this, 1));
		sub2.addActionListener(new NewAction(this, 2));
		sub3.addActionListener(new NewAction(this, 3));
		sub4.addActionListener(new NewAction(this, 4));

		tablesub.add(sub1);
		tablesub.add(sub2);
		tablesub.addSeparator();
		tablesub.add(sub3);
		tablesub.add(sub4);
		tablesub.show(comp, x, y);
	}

	/**
	 * Runs one command chosen by no: 1 inserts, 2 deletes, 3 selects all, and any other value
	 * clears the selection.
	 */
	static class NewAction extends AbstractAction {
		private static final long serialVersionUID = 7475299865004782739L;
		private int no;
		final WayPtTable owner;

		NewAction(WayPtTable owner, int argNo) {
			super("Button");
			this.owner = owner;
			no = argNo;
		}

		public void actionPerformed(ActionEvent e) {
			int position;
			Object[] data;

			switch (no) {
				case 1: // insert
					data = new Object[owner.names.length];
					// A new row starts with an empty number and name and zero coordinates, which
					// pass the renderer's checks.
					data[0] = "";
					data[1] = "0.0";
					data[2] = "0.0";
					data[3] = "";
	
					// No selection (-1) appends the row; otherwise it is inserted at the first
					// selected index, pushing that row down.
					position = owner.tableView.getSelectedRow();
					switch (position) {
						case -1: {
							owner.dataModel.addRow(data);
							break;
						}
						default: {
							owner.dataModel.insertRow(position, data);
							break;
						}
					}
					owner.tableView.updateUI();
					break;
				case 2: { // delete
					if (owner.tableView.getSelectedRow() >= 0) {
						// Removes the lowest selected row each pass; JTable shifts the remaining
						// selection indexes, so the loop stops when none is left.
						do {
							owner.dataModel.removeRow(owner.tableView.getSelectedRow());
						} while (owner.tableView.getSelectedRow() >= 0);
						owner.tableView.updateUI();
					}
					break;
				}
				case 3: { // select all
					owner.tableView.selectAll();
					break;
				}
				default: { // deselect all
					owner.tableView.clearSelection();
					break;
				}
			}
		}
	}

	static class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 6943166449828848642L;
		final WayPtTable owner;

		public SpecialEditModel(WayPtTable owner) {
			this.owner = owner;
		}

		/**
		 * Every column but the row number is editable, including the name.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col >= 1)
				return true;
			return false;
		}

		public Class getColumnClass(int c) {
			// Uses the class of the row-0 value, so at least one row must exist when this is
			// called.
			return getValueAt(0, c).getClass();
		}
	}

	static class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -3321701831881959583L;
		final WayPtTable owner;

		RowRenderer(WayPtTable owner) {
			this.owner = owner;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Only latitude and longitude are checked; the number and name render as given.
			if ((column == 1) || (column == 2)) {
				String koord = (String) value;
				double dKoord = 0.0;
				boolean isError = false;
				// A value without a decimal point, such as "7", is rejected even though it parses.
				if (koord.indexOf(".") < 0)
					isError = true;
				try {
					// On a parse failure dKoord stays 0.0, so only this flag marks the error.
					dKoord = Double.parseDouble(koord);
				} catch (Exception ex) {
					isError = true;
				}
				// Latitude must stay within plus or minus 90, longitude within plus or minus 180,
				// e.g. "400.0" fails.
				if (((dKoord > 90.0) || (dKoord < -90.0)) && (column == 1))
					isError = true;
				if ((dKoord > 180.0) || (dKoord < -180.0))
					isError = true;
				// The bad cell is shown to the user, then set to "0.0" in the model and the table
				// redrawn, so the next paint passes.
				if (isError) {
					JOptionPane.showMessageDialog(owner.parent, new StringBuffer(String.valueOf(local.getBundleStr("illegalValue"))).append((String) value).toString(), "Error",
							JOptionPane.ERROR_MESSAGE);
					value = "0.0";
					owner.dataModel.setValueAt(value, row, column);
					owner.tableView.updateUI();
				}
			}
			return (super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
		}
	}
}
