/*
 * M28: the options from the menu Extras: equipment renamed, added, deleted and made the default,
 * an activity renamed in the further settings, a limit changed in the limits dialog. The renames
 * reach the tour file and the training plan, the limit reaches the section the tour editor's
 * evaluation pies read, and the chosen activity of the tool bar stays.
 */
package dalvatec;

import static dalvatec.PlanAndReportFixture.bundle;
import static dalvatec.PlanAndReportFixture.button;
import static dalvatec.PlanAndReportFixture.click;
import static dalvatec.TourLogFixture.menuItem;
import static dalvatec.PlanAndReportFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.resource.Localizer;
import dalvatec.setting.Options;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Drives the options dialogs through DialogSteps and checks what each change writes to
 * options.ini, settings.ini, tours.txt and trainplan.ini.
 */
public class OptionsTest {

    /**
     * Every list in the dialog is asked to select the item, so the caller need not know which list
     * holds it; false means the list does not scroll to it.
     */
    static void select(Dialog d, String item) {
        for (JList list : DialogAnswerer.findAll(d, JList.class)) list.setSelectedValue(item, false);
    }

    /**
     * Items are worked through in order: one starting with = selects the rest of its text in the
     * lists, any other names a button by text or icon file, so a selection must come before the
     * button that acts on it.
     */
    static PlanAndReportFixture.Step clicks(final String... items) {
        return new PlanAndReportFixture.Step() {
            public void run(Dialog d) {
                for (String item : items)
                    if (item.startsWith("=")) select(d, item.substring(1));
                    else button(d, item).doClick();
            }
        };
    }

    /**
     * Fills the first text field of an input dialog and confirms it with OK.
     */
    static PlanAndReportFixture.Step name(final String name) {
        return new PlanAndReportFixture.Step() {
            public void run(Dialog d) {
                DialogAnswerer.findAll(d, JTextField.class).get(0).setText(name);
                button(d, "OK").doClick();
            }
        };
    }

    @Test(timeout = 60000)
    public void optionsChangesReachToursPlanAndLimits() throws Exception {
        // The plan entry is on activity Run, so the rename of Run to Laufen can be checked in
        // trainplan.ini at the end.
        MTBTouren t = PlanAndReportFixture.start("[10.03.2027-10:00:00 Run]\nGA1=30\n");
        DynToolBar bar = DialogAnswerer.findAll(t, DynToolBar.class).get(0);
        // All activities is chosen in the tool bar before the options open; the last two
        // assertions check that this choice survives the renames.
        bar.toolbarCombo.setSelectedItem(bundle("reportAllActivities"));
        String options = bundle("optionsTitle"), further = bundle("settingsFurther");
        // In order: Rennrad renamed Renner, Crosser added and deleted again, Laufschuh made the
        // default, Run renamed Laufen in the further settings, speed zone 1 edited in the limits,
        // then OK on the options.
        PlanAndReportFixture.DialogSteps steps = new PlanAndReportFixture.DialogSteps()
            .then(options, clicks("=Rennrad", bundle("optionsWrk")))
            .then(bundle("optionsChange"), name("Renner"))
            .then(options, clicks(bundle("optionsNew")))
            .then(bundle("optionsInput"), name("Crosser"))
            .then(options, clicks("=Crosser", bundle("optionsDel"), "=Laufschuh", bundle("optionsDef"), further))
            .then(further, clicks("=Run", bundle("optionsWrk")))
            .then(bundle("settingsChange"), name("Laufen"))
            .then(further, clicks("OK"))
            .then(options, clicks(bundle("limitsTitle")))
            .then(bundle("limitsTitle"), new PlanAndReportFixture.Step() {
                public void run(Dialog d) {
                    DialogAnswerer.findAll(d, JTable.class).get(1).setValueAt(new Float(20), 0, 2); // speed zone 1 up to 20
                    button(d, "OK").doClick();
                }
            })
            .then(options, clicks("OK")).go();
        click(menuItem(t, "options"));
        steps.join();
        assertTrue(steps.errors.toString(), steps.errors.isEmpty());

        String file = read("options.ini");
        // The bikes list now starts with Laufschuh, the new default, where the fixture had Rennrad
        // first; the deleted Crosser leaves no section.
        assertTrue(file, file.contains("bikes=Laufschuh;Renner\n") && file.contains("[Renner]")
            && !file.contains("[Rennrad]") && !file.contains("[Crosser]"));
        // The section is cut at its first blank line, so the activity checked is that of Laufschuh
        // and not of a later section.
        String shoe = file.substring(file.indexOf("[Laufschuh]"));
        assertTrue(shoe, shoe.substring(0, shoe.indexOf("\n\n")).contains("activity=Laufen"));
        // The fixture's speed zone 1 spans 0 to 15; the edited upper bound gives 0,20 with the
        // color unchanged.
        assertEquals("Zone 1;0,20;153,51,102", MTBTouren.options.loadLimitsData("LimitsSpeed").get(0));
        assertTrue(read("settings.ini").contains("Laufen=0,1"));
        String tours = read("tours.txt");
        // Feldberg now carries Renner as equipment and the Run tours end in Laufen; no line keeps
        // Rennrad or Run as its last field.
        assertTrue(tours, tours.contains(";Feldberg;02:20:33;45.3;850;1450;58.2;133;Renner;GA1;") && tours.contains(";Laufen\n")
            && !tours.contains("Rennrad") && !tours.contains(";Run\n"));
        assertTrue(read("trainplan.ini").contains("[10.03.2027-10:00:00 Laufen]\nGA1=30"));
        assertEquals(bundle("reportAllActivities"), bar.toolbarCombo.getSelectedItem());
        assertEquals(bundle("reportAllActivities"), MTBTouren.settings.actActivity);
    }

    @Test(timeout = 60000)
    public void listedEquipmentWithoutItsSectionStartsAndCanBeSaved() throws Exception {
        // Writes the TourLogFixture files, then overwrites options.ini so that Crosser is listed
        // as equipment without a section of its own.
        TourLogFixture.start();
        TourLogFixture.write("options.ini", TourLogFixture.OPTIONS.replace("bikes=MTB;Laufschuh", "bikes=MTB;Laufschuh;Crosser"));
        MTBTable.userinput = false;
        MTBTouren t = new MTBTouren(2, "de");
        String options = bundle("optionsTitle");
        // Crosser is renamed to its own name and the options confirmed, which must pass without
        // error and write a [Crosser] section.
        PlanAndReportFixture.DialogSteps steps = new PlanAndReportFixture.DialogSteps()
            .then(options, clicks("=Crosser", bundle("optionsWrk")))
            .then(bundle("optionsChange"), name("Crosser"))
            .then(options, clicks("OK")).go();
        click(menuItem(t, "options"));
        steps.join();
        assertTrue(steps.errors.toString(), steps.errors.isEmpty());
        assertTrue(read("options.ini").contains("[Crosser]"));
    }

    @Test
    public void optionsWithoutEquipmentGetTheDefaultEquipmentOnEveryStart() throws Exception {
        // With options.dat gone, Options reads an options.ini holding a Biker section and no bikes
        // entry.
        new File("options.dat").delete();
        Files.write(new File("options.ini").toPath(), "[Biker]\ndist=7000\nalt=60000\n\n".getBytes());
        Localizer local = new Localizer(Locale.GERMANY);
        // Two Options built one after the other from the same file must both fall back to the same
        // default equipment, not only the first.
        assertEquals("[Rennrad, MTB, Laufschuh]", new Options("options.ini", local).equipment.toString());
        assertEquals("[Rennrad, MTB, Laufschuh]", new Options("options.ini", local).equipment.toString());
    }
}
