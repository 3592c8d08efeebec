/*
 * M15: the tour table prints one page with a line for each row the filters leave, through the
 * print path of a printer job.
 */
package dalvatec;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

import org.junit.Test;

public class TablePrintTest {

    /** Prints the page into an image; returns the lowest inked line above the page footer. */
    static int lastInkedLine(Printable p, PageFormat pf) throws Exception {
        BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.black);
        assertEquals(Printable.PAGE_EXISTS, p.print(g, pf, 0));
        assertEquals(Printable.NO_SUCH_PAGE, p.print(g, pf, 1));
        for (int y = (int) (pf.getImageableY() + pf.getImageableHeight()) - 17; y > 0; y--)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xff) < 128) return y;
        return 0;
    }

    @Test
    public void printsOneLineForEachFilteredRow() throws Exception {
        MTBTouren t = PlanAndReportFixture.start();
        DynToolBar bar = DialogAnswerer.findAll(t, DynToolBar.class).get(0);
        bar.toolbarCombo.setSelectedItem(PlanAndReportFixture.bundle("reportAllActivities"));
        bar.toolbarCombo2.setSelectedItem(String.valueOf(PlanAndReportFixture.Y - 1));
        PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
        int fiveRows = lastInkedLine(t.mtbTable, pf);
        t.mtbTable.areaFilter.setSelectedItem("GA1"); // leaves Kaiserstuhl
        assertEquals(1, t.mtbTable.tableView.getRowCount());
        assertEquals(4 * 6, fiveRows - lastInkedLine(t.mtbTable, pf)); // a line is 6 points

        // the job the print button starts, into a PostScript stream instead of the printer
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out));
        job.setPrintable(t.mtbTable);
        job.print();
        assertEquals(2, out.toString("ISO-8859-1").split("%%Page: ").length);
    }
}
