/*
 * C12, C14-C16 and the tour list: a data manager window, built the way a host program builds it,
 * lists the two tours of a HAC4 raw image (DatImages) it opens through File Open; the tests edit,
 * sort, delete and clear rows, carry an edited tour back, and use the settings, help,
 * look-and-feel and exit commands.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dalvatec.DialogAnswerer;
import dalvatec.device.DatImages;
import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventService;
import dalvatec.util.SimpleHTMLViewer;

/**
 * Before each test a data manager window is built with a host frame and loads the two tours of the
 * HAC4 image. After each test it is disposed and the seen dialogs are cleared. assertSelects
 * checks that a view row maps to the tour the commands act on, even after sorting, deleting or
 * clearing changes the rows.
 */
public class CyclingDataManagerUITest {

    static DialogAnswerer answers;
    static JFrame host = new JFrame("Host");
    CyclingDataManagerUI cdm;

    @BeforeClass
    public static void files() throws Exception {
        new File("options.ini").delete();
        new File("settings.ini").delete();
        // Writing options.ini and settings.ini ahead lets the windows built later start without
        // their first-start dialogs.
        new Options("options.ini", new Localizer(Locale.UK));
        new Settings("settings.ini");
        DatImages.write("HAC4", new File("."));
        answers = DialogAnswerer.start(new String[0]);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Before
    public void open() throws Exception {
        edt(() -> {
            try {
                // The host look-and-feel class name is passed in, as a host program would.
                cdm = new CyclingDataManagerUI(host, 0, Locale.UK, UIManager.getLookAndFeel().getClass().getName());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        load(2);
    }

    @After
    public void close() throws Exception {
        edt(() -> cdm.dispose());
        answers.seen.clear();
    }

    /** File Open, raw data, the image; waits for the decoded rows. */
    void load(int rows) throws Exception {
        // The queue answers the open-type choice and then the file chooser.
        answers.answer("Open raw data", new File("HAC4.dat").getAbsolutePath());
        edt(() -> cdm.jMenuItemFileOpen_actionPerformed(null));
        // Decoding runs in the background. The loop waits up to 10 s for the row count, then 300
        // ms more before the count is asserted.
        for (int i = 0; i < 100 && table().getRowCount() != rows; i++) Thread.sleep(100);
        Thread.sleep(300);
        assertEquals(rows, table().getRowCount());
    }

    JTable table() {
        return DialogAnswerer.findAll(cdm, JTableTours.class).get(0);
    }

    void popup(String command) throws Exception {
        JMenuItem item = new JMenuItem();
        item.setActionCommand(command);
        edt(() -> cdm.popupMenuActionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** The tour the commands act on for view row r must be the tour shown in that row. */
    void assertSelects(int r) throws Exception {
        edt(() -> table().setRowSelectionInterval(r, r));
        // The check compares identity: the Tour in column 18 of that view row must be the very
        // object getSelectedTours returns.
        assertSame(table().getModel().getValueAt(r, 18), cdm.getSelectedTours().get(0));
    }

    @Test
    public void toursFollowTheRowsAfterDecodeDeleteAndClear() throws Exception {
        // A second load adds rows to the two already listed, giving 4.
        load(4);
        assertSelects(3);
        edt(() -> table().setRowSelectionInterval(0, 0));
        // Deleting view row 0 shifts the rest up. Rows 0 and 2 must then still select their own
        // tours.
        popup("miTabDelEntries");
        assertEquals(3, table().getRowCount());
        assertSelects(0);
        assertSelects(2);

        // The Yes confirms the clear.
        answers.answer("Yes");
        popup("miTabClear");
        assertEquals(0, table().getRowCount());
        load(2);
        assertSelects(1);
        JMenuItem export = cdm.getJMenuBar().getMenu(0).getItem(2);
        // After clear and reload, File's third item (export) must be enabled again. Its text is
        // the failure message.
        assertTrue(export.getText(), export.isEnabled());
    }

    @Test
    public void sortedRowsKeepTheirToursForSelectionAndCellEdits() throws Exception {
        JTableHeader header = table().getTableHeader();
        int x = header.getHeaderRect(1).x + 5;
        edt(() -> {
            // Two clicks on the column 1 header sort it twice. The expected result puts the later
            // tour, 0906131405, first.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals("0906131405", table().getValueAt(0, 1));
        assertSelects(0);

        edt(() -> {
            // Columns 1, 16 and 17 are the name, equipment and training area. The edits go to the
            // view row, and the model must put them into the tour shown there, not the one first
            // loaded at that index.
            table().setValueAt("Evening", 0, 1);
            table().setValueAt("MTB", 0, 16);
            table().setValueAt("KA", 0, 17);
        });
        edt(() -> table().setRowSelectionInterval(0, 1));
        Tour evening = (Tour)cdm.getSelectedTours().get(0);
        Tour other = (Tour)cdm.getSelectedTours().get(1);
        assertEquals("Evening", evening.getName());
        assertEquals("MTB", evening.getEquip());
        assertEquals("KA", evening.getTrainArea());
        assertEquals("0906120930", other.getName());
        assertEquals("Rennrad", other.getEquip());
    }

    @Test
    public void editedTourIsCarriedBackIntoTheList() throws Exception {
        edt(() -> table().setRowSelectionInterval(1, 1));
        popup("miEditTour");
        CdmTourEdit cte = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof CdmTourEdit && f.isShowing()) cte = (CdmTourEdit)f;
        final CdmTourEdit editor = cte;
        for (JFormattedTextField f : DialogAnswerer.findAll(editor, JFormattedTextField.class))
            if ("TourName".equals(f.getName())) edt(() -> { f.setValue("Carried"); f.postActionEvent(); });
        JMenuItem carry = new JMenuItem();
        carry.setActionCommand("miCarryOverTour");
        edt(() -> editor.menuActionPerformed(new ActionEvent(carry, ActionEvent.ACTION_PERFORMED, "miCarryOverTour")));
        assertEquals("Carried", table().getValueAt(1, 1));
        assertSelects(1);
        assertEquals("Carried", ((Tour)cdm.getSelectedTours().get(0)).getName());
        // The editor still holds the change, so closing it needs the "Don't save" answer.
        answers.answer("Don't save");
        edt(() -> editor.windowPerformed(null));
    }

    @Test
    public void readEventsOfOtherWindowsAreLeftAlone() throws Exception {
        // The event's source is the host frame, not this window, and its id is 1004. The window
        // must neither reload its rows nor report a processing error.
        BxpCdmEventService.getEventService().fireBxpCdmEvent(new BxpCdmEvent(host, 1004, null, "OK"));
        Thread.sleep(300);
        assertEquals(2, table().getRowCount());
        assertFalse(answers.seenText().contains("could not be properly processed"));
    }

    @Test
    public void settingsHelpLookAndFeelAndExit() throws Exception {
        int dialogs = answers.seen.size();
        answers.answer((DialogAnswerer.Step) d -> {
            // Clicking every checkbox turns off the year folders and the log file, which start on.
            // The written settings must then show both as false.
            for (JCheckBox b : DialogAnswerer.findAll(d, JCheckBox.class)) b.doClick(); // year folders, log file
            for (AbstractButton b : DialogAnswerer.findAll(d, AbstractButton.class)) if ("OK".equals(b.getText())) b.doClick();
        });
        edt(() -> cdm.jMenuItemPgmSettings_actionPerformed(null));
        String set = new String(Files.readAllBytes(new File("settings.ini").toPath()), "ISO-8859-1");
        assertTrue(set.contains("createDataYearDir=false") && set.contains("createHac2bXpLog=false"));
        answers.answer("OK");
        edt(() -> cdm.jMenuItemOptions_actionPerformed(null));
        // The settings and options dialogs account for exactly two more seen dialogs.
        assertEquals(dialogs + 2, answers.seen.size());

        edt(() -> cdm.jMenuItemHelpShort_actionPerformed(null));
        SimpleHTMLViewer help = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof SimpleHTMLViewer && f.isShowing()) help = (SimpleHTMLViewer)f;
        javax.swing.JEditorPane page = DialogAnswerer.findAll(help, javax.swing.JEditorPane.class).get(0);
        // The help page loads asynchronously, so the loop waits up to 5 s for getPage to be set.
        for (int i = 0; i < 50 && page.getPage() == null; i++) Thread.sleep(100);
        assertTrue(page.getPage().toString().endsWith("helpfiles/cdmhilfe.html"));
        help.dispose();

        JRadioButtonMenuItem motif = new JRadioButtonMenuItem();
        // The handler picks the look and feel from the item's name, so the item needs only that
        // name.
        motif.setName("miFileMotifLaf");
        edt(() -> cdm.menuLafActionPerformed(new ActionEvent(motif, ActionEvent.ACTION_PERFORMED, "")));
        assertEquals("Motif", UIManager.getLookAndFeel().getID());

        edt(() -> {
            cdm.setBounds(20, 30, 700, 500);
            // Exit writes the window's size and location to settings.ini and disposes it. The
            // bounds set just before must appear as cdmSize=700,500 and cdmLocation=20,30.
            cdm.jMenuItemExit_actionPerformed();
        });
        assertFalse(cdm.isDisplayable());
        String ini = new String(Files.readAllBytes(new File("settings.ini").toPath()), "ISO-8859-1");
        assertTrue(ini.contains("cdmSize=700,500") && ini.contains("cdmLocation=20,30"));
    }
}
