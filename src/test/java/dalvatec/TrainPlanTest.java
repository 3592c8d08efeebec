/*
 * M24-M27: heart-rate zones, editing, generating, charting, reporting, printing and the legend
 * of the training plan from the Train tab and the menu Training; and the rule that the entries
 * of one ISO week share one week row, also across the turn of the year and after a restart.
 */
package dalvatec;

import static dalvatec.PlanAndReportFixture.bundle;
import static dalvatec.PlanAndReportFixture.button;
import static dalvatec.PlanAndReportFixture.click;
import static dalvatec.TourLogFixture.menuItem;
import static dalvatec.PlanAndReportFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class TrainPlanTest {

    /**
     * Takes the first JTreeTable under the Train tab; every test here reads and edits the plan
     * through this one table.
     */
    static JTreeTable table(MTBTouren t) {
        return DialogAnswerer.findAll(t.train, JTreeTable.class).get(0);
    }

    /** The rows as "name date-less|intensity|K0|GA1|GA2" for the plan and its weeks and days. */
    static String row(JTreeTable tt, int r) {
        // Only columns 0 and 4 to 7 are read; on the plan's own row these value columns are null,
        // as the expected string of the ISO-week test shows.
        return tt.getValueAt(r, 0) + "|" + tt.getValueAt(r, 4) + "|" + tt.getValueAt(r, 5) + "|" + tt.getValueAt(r, 6)
            + "|" + tt.getValueAt(r, 7);
    }

    @Test
    public void zoneDialogSavesTheZonesOfTheRidersPulse() throws Exception {
        MTBTouren t = PlanAndReportFixture.start(); // rest 60, max 190; stored zones from 180
        // Checking the stored zones first shows that the later values come from the dialog and not
        // from the starting file.
        assertTrue(read("options.ini").contains("GA1;122,138;"));
        // The answerer is started before the click, because the zone dialogs are modal and the
        // click does not return while they are open.
        DialogAnswerer answerer = DialogAnswerer.start(bundle("trainCalcHeartRate"), "OK", bundle("trainYES"));
        click(button(t.train, bundle("trainPulseValues")));
        answerer.finish();
        String options = read("options.ini");
        // The upper K0 bound fits the legend's rule of 52 % of the pulse reserve: with rest 60 and
        // max 190, 60 + 0.52 × 130 = 127.6, which is stored as 127. The message carries the
        // dialogs' text and the file, so a failure shows both.
        assertTrue(answerer.seenText() + options, options.contains("K0;60,127;153,51,102\nGA1;127,144;170,0,0\nGA2;144,166;"));
        assertTrue(options, options.contains("\nSK;170,183;") && options.contains("\nST;170,190;"));
    }

    @Test(timeout = 60000)
    public void planEditsAreWrittenToTheTrainFile() throws Exception {
        // 3 January 2027 is a Sunday and 13 January is the Wednesday of ISO week 2, so the plan
        // starts with one milestone and one week.
        MTBTouren t = PlanAndReportFixture.start("# Train Plan\n\n[Milestone 03.01.2027-10:00:00]\ncomment=Start\n\n"
            + "[13.01.2027-10:00:00 Bike]\nGA1=60\n");
        final JTreeTable tt = table(t);
        assertEquals(3, tt.getRowCount()); // the plan, the milestone, the week
        click(button(t.train, bundle("trainDayview")));
        assertEquals("Mittwoch|60|0|60|0", row(tt, 3));
        tt.changeSelection(3, 0, false, false);
        // With the Wednesday selected, the new unit goes on the next day, Thursday the 14th, and
        // becomes row 4.
        click(button(t.train, bundle("trainAddUnit"))); // the next day
        click(button(t.train, bundle("trainDayview")));
        // A one-element array lets the anonymous listener hand back the first row of the last
        // change event.
        final int[] repainted = {-1};
        tt.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                repainted[0] = e.getFirstRow();
            }
        });
        tt.setValueAt(new Integer(45), 4, 6);  // GA1 minutes of the new Thursday
        // An event that starts at row 0 includes the week row 2 above the edited day, so the
        // week's total is redrawn along with the day.
        assertEquals(0, repainted[0]);         // the week's total shows the change at once
        tt.setValueAt("locker", 4, 3);
        // The week sums both days: 60 GA1 minutes on Wednesday plus 45 on Thursday make 105.
        assertEquals("2027 KW2|105|0|105|0", row(tt, 2));
        tt.changeSelection(4, 0, false, false);
        // With the Thursday selected, the milestone lands on Sunday the 17th, the last day of ISO
        // week 2.
        click(button(t.train, bundle("trainAddStone"))); // end of that week
        assertTrue(read("trainplan.ini").contains("[14.01.2027-10:00:00 Bike]\nGA1=45\ncomment=locker\n"));
        assertTrue(read("trainplan.ini").contains("[Milestone 17.01.2027-10:00:00]"));

        // a double click on the date moves the Thursday to the 20th
        click(button(t.train, bundle("trainDayview")));
        // Column 1 holds the date. The click count of 2 makes the event a double click, which
        // opens a modal date dialog that the answerer fills with 20 and OK. The event is
        // dispatched on the event thread and waited for.
        tt.changeSelection(4, 1, false, false);
        DialogAnswerer answerer = DialogAnswerer.start("20", "OK");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                tt.dispatchEvent(new MouseEvent(tt, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 100,
                    tt.getCellRect(4, 1, true).y + 2, 2, false));
            }
        });
        answerer.finish();
        click(button(t.train, bundle("trainDayview")));
        tt.changeSelection(3, 0, false, false);
        // Row 3 is still the Wednesday the 13th; removing it leaves the moved Thursday as the only
        // unit.
        click(button(t.train, bundle("trainRemUnit"))); // the Wednesday
        String plan = read("trainplan.ini");
        // The moved unit keeps its minutes and comment, but its time is written as 00:00:00.
        assertTrue(plan, plan.contains("[20.01.2027-00:00:00 Bike]\nGA1=45\ncomment=locker\n"));
        assertTrue(plan, !plan.contains("13.01.2027") && !plan.contains("14.01.2027"));

        click(button(t.train, bundle("trainDayview")));
        int expanded = tt.getRowCount();
        click(button(t.train, bundle("trainWeekview")));
        // KW3 holds only the moved unit, so folding the days into weeks removes exactly one row.
        assertEquals(expanded - 1, tt.getRowCount()); // the day of KW3 is hidden
    }

    @Test(timeout = 60000)
    public void generatedPlanFillsTheChosenWeeks() throws Exception {
        MTBTouren t = PlanAndReportFixture.start();
        // the first Monday of next January
        final Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.setMinimalDaysInFirstWeek(4);
        monday.set(PlanAndReportFixture.Y + 1, Calendar.JANUARY, 1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, 1);
        // This is the number of months from the current one to next January; in October, for
        // example, it is 12 - 9 = 3 presses.
        final int months = 12 - Calendar.getInstance().get(Calendar.MONTH);
        // The steps are set up before the generate click for the same reason as the answerer: the
        // dialogs are modal. Each step is matched to a dialog by its localized title; the
        // generation dialog comes twice, around the date picker.
        PlanAndReportFixture.DialogSteps steps = new PlanAndReportFixture.DialogSteps()
            .then(bundle("tourDialog31"), new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    // This button opens the date picker, which the next step handles.
                    button(d, "Day.gif").doClick();
                }
            })
            .then(bundle("trainNewDate"), new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    for (int i = 0; i < months; i++) button(d, "NextMonth.gif").doClick();
                    button(d, String.valueOf(monday.get(Calendar.DAY_OF_MONTH))).doClick();
                    button(d, "OK").doClick();
                }
            })
            .then(bundle("tourDialog31"), new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    List<JTextField> fields = DialogAnswerer.findAll(d, JTextField.class);
                    // The last text field of the generation dialog is the number of weeks.
                    fields.get(fields.size() - 1).setText("4"); // weeks
                    button(d, "OK").doClick();
                }
            }).go();
        click(button(t.train, bundle("trainGenerate")));
        steps.join();
        assertTrue(steps.errors.toString(), steps.errors.isEmpty());
        JTreeTable tt = table(t);
        click(button(t.train, bundle("trainDayview")));
        // start milestone, four weeks of Tuesday, Thursday, Saturday and Sunday, end milestone
        assertEquals(1 + 1 + 4 * 5 + 1, tt.getRowCount());
        assertEquals(bundle("trainStone"), tt.getValueAt(1, 0));
        for (int w = 0; w < 4; w++) {
            int r = 2 + 5 * w, sum = 0;
            // The week labels count on from the ISO week of the chosen Monday.
            assertEquals((PlanAndReportFixture.Y + 1) + " KW" + (monday.get(Calendar.WEEK_OF_YEAR) + w), tt.getValueAt(r, 0));
            for (int d = 1; d <= 4; d++) sum += (Integer) tt.getValueAt(r + d, 4);
            assertEquals(sum, tt.getValueAt(r, 4));
            assertEquals("Sonntag", tt.getValueAt(r + 4, 0));
        }
        String plan = read("trainplan.ini");
        // Splitting at each "[" and subtracting one counts the sections: two milestones plus 4
        // weeks × 4 days = 18.
        assertEquals(1 + 16 + 1, plan.split("\\[").length - 1);
        assertTrue(plan, plan.contains("comment=Bike Start") && plan.contains("comment=Bike Ende"));
    }

    @Test
    public void chartReportPrintAndLegendOfThePlan() throws Exception {
        int y = PlanAndReportFixture.Y - 1;
        // The plan is 240 min of GA1 and 60 min of K0, 300 min in all, which the report shows as 5
        // h.
        MTBTouren t = PlanAndReportFixture.start("[Milestone 20.05." + y + "-10:00:00]\n\n[22.05." + y + "-10:00:00 Bike]\nGA1=240\n\n"
            + "[24.05." + y + "-10:00:00 Bike]\nK0=60\n\n[Milestone 31.05." + y + "-10:00:00]\n");
        // With no answers to give, the answerer only records the text of each dialog, in the order
        // they open: chart, report, legend.
        DialogAnswerer answerer = DialogAnswerer.start(new String[0]);
        click(button(t.train, bundle("trainReport1")));
        click(button(t.train, bundle("trainReport2")));
        click(menuItem(t, "train"));
        answerer.finish();
        List<String> seen = answerer.seen;
        assertTrue(seen.get(0), seen.get(0).startsWith(bundle("trainDiaTitle")));
        // planned 5 h; trained: Kaiserstuhl, 4:10 h of GA1 on the 22nd
        assertTrue(seen.get(1), seen.get(1).startsWith(bundle("trainRepTitle"))
            && seen.get(1).contains("Stunden geplant:|5 h|Stunden trainiert:|4 h|"));
        assertTrue(seen.get(2), seen.get(2).contains("K0 Kompensation|Erholung, unter 52 % der Pulsreserve"));

        // one page; the weeks view prints a row less than the days view
        click(button(t.train, bundle("trainDayview")));
        int days = TablePrintTest.lastInkedLine(t.train, PrinterJob.getPrinterJob().defaultPage());
        click(button(t.train, bundle("trainWeekview")));
        int weeks = TablePrintTest.lastInkedLine(t.train, PrinterJob.getPrinterJob().defaultPage());
        // The day view prints two more rows than the week view; at 12 points per row, that is 24
        // points.
        assertEquals(2 * 12, days - weeks); // a row is 12 points: the two days of the week
    }

    @Test
    public void entriesOfOneIsoWeekShareAWeekAcrossTheTurnOfTheYear() throws Exception {
        // 29.12.2025 (a Monday) and 02.01.2026 (a Friday) both lie in 2026 KW1, giving 30 + 60 =
        // 90. 28.12.2026 and 03.01.2027 share 2026 KW53, giving 20 + 40 = 60, even though the
        // second unit is a Run.
        MTBTouren t = PlanAndReportFixture.start("[29.12.2025-10:00:00 Bike]\nK0=30\n\n[02.01.2026-10:00:00 Bike]\nGA1=60\n\n"
            + "[05.01.2026-10:00:00 Bike]\nGA2=45\n\n[28.12.2026-10:00:00 Bike]\nK0=20\n\n[03.01.2027-10:00:00 Run]\nGA1=40\n");
        JTreeTable tt = table(t);
        click(button(t.train, bundle("trainDayview")));
        String weeks = "Trainingsplan|null|null|null|null/2026 KW1|90|30|60|0/Montag|30|30|0|0/Freitag|60|0|60|0/"
            + "2026 KW2|45|0|0|45/Montag|45|0|0|45/2026 KW53|60|20|40|0/Montag|20|20|0|0/Sonntag|40|0|40|0";
        assertEquals(weeks, rows(tt));
        // a unit added after the Monday of week 53 joins that week, also after a restart
        tt.changeSelection(7, 0, false, false);
        click(button(t.train, bundle("trainAddUnit")));
        // Resetting the flag as a fresh start does makes the second instance read the plan back
        // from the file.
        MTBTable.userinput = false;
        MTBTouren again = new MTBTouren(2, "de");
        click(button(again.train, bundle("trainDayview")));
        assertEquals(weeks.replace("Montag|20|20|0|0/", "Montag|20|20|0|0/Dienstag|0|0|0|0/"), rows(table(again)));
    }

    @Test
    public void chartCountsToursOfEarlyJanuaryInTheirIsoWeek() throws Exception {
        // Both milestones fall on a Monday: the first begins 2026 KW1 and the second begins 2026
        // KW53.
        PlanAndReportFixture.start("[Milestone 29.12.2025-10:00:00]\n\n[Milestone 28.12.2026-10:00:00]\n");
        Vector<TourEntry> tours = new Vector<TourEntry>();
        tours.add(new TourEntry("02.01.2026;Neujahr;02:00:00;50.0;300;600;45.0;130;Rennrad;GA1;250;80;3;160; ;11:00;Bike"));
        // 1 January 2027 is a Friday and so belongs to 2026 KW53. Each of the two tours lasts two
        // hours.
        tours.add(new TourEntry("01.01.2027;Neujahr;02:00:00;50.0;300;600;45.0;130;Rennrad;GA1;250;80;3;160; ;11:00;Bike"));
        TrainGraphicDialog chart = new TrainGraphicDialog(new TrainPlanModel(bundle("trainfile")), tours);
        TrainGraphic graphic = DialogAnswerer.findAll(chart, TrainGraphic.class).get(0);
        graphic.setSize(800, 400);
        int painted = 0;
        // The painted counter makes the final check fail when no combo named Milestone is found.
        for (JComboBox<?> c : DialogAnswerer.findAll(chart, JComboBox.class))
            if ("Milestone".equals(c.getName()))
                for (int m = 1; m <= 2; m++, painted++) {
                    c.setSelectedIndex(m); // week 1 of 2026, then week 53 of 2026, in the first column
                    BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
                    graphic.paint(image.createGraphics());
                    // the actual bar of the first week reaches the two hours of its tour
                    assertEquals(c.getSelectedItem().toString(), Color.red.getRGB(), image.getRGB(graphic.gx(1) + 17, graphic.gy(1.5F)));
                }
        assertEquals(2, painted);
    }

    static String rows(JTreeTable tt) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < tt.getRowCount(); r++) b.append(r > 0 ? "/" : "").append(row(tt, r));
        return b.toString();
    }
}
