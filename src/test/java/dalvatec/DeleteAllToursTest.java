/*
 * M11: "delete all tours" from the file menu writes the tours to the backup file first, then
 * empties the tour file and the views; tours entered afterwards count in the Train tab's plan
 * report.
 */
package dalvatec;

import static dalvatec.TourLogFixture.Y;
import static dalvatec.TourLogFixture.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class DeleteAllToursTest {

    @Test
    public void deleteAllKeepsABackupAndLaterToursReachThePlanReport() throws Exception {
        String plan = "# Train Plan\n\n[01.06." + Y + "-10:00:00 Bike]\nK0=60\n\n[30.06." + Y + "-10:00:00 Bike]\nK0=60\n";
        MTBTouren t = TourLogFixture.start(TourLogFixture.tours(Y), plan);
        List<String> before = lines("tours.txt");
        DialogAnswerer a = DialogAnswerer.start("OK");
        TourLogFixture.menuItem(t, "delete").doClick();
        assertEquals(before, lines("tours.bak"));
        assertEquals("[0]", lines("tours.txt").toString());
        assertEquals(0, t.mtbTable.dataModel.getRowCount());
        assertEquals("0", t.overview.fields[1].getText());

        // a tour entered after that, as the tour dialog hands it on, and the plan report
        MTBTouren.data.newEntry(new TourEntry("15.06." + Y + ";Winterrunde;02:30:00;60.0;0;0;0.0;0;MTB;K0;0;0;18;0; ;08:00;Bike"));
        t.update();
        t.train.report();
        a.finish();
        assertTrue(a.seenText(), a.seenText().contains(MTBTouren.local.getBundleStr("trainHrsAct") + "|2 h"));
    }
}
