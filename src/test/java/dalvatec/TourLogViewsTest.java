/*
 * M2-M5: the read-only views of bXp on a tour log of two years with Bike and Run tours: overview
 * (totals, records, targets, chart modes, record button to the table), tour table (filters by
 * activity, year, area and equipment, sum mode, next/previous year), diagram (week and year range
 * charts) and statistic (year-by-month tables).
 */
package dalvatec;

import static dalvatec.TourLogFixture.Y;
import static dalvatec.TourLogFixture.names;
import static dalvatec.TourLogFixture.selectedName;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class TourLogViewsTest {

    static DynToolBar toolbar(MTBTouren t) {
        return DialogAnswerer.findAll(t, DynToolBar.class).get(0);
    }

    @Test
    public void overviewShowsTotalsRecordsAndJumpsToTheRecordTour() throws Exception {
        MTBTouren t = TourLogFixture.start(); // starts on the default activity Bike
        Overview o = t.overview;
        assertEquals("2", o.fields[0].getText());          // tours this year
        assertEquals("4", o.fields[1].getText());          // tours in all
        assertEquals("227 km", o.fields[2].getText());
        assertEquals("4970 m", o.fields[3].getText());
        assertEquals("120 km", o.fields[4].getText());
        assertEquals("6880 km", o.fields[20].getText());   // left to the target of 7000 km
        assertEquals("80 km ", o.fields[14].getText());    // longest tour
        assertEquals(" " + Y + " ", o.yearfields[6].getText());
        assertEquals("20.0 km/h ", o.fields[13].getText()); // best average speed
        assertEquals(" " + (Y - 1) + " ", o.yearfields[5].getText());
        assertEquals("141 bpm ", o.fields[28].getText());

        o.yearfields[6].doClick();
        assertEquals(1, t.tabbedPane.getSelectedIndex());
        assertEquals("Belchen", selectedName(t.mtbTable));
        t.tabbedPane.setSelectedIndex(0);
        o.yearfields[5].doClick();
        assertEquals(String.valueOf(Y - 1), t.getSelectedYear());
        assertEquals("Schauinsland", selectedName(t.mtbTable));

        // a left click on the chart cycles km, height metres and time: the scale follows
        GraphicBase chart = o.graphic;
        BufferedImage image = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
        for (int max : new int[] {5000, 600, 500}) {
            chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false));
            chart.paint(image.getGraphics());
            assertEquals(max, chart.YmaxUser);
        }
    }

    @Test
    public void tableFiltersBySelectionsAndStepsThroughTheYears() throws Exception {
        MTBTouren t = TourLogFixture.start();
        MTBTable table = t.mtbTable;
        DynToolBar bar = toolbar(t);
        t.tabbedPane.setSelectedIndex(1);
        assertEquals("Belchen,Kandel", names(table));

        bar.toolbarCombo.setSelectedItem("Run");
        assertEquals("Stadtrunde,Halbmarathon", names(table));
        assertEquals("4:58 min/km", table.dataModel.getValueAt(1, 12));
        // the summary marks the Run record, not the one of the activity shown before
        assertEquals("21.1 km", table.maxDST.getText());
        assertEquals(Color.red, table.maxDST.getForeground());

        bar.toolbarCombo.setSelectedItem(MTBTouren.local.getBundleStr("reportAllActivities"));
        bar.toolbarCombo2.setSelectedItem(MTBTouren.local.getBundleStr("reportAllYears"));
        assertEquals(7, table.dataModel.getRowCount());
        table.areaFilter.setSelectedItem("GA2");
        assertEquals("Schauinsland,Belchen,Halbmarathon", names(table));
        table.equipFilter.setSelectedItem("Laufschuh");
        assertEquals("Halbmarathon", names(table));
        table.areaFilter.setSelectedIndex(0);
        table.equipFilter.setSelectedIndex(0);
        table.sumMode.setSelectedIndex(1);
        assertEquals("5200 m", table.dataModel.getValueAt(6, 13));
        table.sumMode.setSelectedIndex(2);
        assertEquals("14:58:43 h", table.dataModel.getValueAt(6, 13));

        bar.toolbarCombo2.setSelectedItem(String.valueOf(Y));
        bar.prev.doClick();
        assertEquals("Feldberg,Schauinsland,Seerunde", names(table));
        bar.prev.doClick(); // there is no earlier year
        assertEquals(String.valueOf(Y - 1), t.getSelectedYear());
        bar.next.doClick();
        assertEquals("Stadtrunde,Belchen,Kandel,Halbmarathon", names(table));
    }

    @Test
    public void diagramDrawsWeeksOfTheYearAndTheRangeOfYears() throws Exception {
        MTBTouren t = TourLogFixture.start();
        Diagram d = t.diagram;
        t.tabbedPane.setSelectedIndex(2);
        toolbar(t).toolbarCombo2.setSelectedItem(String.valueOf(Y - 1));
        assertEquals(45.3f, d.actKWData[week(12, 3, Y - 1)].dst, 0.01f);
        assertEquals(62.0f, d.actKWData[week(2, 7, Y - 1)].dst, 0.01f);
        assertEquals(0f, d.actKWData[week(20, 7, Y - 1)].dst, 0.01f); // a Run tour, Bike is shown
        assertEquals(String.valueOf(Y - 1), d.yearsFrom.getSelectedItem());
        assertEquals(String.valueOf(Y), d.yearsTo.getSelectedItem());

        // every chart kind draws, a click on the chart steps to the next kind
        GraphicBase chart = d.graphic;
        chart.setSize(700, 500);
        BufferedImage image = new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 15; i++) {
            assertEquals(i, d.menu.getSelectedIndex());
            chart.paint(image.getGraphics());
            chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false));
        }
        assertEquals(0, d.menu.getSelectedIndex());
    }

    @Test
    public void diagramCountsLateDecemberDaysOfWeekOneInTheirOwnYear() throws Exception {
        // 30.12.2024 lies in ISO week 1 of 2025
        MTBTouren t = TourLogFixture.start("2\n"
            + "02.01.2024;Januar;01:00:00;20.0;100;500;40.0;120;MTB;GA1;300;80;5;150; ;10:00;Bike\n"
            + "30.12.2024;Dezember;01:30:00;30.0;200;500;40.0;120;MTB;GA1;300;80;5;150; ;10:00;Bike\n");
        Diagram d = t.diagram;
        t.tabbedPane.setSelectedIndex(2);
        toolbar(t).toolbarCombo2.setSelectedItem("2024");
        assertEquals(20.0f, d.actKWData[1].dst, 0.01f);
        assertEquals(30.0f, d.actKWData[53].dst, 0.01f);
    }

    static int week(int day, int month, int year) {
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.set(year, month - 1, day);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    @Test
    public void statisticShowsYearByMonthTables() throws Exception {
        MTBTouren t = TourLogFixture.start();
        Statistic s = t.statistic;
        // rows: last year, this year, AV, MAX; columns: year, January..December
        assertEquals(4, s.dataModel.getRowCount());
        assertEquals("45", s.dataModel.getValueAt(0, 3));
        assertEquals("80", s.dataModel.getValueAt(1, 2));
        assertEquals("45", s.dataModel.getValueAt(2, 3)); // months without tours are not averaged
        s.menu.setSelectedIndex(1); // km summed up over the year
        assertEquals("120", s.dataModel.getValueAt(1, 12));
        s.menu.setSelectedIndex(4); // hours per month
        assertEquals(" 0T 04:10", s.dataModel.getValueAt(1, 2));
        s.menu.setSelectedIndex(7); // tours summed up
        assertEquals("2", s.dataModel.getValueAt(0, 12));
        s.menu.setSelectedIndex(8); // height metres per 100 km
        assertEquals("2500", s.dataModel.getValueAt(1, 5));
    }
}
