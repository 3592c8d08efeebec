/*
 * C3: File > Sync reads the cycle computer set in the settings (device and port) from the stand-in
 * on a pseudo-terminal and lists its tours in the table.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;

import dalvatec.CycleComputerStandIn;
import dalvatec.DialogAnswerer;
import dalvatec.tour.Tour;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

public class CyclingDataManagerSyncTest {

    /**
     * The poll loop below has no bound of its own, so the 90 s timeout ends the test if the rows
     * never arrive.
     */
    @Test(timeout = 90000)
    public void syncListsTheToursRead() throws Exception {
        new File("options.ini").delete();
        // The settings name the device and the CycleComputerStandIn port. options.ini is deleted,
        // so the options dialog opens and the queued OK answers it.
        Files.write(new File("settings.ini").toPath(),
                ("[Settings]\nccDevName=HAC4Pro\nccDevSerialPort=" + CycleComputerStandIn.PORT + "\n").getBytes("ISO-8859-1"));
        DialogAnswerer answerer = DialogAnswerer.start("OK");
        // Two tours are given, each as start time then three numbers. The expected output shows
        // the third as the point count (31, 20) and the fourth as the distance (0.8, 1.0 km).
        CycleComputerStandIn cc = new CycleComputerStandIn(true, "HAC4Pro", "2026-07-01T08:00,5,31,0.8", "2026-07-02T18:10,10,20,1");
        CyclingDataManagerUI cdm = new CyclingDataManagerUI(null, 0, Locale.GERMANY, null);
        TableModel model;
        try {
            cdm.jMenuItemSyncCC_actionPerformed(null);
            List<JTable> tables;
            do {
                Thread.sleep(100);
                tables = DialogAnswerer.findAll(cdm.getContentPane(), JTable.class);
                model = tables.isEmpty() ? null : tables.get(0).getModel();
            } while (model == null || model.getRowCount() < 2);
        } finally {
            cc.stop();
            answerer.finish();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < model.getRowCount(); i++) {
            // Column 18 holds the Tour object itself, and column 1 the tour name built from the
            // start as yyMMddHHmm, for example 2026-07-01 08:00 gives 2607010800.
            Tour t = (Tour) model.getValueAt(i, 18);
            s.append(model.getValueAt(i, 1)).append(' ').append(t.getStartDate()).append(' ').append(t.getStartTime()).append(' ')
             .append(t.getDist()).append("km ").append(t.getDataSet().size()).append('\n');
        }
        assertEquals("2607010800 01.07.2026 08:00:00 0.8km 31\n2607021810 02.07.2026 18:10:00 1.0km 20\n", s.toString());
    }
}
