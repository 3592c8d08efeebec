/*
 * C6-C9, C11: the tour editor on tours read by the program's CDM reader. Each test opens an editor
 * the way the data manager does, works it through its table, popup, menu and diagram listeners
 * and reads the tour back.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import dalvatec.DialogAnswerer;
import dalvatec.filter.ImportTours;
import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;

/**
 * Each test builds a CdmTourEdit on a tour read from a CDM file written in files(), drives it
 * through its own table, popup, menu and window handlers on the event thread, and checks the tour
 * afterwards. Dialogs are answered from the shared DialogAnswerer queue, so answers must be queued
 * before the call that raises them. close() runs after each test and discards unsaved edits, so
 * every test starts from the unchanged files.
 */
public class CdmTourEditTest {

    static Localizer local;
    static Options options;
    static DialogAnswerer answers;
    static javax.swing.JFrame host = new javax.swing.JFrame("Host");
    CdmTourEdit cte;

    @BeforeClass
    public static void files() throws Exception {
        new File("options.ini").delete();
        new File("settings.ini").delete();
        local = new Localizer(Locale.UK);
        options = new Options("options.ini", local);
        new Settings("settings.ini");
        // a.cdm has 11 points from 0 to 200 s with altitude 500 to 520, pulse 100 to 110 and
        // temperature 20, plus one "Climb" mark at 40 s. later.cdm starts 30 min (1800 s) after
        // a.cdm with altitude 530 to 535 and a "Turn" mark at 60 s. merge.cdm starts with a.cdm
        // but has only 9 points, so it ends at 160 s.
        writeCdm("a.cdm", "AAAA-000001", "09:30:00", 11, 500, 2, 100, 20, "40\t12.06.09\t09:30:40\t200\t102\t504\t20\t1048576\tClimb\n");
        writeCdm("later.cdm", "BBBB-000001", "10:00:00", 6, 530, 1, 120, 18, "60\t12.06.09\t10:01:00\t300\t123\t533\t18\t1048576\tTurn\n");
        writeCdm("merge.cdm", "CCCC-000001", "09:30:00", 9, 600, 2, 140, 15, "");
        // The answerer starts with an empty queue, and each test queues its own answers.
        answers = DialogAnswerer.start(new String[0]);
    }

    /** n points 20 s and 100 m apart, altitude and pulse rising by the given steps. */
    static void writeCdm(String name, String key, String time, int n, int alt, int altStep, int pulse, int temp, String marks) throws Exception {
        // The header sections come first, then the mark lines passed in, which each end in a
        // newline, and then the point rows.
        StringBuilder s = new StringBuilder("[CDMParams]\nVersion=12\n[Biker]\nLastname=Muster\nFirstname=Max\n[Bike]\nType=Rennrad\n"
            + "[CCSettings]\nccDevice=HAC4\n[Tour]\nKey=" + key + "\nMode=Bike\nName=" + name + "\nTrainArea=GA1\n"
            + "StartDate=12.06.2009\nStartTime=" + time + "\n[Marks]\n" + marks + "[TrackPoints]\n");
        // Each row's clock time comes from i*20 s, for example i = 10 gives 200 s, written as
        // 00:03:20. Locale.US keeps a decimal point in the distance column whatever the default
        // locale.
        for (int i = 0; i < n; i++)
            s.append(String.format(Locale.US, "00:%02d:%02d\t%.3f\t%d\t0\t%d\t0\t0\t85\t%d\t0\t0%n",
                                   i * 20 / 60, i * 20 % 60, i * 0.1, alt + i * altStep, pulse + i, temp));
        Files.write(new File(name).toPath(), s.toString().getBytes("ISO-8859-1"));
    }

    static Tour read(String name) {
        ImportTours it = new ImportTours(local, options, new Settings("settings.ini"));
        // readCdm must return 0, so a file that fails to read stops the test here and not later in
        // the editor.
        assertEquals(0, it.readCdm(name));
        return it.getImportAsTour();
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until the runnable has finished on the event thread, so the
        // assertions after it see the finished result. It must not be called from the event thread
        // itself.
        SwingUtilities.invokeAndWait(r);
    }

    CdmTourEdit open(final String name) throws Exception {
        final Tour tour = read(name);
        edt(() -> {
            try {
                // The constructor's checked exceptions are wrapped so the lambda fits Runnable.
                // The field is set inside the lambda so that close() can reach the editor.
                cte = new CdmTourEdit(tour, host, 2, Locale.UK, UIManager.getLookAndFeel().getClass().getName());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return cte;
    }

    @After
    public void close() throws Exception {
        if (cte == null) return;
        // A changed tour makes closing ask whether to save. Queuing "Don't save" first lets the
        // close finish without keeping the edits.
        if (cte.isTourChanged()) answers.answer("Don't save");
        edt(() -> cte.windowPerformed(null));
        // Clearing the seen dialogs keeps seenText checks in the next test limited to that test's
        // own dialogs.
        answers.seen.clear();
    }

    JTable table() {
        return DialogAnswerer.findAll(cte, JTableTrackPoints.class).get(0);
    }

    Vector points() {
        return cte.getTour().getDataSet();
    }

    static TrackPoint tp(Vector points, int i) {
        return (TrackPoint)points.get(i);
    }

    void menu(String command) throws Exception {
        // The item only carries the action command. It is never added to any menu.
        JMenuItem item = new JMenuItem();
        item.setActionCommand(command);
        edt(() -> cte.menuActionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** Right click on a cell with the given rows selected; returns the popup items then showing. */
    List<JMenuItem> rightClick(int first, int last, int row, int col) throws Exception {
        JTable t = table();
        edt(() -> {
            // The second tab is selected before the click, and the selection is cleared when first
            // is negative. This lets the popup offer the items that need no selected row.
            DialogAnswerer.findAll(cte, javax.swing.JTabbedPane.class).get(0).setSelectedIndex(1);
            if (first < 0) t.clearSelection(); else t.setRowSelectionInterval(first, last);
            java.awt.Rectangle r = t.getCellRect(row, col, true);
            // The event lands 2 px inside the cell rectangle, so the handler resolves it to that
            // row and column. It is marked as a popup trigger with button 3, as a right click is.
            cte.jTableTP_mouseClicked(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        List<JMenuItem> shown = new ArrayList<JMenuItem>();
        // Items are gathered from every window because the popup may be shown in a window of its
        // own. Only named, visible and showing items count.
        for (Window w : Window.getWindows())
            for (JMenuItem i : DialogAnswerer.findAll(w, JMenuItem.class))
                if (i.getName() != null && i.isVisible() && i.isShowing()) shown.add(i);
        return shown;
    }

    void popup(int first, int last, int col, String name) throws Exception {
        for (JMenuItem i : rightClick(first, last, first, col))
            if (i.getName().equals(name)) {
                edt(() -> i.doClick());
                return;
            }
        // A missing item fails the test, so a menu that lost an entry is not silently skipped.
        throw new AssertionError("popup item not shown: " + name);
    }

    @Test
    public void editorChangesAltitudeByScopeCadenceTemperatureMarkersAndShowsPies() throws Exception {
        open("a.cdm");
        answers.answer("This and all later points", "OK");
        // Column 3 is altitude. Row 5 holds 510, so setting 530 shifts it by +20. With "This and
        // all later points", rows 5 to 10 move by 20, so row 10 goes from 520 to 540 and row 4
        // keeps 508.
        edt(() -> table().setValueAt(Integer.valueOf(530), 5, 3));
        assertTrue(answers.seenText().contains("Which points should change?"));
        Vector p = points();
        assertEquals(508, tp(p, 4).getAlt());
        assertEquals(530, tp(p, 5).getAlt());
        assertEquals(540, tp(p, 10).getAlt());

        answers.answer("Only this point", "OK");
        // With "Only this point", row 0 becomes 400, row 1 keeps 502, and the start altitude
        // follows row 0.
        edt(() -> table().setValueAt(Integer.valueOf(400), 0, 3));
        p = points();
        assertEquals(400, tp(p, 0).getAlt());
        assertEquals(502, tp(p, 1).getAlt());
        assertEquals(400, cte.getTour().getStartAlt());
        answers.answer("Only this point", "OK");
        // Altitudes are now 400, 502 to 508, 530 to 538 and, after this edit, 500 in row 10 in
        // place of 540. The last step is therefore the only descent.
        edt(() -> table().setValueAt(Integer.valueOf(500), 10, 3));
        // climb and descent booked anew with the 3 m threshold: +102, 2+2, 2+2+22 (24), 2+2, 2+2 up, -38 down
        assertEquals(138, cte.getTour().getAltUp());
        assertEquals(38, cte.getTour().getAltDown());

        // Column 8 is cadence, column 9 temperature and column 13 the mark text. Text in row 6, at
        // 6 * 20 = 120 s, adds a mark that sorts after "Climb" at 40 s, so it is index 1.
        edt(() -> table().setValueAt(Integer.valueOf(95), 1, 8));
        edt(() -> table().setValueAt(Integer.valueOf(-5), 10, 9));
        edt(() -> table().setValueAt("Summit", 6, 13));
        Tour t = cte.getTour();
        assertEquals(95, tp(t.getDataSet(), 1).getCadence());
        assertEquals(-5, t.getTempMin());
        Marker m = (Marker)t.getMarker().get(1);
        assertEquals(120, m.getTime());
        assertEquals("Summit", m.getDesc());

        // one legend entry per band of the four limit tables
        int bands = options.loadLimitsData("LimitsPulseStat").size() + options.loadLimitsData("LimitsSpeed").size()
                  + options.loadLimitsData("LimitsGrad").size() + options.loadLimitsData("LimitsPower").size();
        int legends = 0;
        for (JLabel l : DialogAnswerer.findAll(cte, JLabel.class))
            if (l.getText() != null && l.getText().startsWith("<html><body>Zone")) legends++;
        assertEquals(bands, legends);
    }

    @Test
    public void closeWhoseSaveFailsShowsTheErrorAndKeepsTheEdits() throws Exception {
        open("a.cdm");
        edt(() -> table().setValueAt(Integer.valueOf(95), 1, 8));
        File notAFolder = new File("notAFolder");
        Files.write(notAFolder.toPath(), new byte[0]);
        answers.answer("Save", new File(notAFolder, "a.tur").getAbsolutePath(), "OK");
        edt(() -> cte.windowPerformed(null));
        assertTrue(answers.seenText().contains("could not be properly saved"));
        assertEquals(Cursor.DEFAULT_CURSOR, cte.getCursor().getType());
        assertTrue(cte.isDisplayable() && cte.isTourChanged());
    }

    @Test
    public void popupDeletesMarkersAndPointsAndAdjustsAltitudeAndTemperature() throws Exception {
        open("a.cdm");
        // With no row selected, a click in column 12 must offer adjustAlt and nothing else.
        List<String> names = new ArrayList<String>();
        for (JMenuItem i : rightClick(-1, -1, 5, 12)) names.add(i.getName());
        assertEquals("[adjustAlt]", names.toString());

        // Row 2 is 40 s, where the only mark "Climb" sits, so deleting it leaves no marks.
        popup(2, 2, 12, "delMark");
        assertEquals(0, cte.getTour().getMarker().size());

        edt(() -> table().setValueAt(Integer.valueOf(-3), 8, 9));
        // After row 8 is set to -3, adjustTemp there gives row 0 that value while row 9 keeps its
        // 20.
        popup(8, 8, 9, "adjustTemp");
        Vector p = points();
        assertEquals(-3, tp(p, 0).getTemp());
        assertEquals(20, tp(p, 9).getTemp());

        answers.answer("OK");
        // The OK answers the dialog that adjustAlt raises. Afterwards the first and last altitudes
        // match and row 5 has gone from 510 to 500.
        popup(8, 8, 3, "adjustAlt");
        p = points();
        assertEquals(tp(p, 0).getAlt(), tp(p, 10).getAlt());
        assertEquals(500, tp(p, 5).getAlt());

        // Deleting rows 3 and 4 leaves 9 points. Row 3 is then the former row 5 and keeps its
        // recording time of 5 * 20 = 100 s, so times are not renumbered.
        popup(3, 4, 1, "delSelected");
        p = points();
        assertEquals(9, p.size());
        assertEquals(100, tp(p, 3).getRecTime());
        // Deleting from row 6 to the end drops rows 6 to 8 and leaves 6 points. The table must
        // shrink with them.
        popup(6, 6, 1, "delEndOf");
        assertEquals(6, points().size());
        assertEquals(0, cte.getTour().getAltUp()); // the points left are level
        assertEquals(6, table().getRowCount());
    }

    @Test
    public void appendByClockTimeFillsTheGapAndKeepsTheLastPoint() throws Exception {
        open("a.cdm");
        // The queue answers the file chooser, the join mode and the final button, in that order.
        answers.answer(new File("later.cdm").getAbsolutePath(), "by time", "Append");
        menu("miFileOpen");
        Vector p = points();
        // a.cdm ends at 200 s and later.cdm starts at 1800 s. The gap is filled every 20 s from
        // 220 to 1780 s, (1780 - 220) / 20 + 1 = 79 points with pulse 0. later.cdm's first point
        // is therefore index 11 + 79 = 90.
        assertEquals(200, tp(p, 10).getRecTime());
        assertEquals(110, tp(p, 10).getPulse());
        assertEquals(220, tp(p, 11).getRecTime());
        assertEquals(0, tp(p, 11).getPulse());
        assertEquals(11 + 79 + 6, p.size());
        assertEquals(1800, tp(p, 90).getRecTime());
        assertEquals(120, tp(p, 90).getPulse());
        assertEquals(p.size(), table().getRowCount());
        ArrayList marks = cte.getTour().getMarker();
        // Index 1 is a mark added at the join. later.cdm's "Turn" at 60 s moves to 1800 + 60 =
        // 1860.
        assertEquals(2097152, ((Marker)marks.get(1)).getType());
        assertEquals(1860, ((Marker)marks.get(2)).getTime());
    }

    @Test
    public void appendRelativeContinuesTimeAndDistance() throws Exception {
        open("a.cdm");
        answers.answer(new File("later.cdm").getAbsolutePath(), "Append");
        menu("miFileOpen");
        Vector p = points();
        // Only 5 of later.cdm's 6 points are added. Its point at 20 s and 0.1 km follows a.cdm's
        // end at 200 s and 1.0 km, giving 220 s and 1100.
        assertEquals(11 + 5, p.size());
        assertEquals(220, tp(p, 11).getRecTime());
        assertEquals(1100, tp(p, 11).getDist());
        assertEquals("Tourlink relative", ((Marker)cte.getTour().getMarker().get(1)).getDesc());
    }

    @Test
    public void replaceShowsTheNewTourAndFreesTheOldOne() throws Exception {
        open("a.cdm");
        answers.answer(new File("later.cdm").getAbsolutePath(), "Replace");
        menu("miFileOpen");
        assertEquals("BBBB-000001", cte.getTour().getKey());
        assertEquals(6, table().getRowCount());
        // later.cdm's mark at 60 s lies on row 3 (60 / 20), so row 2's mark cell is empty.
        assertEquals("", table().getValueAt(2, 13));
        assertEquals("Turn", table().getValueAt(3, 13));
        // Closing the replaced tour and opening a.cdm again must give a showing editor.
        close();
        assertTrue(open("a.cdm").isShowing());
    }

    @Test
    public void mergeTakesPulseAltitudeAndTemperatureUpToTheImportedRecordingTime() throws Exception {
        open("a.cdm");
        // The queue answers the chooser, then "Yes" to the warning, then picks pulse, altitude and
        // temperature, then presses Merge.
        answers.answer(new File("merge.cdm").getAbsolutePath(), "Yes", "Pulse", "Altitude", "Temperature", "Merge");
        menu("miFileMerge");
        // merge.cdm covers 160 s against a.cdm's 200 s, (200 - 160) / 200 = 20 %.
        assertTrue(answers.seenText().contains("differ by 20 %"));
        Vector p = points();
        // Up to the import's end, row 3 takes merge.cdm's 140 + 3 pulse and 600 + 3 * 2 altitude,
        // and row 8 takes its temperature 15. Row 9, at 180 s, lies past the import's end and
        // keeps a.cdm's own pulse 109 and temperature 20.
        assertEquals(143, tp(p, 3).getPulse());
        assertEquals(606, tp(p, 3).getAlt());
        assertEquals(15, tp(p, 8).getTemp());
        assertEquals(109, tp(p, 9).getPulse());
        assertEquals(20, tp(p, 9).getTemp());
    }

    @Test
    public void compareToggleImportsATourAndIsReleasedOnCancel() throws Exception {
        open("a.cdm");
        JToggleButton comp = null;
        // The compare button is found by its component name "Comp".
        for (JToggleButton b : DialogAnswerer.findAll(cte, JToggleButton.class))
            if ("Comp".equals(b.getName())) comp = b;
        final JToggleButton c = comp;
        // Only one path is queued, so the first click gets merge.cdm and the third click finds the
        // queue empty.
        answers.answer(new File("merge.cdm").getAbsolutePath());
        edt(() -> c.doClick());
        assertTrue(c.isSelected());
        edt(() -> c.doClick());
        assertFalse(c.isSelected());
        edt(() -> c.doClick());   // chooser closed without a file
        assertFalse(c.isSelected());
    }

    @Test
    public void failedConstructionLeavesNoFrameAndNoOpenEntry() throws Exception {
        String good = new String(Files.readAllBytes(new File("options.ini").toPath()), "ISO-8859-1");
        // "Zone 1;0,50;" becomes "Zone 1;0;" in options.ini so the editor's construction fails.
        // The original text is written back in finally even if an assertion fails.
        Files.write(new File("options.ini").toPath(), good.replace("Zone 1;0,50;", "Zone 1;0;").getBytes("ISO-8859-1"));
        try {
            assertFalse(open("a.cdm").isShowing());
            assertTrue(answers.seenText().contains("Failed"));
        } finally {
            Files.write(new File("options.ini").toPath(), good.getBytes("ISO-8859-1"));
        }
        // The failed editor is dropped, and a new open with restored options must show a window.
        cte = null;
        assertTrue(open("a.cdm").isShowing());
    }
}
