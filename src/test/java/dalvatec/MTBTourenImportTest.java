/*
 * M17 import of tour files through the menu's import (one selection of several formats, and text
 * files before a failing last file), the duplicate rule the import rests on, and M18 the text
 * import format.
 */
package dalvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

public class MTBTourenImportTest {

    /**
     * The first line is the tour count, followed by one semicolon-separated tour per line; tests
     * read the count back from the start of tours.txt, 4 here, 5 or 11 after imports.
     */
    static final String TOURS = "4\n"
        + "12.03.2023;Feldberg;02:20:33;45.3;850;1450;58.2;133;Rennrad;GA1;300;82;12;171; ;09:30;Bike\n"
        + "05.01.2024;Stadtrunde;00:48:00;10.2;60;320;0.0;150;Laufschuh;K0;260;0;5;165; ;17:00;Run\n"
        + "20.04.2024;Kaiserstuhl;02:10:00;55.0;600;560;52.0;138;Rennrad;GA1;200;88;16;168; ;10:00;Bike\n"
        + "11.05.2024;Waldlauf;01:02:00;12.5;150;420;0.0;152;Laufschuh;GA2;260;0;15;172; ;07:30;Run\n";
    /**
     * Absolute path of import-in under the working directory; tours store attached files relative
     * to the working directory, e.g. import-in/tour.cdm.
     */
    static final File IN = new File("import-in").getAbsoluteFile();

    /** A fresh working directory holding the four tours above; a new main panel on it. */
    static MTBTouren start() throws Exception {
        return start(TOURS, null);
    }

    /** A fresh working directory holding these tours and attachments (null: none). */
    static MTBTouren start(String tours, String collateral) throws Exception {
        // Settings and attachment files left by an earlier test are deleted, so each panel starts
        // from the given tours alone; tours.txt is overwritten instead.
        for (String f : new String[] {"options.ini", "settings.ini", "collateral.dat", "maintenance.txt", "trainplan.ini"})
            new File(f).delete();
        Files.write(new File("tours.txt").toPath(), tours.getBytes("ISO-8859-1"));
        if (collateral != null) Files.write(new File("collateral.dat").toPath(), collateral.getBytes("ISO-8859-1"));
        IN.mkdirs();
        // userinput is cleared before every new panel, here and at the restart in
        // importsEveryFormatOfOneSelection.
        MTBTable.userinput = false;
        return new MTBTouren(2, "de");
    }

    static File write(String name, String text) throws Exception {
        File f = new File(IN, name);
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    static String toursFile() throws Exception {
        return new String(Files.readAllBytes(new File("tours.txt").toPath()), "ISO-8859-1");
    }

    /** Clicks the menu item whose action command is cmd, as the user does. */
    static void clickMenu(Component panel, String cmd) throws Exception {
        // Each top menu is searched on the event thread; the one-element array carries the result
        // out of the lambda, which cannot assign a local. If no menu of any bar has the command,
        // an AssertionError is thrown.
        for (JMenuBar bar : DialogAnswerer.findAll(panel, JMenuBar.class))
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                boolean[] found = new boolean[1];
                // doClick runs inside invokeAndWait, so a modal dialog the item opens blocks this
                // call until a DialogAnswerer closes it.
                EventQueue.invokeAndWait(() -> found[0] = click(menu, cmd));
                if (found[0]) return;
            }
        throw new AssertionError("no menu item " + cmd);
    }

    private static boolean click(JMenu menu, String cmd) {
        for (Component c : menu.getMenuComponents()) {
            // Submenus are searched depth-first; JMenu is itself a JMenuItem, so it is kept out of
            // the match on the action command.
            if (c instanceof JMenu && click((JMenu) c, cmd)) return true;
            if (c instanceof JMenuItem && !(c instanceof JMenu) && cmd.equals(((JMenuItem) c).getActionCommand())) {
                ((JMenuItem) c).doClick();
                return true;
            }
        }
        return false;
    }

    @Test
    public void importsEveryFormatOfOneSelection() throws Exception {
        MTBTouren mtb = start();
        // One selection of five files, one per format; the two binary images get their bytes after
        // the empty placeholders are written.
        File[] files = {write("clog.pdb", ""), write("course.crs", CRS), write("ride.gpx", GPX), write("tour.cdm", CDM), write("hac4.dat", "")};
        Files.write(files[0].toPath(), cyclistsLog());
        Files.write(files[4].toPath(), hac4Image());
        // Casting to Object queues the File array as one answer, approved as a multiple selection,
        // instead of spreading it as varargs.
        DialogAnswerer answers = DialogAnswerer.start(new String[0]).answer((Object) files);
        clickMenu(mtb, "import");
        // Waits up to 10 seconds for 11 tours: the four stored plus two Palm records, the GPX,
        // course and CDM rides and two HAC4 tours; then half a second more.
        for (int i = 0; i < 100 && MTBTouren.data.tours.size() < 11; i++) Thread.sleep(100); // the .dat is read in a thread
        Thread.sleep(500);
        answers.finish();

        String tours = toursFile();
        assertTrue(tours, tours.startsWith("11\n"));
        // Palm records: the category's activity "Radfahren" becomes the default activity
        assertTrue(tours, tours.contains("03.05.2024;Hochblauen;01:50:00;42.1;820;1165;51.5;137;Rennrad;GA1;"));
        assertTrue(tours, tours.contains("09.11.2023;Rheinufer;00:58:30;10.5;"));
        assertTrue(tours, tours.contains("06.07.2024;GpxRide;00:10:00;"));
        assertTrue(tours, tours.contains("22.06.2024;CdmRide;00:01:00;0.3;"));
        assertTrue(tours, tours.contains("12.06.2024;2406120930;00:04:00;1.5;"));
        assertTrue(tours, tours.contains("13.06.2024;2406131405;00:02:00;0.6;"));
        // the course is linked to the GPX file written for it, also after a restart
        MTBTable.userinput = false;
        // A new panel reads the files again, so the checks below see what was saved.
        new MTBTouren(2, "de");
        TourEntry crs = null;
        for (Object o : MTBTouren.data.tours)
            if (((TourEntry) o).name.equals("CrsRide")) crs = (TourEntry) o;
        // The course gets a GPX file named after its key, relative to the working directory, which
        // is deleted at the end.
        assertEquals(crs.colKey + ".gpx", crs.gpstrack);
        assertTrue(new File(crs.gpstrack).length() > 0);
        // The CDM file is linked where it was imported from, with the platform's separator.
        assertEquals("import-in" + File.separator + "tour.cdm", MTBTouren.data.getEntry("CdmRide", "22.06.2024", "00:01:00").profile);
        new File(crs.gpstrack).delete();
    }

    @Test
    public void textFilesReadBeforeAFailingLastFileAreSaved() throws Exception {
        MTBTouren mtb = start();
        // The second line repeats stored Feldberg with 45.5 km and 855 m against 45.3 km and 850
        // m, so it is ignored as a duplicate; 38,5 with a comma is read as 38.5.
        File text = write("a.txt", "14.06.2024\tTuniberg\t38,5\t01:35:00\tx\t135\tGA1\tRennrad\t48.0\t310\t420\t200\t85\t22\t160\n"
            + "12.03.2023\tFeldberg\t45.5\t02:20:33\tx\t133\tGA1\tRennrad\t58.2\t855\t1450\t300\t82\t12\t171\n");
        // bad.gpx stops inside an open track, so the selection ends with a file that cannot be
        // read.
        DialogAnswerer answers = DialogAnswerer.start(new String[0]).answer((Object) new File[] {text, write("bad.gpx", "<gpx><trk>\n")});
        clickMenu(mtb, "import");
        answers.finish();

        assertTrue(answers.seenText(), answers.seenText().contains("1 Touren importiert  (1 ignoriert)"));
        String tours = toursFile();
        // 4 stored plus Tuniberg: what was read before the failure is written to tours.txt.
        assertTrue(tours, tours.startsWith("5\n"));
        // The text columns land in the stored order, e.g. km, third in the file, comes after the
        // time; 08:00 and Bike fill fields the text does not give.
        assertTrue(tours, tours.contains("14.06.2024;Tuniberg;01:35:00;38.5;310;420;48.0;135;Rennrad;GA1;200;85;22;160; ;08:00;Bike"));
    }

    @Test
    public void textFileInAFolderNamedLikeADeviceFileIsReadAsText() throws Exception {
        MTBTouren mtb = start();
        // A folder named like a device image (.dat, as hac4.dat above) holds the text file, which
        // must still be read as text.
        new File(IN, "archiv.dat").mkdirs();
        File text = write("archiv.dat/a.txt", "14.06.2024\tTuniberg\t38,5\t01:35:00\tx\t135\tGA1\tRennrad\t48.0\t310\t420\t200\t85\t22\t160\n");
        DialogAnswerer answers = DialogAnswerer.start(new String[0]).answer((Object) new File[] {text});
        clickMenu(mtb, "import");
        Thread.sleep(1000); // a device read would report from its own thread
        answers.finish();

        assertTrue(answers.seenText(), answers.seenText().contains("1 Touren importiert  (0 ignoriert)"));
        assertTrue(toursFile(), toursFile().contains("14.06.2024;Tuniberg;01:35:00;38.5;310;420;48.0;135;Rennrad;GA1;"));
    }

    @Test
    public void importDropsOnlyToursOfTheSameDayWithNearlyEqualFigures() throws Exception {
        start();
        TourLogsData data = MTBTouren.data;
        // stored: 12.03.2023, 45.3 km, 850 m, 02:20:33
        assertFalse(data.newEntry(tour("12.03.2023", 46.2f, 859, "02:20:33"), true));
        assertTrue(data.newEntry(tour("12.03.2023", 46.5f, 850, "02:20:33"), true));
        assertTrue(data.newEntry(tour("12.03.2023", 45.3f, 860, "02:20:33"), true));
        assertTrue(data.newEntry(tour("12.03.2023", 45.3f, 850, "02:20:34"), true));
        assertTrue(data.newEntry(tour("13.03.2023", 45.3f, 850, "02:20:33"), true));
        // a tour added by hand is never a duplicate
        assertTrue(data.newEntry(tour("12.03.2023", 45.3f, 850, "02:20:33"), false));
        assertEquals(9, data.tours.size());
    }

    @Test
    public void formatShowsTheColumnsOfTheTextImport() throws Exception {
        MTBTouren mtb = start();
        DialogAnswerer answers = DialogAnswerer.start(new String[0]);
        // The format item only shows a message listing the text import columns in file order.
        clickMenu(mtb, "format");
        answers.finish();
        assertTrue(answers.seenText(), answers.seenText().contains("Datum, Name, km, Zeit, Schnitt, Puls, Bereich, Ausr\u00fcstung, Vmax, Hm, max. H\u00f6he, Starth\u00f6he, Trittfrequenz, Temperatur, max. Puls"));
    }

    /**
     * Sets date, distance, climb and time, the figures the duplicate checks vary; the name is
     * always Neu.
     */
    static TourEntry tour(String date, float dst, int hm, String tm) {
        TourEntry t = new TourEntry();
        t.date = date;
        t.name = "Neu";
        t.dst = dst;
        t.hm = hm;
        t.tm = tm;
        return t;
    }

    /**
     * Three points five minutes apart on 06.07.2024, giving the 00:10:00 ride asserted above.
     */
    static final String GPX = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"t\"><trk><name>GpxRide</name><trkseg>\n"
        + "<trkpt lat=\"47.9900\" lon=\"7.8500\"><ele>280</ele><time>2024-07-06T09:00:00Z</time></trkpt>\n"
        + "<trkpt lat=\"47.9950\" lon=\"7.8600\"><ele>300</ele><time>2024-07-06T09:05:00Z</time></trkpt>\n"
        + "<trkpt lat=\"48.0000\" lon=\"7.8700\"><ele>330</ele><time>2024-07-06T09:10:00Z</time></trkpt>\n"
        + "</trkseg></trk></gpx>\n";

    /**
     * Three points from 08:00 to 08:10 on 10.08.2024 under the course name CrsRide.
     */
    static final String CRS = "<?xml version=\"1.0\"?>\n<TrainingCenterDatabase><Courses><Course><Name>CrsRide</Name><Track>"
        + point("08:00:00", "47.9000", 250) + point("08:05:00", "47.9100", 270) + point("08:10:00", "47.9200", 300)
        + "</Track></Course></Courses></TrainingCenterDatabase>\n";

    static String point(String time, String lat, int alt) {
        return "<Trackpoint><Time>2024-08-10T" + time + "Z</Time><Position><LatitudeDegrees>" + lat
            + "</LatitudeDegrees><LongitudeDegrees>7.7000</LongitudeDegrees></Position><AltitudeMeters>" + alt
            + "</AltitudeMeters><HeartRateBpm><Value>120</Value></HeartRateBpm><Cadence>85</Cadence></Trackpoint>";
    }

    /**
     * Four track points up to 00:01:00 and 0.300 km, the figures the import and carry-over checks
     * expect.
     */
    static final String CDM = "[CDMParams]\nVersion=12\n[Biker]\nLastname=Muster\n[Bike]\nType=Rennrad\nactivity=Bike\n"
        + "[CCSettings]\nccDevice=HAC4\n[Tour]\nKey=MMER-CG0A04\nMode=Bike\nName=CdmRide\nTrainArea=GA1\n"
        + "StartDate=22.06.2024\nStartTime=08:05:00\n[Note]\n@key=MMER-CG0A04;ta=GA1@\n[TrackPoints]\n"
        + "00:00:00\t0.000\t500\t0.000\t100\t0.000\t0\t0\t20\t48.1371000\t11.5754000\n"
        + "00:00:20\t0.100\t502\t2.000\t105\t18.000\t120\t85\t20\t48.1380000\t11.5770000\n"
        + "00:00:40\t0.200\t504\t2.000\t110\t18.000\t125\t88\t20\t48.1389000\t11.5786000\n"
        + "00:01:00\t0.300\t503\t-1.000\t118\t18.000\t90\t90\t20\t48.1398000\t11.5802000\n";

    /**
     * A Palm CyclistsLogDB: the 78-byte header, the record list, two pad bytes, the label tables
     * (equipment from 0x114, activities from 0x332, events from 0x4d2) and two records.
     */
    static byte[] cyclistsLog() throws Exception {
        // Zero-filled, so the labels written by put are followed by zero bytes and every unset
        // field stays zero.
        byte[] app = new byte[1500];
        put(app, 0x114, "Rennrad");
        put(app, 0x124, "Laufschuh");
        put(app, 0x332, "Laufen");      // activity 1
        put(app, 0x342, "Radfahren");   // activity 0
        put(app, 0x4d2, "GA1");         // event 1
        // Hochblauen: 3.5.2024, 4210 stored for the 42.1 km asserted, 1:50:00, activity 0;
        // Rheinufer: 9.11.2023, 1050 for 10.5 km, 0:58:30, activity 1, no comment.
        byte[][] recs = {record(3, 5, 2024, 4210, 1, 50, 0, "Hochblauen", 0, 137, 1, "51.5\t820\t1165\t168"),
                         record(9, 11, 2023, 1050, 0, 58, 30, "Rheinufer", 1, 149, 2, "")};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] name = new byte[32];
        put(name, 0, "CyclistsLogDB");
        out.write(name);
        out.write(new byte[20]);
        // The header takes 32+20+4+20+2 = 78 bytes, then 8 bytes per record entry and 2 pad bytes:
        // 78 + 16 + 2 = 96 for two records.
        int appInfo = 78 + 8 * recs.length + 2;
        out.writeInt(appInfo);
        out.write(new byte[20]);
        out.writeShort(recs.length);
        // Records follow the 1500-byte label block: the first at 96 + 1500 = 1596, the second 63
        // bytes later at 1659, since the first record's 17-character comment adds to its 46 fixed
        // bytes.
        int offset = appInfo + app.length;
        for (byte[] r : recs) {
            out.writeInt(offset);
            out.writeInt(0x01000000); // category 1, unique id 0
            offset += r.length;
        }
        out.writeShort(0);
        out.write(app);
        for (byte[] r : recs) out.write(r);
        return bytes.toByteArray();
    }

    static byte[] record(int dd, int mm, int yy, int dist, int h, int m, int s, String name, int act, int hr, int equip, String comment) {
        byte[] r = new byte[46 + comment.length()];
        r[1] = (byte) mm;
        r[2] = (byte) dd;
        // The year is counted from 1904, so 2024 is stored as 120.
        r[3] = (byte) (yy - 1904);
        // Distance in two bytes, high byte first: 4210 = 0x1072 gives 0x10 and 0x72.
        r[4] = (byte) (dist >> 8);
        r[5] = (byte) dist;
        r[6] = (byte) h;
        r[7] = (byte) m;
        r[8] = (byte) s;
        put(r, 9, name);
        r[31] = (byte) comment.length();
        // The activity index sits in the top two bits of byte 32.
        r[32] = (byte) (act << 6);
        r[33] = (byte) hr;
        r[37] = (byte) equip;
        r[39] = 1; // event
        put(r, 46, comment);
        return r;
    }

    static void put(byte[] b, int at, String s) {
        // Writes the low byte of each character and no terminator; s must fit from at onwards or
        // an index exception is thrown.
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    /** A HAC4 memory image in text form holding two tours before the next-free cell. */
    static byte[] hac4Image() throws Exception {
        // Word 0 is never written; the loop below emits words 1 to 16385 as four hex digits, each
        // on its own line, after the AFRO prefix and a zero char.
        int[] w = new int[16386];
        w[129] = 0xB735;
        w[143] = 0x2024;
        w[144] = 0x1231;
        w[0x8E] = 416;
        int[][] sets = {{0xA1AA, 0, 0x0930, 0x0612, 1234, 0, 500, 100}, {0x14BB, 90, 0x108A, 0x108A, 0x108A, 0x108A, 0x108A, 0x108A},
            {0x1500, 80, 0xF00F, 0xF00F, 0xF00F, 0xF00F, 0xF00F, 0xF00F}, {0xDD}, {0xA1AA, 0, 0x1405, 0x0613, 1240, 0, 520, 95},
            {0x12BB, 85, 0x104A, 0x104A, 0x104A, 0x104A, 0x104A, 0x104A}, {0xDD}};
        // Each set starts its own 8-word slot from index 153; shorter sets, like the single-word
        // ones, leave the rest of their slot zero.
        for (int i = 0; i < sets.length; i++) System.arraycopy(sets[i], 0, w, 153 + 8 * i, sets[i].length);
        StringBuilder s = new StringBuilder("AFRO\0");
        for (int i = 1; i < 16386; i++) s.append(String.format("%04X\n", w[i]));
        return s.toString().getBytes("ISO-8859-1");
    }
}
