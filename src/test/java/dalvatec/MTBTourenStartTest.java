/*
 * M1: bXp starts on an empty working directory, creates its data files and builds the main panel
 * with menu bar, tool bar and the five tabs; the second start reads the files back.
 */
package dalvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTabbedPane;

import org.junit.Test;

public class MTBTourenStartTest {

    @Test
    public void firstStartCreatesDataFilesAndShowsTabs() throws Exception {
        for (String f : new String[] {"tours.txt", "options.ini", "settings.ini", "maintenance.txt", "trainplan.ini"})
            new File(f).delete();
        MTBTouren first = new MTBTouren(2, "de");
        JTabbedPane tabs = DialogAnswerer.findAll(first, JTabbedPane.class).get(0);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Übersicht", tabs.getTitleAt(0));
        assertTrue(DialogAnswerer.findAll(first, javax.swing.JMenuBar.class).get(0).getMenuCount() > 3);
        assertEquals("0", Files.readAllLines(new File("tours.txt").toPath()).get(0));
        assertTrue(new File("options.ini").length() > 0 && new File("settings.ini").length() > 0);

        Files.write(new File("tours.txt").toPath(),
                "1\n12.03.2023;Feldberg;02:20:33;45.3;850;1450;58.2;133;Rennrad;GA1;300;82;12;171; ;09:30;Bike\n".getBytes("ISO-8859-1"));
        MTBTable.userinput = false; // as at a fresh start of the program
        MTBTouren second = new MTBTouren(0, "en");
        assertEquals(1, second.data.tours.size());
        assertEquals("Overview", DialogAnswerer.findAll(second, JTabbedPane.class).get(0).getTitleAt(0));
    }

    @Test
    public void appletShowsTheTourLogInAFrameOfTheStoredSize() throws Exception {
        MTBTable.userinput = false; // as at a fresh start of the program
        Class.forName("AppletHost").getMethod("show", String[].class).invoke(null, (Object) new String[] {"dalvatec.MTBTourenApplet"});
        Frame frame = null;
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && !DialogAnswerer.findAll(f, MTBTouren.class).isEmpty()) frame = f;
        assertEquals(MTBTouren.settings.getBxpSize(), frame.getSize());
        for (Frame f : Frame.getFrames()) f.dispose();
        MTBTable.userinput = false;
    }
}
