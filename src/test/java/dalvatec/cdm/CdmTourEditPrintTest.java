/*
 * C10: the tour editor's diagram print hands the chart on the diagram tab to the printer job on a
 * landscape page; the chart fills one page's imageable area without running past it.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.DialogAnswerer;
import dalvatec.PrintedPages;
import dalvatec.filter.ImportTours;
import dalvatec.graphic.TourChart2D;
import dalvatec.profil2d.Profil2DPrintTest;
import dalvatec.resource.Localizer;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.junit.Test;

public class CdmTourEditPrintTest {

    @Test
    public void diagramFillsOneLandscapePage() throws Exception {
        DialogAnswerer answerer = DialogAnswerer.start(new String[0]);
        ImportTours in = new ImportTours(new Localizer(Locale.GERMAN));
        assertEquals(0, in.readCdm(Profil2DPrintTest.hill("Rennrad").getPath()));
        CdmTourEdit editor = new CdmTourEdit(in.getImportAsTour(), new JFrame(), 2, Locale.GERMAN,
                                             UIManager.getLookAndFeel().getClass().getName());
        JTabbedPane tabs = DialogAnswerer.findAll(editor, JTabbedPane.class).get(0);
        tabs.setSelectedIndex(tabs.getTabCount() - 1); // Diagramm, where the print button is
        editor.validate();
        TourChart2D chart = DialogAnswerer.findAll(editor, TourChart2D.class).get(0);

        PageFormat format = new PageFormat(); // as jDiagramButton_actionPerformed sets up the job's page
        format.setOrientation(PageFormat.LANDSCAPE);
        List<BufferedImage> pages = PrintedPages.print(chart, format);
        assertEquals(1, pages.size());
        assertTrue(PrintedPages.inkInsideImageable(pages.get(0), format));
        assertTrue(PrintedPages.inked(pages.get(0)).width > format.getImageableWidth() * 0.8);
        assertEquals("", answerer.seenText());
        editor.dispose();
    }
}
