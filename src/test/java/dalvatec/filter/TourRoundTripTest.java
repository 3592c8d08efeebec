/*
 * Rules behind C4, C5 and C10: a tour written by the program's TUR or CDM writer and read back by
 * its reader is the same tour; TUR keeps marker descriptions as they are (no growth from trip to
 * trip) and temperatures below zero. A TUR file missing its final line feed still reads, and the
 * HTML export puts a marker time written with a space into a date cell and a time cell.
 */
package dalvatec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class TourRoundTripTest {

    @Test
    public void turAndCdmWritersAndReadersGiveBackTheTour() throws Exception {
        // Both ini files are deleted so this test does not read settings or equipment saved by an
        // earlier test. The other tests in this class reuse whatever files remain.
        new File("options.ini").delete();
        new File("settings.ini").delete();
        Localizer local = new Localizer(Locale.UK);
        Options options = new Options("options.ini", local);
        Settings settings = new Settings("settings.ini");
        ImportTours in = new ImportTours(local, options, settings);
        ExportTours out = new ExportTours(local, options, settings);

        // The assertions treat a return value of 0 from readTur as a successful read.
        assertEquals(0, in.readTur(sample("ride.tur").getPath()));
        Tour tur = in.getImportAsTour();
        // The TUR sample holds temperatures below zero. The writer must keep the sign, or the
        // later comparisons in same() fail.
        assertEquals(-6, tur.getTempMin());
        // The second trip writes the tour read back by the first. A marker description that grew
        // on each write would therefore no longer be "Gipfel" by the second trip.
        for (int trip = 0; trip < 2; trip++) {
            // Each trip writes to and reads from the same trip.tur.
            File f = new File("trip.tur");
            out.saveTourAsTur(tur, f);
            assertEquals(0, in.readTur(f.getPath()));
            Tour back = in.getImportAsTour();
            same(tur, back);
            assertEquals("Gipfel", ((Marker) back.getMarker().get(0)).getDesc());
            // The tour read back becomes the tour for the next trip.
            tur = back;
        }

        assertEquals(0, in.readCdm(sample("ride.cdm").getPath()));
        Tour cdm = in.getImportAsTour();
        File f = new File("trip.cdm");
        out.saveTourAsCdm(cdm, f);
        assertEquals(0, in.readCdm(f.getPath()));
        Tour back = in.getImportAsTour();
        same(cdm, back);
        // same() compares neither the name nor the training area, so the CDM round trip checks
        // them here.
        assertEquals(cdm.getName(), back.getName());
        assertEquals(cdm.getTrainArea(), back.getTrainArea());
        assertEquals("Marker#1", ((Marker) back.getMarker().get(0)).getDesc());
    }

    /**
     * The timeout turns a reader that keeps waiting for a missing line end into a failure instead
     * of a hang.
     */
    @Test(timeout = 20000)
    public void turWithoutItsFinalLineFeedStillReads() throws Exception {
        Localizer local = new Localizer(Locale.UK);
        ImportTours in = new ImportTours(local, new Options("options.ini", local), new Settings("settings.ini"));
        File f = sample("ride.tur");
        byte[] data = Files.readAllBytes(f.toPath());
        // Only the last byte of the fresh copy is dropped. sample() overwrites the copy on each
        // call, so other tests still get the whole file.
        Files.write(f.toPath(), Arrays.copyOf(data, data.length - 1));
        assertEquals(0, in.readTur(f.getPath()));
        List markers = in.getImportAsTour().getMarker();
        // The last marker must still read "Gipfel", so the final line has to be read in full even
        // without its line feed.
        assertEquals("Gipfel", ((Marker) markers.get(markers.size() - 1)).getDesc());
    }

    @Test
    public void htmlExportSplitsAMarkerTimeWrittenWithASpace() throws Exception {
        Localizer local = new Localizer(Locale.UK);
        Options options = new Options("options.ini", local);
        Settings settings = new Settings("settings.ini");
        ImportTours in = new ImportTours(local, options, settings);
        assertEquals(0, in.readTur(sample("ride.tur").getPath()));
        Tour tour = in.getImportAsTour();
        // The marker time holds date and time joined by one space. The export is expected to split
        // it at that space.
        tour.setMarker(new Marker(65, "24.06.07 08:06:05", "Lap", 0, 0, 0, 0, 0));
        File f = new File("marker.htm");
        new ExportTours(local, options, settings).saveTourAsHtm(tour, f);
        String page = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        // For marker 65 the row must show 65, then "24.06.07" and "08:06:05" in separate cells.
        assertTrue(page.contains("<td>65</td><td>24.06.07</td><td>08:06:05</td>"));
    }

    /**
     * Copies a sample from the cdm samples on the classpath into the working directory, replacing
     * any file already there, and returns that copy.
     */
    private static File sample(String name) throws Exception {
        File f = new File(name);
        try (InputStream s = TourRoundTripTest.class.getResourceAsStream("/dalvatec/cdm/samples/" + name)) {
            Files.copy(s, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    /**
     * Compares the values a writer and reader pair must keep: key, start, point count, distance to
     * within 0.001, altitudes, pulse, temperatures and marker count. Marker texts and the name are
     * left to the callers.
     */
    public static void same(Tour expected, Tour actual) {
        assertEquals(expected.getKey(), actual.getKey());
        // Date and time are joined so one assertion covers the whole start.
        assertEquals(expected.getStartDate() + expected.getStartTime(), actual.getStartDate() + actual.getStartTime());
        assertEquals(expected.getDataSet().size(), actual.getDataSet().size());
        assertEquals(expected.getDist(), actual.getDist(), 0.001f);
        assertEquals(expected.getStartAlt(), actual.getStartAlt());
        assertEquals(expected.getAltMax(), actual.getAltMax());
        assertEquals(expected.getPulseMax(), actual.getPulseMax());
        assertEquals(expected.getTempMin(), actual.getTempMin());
        assertEquals(expected.getTempAvg(), actual.getTempAvg());
        assertEquals(expected.getMarker().size(), actual.getMarker().size());
    }
}
