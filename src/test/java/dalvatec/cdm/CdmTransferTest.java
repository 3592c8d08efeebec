/*
 * M20 and C13: bXp opens the data manager (menu hac), the data manager opens a raw image, and its
 * transfer commands hand the selected tours to bXp's tour log, once plainly and once saved as CDM
 * with the window closed afterwards.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import dalvatec.DialogAnswerer;
import dalvatec.MTBTouren;
import dalvatec.device.DatImages;

/**
 * The data manager is opened from an MTBTouren window, the HAC4 image is read, and two transfers
 * run in sequence: the first keeps the window open, the second saves a CDM file and closes it.
 * Both counts depend on that order, since the tour log grows by one per transfer.
 */
public class CdmTransferTest {

    @Test
    public void selectedToursAreTransferredToTheTourLog() throws Exception {
        // Earlier runs' tour log, ini files and exported CDM are removed, so the counts and the
        // file check start from nothing.
        for (String f : new String[] {"tours.txt", "options.ini", "settings.ini", "2009/0906131405.cdm"})
            new File(f).delete();
        DatImages.write("HAC4", new File("."));
        DialogAnswerer answers = DialogAnswerer.start(new String[0]);
        final MTBTouren bxp = new MTBTouren(2, "en");
        // callCDM runs on the event thread and leaves the data manager in the static MTBTouren.cdm
        // field, which is read next.
        SwingUtilities.invokeAndWait(() -> bxp.callCDM());
        final CyclingDataManagerUI cdm = MTBTouren.cdm;
        final JTableTours table = DialogAnswerer.findAll(cdm, JTableTours.class).get(0);

        answers.answer("Open raw data", new File("HAC4.dat").getAbsolutePath());
        SwingUtilities.invokeAndWait(() -> cdm.jMenuItemFileOpen_actionPerformed(null));
        // Reading the image runs in the background. The loop waits up to 10 s for its 2 rows, then
        // 300 ms more for the read to settle.
        for (int i = 0; i < 100 && table.getRowCount() != 2; i++) Thread.sleep(100);
        Thread.sleep(300);

        transfer(cdm, table, 0, "miTrans2bXp", answers);
        assertEquals(1, MTBTouren.data.tours.size());
        assertTrue(answers.seenText().contains("1 tours imported"));
        assertTrue(cdm.isDisplayable());

        // Row 1 is the 0906131405 tour, whose CDM file is written under 2009. This command also
        // disposes the data manager window.
        transfer(cdm, table, 1, "miTrans2bXpSaveAsCdmAndExit", answers);
        assertEquals(2, MTBTouren.data.tours.size());
        assertTrue(new File("2009/0906131405.cdm").length() > 0);
        assertFalse(cdm.isDisplayable());
    }

    static void transfer(final CyclingDataManagerUI cdm, final JTableTours table, final int row, String command,
                         DialogAnswerer answers) throws Exception {
        final JMenuItem item = new JMenuItem();
        item.setActionCommand(command);
        // The OK is queued before the command so the confirmation dialog it raises is answered.
        answers.answer("OK");
        SwingUtilities.invokeAndWait(() -> {
            // Selection and command run in one event-thread task, so the command sees the row just
            // selected.
            table.setRowSelectionInterval(row, row);
            cdm.pMenuTrans2bXpActionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command));
        });
    }
}
