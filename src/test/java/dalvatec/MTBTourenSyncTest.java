/*
 * M19: menu sync reads the cycle computer (the stand-in on a pseudo-terminal) chosen in the port
 * chooser and adds its tours to the table and the tour file; a read that fails or is canceled
 * shows only its message and imports nothing; with the data manager open, bXp imports its own
 * read and the data manager leaves it alone.
 */
package dalvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;

import dalvatec.util.BxpCdmEventService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MTBTourenSyncTest {

    private MTBTouren bxp;
    private DialogAnswerer answerer;

    @BeforeClass
    public static void port() {
        assertTrue(CycleComputerStandIn.PORT.startsWith("/dev/tty"));
    }

    /** bXp on fresh files (device HAC4), then menu sync with the only port listed chosen. */
    private void sync(boolean openDataManager) throws Exception {
        for (String f : new String[] {"tours.txt", "options.ini", "settings.ini", "maintenance.txt", "trainplan.ini"})
            new File(f).delete();
        MTBTable.userinput = false;
        bxp = new MTBTouren(2, "de");
        if (openDataManager) bxp.callCDM();
        answerer = DialogAnswerer.start("OK");
        new MTBTouren.SyncAction(bxp).actionPerformed(null);
    }

    /** Only one bXp (and data manager) takes part in the events, as in the program. */
    @After
    public void stop() {
        answerer.finish();
        BxpCdmEventService.getEventService().removeBxpCdmEventListener(bxp);
        if (MTBTouren.cdm != null) {
            BxpCdmEventService.getEventService().removeBxpCdmEventListener(MTBTouren.cdm);
            MTBTouren.cdm.dispose();
            MTBTouren.cdm = null;
        }
    }

    private void waitForDialog(String text) throws Exception {
        while (!answerer.seenText().contains(text)) Thread.sleep(100);
    }

    @Test(timeout = 90000)
    public void syncAddsTheToursReadToTableAndFile() throws Exception {
        CycleComputerStandIn cc = new CycleComputerStandIn(true, "HAC4", "2026-06-12T09:30,20,13,1.5", "2026-06-13T14:05,20,10,0.65");
        try {
            sync(false);
            waitForDialog("2 Touren importiert");
        } finally {
            cc.stop();
        }
        assertEquals(2, MTBTouren.data.tours.size());
        List<String> lines = Files.readAllLines(new File("tours.txt").toPath());
        assertEquals("2", lines.get(0));
        assertTrue(lines.get(1).startsWith("12.06.2026;2606120930;00:04:00;1.5;"));
        assertTrue(lines.get(2).startsWith("13.06.2026;2606131405;00:03:00;0.65;"));
    }

    @Test(timeout = 90000)
    public void failedOrCanceledReadImportsNothing() throws Exception {
        // no stand-in: the chooser lists no port, and its entry is read as a file
        sync(false);
        waitForDialog("Keine (No such file or directory)");
        Thread.sleep(2000);
        assertFalse(answerer.seenText(), answerer.seenText().contains("Error"));

        // cancel during the read
        CycleComputerStandIn cc = new CycleComputerStandIn(false, "HAC4", "2026-06-12T09:30,20,13,1.5");
        try {
            answerer.answer("OK");
            new MTBTouren.SyncAction(bxp).actionPerformed(null);
            Dialog progress = null;
            while (progress == null) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && "Progress...".equals(((Dialog) w).getTitle())) progress = (Dialog) w;
            }
            final JButton cancel = DialogAnswerer.findAll(progress, JButton.class).get(0);
            EventQueue.invokeAndWait(cancel::doClick);
            waitForDialog("USERCANCEL");
            Thread.sleep(2000);
        } finally {
            cc.stop();
        }
        assertFalse(answerer.seenText(), answerer.seenText().contains("Error"));
        assertEquals(0, MTBTouren.data.tours.size());
    }

    @Test(timeout = 90000)
    public void withTheDataManagerOpenSyncImportsItsOwnRead() throws Exception {
        CycleComputerStandIn cc = new CycleComputerStandIn(true, "HAC4", "2026-06-12T09:30,20,13,1.5", "2026-06-13T14:05,20,10,0.65");
        try {
            sync(true);
            waitForDialog("Touren importiert");
            Thread.sleep(2000);
        } finally {
            cc.stop();
        }
        assertEquals(2, MTBTouren.data.tours.size());
        assertFalse(answerer.seenText(), answerer.seenText().contains("dump"));
    }
}
