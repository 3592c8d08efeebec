/*
 * Colors and aligns the cells of a tour-point table by column, comparing each cell's value with
 * limits read from one Tour. Each call first sets background and alignment for the column's rule,
 * then lets DefaultTableCellRenderer fill in the text. Because setBackground stores the color for
 * unselected cells, selected cells still show the table's selection color.
 */
package dalvatec.cdm;

import dalvatec.graphic.UIColors;
import dalvatec.tour.Tour;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Classe zum Einfuehren von Hintergrundfarben in Tabellen-Zellen.
 * 
 * Diese TableCellRenderer Klasse wird zur Darstellung der Werte (Zellen) und zum
 * grafischen Editieren verwendet, und zwar in Abhaengigkeit von den einzelnen
 * Spalten, d.h. von der Art des Inhaltes.
 * 
 * Zu diesem Zweck muss der CellRenderer den Tabellenspalten mit:
 * <pre>
 * for (column = 0; column  &lt; tabColumns.size(); column++) {
 * 	jTableTP.getColumnModel().getColumn(column).setCellRenderer(new JTableTPCellRenderer(tour));
 * }
 * </pre>
 * angeheftet werden.
 *
 * Hier wird festgelegt wie das Objekt gerendert (gezeichnet) werden soll, und zwar
 * mit Hilfe eines DefaultTableCellRenderer Objetes renderer.
 * 
 */
class JTableTPCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 3489916086168458133L;

	/**
	 * Queried on every render, so changes to its maxima or pulse limits show at the next repaint.
	 */
	Tour tour;

	JTableTPCellRenderer(Tour tour) {
		this.tour = tour;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		int intVal = 0;
		float floatVal = 0.0f;

		// One renderer instance paints many cells, so each case sets both properties; a column
		// outside 0 to 13 keeps whatever the previously painted cell set.
		switch (column) {
		case 0:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 1:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 2:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 3:
			// The cell must hold integer text; a NumberFormatException from this parse is not
			// caught and reaches the caller.
			intVal = Integer.parseInt(value.toString());
			if (intVal >= tour.getAltMax())
				setBackground(UIColors.ColorGold);
			else
				setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 4:
			try {
				// Adding 0.05 before comparing lets a value just below the maximum count as
				// reaching it: "9.96" becomes 10.01, which is gold when getRiseMax() returns 10.0.
				// Text that fails to parse is treated as 0.0.
				floatVal = Float.parseFloat(value.toString()) + 0.05f;
			} catch (NumberFormatException ex) {
				floatVal = 0.0f;
			}
			if (floatVal >= tour.getRiseMax())
				setBackground(UIColors.ColorGold);
			else
				setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 5:
			intVal = Integer.parseInt(value.toString());
			// Pulse bands: with minimum 120 and maximum 160, a value of 119 is low, 120 to 159 is
			// mid, and 160 or more is high; the three tests cover every integer.
			if (intVal < tour.getBikerPulseMin())
				setBackground(UIColors.ColorBackgroundLow);
			else if ((intVal >= tour.getBikerPulseMin()) & (intVal < tour.getBikerPulseMax()))
				setBackground(UIColors.ColorBackgroundMid);
			else if (intVal >= tour.getBikerPulseMax())
				setBackground(UIColors.ColorBackgroundHigh);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 6:
			try {
				// Unparsable text is treated as 0.0, so it is gold only when getSpeedMax() is 0 or
				// below.
				floatVal = Float.parseFloat(value.toString());
			} catch (NumberFormatException ex) {
				floatVal = 0.0f;
			}
			if (floatVal >= tour.getSpeedMax())
				setBackground(UIColors.ColorGold);
			else
				setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 7:
			intVal = Integer.parseInt(value.toString());
			if (intVal >= tour.getPowerMax())
				setBackground(UIColors.ColorGold);
			else
				setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 8:
			intVal = Integer.parseInt(value.toString());
			// The nonzero test keeps a cadence of 0 from turning gold when getCadenceMax() is also
			// 0.
			if ((intVal >= tour.getCadenceMax()) & (intVal != 0))
				setBackground(UIColors.ColorGold);
			else
				setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 9:
			intVal = Integer.parseInt(value.toString());
			// As with cadence, a temperature of 0 is never marked gold, even when getTempMax() is
			// 0 or below.
			if ((intVal >= tour.getTempMax()) & (intVal != 0))
				setBackground(UIColors.ColorGold);
			else
				setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 10:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 11:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 12:
			// The last two columns are left-aligned with the edit background; all numeric columns
			// are right-aligned.
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 13:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		}
		// The superclass sets the text from value and applies selection or focus colors, so it
		// must run after the background is chosen.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
