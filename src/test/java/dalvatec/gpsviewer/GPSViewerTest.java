/*
 * G1-G7: the GPS viewer started as its main does, driven through its menu items: the start with
 * the waypoint store, each import format, the exports read back, the profile, the map page handed
 * to the browser, the track and waypoint tables, manual, about and exit; G8: the applet started
 * through the example host.
 */
package dalvatec.gpsviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableModel;

import org.junit.Assume;
import org.junit.Test;

import dalvatec.DialogAnswerer;
import dalvatec.gps.FieldSelector;
import dalvatec.gps.Track;
import dalvatec.profil2d.Profil2D;
import dalvatec.ui.AboutBox;
import dalvatec.util.SimpleHTMLViewer;

public class GPSViewerTest {

    static final String FIX = "49.1,8.5,120.0,20070612,104100\n49.101,8.5015,127.0,20070612,104130\n49.102,8.503,134.0,20070612,104200\n";
    static final String OVL = "[Symbol 1]\nXKoord0=8.5\nYKoord0=49.1\nXKoord1=8.5015\nYKoord1=49.101\nXKoord2=8.503\nYKoord2=49.102\n";
    static final String GPX = "<gpx><metadata><name>Demo</name></metadata><trk><trkseg>"
            + "<trkpt lat=\"49.1\" lon=\"8.5\"><ele>120</ele><time>2007-06-12T10:41:00Z</time></trkpt>"
            + "<trkpt lat=\"49.101\" lon=\"8.5015\"><ele>127</ele><time>2007-06-12T10:41:30Z</time></trkpt>"
            + "<trkpt lat=\"49.102\" lon=\"8.503\"><ele>134</ele><time>2007-06-12T10:42:00Z</time></trkpt></trkseg></trk></gpx>";
    static final String KML = "<kml><Document><description>Demo</description><Placemark><LineString><coordinates>"
            + "8.5,49.1,120 8.5015,49.101,127 8.503,49.102,134</coordinates></LineString></Placemark></Document></kml>";
    static final String CRS = "<TrainingCenterDatabase><Courses><Course><Name>Demo</Name><Track>"
            + pt("10:41:00", "49.1", "8.5", "120") + pt("10:41:30", "49.101", "8.5015", "127") + pt("10:42:00", "49.102", "8.503", "134")
            + "</Track></Course></Courses></TrainingCenterDatabase>";

    static String pt(String time, String lat, String lon, String alt) {
        return "<Trackpoint><Time>2007-06-12T" + time + "Z</Time><Position><LatitudeDegrees>" + lat + "</LatitudeDegrees><LongitudeDegrees>"
                + lon + "</LongitudeDegrees></Position><AltitudeMeters>" + alt + "</AltitudeMeters></Trackpoint>";
    }

    static File write(String name, String text) throws Exception {
        File f = new File(name).getAbsoluteFile();
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    /** Starts the viewer through its main and returns the panel of the new frame. */
    static GPSViewer start() throws Exception {
        Set<Frame> before = new HashSet<Frame>(Arrays.asList(Frame.getFrames()));
        GPSViewer.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (!before.contains(f)) return DialogAnswerer.findAll(f, GPSViewer.class).get(0);
        throw new AssertionError("no frame");
    }

    static JMenuItem item(Container c, String action) {
        Component[] cs = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component x : cs) {
            if (x instanceof JMenuItem && action.equals(((JMenuItem) x).getActionCommand())) return (JMenuItem) x;
            JMenuItem found = x instanceof Container ? item((Container) x, action) : null;
            if (found != null) return found;
        }
        return null;
    }

    static void click(GPSViewer v, String action) {
        item(v, action).doClick();
    }

    /** Ends the answerer and waits for it: its last round would close the next test's dialog. */
    static void stop(DialogAnswerer a) throws InterruptedException {
        a.finish();
        a.join();
    }

    /** Exports the loaded track as text through the menu and returns the data lines. */
    /** Paints on the event thread, as the screen does, so the two paints cannot interleave. */
    static int[] map(GPSPanel dp) throws Exception {
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> dp.paintTracks(400, 400, img.createGraphics(), 1));
        return img.getRGB(0, 0, 400, 400, null, 0, 400);
    }

    static List<String> exportTxt(GPSViewer v, DialogAnswerer a, String name) throws Exception {
        File out = new File(name).getAbsoluteFile();
        out.delete();
        a.answer(out.getPath(), "OK");
        click(v, "gps.export1");
        List<String> lines = Files.readAllLines(out.toPath());
        return lines.subList(6, lines.size());
    }

    @Test
    public void startReadsWaypointStore() throws Exception {
        write("waypoints.txt", "# dalvaTec GPS Waypoints - Do not edit!\n49.1,8.5,Home\n49.2,8.6,Hut\n");
        GPSViewer v = start();
        assertEquals(2, v.dp.getWayPtSize());
        assertEquals("Hut", v.dp.getWayPt(1).getName());
        assertTrue(v.parent.isShowing());
        assertEquals(4, DialogAnswerer.findAll(v, javax.swing.JMenuBar.class).get(0).getMenuCount());
        assertTrue(item(v, "gps.showWayPt").isSelected());
    }

    @Test
    public void importsEachFormat() throws Exception {
        new File("waypoints.txt").delete();
        GPSViewer v = start();
        DialogAnswerer a = DialogAnswerer.start(new String[0]);
        String[][] files = {{"t.txt", FIX}, {"t.ovl", OVL}, {"t.gpx", GPX}, {"t.crs", CRS}, {"t.kml", KML}};
        String[] actions = {"gps.import1", "gps.import2", "gps.import3", "gps.import4", "gps.import5"};
        String full = "49.102,8.503,134.0,20070612,104200";
        String[] third = {full, "49.102,8.503,0.0,19700101,000000", full, full, "49.102,8.503,134.0,"};
        for (int i = 0; i < files.length; i++) {
            a.answer(write(files[i][0], files[i][1]).getPath(), "OK");
            click(v, actions[i]);
            List<String> lines = exportTxt(v, a, "out" + i + ".txt");
            assertEquals(files[i][0], 3, lines.size());
            assertTrue(files[i][0] + lines, lines.get(2).startsWith(third[i]));
        }
        assertTrue(a.seenText().contains("importiert 3 Punkte"));
        stop(a);
    }

    @Test
    public void fieldDialogChoosesColumns() throws Exception {
        new File("waypoints.txt").delete();
        final GPSViewer v = start();
        final File in = write("fug.txt", "# lat,lon,name,alt,date,symbol,time\n49.1,8.5,A,120,20070612,x,104100\n49.101,8.5015,B,127,20070612,x,104130\n");
        Thread t = new Thread() {
            public void run() {
                click(v, "gps.import0");
            }
        };
        t.start();
        final JFileChooser chooser = DialogAnswerer.findAll(next(), JFileChooser.class).get(0);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(in);
                chooser.approveSelection();
            }
        });
        final Dialog fields = next();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JList input = DialogAnswerer.findAll(fields, JList.class).get(0);
                AbstractButton right = null, ok = null;
                for (AbstractButton b : DialogAnswerer.findAll(fields, AbstractButton.class)) {
                    if (right == null && b.getActionListeners().length > 0 && b.getActionListeners()[0] instanceof FieldSelector.ButtonAction) right = b;
                    if ("OK".equals(b.getText())) ok = b;
                }
                for (String name : new String[] {"Breite", "Länge", "Name", "Höhe", "Datum", "Symbol", "Zeit"}) {
                    input.setSelectedValue(name, false);
                    right.doClick();
                }
                ok.doClick();
            }
        });
        Dialog info = next();
        assertEquals("importiert 2 Punkte", DialogAnswerer.findAll(info, JOptionPane.class).get(0).getMessage());
        info.dispose();
        t.join(5000);
        DialogAnswerer a = DialogAnswerer.start(new String[0]);
        assertEquals(Arrays.asList("49.1,8.5,120.0,20070612,104100", "49.101,8.5015,127.0,20070612,104130"), exportTxt(v, a, "fug-out.txt"));

        // no columns chosen: the loaded track stays, as the panel still shows it
        a.answer(in.getPath(), "OK", "OK");
        click(v, "gps.import0");
        assertEquals(2, exportTxt(v, a, "fug-out.txt").size());
        stop(a);
    }

    /** Waits for the next modal dialog that is showing. */
    static Dialog next() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) return (Dialog) w;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void exportsReadBack() throws Exception {
        new File("waypoints.txt").delete();
        GPSViewer v = start();
        DialogAnswerer a = DialogAnswerer.start(new String[0]);
        Files.write(new File("s.gpx").toPath(), GPX.replace("49.1", "-33.4").replace("8.5", "-70.6").replace("Demo", "Müller").getBytes("UTF-8"));
        v.initTracks("s.gpx");
        String[] exports = {"gps.export2", "gps.export3", "gps.export4"};
        String[] names = {"back.ovl", "back.gpx", "back.html"};
        for (int i = 0; i < 3; i++) {
            new File(names[i]).delete();
            a.answer(new File(names[i]).getAbsolutePath(), "OK");
            click(v, exports[i]);
        }
        String gpx = new String(Files.readAllBytes(new File("back.gpx").toPath()), "ISO-8859-1");
        assertTrue(gpx, gpx.contains("<bounds minlat=\"-33.402\" minlon=\"-70.603\" maxlat=\"-33.4\" maxlon=\"-70.6\"/>"));
        assertTrue(gpx, gpx.contains("<name>Müller</name>"));
        String html = new String(Files.readAllBytes(new File("back.html").toPath()), "ISO-8859-1");
        assertTrue(html.contains("points.push(new GLatLng(-33.402, -70.603));"));
        v.initTracks("back.gpx");
        assertEquals("-33.402,-70.603,134.0,20070612,104200", exportTxt(v, a, "g.txt").get(2));
        v.initTracks("back.ovl");
        List<String> ovl = exportTxt(v, a, "o.txt");
        assertEquals(3, ovl.size());
        assertTrue(ovl.get(2).startsWith("-33.402,-70.603,0.0,"));
        stop(a);
    }

    @Test
    public void profileShowsTrack() throws Exception {
        new File("waypoints.txt").delete();
        GPSViewer v = start();
        DialogAnswerer a = DialogAnswerer.start("OK");
        write("p.gpx", GPX);
        v.initTracks("p.gpx");
        new File("Demo.png").delete();
        click(v, "gps.profil");
        Profil2D prof = null;
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && !DialogAnswerer.findAll(f, Profil2D.class).isEmpty()) prof = DialogAnswerer.findAll(f, Profil2D.class).get(0);
        for (JToggleButton b : DialogAnswerer.findAll(prof, JToggleButton.class))
            if ("Als PNG-Bild speichern".equals(b.getToolTipText())) b.doClick();
        assertTrue(new File("Demo.png").length() > 0);
        assertTrue(a.seenText().contains("Gespeichert in: Demo.png"));
        stop(a);
    }

    @Test
    public void mapPageGoesToBrowser() throws Exception {
        new File("waypoints.txt").delete();
        GPSViewer v = start();
        DialogAnswerer a = DialogAnswerer.start(new String[0]);
        click(v, "gps.google");
        assertTrue(a.seenText().contains("Keine Trackdaten vorhanden."));
        stop(a);
        // the system's browser lookup (xdg-open) starts $BROWSER: the stand-in stubs/browser records the URL
        String browser = System.getenv("BROWSER");
        Assume.assumeTrue("no stand-in browser in $BROWSER", browser != null && new File(browser).canExecute());
        write("m.gpx", GPX);
        v.initTracks("m.gpx");
        File log = new File(System.getenv("BROWSER_LOG") != null ? System.getenv("BROWSER_LOG") : "browser-urls.txt");
        log.delete();
        System.setProperty("java.io.tmpdir", new File(".").getCanonicalPath());
        click(v, "gps.google");
        File page = new File("googleEarthMapBxp.html").getAbsoluteFile();
        assertTrue(new String(Files.readAllBytes(page.toPath()), "ISO-8859-1").contains("GLatLng(49.102, 8.503)"));
        for (int i = 0; i < 50 && !log.exists(); i++) Thread.sleep(100);
        assertTrue(Files.readAllLines(log.toPath()).get(0).endsWith(page.getPath()));
    }

    @Test
    public void tablesEditTrackAndWaypoints() throws Exception {
        write("waypoints.txt", "# dalvaTec GPS Waypoints - Do not edit!\n49.1,8.5,Home\n");
        GPSViewer v = start();
        DialogAnswerer a = DialogAnswerer.start(new String[0]);
        click(v, "gps.editTrack");
        assertTrue(a.seenText(), a.seenText().contains("Keine Trackdaten vorhanden."));

        write("e.gpx", GPX);
        v.initTracks("e.gpx");
        a.answer((DialogAnswerer.Step) d -> {
            JTable t = DialogAnswerer.findAll(d, JTable.class).get(0);
            t.setValueAt("140.0", 1, 3);
            ((DefaultTableModel) t.getModel()).removeRow(2);
            for (AbstractButton b : DialogAnswerer.findAll(d, AbstractButton.class))
                if ("OK".equals(b.getText())) b.doClick();
        });
        click(v, "gps.editTrack");
        assertEquals(Arrays.asList("49.1,8.5,120.0,20070612,104100", "49.101,8.5015,140.0,20070612,104130"), exportTxt(v, a, "e.txt"));
        // the map shows the edited track at once, drawn as for a track of those two points
        int[] shown = map(v.dp);
        Track edited = new Track();
        edited.addWayPt("49.1", "8.5", "120.0", "104100");
        edited.addWayPt("49.101", "8.5015", "140.0", "104130");
        EventQueue.invokeAndWait(() -> v.dp.init(edited));
        assertArrayEquals(map(v.dp), shown);

        a.answer(write("wp.txt", "49.3,8.7,Gipfel\n").getPath(), "OK");
        click(v, "gps.importWayPt");
        a.answer("Einfügen", "OK");
        click(v, "gps.editWayPt");
        assertEquals(Arrays.asList("# dalvaTec GPS Waypoints - Do not edit!", "49.1,8.5,Home", "49.3,8.7,Gipfel", "0.0,0.0,"),
                Files.readAllLines(new File("waypoints.txt").toPath(), java.nio.charset.Charset.forName("ISO-8859-1")));

        click(v, "gps.showWayPt");
        assertFalse(v.dp.getShowWayPts());
        assertFalse(item(v, "gps.showWayPt").isSelected());
        stop(a);
    }

    @Test
    public void manualAboutAndExit() throws Exception {
        new File("waypoints.txt").delete();
        GPSViewer v = start();
        click(v, "gps.manual");
        click(v, "gps.version");
        boolean help = false, about = false;
        for (Window w : Window.getWindows()) {
            help |= w instanceof SimpleHTMLViewer && w.isShowing() && "Help".equals(((SimpleHTMLViewer) w).getTitle());
            about |= w instanceof AboutBox && w.isShowing();
        }
        assertTrue(help && about);
        click(v, "gps.exit");
        assertFalse(v.parent.isDisplayable());
    }

    @Test
    public void appletShowsWaypointsAndTrack() throws Exception {
        write("aw.txt", "49.101,8.501,Hut\n");
        write("at.gpx", GPX);
        Applet applet = (Applet) Class.forName("AppletHost").getMethod("show", String[].class)
                .invoke(null, (Object) new String[] {"dalvatec.gpsviewer.GPSViewerApplet", "waypoints=aw.txt", "tracks=at.gpx"});
        GPSViewer v = DialogAnswerer.findAll(applet, GPSViewer.class).get(0);
        assertTrue(v.isShowing());
        assertEquals("Hut", v.dp.getWayPt(0).getName());
        map(v.dp);
        assertEquals(0.31, v.dp.getDst(), 0.02);
        assertEquals(null, item(v, "gps.import0"));
    }
}
