/*
 * Test helper: builds the data manager window as a first start does and answers its modal dialogs
 * with DialogAnswerer's queue: a String answer presses a button or picks a combo item, a File[]
 * answer is given to the file chooser (several files for the multi-selection import).
 */
package dalvatec.cdm;

import dalvatec.DialogAnswerer;

import java.io.File;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class CdmWindow extends DialogAnswerer {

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
}
