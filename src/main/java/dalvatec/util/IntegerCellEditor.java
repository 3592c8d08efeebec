/*
 * Table cell editor for Integer cells, limited to [min, max]. Editing only stops on a valid
 * value; otherwise it beeps and shows the same localized dialog as IntegerInputVerifier, whose
 * second option reverts to the value the cell had and the first one keeps editing.
 * getCellEditorValue returns an Integer.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class IntegerCellEditor extends DefaultCellEditor {
    private static final long serialVersionUID = 1L;
    private final Localizer local;
    private final JFormattedTextField ftf;

    public IntegerCellEditor(Localizer local, int min, int max) {
        super(new JFormattedTextField());
        this.local = local;
        ftf = (JFormattedTextField) getComponent();

        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(false);
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(Integer.class);
        formatter.setMinimum(Integer.valueOf(min));
        formatter.setMaximum(Integer.valueOf(max));
        ftf.setFormatterFactory(new DefaultFormatterFactory(formatter));
        ftf.setHorizontalAlignment(JFormattedTextField.TRAILING);
        // Invalid text stays in the field until stopCellEditing has asked the user.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);

        // Enter also stops editing (and asks) when the text is invalid; the field's own commit
        // action would only beep then.
        ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        ftf.getActionMap().put("check", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
                ftf.postActionEvent();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ftf.setValue(value);
        return ftf;
    }

    public Object getCellEditorValue() {
        return ftf.getValue();
    }

    public boolean stopCellEditing() {
        try {
            ftf.commitEdit();
        } catch (ParseException e) {
            Toolkit.getDefaultToolkit().beep();
            if (!userSaysRevert())
                return false;
        }
        return super.stopCellEditing();
    }

    private boolean userSaysRevert() {
        ftf.selectAll();
        Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");
        int answer = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(ftf), local.getBundleStr("errorInvalidInputEasyMsg"),
                local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("errorInvalidInputTitle"),
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
        if (answer == 1) {
            ftf.setValue(ftf.getValue());
            return true;
        }
        return false;
    }
}
