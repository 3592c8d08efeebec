/*
 * C4: File > Open > import tours with one sample of each format (.tur, .crp, .txt, .cdm, .hrm,
 * .gpx, .crs, .srmtxt) selected at once adds one row per file; a broken file chosen last is
 * reported and does not drop the tours read before it. The TUR sample's temperatures are below
 * zero.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.tour.Tour;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ImportTourFilesTest {

    static final String[] SAMPLES = {"ride.tur", "ride.crp", "fugawi.txt", "ride.cdm", "ride.hrm", "ride.gpx",
        "ride.crs", "ride.srmtxt"};

    /** Copies the sample files into dir and returns them in SAMPLES order. */
    static File[] samples(File dir) throws Exception {
        dir.mkdirs();
        File[] files = new File[SAMPLES.length];
        for (int i = 0; i < SAMPLES.length; i++) {
            files[i] = new File(dir, SAMPLES[i]);
            try (InputStream in = ImportTourFilesTest.class.getResourceAsStream("samples/" + SAMPLES[i])) {
                Files.copy(in, files[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return files;
    }

    @Test
    public void importsEachFormatAndKeepsThemWhenTheLastFileFails() throws Exception {
        File[] files = samples(new File("imp"));
        File broken = new File("imp/zbroken.tur");
        Files.write(broken.toPath(), "HACtronic - Tour\n3\n1\n0\nBroken\n".getBytes("ISO-8859-1"));
        File[] chosen = new File[files.length + 1];
        System.arraycopy(files, 0, chosen, 0, files.length);
        chosen[files.length] = broken;

        CdmWindow w = CdmWindow.firstStart();
        w.open(8, "Import tours", chosen);

        assertTrue(w.seen.toString(), w.seen.toString().contains("zbroken.tur"));
        assertEquals(8, w.table.getRowCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 8; i++) names.add(String.valueOf(w.table.getValueAt(i, 1)));
        Collections.sort(names);
        assertEquals("[0706240805, 0706240805, CRP ride, CrsRide, GpxRide, MorningRide, SrmRide, TurRide]",
                     names.toString());
        w.table.selectAll();
        for (Object o : w.ui.getSelectedTours()) {
            Tour t = (Tour) o;
            assertTrue(t.getName(), t.getDataSet().size() >= 3);
            if (t.getName().equals("TurRide")) assertEquals(-6, t.getTempMin());
        }
    }
}
