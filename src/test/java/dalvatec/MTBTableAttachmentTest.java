/*
 * M12 open a tour's profile, GPS track and text from the table, and a dead link's search and drop;
 * M13 edit the profile in the tour editor and carry it back; M14 the power estimate; M21 view any
 * profile file (menu profil); M22 the GPS viewer (menu gps).
 */
package dalvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

import dalvatec.cdm.CdmTourEdit;
import dalvatec.gpsviewer.GPSViewer;
import dalvatec.profil2d.Profil2D;
import dalvatec.util.SimpleHTMLViewer;

public class MTBTableAttachmentTest {

    /**
     * The key field KANDEL-KEY matches the [KANDEL-KEY] section that start writes into
     * collateral.dat, tying the attachment lines to this tour.
     */
    static final String KANDEL = "22.09.2024;Kandel;03:00:00;65.0;1300;1241;55.0;140;Rennrad;GA2;300;80;15;172;KANDEL-KEY;08:00;Bike\n";

    /** The import test's four tours plus Kandel with the given attachments, Kandel shown in the table. */
    static MTBTouren start(String attachments) throws Exception {
        // The files the attachment lines point to are written first, so that links under import-in
        // resolve; only deadLinkIsSearchedOrDropped names files that are absent.
        MTBTourenImportTest.IN.mkdirs();
        MTBTourenImportTest.write("tour.cdm", MTBTourenImportTest.CDM);
        MTBTourenImportTest.write("ride.gpx", MTBTourenImportTest.GPX);
        MTBTourenImportTest.write("bericht.html", "<html><body><h1>Kandel</h1><p>Anstieg ab Waldkirch</p></body></html>\n");
        // String.replace changes every "4\n", but only the count line ends that way, since each
        // tour line ends with its activity; the count becomes 5 for the added Kandel line.
        MTBTouren mtb = MTBTourenImportTest.start(MTBTourenImportTest.TOURS.replace("4\n", "5\n") + KANDEL, "[KANDEL-KEY]\n" + attachments);
        EventQueue.invokeAndWait(() -> mtb.changeEntry(kandel().persid));
        return mtb;
    }

    static TourEntry kandel() {
        // Looks the tour up by name, date and time on each call, so tests see fields changed after
        // a relink or a carry-over.
        return MTBTouren.data.getEntry("Kandel", "22.09.2024", "03:00:00");
    }

    /** The showing frame that holds a component of this type, or null. */
    static JFrame frameWith(Class<?> type) {
        // Only showing JFrames count; the first match in Frame.getFrames is returned.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f instanceof JFrame && !DialogAnswerer.findAll(f, type).isEmpty()) return (JFrame) f;
        return null;
    }

    @After
    public void closeWindows() throws Exception {
        // Every showing JFrame is disposed after each test, so frameWith in a later test cannot
        // find a viewer left open here.
        EventQueue.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof JFrame && f.isShowing()) f.dispose();
        });
    }

    @Test
    public void opensProfileTrackAndTextOfATour() throws Exception {
        MTBTouren mtb = start("profile=import-in/tour.cdm\ngpstrack=import-in/ride.gpx\ntext=import-in/bericht.html\n");
        // The second argument picks the attachment that opens: 0 the profile, 20 the GPS track, 40
        // the text, as the check after each call shows.
        EventQueue.invokeAndWait(() -> mtb.mtbTable.changeEntry(2, 0));
        assertNotNull(frameWith(Profil2D.class));
        EventQueue.invokeAndWait(() -> mtb.mtbTable.changeEntry(2, 20));
        assertNotNull(frameWith(GPSViewer.class));
        EventQueue.invokeAndWait(() -> mtb.mtbTable.changeEntry(2, 40));
        JFrame text = frameWith(JEditorPane.class);
        assertTrue(text instanceof SimpleHTMLViewer);
        JEditorPane page = DialogAnswerer.findAll(text, JEditorPane.class).get(0);
        for (int i = 0; i < 50 && !page.getText().contains("Waldkirch"); i++) Thread.sleep(100); // loaded in the background
        assertTrue(page.getText(), page.getText().contains("Anstieg ab Waldkirch"));
    }

    @Test
    public void deadLinkIsSearchedOrDropped() throws Exception {
        MTBTouren mtb = start("profile=import-in/weg.cdm\ngpstrack=import-in/weg.gpx\n");
        // Answers are used in the order the dialogs appear: search for the missing profile,
        // approve tour.cdm in the file chooser, then drop the missing GPS link.
        DialogAnswerer answers = DialogAnswerer.start("Datei suchen", new File(MTBTourenImportTest.IN, "tour.cdm").getPath(), "Verweis l\u00f6schen");
        EventQueue.invokeAndWait(() -> mtb.mtbTable.changeEntry(2, 0));
        EventQueue.invokeAndWait(() -> mtb.changeEntry(kandel().persid)); // the table was rebuilt: select the tour again
        EventQueue.invokeAndWait(() -> mtb.mtbTable.changeEntry(2, 20));
        answers.finish();

        // The missing paths appear in the dialog texts, the profile now points to the found file,
        // the track link is empty, and collateral.dat keeps only the profile line for the tour.
        assertTrue(answers.seenText(), answers.seenText().contains("import-in/weg.cdm"));
        assertTrue(answers.seenText(), answers.seenText().contains("import-in/weg.gpx"));
        assertEquals("import-in/tour.cdm", kandel().profile);
        assertEquals("", kandel().gpstrack);
        String collateral = new String(Files.readAllBytes(new File("collateral.dat").toPath()), "ISO-8859-1");
        assertTrue(collateral, collateral.contains("[" + kandel().colKey + "]\nprofile=import-in/tour.cdm\n\n"));
        assertFalse(collateral, collateral.contains("gpstrack"));
    }

    @Test
    public void profileEditedInTheTourEditorIsCarriedBack() throws Exception {
        MTBTouren mtb = start("profile=import-in/tour.cdm\n");
        EventQueue.invokeAndWait(() -> mtb.mtbTable.changeEntry(3, 0));
        // The tour editor is the frame that holds formatted text fields.
        final CdmTourEdit editor = (CdmTourEdit) frameWith(JFormattedTextField.class);
        EventQueue.invokeAndWait(() -> {
            for (JFormattedTextField f : DialogAnswerer.findAll(editor, JFormattedTextField.class))
                if ("TourName".equals(f.getName())) {
                    // setValue stores the new name and postActionEvent fires the field's action
                    // listeners, as pressing Enter does.
                    f.setValue("Kandel mit Profil");
                    f.postActionEvent();
                }
        });
        // No answers queued: each dialog the carry-over opens is recorded and closed.
        DialogAnswerer answers = DialogAnswerer.start(new String[0]);
        for (int i = 0; i < editor.getJMenuBar().getMenu(0).getItemCount(); i++) {
            JMenuItem item = editor.getJMenuBar().getMenu(0).getItem(i);
            // getItem gives null for separators, hence the check; the click runs inside
            // invokeAndWait, and a modal dialog it opens is closed by the answerer so the call can
            // return.
            if (item != null && "miCarryOverTour".equals(item.getActionCommand())) EventQueue.invokeAndWait(() -> item.doClick());
        }
        answers.finish();

        // The confirmation names the tour's date; the tours file then holds the new name with the
        // figures of tour.cdm, 00:01:00 and 0.3 km, and the count stays at 5, so the tour was
        // replaced rather than added.
        assertTrue(answers.seenText(), answers.seenText().contains("22.09.2024"));
        String tours = MTBTourenImportTest.toursFile();
        assertTrue(tours, tours.contains("22.09.2024;Kandel mit Profil;00:01:00;0.3;"));
        assertEquals(5, MTBTouren.data.tours.size());
    }

    @Test
    public void powerEstimateOfATour() throws Exception {
        MTBTouren mtb = start("");
        DialogAnswerer answers = DialogAnswerer.start(new String[0]);
        EventQueue.invokeAndWait(() -> mtb.mtbTable.calcEntry());
        answers.finish();
        // climbing: 1.03 (mechanics) * 9.81 * (80 kg rider + 9 kg bike) * 1300 m / 10800 s = 108.2 W
        String seen = answers.seenText().replaceAll(" +", " ");
        assertTrue(seen, seen.contains("Kandel|Zeit:| 03:00:00|h|Distanz:| 65.0|km|H\u00f6henmeter:| 1300|m|"));
        assertTrue(seen, seen.contains("Steigleistung:| 108.2|Watt"));
    }

    @Test
    public void profilMenuShowsAChosenProfileFile() throws Exception {
        MTBTouren mtb = start("");
        // The only answer is the path for the file chooser the profil item opens.
        DialogAnswerer answers = DialogAnswerer.start(new File(MTBTourenImportTest.IN, "tour.cdm").getPath());
        MTBTourenImportTest.clickMenu(mtb, "profil");
        answers.finish();
        assertNotNull(frameWith(Profil2D.class));
    }

    @Test
    public void gpsMenuOpensTheViewer() throws Exception {
        MTBTouren mtb = start("");
        MTBTourenImportTest.clickMenu(mtb, "gps");
        assertNotNull(frameWith(GPSViewer.class));
    }
}
