/*
 * M15 and M27: the pages the tour table and the training plan hand to the printer job: one page,
 * the table's drawn inside the page's imageable area, the plan's with one grid line per plan row
 * and each value in its cell.
 */
package dalvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrintTest {

    static MTBTouren main;
    static PageFormat format = new PageFormat();

    @BeforeClass
    public static void start() throws Exception {
        for (String f : new String[] {"tours.txt", "options.ini", "settings.ini", "trainplan.ini"})
            new File(f).delete();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Files.write(new File("tours.txt").toPath(), ("2\n"
            + "12.03." + year + ";Feldberg;02:20:33;45.3;850;1450;58.2;133;Rennrad;GA1;300;82;12;171; ;09:30;Bike\n"
            + "02.07." + year + ";Schauinsland;03:05:10;62.0;1320;1284;61.5;141;Rennrad;GA2;280;85;24;178; ;08:15;Bike\n")
            .getBytes("ISO-8859-1"));
        Files.write(new File("trainplan.ini").toPath(), ("# Train Plan\n"
            + "[10.08." + year + "-18:00:00 Bike]\nK0=0\nGA1=90\nGA2=30\nWSA=0\nKA=0\nSK=0\nST=0\ncomment=Grundlage\n"
            + "[12.08." + year + "-18:00:00 Bike]\nK0=20\nGA1=0\nGA2=0\nWSA=40\nKA=0\nSK=0\nST=0\ncomment=Intervalle\n")
            .getBytes("ISO-8859-1"));
        main = new MTBTouren(2, "de");
    }

    @Test
    public void tablePrintsOnePageInsideTheImageableArea() throws Exception {
        assertEquals(2, main.mtbTable.tableView.getRowCount());
        List<BufferedImage> pages = PrintedPages.print(main.mtbTable, format);
        assertEquals(1, pages.size());
        assertTrue(PrintedPages.inkInsideImageable(pages.get(0), format));
    }

    @Test
    public void planPrintsOneGridLinePerPlanRowWithItsValues() throws Exception {
        main.train.expandAll();
        int rows = DialogAnswerer.findAll(main.train, JTreeTable.class).get(0).getRowCount();
        assertEquals(4, rows); // plan, week, two days
        List<BufferedImage> pages = PrintedPages.print(main.train, format);
        assertEquals(1, pages.size());
        BufferedImage page = pages.get(0);
        // lines across the page: under the title, under the column names, one per row, above the footer
        List<Integer> lines = new ArrayList<Integer>();
        for (int y = 0; y < page.getHeight(); y++) {
            int dark = 0;
            for (int x = 0; x < page.getWidth(); x++)
                if ((page.getRGB(x, y) & 0xff) < 128) dark++;
            if (dark > format.getImageableWidth() * 9 / 10) lines.add(y);
        }
        assertEquals(3 + rows, lines.size());
        // the two days' rows: name, date, activity, comment, intensity and the minutes of the 7 areas
        assertEquals(12, inkedCells(page, lines.get(3) + 1, lines.get(4) - 1));
        assertEquals(12, inkedCells(page, lines.get(4) + 1, lines.get(5) - 1));
    }

    /** The cells of a printed row band, between its vertical lines, that hold ink. */
    static int inkedCells(BufferedImage page, int top, int bottom) {
        int cells = 0;
        boolean ink = false;
        for (int x = 0; x < page.getWidth(); x++) {
            int dark = 0;
            for (int y = top; y <= bottom; y++)
                if ((page.getRGB(x, y) & 0xff) < 128) dark++;
            if (dark == bottom - top + 1) { // a vertical line closes the cell before it
                if (ink) cells++;
                ink = false;
            } else if (dark > 0) ink = true;
        }
        return cells;
    }
}
