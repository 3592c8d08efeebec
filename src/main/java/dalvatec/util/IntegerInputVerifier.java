/*
 * Keeps focus in a text field until its text parses as an int. On bad input it beeps and shows a
 * localized two-choice dialog, and its second option restores the initial value.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class IntegerInputVerifier extends InputVerifier {

    private static Localizer local;
    JTextField textField;
    String initValue;

    public IntegerInputVerifier(Localizer lo, int init) {
        super();
        local = lo;
        initValue = String.valueOf(init);
    }

    public boolean verify(JComponent comp) {
        boolean returnValue;
        textField = (JTextField) comp;
        try {
            Integer.parseInt(textField.getText());
            returnValue = true;
        } catch (NumberFormatException e) {
            Toolkit.getDefaultToolkit().beep();
            // The verifier is detached while the modal dialog runs, so focus changes caused by the
            // dialog do not re-enter verify.
            comp.setInputVerifier(null);
            returnValue = userSaysRevert();
            comp.setInputVerifier(this);
        }
        return returnValue;
    }

    protected boolean userSaysRevert() {
        textField.selectAll();
        // The options come from one ';'-separated bundle string and need at least two entries,
        // because index 1 is both the default and the revert answer.
        Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");
        int answer = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(textField), local.getBundleStr("errorInvalidInputEasyMsg"), local
                .getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("errorInvalidInputTitle"),
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
        if (answer == 1) { 
            textField.setText(initValue);
            return true;
        }
        return false; 
    }
}
