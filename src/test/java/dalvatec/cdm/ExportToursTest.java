/*
 * C5: File > Export tours writes the tours of an opened HAC4 image as TUR, CDM and CSV into the
 * data directory's year folder (all tours, or only the selected one), and the raw image as DAT;
 * the TUR and CDM files read back as the same tours, the DAT file is the image.
 */
package dalvatec.cdm;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dalvatec.device.DatImages;
import dalvatec.filter.ImportTours;
import dalvatec.filter.TourRoundTripTest;
import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * One window opens the HAC4 image, and four exports run in sequence: TUR and CSV for all tours,
 * CDM for the selected row only, and the raw DAT image. The files are then read back: TUR and CDM
 * must match the tours kept from the first selection, the CSV line count follows the point count,
 * and the DAT bytes equal the image.
 */
public class ExportToursTest {

    @Test
    public void exportsAllOrSelectedToursAndTheRawImage() throws Exception {
        File image = DatImages.write("HAC4", new File("raw"));
        for (String ext : new String[] {"tur", "cdm", "csv"})
            for (String name : new String[] {"0906120930.", "0906131405."}) new File("2009/" + name + ext).delete();
        final CdmWindow w = CdmWindow.firstStart();
        w.open(2, "Open raw data", new File[] {image});
        w.table.selectAll();
        // The Tour objects are taken while both rows are selected and serve as the reference for
        // every read-back.
        List tours = w.ui.getSelectedTours();

        export(w, "HACTronic Tour - TUR", "OK", "OK");
        export(w, "Comma Separated Value - CSV", "OK", "OK");
        w.table.setRowSelectionInterval(1, 1);
        // Only row 1, 0906131405, is selected and "Selected tours" is chosen, so 0906120930.cdm
        // must not be written.
        export(w, "CyclingDataManager Tour - CDM", "Selected tours", "OK", "OK");
        File dat = new File("export.dat");
        // The File[] answer goes to the file chooser that names the raw image's target.
        export(w, "CicloSport Rawdata - DAT", "OK", new File[] {dat}, "OK");

        Localizer local = new Localizer(Locale.UK);
        ImportTours in = new ImportTours(local, new Options("options.ini", local), new Settings("settings.ini"));
        for (int i = 0; i < 2; i++) {
            Tour tour = (Tour) tours.get(i);
            assertEquals(0, in.readTur("2009/" + tour.getName() + ".tur"));
            TourRoundTripTest.same(tour, in.getImportAsTour());
            List<String> csv = Files.readAllLines(new File("2009/" + tour.getName() + ".csv").toPath(), ISO_8859_1);
            // A CSV file has one line more than its tour has points.
            assertEquals(tour.getDataSet().size() + 1, csv.size());
        }
        assertFalse(new File("2009/0906120930.cdm").exists());
        assertEquals(0, in.readCdm("2009/0906131405.cdm"));
        TourRoundTripTest.same((Tour) tours.get(1), in.getImportAsTour());
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(dat.toPath()));
    }

    private static void export(final CdmWindow w, Object... answers) throws Exception {
        w.answer(answers);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                w.ui.jMenuItemSaveTours_actionPerformed(null);
            }
        });
        // Each export must end with a dialog whose text contains "aved to", which matches both
        // "Saved to" and "saved to". The seen list is the failure message.
        assertTrue(w.seen.toString(), w.seen.get(w.seen.size() - 1).contains("aved to"));
    }
}
