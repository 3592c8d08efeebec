/*
 * P1-P3: the profile view built as bXp's profile menu and the applet build it, for a tour file of
 * each format it reads; its buttons (options dialog, pulse curve, axis, markers, compare); the
 * applet started through the example host.
 */
package dalvatec.profil2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JToggleButton;

import org.junit.Test;

import dalvatec.DialogAnswerer;
import dalvatec.resource.Localizer;

public class Profil2DTest {

    /**
     * Four samples are shared by every format: the highest altitude is 380 and the last distance
     * is 1500 m, as asserted in showsEachFormat.
     */
    static final int[] ALT = {300, 340, 380, 350}, PULS = {110, 120, 130, 125}, SEC = {0, 90, 180, 270}, DIST = {0, 500, 1000, 1500};

    static void write(String name, String text) throws Exception {
        Files.write(new File(name).toPath(), text.getBytes("ISO-8859-1"));
    }

    /** A binary tour file: text header tokens, 20-byte records, then one marker. */
    static void writeTur(String name) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String head = "HACtronic - Tour\n3\n1\n0\nTurRunde\nHome\nGipfel\n24.06.2007\n17:30\n1\nAbend\n0\n0\n0\n0\n0\n0\n0\n0\n0\n0\n"
                + "x\n2\nx\nx\nReserve\nMuster\nMax\n01.01.1970\nClub\n75\n180\n60\nRace\n10\n1240\n37800\n15000\n14000\nReserve\n4\n";
        b.write(head.getBytes("ISO-8859-1"));
        for (int i = 0; i < 4; i++) {
            // Each record is 20 bytes, written low byte first through the & 0xFF mask. Seconds go
            // at offsets 4–5, distance in 10 m units at 8–9, altitude at 12–13 and pulse at 14.
            // For example, 270 s is written as bytes 14, 1.
            int[] v = {0, 0, 0, 0, SEC[i], SEC[i] >> 8, 0, 0, DIST[i] / 10, DIST[i] / 10 >> 8, 0, 0, ALT[i], ALT[i] >> 8, PULS[i], 85, 20, 0, 0, 0};
            for (int x : v) b.write(x & 0xFF);
        }
        // The block after the records holds the one marker that the test expects from the .tur
        // file.
        b.write("\n1\n180\nGipfel\n".getBytes("ISO-8859-1"));
        Files.write(new File(name).toPath(), b.toByteArray());
    }

    static void writeSamples() throws Exception {
        writeTur("r.tur");
        // The [Marks] section carries the single marker expected for .cdm, and the biker's name is
        // given here too.
        StringBuilder cdm = new StringBuilder("[CDMParams]\nVersion=12\n[Biker]\nLastname=Muster\nFirstname=Max\n[Bike]\nType=Race\nweight=9.5\n"
                + "cwCoeff=0.78\ncwaCoeff=0.108\ncrCoeff=0.0075\ncmCoeff=1.03\nsinCoeff=0.89\nactivity=Bike\n[CCSettings]\nccDevice=HAC4\n"
                + "[Tour]\nKey=MMER-CG0A04\nMode=Bike\nName=CdmRunde\nTrainArea=GA1\nStartDate=24.06.2007\nStartTime=17:30:00\n[Note]\n"
                + "@key=MMER-CG0A04;ta=GA1@\n[Marks]\n180\t24.06.07\t17:33:00\t1000\t130\t380\t20\t1048576\tGipfel\n[TrackPoints]\n");
        StringBuilder crp = new StringBuilder("HRMProfilDatas\n1.0\n");
        // Interval=90 matches the 90 s spacing of SEC. The file has no name field, so the expected
        // name is built from the date and start time.
        StringBuilder hrm = new StringBuilder("[Params]\nVersion=106\nMonitor=12\nSMode=111000100\nDate=20070624\nStartTime=17:30:00.0\n"
                + "Interval=90\n[Note]\nHRM\n[HRData]\n");
        StringBuilder txt = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            cdm.append(String.format(Locale.US, "00:%02d:%02d\t%.3f\t%d\t0.0\t%d\t20.0\t150\t85\t20\t49.1\t8.5\n", SEC[i] / 60, SEC[i] % 60, DIST[i] / 1000.0, ALT[i], PULS[i]));
            // Distance is written in 10 m units. Only the third row carries the "Gipfel" marker.
            crp.append(PULS[i] + " 0 " + DIST[i] / 10 + " " + ALT[i] + " 0 0 18,5 0" + (i == 2 ? "\tGipfel" : "") + "\n");
            hrm.append(PULS[i] + "\t200\t85\t" + ALT[i] + "\n");
            // Each line holds latitude (rising by 0.004), longitude, altitude, date and a time
            // whose seconds field is SEC/10. There is no distance column.
            txt.append(String.format(Locale.US, "%.3f,8.5,%d,20070624,1730%02d\n", 49.1 + i * 0.004, ALT[i], SEC[i] / 10));
        }
        write("r.cdm", cdm.toString());
        // The part after "***" holds the tour's date, duration and name, and the 90 s interval.
        write("r.crp", crp + "***\nx\n24.06.2007 17:30 00:04:30 0 0\tCrpRunde\nx\nx\n90 2\n\n\nx\nx\nNotiz\n");
        write("r.hrm", hrm.toString());
        write("r.txt", txt.toString());
    }

    static Profil2D profil(String name, JFrame f) {
        // Pulse bounds 120 and 160 are passed here and read back through getPulseMin and
        // getPulseMax in buttonsSwitchTheChart.
        return new Profil2D(name, f, "dalvaTec", 120, 160, false, new Localizer(Locale.GERMANY));
    }

    /**
     * Clicks every toggle button whose tooltip matches. If none matches, nothing happens.
     */
    static void press(Profil2D p, String tooltip) {
        for (JToggleButton b : DialogAnswerer.findAll(p, JToggleButton.class))
            if (tooltip.equals(b.getToolTipText())) b.doClick();
    }

    @Test
    public void showsEachFormat() throws Exception {
        writeSamples();
        // Each row gives the file, the expected tour name and the expected marker count. The .hrm
        // and .txt samples carry no name, so their name is yyMMddHHmm of the start.
        String[][] files = {{"r.tur", "TurRunde", "1"}, {"r.cdm", "CdmRunde", "1"}, {"r.hrm", "0706241730", "0"}, {"r.crp", "CrpRunde", "1"},
                {"r.txt", "0706241730", "0"}};
        for (String[] f : files) {
            Profil2D p = profil(f[0], new JFrame());
            assertEquals(f[0], f[1], p.tour.getName());
            assertEquals(f[0], 4, p.tour.getDataSet().size());
            assertEquals(f[0], 380, p.tour.getAltMax());
            // Distance is not checked for .txt, since that sample has no distance column.
            if (!f[0].endsWith(".txt")) assertEquals(f[0], DIST[3], p.tour.getDistMeter());
            assertEquals(f[0], Integer.parseInt(f[2]), p.tour.getMarker().size());
            BufferedImage img = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
            p.dp.setSize(800, 500);
            p.dp.paint(img.createGraphics());
            // Counts pixels with red > 200, green > 100 and blue < 100. More than 5000 of these
            // means the orange profile area was drawn at 800 × 500.
            int orange = 0;
            for (int x = 0; x < 800; x++)
                for (int y = 0; y < 500; y++) {
                    int rgb = img.getRGB(x, y);
                    if ((rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) > 100 && (rgb & 0xFF) < 100) orange++;
                }
            assertTrue(f[0] + " " + orange, orange > 5000);
        }
    }

    @Test
    public void buttonsSwitchTheChart() throws Exception {
        writeSamples();
        JFrame f = new JFrame();
        Profil2D p = profil("r.tur", f);
        f.getContentPane().add(p);
        f.setSize(800, 600);
        f.setVisible(true);
        // The answerer confirms dialogs with "OK" and gives r.cdm's absolute path where a file is
        // asked for, which the compare button then loads.
        DialogAnswerer a = DialogAnswerer.start("OK", new File("r.cdm").getAbsolutePath());
        press(p, "Tourinformationen und Optionen");
        // "Max Muster" comes from the Muster/Max fields in the .tur header, as shown by the
        // options dialog.
        assertTrue(a.seenText(), a.seenText().contains("Max Muster"));
        assertEquals(120, p.dp.getPulseMin());
        assertEquals(160, p.dp.getPulseMax());
        // The pulse curve starts off, and each toggle press flips one display flag.
        assertFalse(p.dp.isDisplayPulse());
        press(p, "Herzfrequenz ein/aus");
        assertTrue(p.dp.isDisplayPulse());
        press(p, "Zeit/Strecke umschalten");
        assertFalse(p.dp.isDisplayDist());
        press(p, "Markierungen ein/aus");
        assertFalse(p.dp.isDisplayMarks());
        press(p, "Vergleichstour laden");
        assertTrue(p.dp.isCmpTour());
        // Closing disposes the frame, so it is no longer displayable.
        press(p, "Schließen");
        assertFalse(f.isDisplayable());
        a.finish();
        a.join();
    }

    @Test
    public void appletShowsTourParameter() throws Exception {
        writeSamples();
        // AppletHost lives in the default package and is reached by reflection. Its show method
        // takes the applet class name and a "tour=r.tur" parameter.
        Applet applet = (Applet) Class.forName("AppletHost").getMethod("show", String[].class)
                .invoke(null, (Object) new String[] {"dalvatec.profil2d.ProfilApplet", "tour=r.tur"});
        Profil2D p = DialogAnswerer.findAll(applet, Profil2D.class).get(0);
        assertEquals("TurRunde", p.tour.getName());
        // The embedded profile view shows six toggle buttons.
        assertEquals(6, DialogAnswerer.findAll(p, JToggleButton.class).size());
        assertTrue(applet.isShowing());
    }
}
