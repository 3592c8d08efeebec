/*
 * Shows a GPS track as an editable Swing table of point number, latitude, longitude, altitude and
 * a date-time text, and converts rows to and from WayPt objects. Callers fill it row by row with
 * addRow and read it back with getRowSize and getRowAt. Edits go through the shared table model,
 * which lets only the three coordinate columns change. The renderer of every column checks
 * coordinates as they are drawn and resets bad values to "0.0". Numbered NewAction commands carry
 * out insert, delete, select-all and deselect, wired to a button and a right-click popup.
 */
package dalvatec.gpsviewer;

import dalvatec.gps.WayPt;
import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Locale;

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

/**
 * GUI-component to edit waypoint-array
 */

public class TrackTable extends JPanel {
	private static final long serialVersionUID = -6562559869037585150L;
	JTable tableView;
	SpecialEditModel dataModel;
	JScrollPane scrollpane;
	JPanel controlPanel;
	JPanel buttonPanel;
	GPSViewer parent;
	/**
	 * Static, so the localizer taken from GPSViewer by the latest constructor call is shared by
	 * every instance and by the static nested renderer.
	 */
	private static Localizer local;

	/**
	 * Header texts; their order fixes the column indexes 0 to 4 that addRow, getRowAt, the
	 * editable check and the renderer all rely on.
	 */
	final String[] names = { "#", "Latitude", "Longitude", "Altitude", "Time" };

	public TrackTable(GPSViewer p) {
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
		// Gives each column the validating renderer and sets widths: the number column is capped
		// at 40 pixels, coordinates get at least 80 and the date-time text at least 120.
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
				case 4: {
					column.setMinWidth(120);
				}
			}
		}
		tableView.setColumnSelectionAllowed(false);
		tableView.setRowSelectionAllowed(true);
		tableView.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The exact comparison opens the popup only for a right click with no modifier key
				// held.
				if (e.getModifiers() == MouseEvent.BUTTON3_MASK)
					submenu(e.getComponent(), e.getX(), e.getY());
			}
		});
		JButton but1 = new JButton(local.getBundleStr("wayPtInsert"), new ImageIcon(local.getURL("resources/New16.gif")));
		JButton but2 = new JButton(local.getBundleStr("wayPtDelete"), new ImageIcon(local.getURL("resources/Delete16.gif")));
		but1.addActionListener(new NewAction(this, 1));
		but2.addActionListener(new NewAction(this, 2));
		JPanel buttons = new JPanel();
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
		data[3] = wpt.getAltStr();
		// The time cell joins the waypoint's date and time with one space; getRowAt hands this
		// combined text back to WayPt.
		data[4] = new StringBuffer(String.valueOf(wpt.getWpDate())).append(" ").append(wpt.getWpTime()).toString();
		dataModel.addRow(data);
	}
	
	public int getRowSize(){
		return (dataModel.getRowCount());
	}
	
	public WayPt getRowAt(int idx){
		// Rebuilds a WayPt from the four text cells of the row; the number column is not read, so
		// it does not carry over.
		WayPt wpt= new WayPt((String) dataModel.getValueAt(idx, 1),
				(String) dataModel.getValueAt(idx, 2),
				(String) dataModel.getValueAt(idx, 3),
				(String) dataModel.getValueAt(idx, 4));
		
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

		tablesub.add(sub2);
		tablesub.addSeparator();
		tablesub.add(sub3);
		tablesub.add(sub4);
		tablesub.show(comp, x, y);
	}

	/**
	 * Runs one table command chosen by no: 1 inserts, 2 deletes selected rows, 3 selects all, and
	 * any other value clears the selection.
	 */
	static class NewAction extends AbstractAction {
		private static final long serialVersionUID = -1306466220759794460L;
		private int no;
		final TrackTable owner;

		NewAction(TrackTable owner, int argNo) {
			super("Button");
			this.owner = owner;
			no = argNo;
		}

		public void actionPerformed(ActionEvent e) {
			int position;
			Object[] data;

			Calendar date = Calendar.getInstance(Locale.GERMANY);
			date.setMinimalDaysInFirstWeek(4);
			date.setFirstDayOfWeek(Calendar.MONDAY);

			switch (no) {
				case 1: // insert
					data = new Object[owner.names.length];
					// A new row has an empty number, zero coordinates and the current time as Date
					// text.
					data[0] = "";
					data[1] = "0.0";
					data[2] = "0.0";
					data[3] = "0.0";
					data[4] = date.getTime().toString();
	
					// With no selection (-1) the row is appended; otherwise it goes before the
					// first selected row, e.g. with row 2 selected it lands at index 2 and the old
					// row 2 moves to 3.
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
						// Each pass removes the lowest selected row; JTable shifts the remaining
						// selection indexes on removal, so the loop ends once nothing is selected.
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
		private static final long serialVersionUID = 5696672182764982715L;
		final TrackTable owner;

		public SpecialEditModel(TrackTable owner) {
			this.owner = owner;
		}

		/**
		 * Only latitude, longitude and altitude (columns 1 to 3) can be edited; number and time
		 * stay read-only.
		 */
		public boolean isCellEditable(int row, int col) {
			if ((col >= 1) && (col < 4))
				return true;
			return false;
		}

		public Class getColumnClass(int c) {
			// The class comes from the value in row 0, so the model must hold at least one row
			// when this is asked.
			return getValueAt(0, c).getClass();
		}
	}

	static class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -2377113708482938868L;
		final TrackTable owner;

		RowRenderer(TrackTable owner) {
			this.owner = owner;
		}

		/**
		 * Checks coordinate cells each time they are painted; the number and time columns render
		 * unchanged.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if ((column == 1) || (column == 2) || (column == 3)) {
				String koord = (String) value;
				double dKoord = 0.0;
				boolean isError = false;
				// Latitude and longitude need a decimal point, so "48" fails while "48.0" passes;
				// altitude may be a whole number.
				if ((koord.indexOf(".") < 0) && (column != 3))
					isError = true;
				try {
					// If parsing fails dKoord stays 0.0, so the range checks below pass and only
					// the parse flag marks the error.
					dKoord = Double.parseDouble(koord);
				} catch (Exception ex) {
					isError = true;
				}
				// Latitude must stay within plus or minus 90, longitude within plus or minus 180;
				// altitude within -100 to 8000, so "9000" fails.
				if (((dKoord > 90.0) || (dKoord < -90.0)) && (column == 1))
					isError = true;
				if (((dKoord > 180.0) || (dKoord < -180.0)) && (column == 2))
					isError = true;
				if (((dKoord > 8000.0) || (dKoord < -100.0)) && (column == 3))
					isError = true;
				// The bad cell is replaced with "0.0" in the model and the table redrawn, so the
				// next paint finds a valid value and shows no second dialog.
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
