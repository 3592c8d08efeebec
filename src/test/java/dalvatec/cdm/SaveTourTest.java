/*
 * C10: a double click on a listed tour opens the tour editor, whose File > Save tour writes the
 * tour as HTML (with its evaluation and diagram PNGs next to it), TUR, CDM or CSV; a name typed
 * without an extension gets the one of the chosen file type.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.device.DatImages;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SaveTourTest {

    @Test
    public void editorSavesTheTourInEachFormat() throws Exception {
        File dir = new File("saved");
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        final CdmWindow w = CdmWindow.firstStart();
        w.open(2, "Open raw data", new File[] {DatImages.write("HAC4", new File("raw"))});
        final Rectangle cell = w.table.getCellRect(1, 2, true);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                w.ui.jTabTours_mouseClicked(new MouseEvent(w.table, MouseEvent.MOUSE_CLICKED, 0, 0,
                        cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
            }
        });
        CdmTourEdit editor = null;
        for (Frame f : Frame.getFrames()) if (f instanceof CdmTourEdit && f.isShowing()) editor = (CdmTourEdit) f;
        JMenu file = editor.getJMenuBar().getMenu(0);
        JMenuItem save = null;
        for (int i = 0; i < file.getItemCount(); i++)
            if (file.getItem(i) != null && "miFileSaveTour".equals(file.getItem(i).getActionCommand())) save = file.getItem(i);

        for (String name : new String[] {"tour.html", "tour.csv", "tour.cdm", "tour.tur", "other"}) {
            w.answer(new File[] {new File(dir, name).getAbsoluteFile()}, "OK");
            final JMenuItem item = save;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    item.doClick();
                }
            });
        }

        String html = new String(Files.readAllBytes(new File(dir, "tour.html").toPath()), "ISO-8859-1");
        assertTrue(html.contains("0906131405_stat.png") && html.contains("0906131405_diag.png"));
        assertTrue(new File(dir, "0906131405_stat.png").length() > 0);
        assertTrue(new File(dir, "0906131405_diag.png").length() > 0);
        assertTrue(new String(Files.readAllBytes(new File(dir, "other.tur").toPath()), "ISO-8859-1").startsWith("HACtronic"));
        assertEquals("[CDMParams]", Files.readAllLines(new File(dir, "tour.cdm").toPath()).get(0));
        assertEquals(7, Files.readAllLines(new File(dir, "tour.csv").toPath()).size());
        assertEquals(7, dir.list().length); // html, two PNGs, csv, cdm, two tur
    }
}
