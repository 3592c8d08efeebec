/*
 * Test helper: builds the data manager window as a first start does and answers its modal dialogs
 * in order, one answer per poll, like DialogAnswerer, and also the ones DialogAnswerer cannot fill:
 * a String answer picks a combo item or presses a button of that text, a File[] answer is given to
 * the file chooser (several files for the multi-selection import). A dialog with no answer left is
 * closed. Every dialog seen is recorded with its message.
 */
package dalvatec.cdm;

import dalvatec.DialogAnswerer;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

class CdmWindow extends Thread {

    private final LinkedList<Object> answers = new LinkedList<Object>();
    final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    CyclingDataManagerUI ui;
    JTable table;

    /** A window on an empty working directory; the options and settings dialogs get OK. */
    static CdmWindow firstStart() throws Exception {
        new File("options.ini").delete();
        new File("settings.ini").delete();
        final CdmWindow w = new CdmWindow();
        w.setDaemon(true);
        w.answer("OK", "OK");
        w.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    w.ui = new CyclingDataManagerUI(null, 0, Locale.UK, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        w.table = DialogAnswerer.findAll(w.ui, JTable.class).get(0);
        return w;
    }

    synchronized void answer(Object... more) {
        answers.addAll(Arrays.asList(more));
    }

    /**
     * File > Open as its menu item calls it, then waits until the table has rows rows and File > Open
     * is enabled again (the end of the read).
     */
    void open(int rows, Object... more) throws Exception {
        answer(more);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ui.jMenuItemFileOpen_actionPerformed(null);
            }
        });
        for (int i = 0; i < 50 && (table.getRowCount() < rows || !ui.getJMenuBar().getMenu(0).getItem(0).isEnabled()); i++)
            Thread.sleep(200);
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(100);
                for (final Window w : Window.getWindows())
                    if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing())
                        EventQueue.invokeAndWait(new Runnable() {
                            public void run() {
                                handle((Dialog) w);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(Dialog d) {
        if (!d.isShowing()) return;
        StringBuilder text = new StringBuilder(String.valueOf(d.getTitle()));
        for (JOptionPane p : DialogAnswerer.findAll(d, JOptionPane.class)) text.append('|').append(p.getMessage());
        seen.add(text.toString());
        Object a;
        synchronized (this) {
            a = answers.poll();
        }
        List<JFileChooser> choosers = DialogAnswerer.findAll(d, JFileChooser.class);
        if (a instanceof File[] && !choosers.isEmpty()) {
            choosers.get(0).setSelectedFiles((File[]) a);
            choosers.get(0).approveSelection();
            return;
        }
        if (a != null && choosers.isEmpty()) {
            for (JComboBox c : DialogAnswerer.findAll(d, JComboBox.class))
                for (int i = 0; i < c.getItemCount(); i++)
                    if (a.equals(c.getItemAt(i))) {
                        c.setSelectedIndex(i);
                        return;
                    }
            for (AbstractButton b : DialogAnswerer.findAll(d, AbstractButton.class))
                if (a.equals(b.getText())) {
                    b.doClick();
                    return;
                }
        }
        seen.add("not answered: " + a);
        d.dispose();
    }
}
