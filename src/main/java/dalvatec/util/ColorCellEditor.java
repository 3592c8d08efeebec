/*
 * Table cell editor for java.awt.Color cells. The editor is a button; clicking it opens a
 * JColorChooser dialog. Choosing a colour stops editing with that colour, cancelling the dialog
 * cancels the edit.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    private static final long serialVersionUID = 1L;
    private final Localizer local;
    private final JButton button = new JButton();
    private Color currentColor;

    public ColorCellEditor(Localizer local) {
        this.local = local;
        button.setBorderPainted(false);
        button.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(button, local.getBundleStr("settingsChooseCol"), currentColor);
        if (c != null) {
            currentColor = c;
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
    }

    public Object getCellEditorValue() {
        return currentColor;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        currentColor = (Color) value;
        button.setBackground(currentColor);
        return button;
    }
}
