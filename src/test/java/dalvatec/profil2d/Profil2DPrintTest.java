/*
 * P2: the profile's print button hands the chart to the printer job on a landscape page; the chart
 * fills one page's imageable area without running past it.
 */
package dalvatec.profil2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.PrintedPages;
import dalvatec.resource.Localizer;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;

import org.junit.Test;

public class Profil2DPrintTest {

    /** A CDM tour file: 20 track points over a hill from 500 m to 800 m and back. */
    public static File hill(String bike) throws Exception {
        StringBuilder s = new StringBuilder("[CDMParams]\nVersion=12\n[Biker]\n[Bike]\nType=" + bike
            + "\nweight=9.5\ncwCoeff=0.78\ncwaCoeff=0.108\ncrCoeff=0.0075\ncmCoeff=1.03\nsinCoeff=0.89\nactivity=Bike\n"
            + "[CCSettings]\nccDevice=HAC4\n[Tour]\nKey=HILL-0001\nMode=Bike\nName=Hill\nTrainArea=GA1\n"
            + "StartDate=24.06.2007\nStartTime=08:05:00\n[TrackPoints]\n");
        for (int i = 0; i < 20; i++)
            s.append(String.format(Locale.ROOT, "00:%02d:%02d\t%.3f\t%d\t0.000\t%d\t18.000\t150\t85\t20\t48.1\t11.5\n",
                i * 20 / 60, i * 20 % 60, i * 0.1, 500 + 300 * Math.min(i, 19 - i) / 9, 100 + i));
        File f = new File("hill.cdm");
        Files.write(f.toPath(), s.toString().getBytes("ISO-8859-1"));
        return f;
    }

    @Test
    public void chartFillsOneLandscapePage() throws Exception {
        JFrame f = new JFrame();
        Profil2D prof = new Profil2D(hill("Rennrad").getPath(), f, "bXp", 120, 160, false, new Localizer(Locale.GERMAN));
        f.getContentPane().add(prof);
        f.setSize(800, 600);
        f.setVisible(true);

        PageFormat format = new PageFormat(); // as printProfil sets up the job's page
        format.setOrientation(PageFormat.LANDSCAPE);
        List<BufferedImage> pages = PrintedPages.print(prof.dp, format);
        assertEquals(1, pages.size());
        assertTrue(PrintedPages.inkInsideImageable(pages.get(0), format));
        assertTrue(PrintedPages.inked(pages.get(0)).width > format.getImageableWidth() * 0.8);
        f.dispose();
    }
}
