/*
 * Table cell renderer for java.awt.Color cells: an opaque label filled with the cell's colour.
 * When bordered, a margin in the table's (or selection's) background colour surrounds it.
 */
package dalvatec.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    private final boolean isBordered;

    public ColorCellRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setBackground((Color) color);
        if (isBordered)
            setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
                    isSelected ? table.getSelectionBackground() : table.getBackground()));
        return this;
    }
}
