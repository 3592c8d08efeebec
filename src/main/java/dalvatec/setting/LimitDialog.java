/*
 * Modal OK/Cancel dialog for the limit tables of the tour evaluation: pulse, speed, gradient and
 * power, one tab each. Every table row is stored as "name;lower,upper;r,g,b"; the lower and upper
 * limit and the colour can be edited, the name stays fixed. On OK each changed table is handed to
 * Options and saved to its Limits* section of the options file.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.util.ColorCellEditor;
import dalvatec.util.ColorCellRenderer;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class LimitDialog {

	private static final String[] SECTIONS = { "LimitsPulseStat", "LimitsSpeed", "LimitsGrad", "LimitsPower" };
	private static final String[] TITLES = { "cteBorderTitleTourValuePulse", "cteBorderTitleTourValueSpeed",
			"limitsTabGrad", "cteBorderTitleTourValuePower" };

	private Component comp;
	private Localizer local;

	public LimitDialog(Component comp, Localizer local) {
		this.comp = comp;
		this.local = local;
	}

	public boolean getUserInput(Options options) {
		Vector[] limits = { options.getLimitsPulseStat(), options.getLimitsSpeed(), options.getLimitsGrad(),
				options.getLimitsPower() };
		Object[] colNames = { local.getBundleStr("Name"), local.getBundleStr("cteTourValueMin"),
				local.getBundleStr("cteTourValueMax"), local.getBundleStr("trainColor") };
		LimitModel[] models = new LimitModel[limits.length];
		JTable[] tables = new JTable[limits.length];
		JTabbedPane tabs = new JTabbedPane();

		for (int t = 0; t < limits.length; t++) {
			models[t] = new LimitModel(colNames);
			for (int i = 0; i < limits[t].size(); i++) {
				String[] rowData = limits[t].get(i).toString().split(";");
				String[] interval = rowData[1].split(",");
				models[t].addRow(new Object[] { rowData[0], Float.valueOf(interval[0]), Float.valueOf(interval[1]),
						Utils.getColor(rowData[2]) });
			}
			tables[t] = new JTable(models[t]);
			tables[t].getTableHeader().setReorderingAllowed(false);
			tables[t].getColumnModel().getColumn(3).setCellEditor(new ColorCellEditor(local));
			tables[t].getColumnModel().getColumn(3).setCellRenderer(new ColorCellRenderer(true));
			JScrollPane scroll = new JScrollPane(tables[t]);
			scroll.setPreferredSize(new Dimension(400, 180));
			tabs.addTab(local.getBundleStr(TITLES[t]), scroll);
		}

		int ret = JOptionPane.showConfirmDialog(comp, tabs, local.getBundleStr("limitsTitle"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (ret != JOptionPane.OK_OPTION) {
			return false;
		}

		for (int t = 0; t < limits.length; t++) {
			// a cell still being edited when OK was pressed keeps the typed value
			if (tables[t].isEditing()) {
				tables[t].getCellEditor().stopCellEditing();
			}
			Vector newLimits = new Vector();
			for (int i = 0; i < models[t].getRowCount(); i++) {
				newLimits.add(new StringBuffer(models[t].getValueAt(i, 0).toString()).append(";")
						.append(format((Float) models[t].getValueAt(i, 1))).append(",")
						.append(format((Float) models[t].getValueAt(i, 2))).append(";")
						.append(Utils.getColorStr((Color) models[t].getValueAt(i, 3))).toString());
			}
			if (!newLimits.equals(limits[t])) {
				switch (t) {
				case 0:
					options.setLimitsPulseStat(newLimits);
					break;
				case 1:
					options.setLimitsSpped(newLimits);
					break;
				case 2:
					options.setLimitsGrad(newLimits);
					break;
				default:
					options.setLimitsPower(newLimits);
				}
				options.saveLimitsData(SECTIONS[t], newLimits);
			}
		}
		return true;
	}

	/**
	 * A whole number is written without decimals, e.g. 120 instead of 120.0.
	 */
	private static String format(Float value) {
		float f = value.floatValue();
		return (f == (int) f) ? String.valueOf((int) f) : String.valueOf(f);
	}

	/**
	 * Table model with the columns name, lower limit, upper limit and colour; the name is fixed.
	 */
	static class LimitModel extends DefaultTableModel {
		private static final Class[] TYPES = { String.class, Float.class, Float.class, Color.class };

		LimitModel(Object[] colNames) {
			super(colNames, 0);
		}

		public Class getColumnClass(int c) {
			return TYPES[c];
		}

		public boolean isCellEditable(int row, int col) {
			return col > 0;
		}
	}
}
