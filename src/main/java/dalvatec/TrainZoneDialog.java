/*
 * Builds a Swing panel where the rider edits heart-rate training zones, with age, maximum and
 * resting pulse fields on top and a six-column zone table below. Stored limits come from Options
 * as strings of the form name;min,max;color and are kept in pulseColors. The table shows these
 * limits, and the buttons either recompute the bpm limits from fixed fractions or save them.
 * getUserInput shows the panel modally, then writes the table back into pulseColors and persists
 * any change after the user confirms. The nested model, renderer and action classes each hold a
 * reference to the owning panel.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.util.ColorCellEditor;
import dalvatec.util.ColorCellRenderer;
import dalvatec.util.IntegerCellEditor;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog für die Trainingsbereich-Daten.
 */
public class TrainZoneDialog extends JPanel {

	private static final long serialVersionUID = -4391045579017924236L;

	private JTable zoneTable;

	/**
	 * Rows follow MTBTouren.data.areaVal. The columns are name, min %, max %, min HF, max HF and
	 * color, and indices 0 to 5 are used for them throughout the class.
	 */
	private SpecialEditModel zoneModel;

	/**
	 * This field is static and is reassigned on every constructor call. The zones header array
	 * below reads it during field initialisation, before the constructor body runs.
	 */
	private static Localizer local = MTBTouren.local;

	private String[] zones = { local.getBundleStr("trainPulseValues"), "min. %", "max. %", "min. HF", "max. HF", //$NON-NLS-1$
			local.getBundleStr("trainColor") }; //$NON-NLS-1$
	/**
	 * The text in these fields is parsed again on every recomputation: maxhf and ruhepuls feed
	 * updateZoneTable, and age feeds calcHF.
	 */
	private JTextField ruhepuls, maxhf, age;

	private Options options;
	/**
	 * Working copy of the stored pulse limits, one string per zone in the form name;min,max;color.
	 * updateRates rewrites it from the table, and saving passes it to Options.
	 */
	private Vector pulseColors;

	// Werte Biometrische Belastung (Anteil zwischen Lowhf und MaxHF)
	private float k0min = (float) 0.00;
	/**
	 * Each min/max pair belongs to one of the seven zone rows in order and is applied as rest +
	 * (max - rest) * fraction. Neighbouring ranges may overlap, for example 0.75 to 0.95 and 0.75
	 * to 0.90.
	 */
	private float k0max = (float) 0.52;
	private float ga1min = (float) 0.52;
	private float ga1max = (float) 0.65;
	private float ga2min = (float) 0.65;
	private float ga2max = (float) 0.82;
	private float wsamin = (float) 0.75;
	private float wsamax = (float) 0.95;
	private float kamin = (float) 0.75;
	private float kamax = (float) 0.90;
	private float stmin = (float) 0.85;
	private float stmax = (float) 1.00;
	private float skmin = (float) 0.85;
	private float skmax = (float) 0.95;

	/**
	 * Dialog um Trainingsbereich-Daten des Fahrers zu bearbeiten.
	 */
	public TrainZoneDialog(final Options argOpt) {
		local = MTBTouren.local;
		this.setLayout(new BorderLayout());

		// Options are reread before any getter runs, so the fields and the table start from the
		// persisted values.
		argOpt.readOptions();
		options = argOpt;

		// The Vector constructor copies the stored list, so edits here do not reach Options until
		// a save. getUserInput relies on this to detect changes.
		pulseColors = new Vector(options.getLimitsPulseTrain());
		ruhepuls = new JTextField(String.valueOf(options.getBikerPulseMin()));
		maxhf = new JTextField(String.valueOf(options.getBikerPulseMax()));
		final String ageStr = options.getBikerBirthday();
		// getAge falls back to 35 when no positive age results. All three fields are created
		// before the table because building the table reads maxhf and ruhepuls.
		age = new JTextField(getAge(ageStr));

		// Tabelle erzeugen
		createZoneTable();

		final JLabel label1 = new JLabel(local.getBundleStr("trainAge")); //$NON-NLS-1$
		final JLabel label2 = new JLabel(local.getBundleStr("trainMaxHF")); //$NON-NLS-1$
		final JLabel label3 = new JLabel(local.getBundleStr("trainLowHF")); //$NON-NLS-1$
		label1.setForeground(Color.black);
		label2.setForeground(Color.black);
		label3.setForeground(Color.black);

		final JButton b1 = new JButton(local.getBundleStr("trainCalcMaxHF")); //$NON-NLS-1$
		final JButton b2 = new JButton(local.getBundleStr("trainCalcHeartRate")); //$NON-NLS-1$
		final JButton b3 = new JButton(local.getBundleStr("trainSaveHeartRate")); //$NON-NLS-1$
		// Action numbers 1, 2 and 3 select calcHF, update and saveRates in ButtonAction.
		b1.addActionListener(new ButtonAction(this, 1));
		b2.addActionListener(new ButtonAction(this, 2));
		b3.addActionListener(new ButtonAction(this, 3));

		// Panel mit Eingabefeldern füllen
		final JPanel ratePanel = new JPanel();
		// Three rows of label, field and button, filled in row order by the adds below.
		ratePanel.setLayout(new GridLayout(3, 3));
		ratePanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainPersonals"))); //$NON-NLS-1$
		ratePanel.add(label1);
		ratePanel.add(age);
		ratePanel.add(b1);
		ratePanel.add(label2);
		ratePanel.add(maxhf);
		ratePanel.add(b2);
		ratePanel.add(label3);
		ratePanel.add(ruhepuls);
		ratePanel.add(b3);

		final JScrollPane scrollTable = new JScrollPane(zoneTable);
		scrollTable.setPreferredSize(new Dimension(400, 145));
		final JPanel zonePanel = new JPanel();
		zonePanel.setLayout(new BoxLayout(zonePanel, BoxLayout.Y_AXIS));
		zonePanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainZoneTable"))); //$NON-NLS-1$
		zonePanel.add(scrollTable);
		final JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		topPanel.add(ratePanel);
		topPanel.add(zonePanel);
		this.add(topPanel, BorderLayout.CENTER);
	}

	/**
	 * Daten aus der UserInterface abfragen.
	 */
	public void getUserInput() {
		// The panel itself is the message, so this call blocks until the user closes the dialog,
		// and everything below runs afterwards.
		final Object[] message = { this };
		JOptionPane.showMessageDialog(null, message, local.getBundleStr("trainCalcTitle"), JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$

		// The comparison is made against the list held by MTBTouren.options rather than
		// this.options, after updateRates has copied the table into pulseColors.
		final Vector orloginput = MTBTouren.options.getLimitsPulseTrain();
		updateRates();
		boolean changes = false;
		// A stored list shorter than the zone count marks a change, as does any differing entry
		// string, so an edit to either a color or a limit counts.
		for (int j = 0; j < MTBTouren.data.areaVal.length; j++) {
			if (orloginput.size() <= j) {
				changes = true;
				break;
			}
			if (!pulseColors.elementAt(j).toString().equals(orloginput.elementAt(j).toString())) {
				changes = true;
				break;
			}
		}
		if (changes) {
			// Warnung mit Frage ausgeben
			final Object[] options = { local.getBundleStr("trainYES"), local.getBundleStr("trainNO") }; //$NON-NLS-2$ //$NON-NLS-1$
			final int ret = JOptionPane.showOptionDialog(this, local.getBundleStr("trainPulseValuesChanged"), //$NON-NLS-1$
					"Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, (Object[]) options, //$NON-NLS-1$
					options[0]);
			// Index 0 is the first option, the yes label. Choosing no or closing the dialog leaves
			// Options unchanged, although pulseColors already holds the edits.
			if (ret == 0) {
				// Änderungen wurden akzeptiert (Yes)
				this.options.setLimitsPulseTrain(pulseColors);
				this.options.saveLimitsData("LimitsPulseTrain", pulseColors); //$NON-NLS-1$
			}

		}
	}

	/**
	 * Zonentabelle neu berechnen.
	 */
	public void update() {
		// Zonendaten aktualisieren
		updateZoneTable();
	}

	/**
	 * Tabellenstruktur aufbauen
	 */
	private void createZoneTable() {
		// Anpassung an die Gruppen für die Farblimits
		zoneModel = new SpecialEditModel(this);
		// One array is refilled for every row. DefaultTableModel.addRow copies its elements into a
		// new row vector, so the array can be reused.
		final Object[] data = new Object[zones.length];

		// Spalten erstellen
		for (int i = 0; i < zones.length; i++) {
			zoneModel.addColumn(zones[i]);
		}

		// Zoneneinträge aufbauen
		for (int j = 0; j < MTBTouren.data.areaVal.length; j++) {
			data[0] = MTBTouren.data.areaVal[j];
			// The bpm columns start at zero and are filled afterwards, first by updateZoneTable
			// and then by loadRates.
			data[3] = new Integer(0);
			data[4] = new Integer(0);
			// The color comes from the third field of the stored string, and zones without a
			// stored entry get red.
			if (pulseColors.size() > j) {
				final String[] pulseData = pulseColors.elementAt(j).toString().split(";"); //$NON-NLS-1$
				data[5] = Utils.getColor(pulseData[2]);
			} else {
				data[5] = Color.red;
			}
			// The row index picks the fraction pair, so the order of areaVal must match the order
			// of the fields. Rows past index 6 keep the previous row's percentages, because data
			// is reused without being cleared.
			switch (j) {
			case 0:
				data[1] = String.valueOf(k0min);
				data[2] = String.valueOf(k0max);
				break;
			case 1:
				data[1] = String.valueOf(ga1min);
				data[2] = String.valueOf(ga1max);
				break;
			case 2:
				data[1] = String.valueOf(ga2min);
				data[2] = String.valueOf(ga2max);
				break;
			case 3:
				data[1] = String.valueOf(wsamin);
				data[2] = String.valueOf(wsamax);
				break;
			case 4:
				data[1] = String.valueOf(kamin);
				data[2] = String.valueOf(kamax);
				break;
			case 6:
				data[1] = String.valueOf(stmin);
				data[2] = String.valueOf(stmax);
				break;
			case 5:
				data[1] = String.valueOf(skmin);
				data[2] = String.valueOf(skmax);
				break;
			default:
				break;
			}
			zoneModel.addRow(data);
		}

		// Grenzen aktualisieren
		updateZoneTable();
		// aktuelle Bereiche aus Optionen einlesen
		loadRates();
		zoneTable = new JTable(zoneModel);
		zoneTable.getTableHeader().setReorderingAllowed(false);

		// Columns bearbeiten
		final int columnCount = zoneTable.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			final TableColumn column = zoneTable.getColumn(zoneTable.getColumnName(i));
			// Column 5 gets color editing and rendering, and columns 3 and 4 get an
			// IntegerCellEditor with bounds 1 and 220. Every column except 5 uses the gray
			// ZoneRenderer.
			if (i == 5) {
				column.setCellEditor(new ColorCellEditor(local));
				column.setCellRenderer(new ColorCellRenderer(true));
			} else {
				if ((i == 3) || (i == 4)) {
					column.setCellEditor(new IntegerCellEditor(local, 1, 220));
				}
				// String-Spalten anders anzeigen
				column.setCellRenderer(new ZoneRenderer(this));
			}
		}
		zoneModel.addTableModelListener(new ZoneTableModelListener());

		// Tabelle grauer hinterlegen und ohne Rahmen darstellen
		zoneTable.setCellSelectionEnabled(false);
		zoneTable.setColumnSelectionAllowed(false);
		zoneTable.setRowSelectionAllowed(false);
		zoneTable.setShowGrid(false);
	}

	/**
	 * Zonentabelle aktualisieren, nach Änderungen von LowHF oder MaxHF.
	 */
	private void updateZoneTable() {
		// Max pulse must parse as an integer from 31 to 219, and resting pulse as an integer from
		// 1 to 219. A parse failure counts as invalid, shows an error and returns without touching
		// the table.
		boolean error1 = false;
		boolean error2 = false;
		try {
			if ((maxhf.getText() == null) || (maxhf.getText().length() <= 0) || (Integer.parseInt(maxhf.getText()) <= 30)
					|| (Integer.parseInt(maxhf.getText()) >= 220)) {
				error1 = true;
			}
		} catch (final Exception e) {
			error1 = true;
		}
		if (error1 == true) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorMaxHF"), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return;
		}
		try {
			if ((ruhepuls.getText() == null) || (ruhepuls.getText().length() <= 0) || (Integer.parseInt(ruhepuls.getText()) <= 00)
					|| (Integer.parseInt(ruhepuls.getText()) >= 220)) {
				error2 = true;
			}
		} catch (final Exception e) {
			error2 = true;
		}
		if (error2 == true) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorLowHF"), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return;
		}
		// Example with max 190 and rest 60: row 1 gives 60 + 130 * 0.52 = 127.6, cast to 127, and
		// 60 + 130 * 0.65 = 144.5, cast to 144. The cast truncates rather than rounds.
		float hf;
		final float hmf = Float.parseFloat(maxhf.getText());
		final float rp = Float.parseFloat(ruhepuls.getText());
		// Only rows 0 to 6 receive values, and any further rows keep their current limits.
		for (int j = 0; j < MTBTouren.data.areaVal.length; j++) {
			switch (j) {
			case 0:
				hf = rp + ((hmf - rp) * k0min);
				zoneModel.setValueAt(new Integer((int) hf), j, 3);
				hf = rp + ((hmf - rp) * k0max);
				zoneModel.setValueAt(new Integer((int) hf), j, 4);
				break;
			case 1:
				hf = rp + ((hmf - rp) * ga1min);
				zoneModel.setValueAt(new Integer((int) hf), j, 3);
				hf = rp + ((hmf - rp) * ga1max);
				zoneModel.setValueAt(new Integer((int) hf), j, 4);
				break;
			case 2:
				hf = rp + ((hmf - rp) * ga2min);
				zoneModel.setValueAt(new Integer((int) hf), j, 3);
				hf = rp + ((hmf - rp) * ga2max);
				zoneModel.setValueAt(new Integer((int) hf), j, 4);
				break;
			case 3:
				hf = rp + ((hmf - rp) * wsamin);
				zoneModel.setValueAt(new Integer((int) hf), j, 3);
				hf = rp + ((hmf - rp) * wsamax);
				zoneModel.setValueAt(new Integer((int) hf), j, 4);
				break;
			case 4:
				hf = rp + ((hmf - rp) * kamin);
				zoneModel.setValueAt(new Integer((int) hf), j, 3);
				hf = rp + ((hmf - rp) * kamax);
				zoneModel.setValueAt(new Integer((int) hf), j, 4);
				break;
			case 6:
				hf = rp + ((hmf - rp) * stmin);
				zoneModel.setValueAt(new Integer((int) hf), j, 3);
				hf = rp + ((hmf - rp) * stmax);
				zoneModel.setValueAt(new Integer((int) hf), j, 4);
				break;
			case 5:
				hf = rp + ((hmf - rp) * skmin);
				zoneModel.setValueAt(new Integer((int) hf), j, 3);
				hf = rp + ((hmf - rp) * skmax);
				zoneModel.setValueAt(new Integer((int) hf), j, 4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bereichswerte in die Tabelle laden.
	 */
	public void loadRates() {
		// The middle field of each stored string is split on the comma and written into columns 3
		// and 4. An entry without that shape makes the parsing throw, and zones beyond the stored
		// list keep their computed values.
		for (int j = 0; j < MTBTouren.data.areaVal.length; j++) {
			if (pulseColors.size() > j) {
				final String[] pulseData = pulseColors.elementAt(j).toString().split(";"); //$NON-NLS-1$
				final String[] minmax = pulseData[1].split(","); //$NON-NLS-1$
				zoneModel.setValueAt(new Integer(Integer.parseInt(minmax[0])), j, 3);
				zoneModel.setValueAt(new Integer(Integer.parseInt(minmax[1])), j, 4);
			}
		}
	}

	/**
	 * Bereichswerte in den Vektor schreiben.
	 */
	public void updateRates() {
		// Each entry is rebuilt from its stored name plus the current table limits and color, and
		// rows without a stored entry first get one holding the zone name. Columns 3 and 4 must hold
		// Integer values and column 5 a Color.
		for (int j = 0; j < MTBTouren.data.areaVal.length; j++) {
			final Integer from = ((Integer) zoneModel.getValueAt(j, 3));
			final Integer to = ((Integer) zoneModel.getValueAt(j, 4));
			final Color col = ((Color) zoneModel.getValueAt(j, 5));
			if (pulseColors.size() <= j) {
				pulseColors.addElement(MTBTouren.data.areaVal[j]);
			}
			final String[] pulseData = pulseColors.elementAt(j).toString().split(";"); //$NON-NLS-1$
			final String newValue = new StringBuffer(String.valueOf(pulseData[0])).append(";") //$NON-NLS-1$
					.append(String.valueOf(from.intValue())).append(",").append(String.valueOf(to.intValue())) //$NON-NLS-1$
					.append(";").append(Utils.getColorStr(col)).toString(); //$NON-NLS-1$
			pulseColors.setElementAt(newValue, j);
		}
	}

	/**
	 * Aktuelle Daten speichern.
	 */
	public void saveRates() {
		// Table values are pushed into pulseColors first, so what gets saved matches the screen.
		updateRates();
		options.setLimitsPulseTrain(pulseColors);
		options.saveLimitsData("LimitsPulseTrain", pulseColors); //$NON-NLS-1$
		JOptionPane.showMessageDialog(this, local.getBundleStr("trainPulseValuesSaved"), "Info", //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * MaxHF à 220 - age.
	 */
	public void calcHF() {
		// Age must be an integer from 1 to 119, otherwise an error is shown and maxhf keeps its
		// text. For example, age 40 gives 180. The zones are not recomputed until update runs.
		boolean error = false;
		try {
			if ((age.getText() == null) || (age.getText().length() <= 0) || (Integer.parseInt(age.getText()) <= 00)
					|| (Integer.parseInt(age.getText()) >= 120)) {
				error = true;
			}
		} catch (final Exception e) {
			error = true;
		}
		if (error == true) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorAge"), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return;
		}
		maxhf.setText(String.valueOf(220 - Integer.parseInt(age.getText())));
	}

	/**
	 * Whole years are the year difference, minus one when this year's birthday is still ahead. For
	 * example, a birthday on day 10 of the current month with today being day 3 subtracts one. A
	 * zero or negative result keeps the default 35.
	 */
	private String getAge(final String argDate) {
		String result = new String("35"); //$NON-NLS-1$
		final Calendar bikerBirth = BxpUtils.getCalendarFromString(argDate);
		// Haben wir heute schon den Geburtstag gehabt?
		final Calendar actDate = Calendar.getInstance(Locale.GERMANY);
		actDate.setMinimalDaysInFirstWeek(4);
		actDate.setFirstDayOfWeek(Calendar.MONDAY);

		final double diff = (actDate.getTimeInMillis() - bikerBirth.getTimeInMillis()) / 1000d;
		final double weeks = (diff / 60d / 60d / 24d / 7d) + 0.1;

		// Alter ohne Berücksichtigung des aktuellen Geburtstagsdatums
		int years = actDate.get(Calendar.YEAR) - bikerBirth.get(Calendar.YEAR);

		if ((actDate.get(Calendar.MONTH) < bikerBirth.get(Calendar.MONTH))
				|| ((actDate.get(Calendar.MONTH) == bikerBirth.get(Calendar.MONTH))
						&& (actDate.get(Calendar.DAY_OF_MONTH) < bikerBirth.get(Calendar.DAY_OF_MONTH)))) {
			--years;
		}
		if (years > 0) {
			result = String.valueOf(years);
		}

		return result;
	}

	/**
	 * Eine Buttonaktion im Dialog abbilden.
	 */
	static class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 7371841750062805664L;

		private int no;

		final TrainZoneDialog owner;

		ButtonAction(final TrainZoneDialog owner, final int number) {
			super("Button");
			this.owner = owner;
			no = number;
		}

		/**
		 * Führt die Aktion des Buttons aus.
		 */
		public void actionPerformed(final ActionEvent e) {
			// Dispatches on the number given at construction, and unknown numbers do nothing.
			switch (no) {
			case 1:
				owner.calcHF();
				break;
			case 2:
				owner.update();
				break;
			case 3:
				owner.saveRates();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reagiert auf Änderungen in der Tabelle.
	 */
	public class ZoneTableModelListener implements TableModelListener {
		ZoneTableModelListener() {
		}

		/**
		 * Reagiert auf änderungen an einem Wert der Tabelle.
		 */
		public void tableChanged(final TableModelEvent e) {
		}
	}

	/**
	 * Tabellenmodell mit einigen Spezialfunktionen.
	 */
	static class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = -7272211932946227914L;

		final TrainZoneDialog owner;

		public SpecialEditModel(final TrainZoneDialog owner) {
			this.owner = owner;
		}

		/**
		 * Markiert alle Spalten über Index 2 als editierbar.
		 */
		public boolean isCellEditable(final int row, final int col) {
			// Only the bpm columns and the color column are editable; the name and percentage
			// columns stay fixed.
			if (col > 2) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Liefert die Klasse der Spaltenwerte.
		 */
		public Class getColumnClass(final int c) {
			// Uses the value in row 0 of each column, so the model needs at least one row before
			// JTable asks for classes. This lets JTable choose Integer and Color handling per
			// column.
			return getValueAt(0, c).getClass();
		}
	}

	/**
	 * Stellt graue Hintergrundfarben dar.
	 */
	static class ZoneRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -8008689562436823612L;

		final TrainZoneDialog owner;

		ZoneRenderer(final TrainZoneDialog owner) {
			this.owner = owner;
		}

		/**
		 * Darstellung in Grau.
		 */
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
			// Setting these before calling super makes them the unselected colors that
			// DefaultTableCellRenderer applies.
			setForeground(Color.black);
			setBackground(Color.lightGray);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
