/*
 * M29: a service entry made in the maintenance log from the menu Extras, its report of the
 * distance, climb and time ridden before and since the service, and the log file written on OK.
 */
package dalvatec;

import static dalvatec.PlanAndReportFixture.bundle;
import static dalvatec.PlanAndReportFixture.button;
import static dalvatec.PlanAndReportFixture.click;
import static dalvatec.TourLogFixture.menuItem;
import static dalvatec.PlanAndReportFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Runs the maintenance log from the menu on the sample tours of PlanAndReportFixture and checks
 * both the report totals and the line written to maintenance.txt.
 */
public class MaintenanceTest {

    @Test(timeout = 60000)
    public void serviceEntryAndItsReport() throws Exception {
        MTBTouren t = PlanAndReportFixture.start();
        // The service is dated 1 May of last year, so of the Rennrad tours those of Y-2 and
        // January of Y-1 fall before it and those of May and December of Y-1 after it.
        final int y = PlanAndReportFixture.Y - 1;
        final StringBuilder report = new StringBuilder();
        String log = bundle("maintenanceTitle"), rep = bundle("maintenanceRep");
        PlanAndReportFixture.DialogSteps steps = new PlanAndReportFixture.DialogSteps()
            .then(log, new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    button(d, bundle("maintenanceNew")).doClick();
                }
            })
            .then(bundle("maintenanceInput"), new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    // The first three fields take day, month and year and the last one the note;
                    // together with the two combo boxes they make the line checked against
                    // maintenance.txt at the end.
                    List<JTextField> fields = DialogAnswerer.findAll(d, JTextField.class);
                    fields.get(0).setText("1");
                    fields.get(1).setText("5");
                    fields.get(2).setText(String.valueOf(y));
                    fields.get(fields.size() - 1).setText("neue Kette");
                    DialogAnswerer.findAll(d, JComboBox.class).get(0).setSelectedItem("Rennrad");
                    DialogAnswerer.findAll(d, JComboBox.class).get(1).setSelectedItem("Kette");
                    button(d, "OK").doClick();
                }
            })
            .then(log, new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    // The new entry is the first in the list and must be selected before the
                    // report is asked for.
                    DialogAnswerer.findAll(d, JList.class).get(0).setSelectedIndex(0);
                    button(d, bundle("maintenanceRep")).doClick();
                }
            })
            .then(rep, new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    // The first dialog with the report title is only confirmed; the text fields
                    // are read from the next dialog of the same title.
                    button(d, "OK").doClick();
                }
            })
            .then(rep, new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    // Expected sums: distance 45.3+62.0+35.0=142.3 shown as 142 and
                    // 102.4+70.3=172.7 shown as 172; climb 850+1320+300=2470 and 1100+1600=2700;
                    // time 02:20:33+03:05:10+01:30:00=06:55:43 and 04:10:00+03:40:00=07:50:00.
                    for (JTextField f : DialogAnswerer.findAll(d, JTextField.class)) report.append(f.getText()).append('|');
                    button(d, "OK").doClick();
                }
            })
            .then(log, new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    button(d, "OK").doClick();
                }
            }).go();
        click(menuItem(t, "maintenance"));
        // join returns once the step thread has taken every step from its queue; errors then holds
        // whatever any step threw.
        steps.join();
        assertTrue(steps.errors.toString(), steps.errors.isEmpty());
        // before: Feldberg, Schauinsland, Winterrunde; since: Kaiserstuhl, Belchen
        assertEquals("Rennrad|Kette|142|2470|06:55:43|172|2700|07:50:00|", report.toString());
        assertEquals("01.05." + y + ";Rennrad;Kette;neue Kette\n", read("maintenance.txt"));
    }
}
