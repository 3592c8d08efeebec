/*
 * Renders every cell of the tour table with one reused label. It sets the label's background and
 * alignment by view column index, then lets the default rendering run. Columns 1, 16 and 17 get
 * the edit colour; columns 0 and 6 to 14 are right-aligned and the rest left-aligned. The column
 * argument is a view index, so a column the user drags elsewhere takes the look of its new
 * position.
 */
package dalvatec.cdm;

import dalvatec.graphic.UIColors;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class JTableTourCellRenderer extends  DefaultTableCellRenderer{

	private static final long serialVersionUID = -8515164935552556901L;

	/**
	 * The same component draws every cell, so each case sets both properties, and columns past 17
	 * keep whatever the previously drawn cell left. The background is set before calling super
	 * because the default renderer uses it only for unselected cells and switches to the table's
	 * selection colours when isSelected is true.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){ 
		switch (column) {
		case 0:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 1:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 2:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 3:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 4:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 5:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 6:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 7:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 8:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 9:
			setBackground(SystemColor.control);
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
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 13:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 14:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 15:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 16:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 17:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;

		default:
			break;
		}
		return super.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column);
	}


}
