/*
 * M23: the reports of the menu Berichte, each with its own result on a tour log of three years;
 * the year-end forecast over the coming months of earlier years; the gear calculator with the
 * bike's wheel and its save into the options file.
 */
package dalvatec;

import static dalvatec.PlanAndReportFixture.bundle;
import static dalvatec.PlanAndReportFixture.button;
import static dalvatec.PlanAndReportFixture.click;
import static dalvatec.TourLogFixture.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.Calendar;

import dalvatec.util.RitzelRechner;

import org.junit.Test;

/**
 * The tests read each report's dialog text through the answerer's seen list, or act on the dialogs
 * with fixture steps.
 */
public class ReportsTest {

    @Test
    public void everyReportShowsItsOwnResult() throws Exception {
        MTBTouren t = PlanAndReportFixture.start();
        DynToolBar bar = DialogAnswerer.findAll(t, DynToolBar.class).get(0);
        // All activities and all years, so every report works on the whole three-year log.
        bar.toolbarCombo.setSelectedItem(bundle("reportAllActivities"));
        bar.toolbarCombo2.setSelectedItem(bundle("reportAllYears"));
        // Entry i-1 holds a fragment that must occur in report i's text; a null entry skips that
        // report.
        String[] expected = {
            "Verteilung nach Ausrüstung [km] |<html><body><b>Rennrad</b><br><small>315.0&nbsp;km&nbsp;&nbsp;5170&nbsp;hm",
            "Trainingsbereiche|Distanz: |35.0 km| Höhenmeter: |300 m|  bester Schnitt: |23.3 km/h", // K0
            "Leistung je Tour", "Leistungsverlauf", "Durchschnitt je Tour", "Top 50 nach Energieverbrauch",
            "Jahresprognose", "Durchschnittspuls je Tour",
            "Maximal- und Durchschnittspuls|max. Puls:|182 bpm |Ø Puls:|144 bpm",
            "Trittfrequenz je Tour",
            "Verteilung nach Aktivität [km] |<html><body><b>Bike</b><br><small>315.0&nbsp;km&nbsp;5170&nbsp;hm<br>14:45:43&nbsp;h",
            "Bestzeiten Laufen||5 km Lauf|2:26| min/km|00:12:00| h", // Kaiserstuhl, 102.4 km in 4:10
            null, // 13, the search, has its own test
            "Wettkampfrechner||Wettkampfdistanz:|42.195| km",
            "Ritzelrechner|Rennrad||Kettenblätter|Ritzel|||Radumfang [mm]|2100"};
        DialogAnswerer answerer = DialogAnswerer.start(new String[0]);
        for (int i = 1; i <= 15; i++) {
            if (expected[i - 1] == null) continue;
            click(menuItem(t, "report" + i));
            // The last text seen is taken to be the report just opened, so each report must show
            // one dialog titled with reportTitle.
            String shown = answerer.seen.get(answerer.seen.size() - 1);
            assertTrue("report " + i + ": " + shown, shown.startsWith(bundle("reportTitle")) && shown.contains(expected[i - 1]));
        }
        answerer.finish();
    }

    @Test
    public void forecastAddsTheComingMonthsOfEarlierYears() throws Exception {
        MTBTouren t = PlanAndReportFixture.start(); // activity Bike: nothing yet this year
        // A date of 15 October makes November and December the months still to come in the
        // forecast.
        MTBTouren.data.todayDate.set(PlanAndReportFixture.Y, Calendar.OCTOBER, 15);
        DialogAnswerer answerer = DialogAnswerer.start(new String[0]);
        click(menuItem(t, "report7"));
        // With 62 km, 1320 m in November and 70.3 km, 1600 m in December, MAX is the sum 132.3 km,
        // shown as 132, and 2920 hm, while AV is half of each, 66 km and 1460 hm.
        answerer.finish();
        // November: 62 km, 1320 m two years ago; December: 70.3 km, 1600 m last year
        assertTrue(answerer.seenText(), answerer.seenText().contains(
            "km AV: |66 km|hm AV: |1460 hm|km MAX: |132 km|hm MAX: |2920 hm"));
    }

    @Test(timeout = 60000)
    public void gearCalculatorUsesTheBikesWheelAndSavesItsGears() throws Exception {
        final MTBTouren t = PlanAndReportFixture.start();
        final int[] wheel = new int[1];
        // The steps run in order, each on the next dialog with the given title: the calculator
        // adds a chainring and saves, the Info confirmation is closed, then the calculator is
        // closed. go() is called before the menu click because that click blocks on the modal
        // dialog.
        PlanAndReportFixture.DialogSteps steps = new PlanAndReportFixture.DialogSteps()
            .then(bundle("reportTitle"), new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    wheel[0] = RitzelRechner.umfang; // what the chart computes the speeds with
                    button(d, "50").doClick();       // adds a 50 chainring
                    button(d, "Save24.gif").doClick();
                }
            })
            .then("Info", new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    d.dispose();
                }
            })
            .then(bundle("reportTitle"), new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    d.dispose();
                }
            }).go();
        click(menuItem(t, "report15"));
        // Waits for all three steps; any failure inside a step is kept in errors and reported by
        // the next assertion.
        steps.join();
        assertTrue(steps.errors.toString(), steps.errors.isEmpty());
        // 2100 is the wheel size stored for the Rennrad, so the chart computes speeds with the
        // bike's own wheel.
        assertEquals(2100, wheel[0]);
        String options = PlanAndReportFixture.read("options.ini");
        // Cut at the [Rennrad] section, so the asserts check that bike's keys rather than another
        // bike's.
        String rennrad = options.substring(options.indexOf("[Rennrad]"));
        // The new 50 is appended after 39,53 rather than sorted in, and the wheel and sprockets
        // are saved unchanged.
        assertTrue(rennrad, rennrad.contains("chainwheels=39,53,50") && rennrad.contains("wheeldiameter=2100")
            && rennrad.contains("sprockets=12,13,14,15,17,19,21,23"));
    }
}
