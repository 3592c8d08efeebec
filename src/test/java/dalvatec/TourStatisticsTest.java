/*
 * Rules the tour log jobs rest on: the tour file (and its link file) read and written back
 * unchanged, in date order, over a restart; the records and week totals of the statistics, with
 * January days counted in the last week of the old year; records per activity, where the best
 * pace is the lowest.
 */
package dalvatec;

import static dalvatec.TourLogFixture.Y;
import static dalvatec.TourLogFixture.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TourStatisticsTest {

    @Test
    public void tourFileRoundTripKeepsOrderFieldsAndLinks() throws Exception {
        MTBTouren t = TourLogFixture.start();
        TourEntry e = new TourEntry("01.09." + (Y - 1) + ";Rosskopf;01:35:20;31.5;720;1240;52.3;135;MTB;GA1;300;85;18;170; ;08:00;Bike");
        e.text = "notes/rosskopf.html";
        MTBTouren.data.newEntry(e);
        t.update();

        List<String> expected = new ArrayList<String>(Arrays.asList(TourLogFixture.tours(Y).split("\n")));
        expected.set(0, "8");
        expected.add(4, "01.09." + (Y - 1) + ";Rosskopf;01:35:20;31.5;720;1240;52.3;135;MTB;GA1;300;85;18;170;" + e.colKey + ";08:00;Bike");
        assertEquals(expected, lines("tours.txt"));
        assertTrue(lines("collateral.dat").contains("text=notes/rosskopf.html"));

        MTBTable.userinput = false;
        new MTBTouren(2, "de").update(); // read at the start, written back
        assertEquals(expected, lines("tours.txt"));
        assertEquals("[" + (Y - 1) + ", " + Y + "]", MTBTouren.data.years.toString());
        assertEquals("notes/rosskopf.html", MTBTouren.data.getEntry("Rosskopf", "01.09." + (Y - 1), "01:35:20").text);
    }

    @Test
    public void tourWithoutEquipmentKeepsItsFieldsOverARestart() throws Exception {
        MTBTouren t = TourLogFixture.start();
        TourEntry e = new TourEntry("01.09." + (Y - 1) + ";Rosskopf;01:35:20;31.5;720;1240;52.3;135;MTB;GA1;300;85;18;170; ;08:00;Bike");
        e.equipment = "";
        MTBTouren.data.newEntry(e);
        t.update(); // writes the tour file

        MTBTable.userinput = false;
        new MTBTouren(2, "de");
        TourEntry back = MTBTouren.data.getEntry("Rosskopf", "01.09." + (Y - 1), "01:35:20");
        assertEquals("", back.equipment);
        assertEquals("GA1", back.trainevent);
        assertEquals(300, back.starthm);
        assertEquals(170, back.maxheartrate);
    }

    @Test
    public void recordsCountJanuaryDaysInTheLastWeekOfTheOldYear() throws Exception {
        // 1 January 2021 is a Friday in week 53 of 2020
        MTBTouren t = TourLogFixture.start("4\n"
            + "28.12.2020;A;01:00:00;30.0;100;500;40.0;120;MTB;GA1;300;80;5;150; ;10:00;Bike\n"
            + "01.01.2021;B;01:20:00;40.0;200;500;40.0;120;MTB;GA1;300;80;5;150; ;10:00;Bike\n"
            + "04.01.2021;C;01:40:00;50.0;300;500;40.0;120;MTB;GA1;300;80;5;150; ;10:00;Bike\n"
            + "10.05.2021;D;01:00:00;45.0;900;500;40.0;120;MTB;GA1;300;80;5;150; ;10:00;Bike\n");
        Overview o = t.overview;
        assertEquals("70 km ", o.fields[26].getText()); // best week
        assertEquals(" 2020 ", o.yearfields[12].getText());
        assertEquals("900 m ", o.fields[27].getText());
        assertEquals(" 2021 ", o.yearfields[13].getText());
        assertEquals("90 km ", o.fields[11].getText()); // best month
        assertEquals("135 km ", o.fields[8].getText()); // best year
        assertEquals(" 2021 ", o.yearfields[0].getText());
        assertEquals("45 km ", o.fields[17].getText()); // best average per tour: 135 km / 3 in 2021
    }

    @Test
    public void recordsFollowTheActivityAndTheBestPaceIsTheLowest() throws Exception {
        MTBTouren t = TourLogFixture.start();
        DialogAnswerer.findAll(t, DynToolBar.class).get(0).toolbarCombo.setSelectedItem("Run");
        Overview o = t.overview;
        assertEquals("4:42 min/km ", o.fields[13].getText());
        assertEquals(" " + Y + " ", o.yearfields[5].getText());
        assertEquals("21 km ", o.fields[14].getText());
        assertEquals("3", o.fields[1].getText());
        assertEquals("0 km", o.fields[20].getText()); // targets are for the default activity only
    }
}
