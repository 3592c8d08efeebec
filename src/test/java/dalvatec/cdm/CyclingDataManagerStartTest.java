/*
 * C1: the Cycling Data Manager started by its main on an empty working directory asks for options
 * and settings, writes both files and shows its window with the File and Help menus.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.DialogAnswerer;

import java.awt.Frame;
import java.io.File;

import org.junit.Test;

public class CyclingDataManagerStartTest {

    @Test
    public void firstStartWritesSettingsAndShowsWindow() throws Exception {
        new File("options.ini").delete();
        new File("settings.ini").delete();
        DialogAnswerer answers = DialogAnswerer.start("OK", "OK");
        CyclingDataManager.main(new String[] {"-en", "-metal"});
        CyclingDataManagerUI ui = null;
        for (int i = 0; i < 100 && ui == null; i++) {
            Thread.sleep(200);
            for (Frame f : Frame.getFrames())
                if (f instanceof CyclingDataManagerUI && f.isShowing()) ui = (CyclingDataManagerUI) f;
        }
        assertTrue(ui != null);
        assertEquals(2, answers.seen.size()); // options dialog, then settings dialog
        assertEquals("File", ui.getJMenuBar().getMenu(0).getText());
        assertEquals("Help", ui.getJMenuBar().getMenu(1).getText());
        assertTrue(new File("options.ini").length() > 0 && new File("settings.ini").length() > 0);
    }
}
