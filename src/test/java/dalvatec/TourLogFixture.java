/*
 * Test helper for the tour log jobs: writes a small tour log into the working directory (last
 * year and this year, activities Bike and Run, equipment MTB and Laufschuh) and starts bXp on it
 * as main does; finds buttons and menu items the way a user sees them, and works the modal
 * dialogs that need more than a button press.
 */
package dalvatec;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

public class TourLogFixture {

    /** This year; the tours lie in Y-1 and Y. */
    static final int Y = Calendar.getInstance().get(Calendar.YEAR);

    static final String OPTIONS = "[Biker]\ndist=7000\nalt=60000\nbikes=MTB;Laufschuh\n\n"
            + "[MTB]\nweight=12.5\nactivity=Bike\n\n[Laufschuh]\nweight=0.6\nactivity=Run\n";

    static String tours(int y) {
        int p = y - 1;
        return "7\n"
            + "12.03." + p + ";Feldberg;02:20:33;45.3;850;1450;58.2;133;MTB;GA1;300;82;12;171; ;09:30;Bike\n"
            + "02.07." + p + ";Schauinsland;03:05:10;62.0;1320;1284;61.5;141;MTB;GA2;280;85;24;178; ;08:15;Bike\n"
            + "20.07." + p + ";Seerunde;00:50:00;10.0;50;320;0.0;150;Laufschuh;K0;260;0;20;165; ;07:00;Run\n"
            + "05.01." + y + ";Stadtrunde;00:48:00;10.2;60;320;0.0;148;Laufschuh;K0;260;0;5;165; ;17:00;Run\n"
            + "14.02." + y + ";Belchen;04:10:00;80.5;1800;1414;65.0;138;MTB;GA2;300;80;3;175; ;10:00;Bike\n"
            + "03.05." + y + ";Kandel;02:00:00;40.0;1000;1241;55.0;140;MTB;WSA;250;78;15;172; ;09:00;Bike\n"
            + "10.06." + y + ";Halbmarathon;01:45:00;21.1;120;400;0.0;160;Laufschuh;GA2;260;0;18;180; ;08:00;Run\n";
    }

    /** Starts bXp on the sample tours. */
    static MTBTouren start() throws Exception {
        return start(tours(Y));
    }

    static MTBTouren start(String toursFile) throws Exception {
        return start(toursFile, null);
    }

    /** Starts bXp on the given tour file and plan (none: a new one), with fresh settings and links. */
    static MTBTouren start(String toursFile, String trainPlan) throws Exception {
        for (String f : new String[] {"settings.ini", "collateral.dat", "trainplan.ini", "maintenance.txt", "tours.bak", "options.dat"})
            new File(f).delete();
        write("options.ini", OPTIONS);
        write("tours.txt", toursFile);
        if (trainPlan != null) write("trainplan.ini", trainPlan);
        MTBTable.userinput = false; // as at a fresh start of the program
        return new MTBTouren(2, "de");
    }

    static void write(String name, String text) throws Exception {
        Files.write(new File(name).toPath(), text.getBytes());
    }

    static List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(name).toPath());
    }

    /** The visible table rows' tour names, joined by commas. */
    static String names(MTBTable table) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < table.dataModel.getRowCount(); i++)
            b.append(i > 0 ? "," : "").append(table.dataModel.getValueAt(i, 1));
        return b.toString();
    }

    /** Selects the table row showing the named tour. */
    static void select(MTBTable table, String name, int column) {
        for (int i = 0; i < table.dataModel.getRowCount(); i++)
            if (name.equals(table.dataModel.getValueAt(i, 1))) table.tableView.changeSelection(i, column, false, false);
    }

    static String selectedName(MTBTable table) {
        return (String) table.dataModel.getValueAt(table.tableView.getSelectedRow(), 1);
    }

    /** The button whose tool tip is the given text. */
    static AbstractButton button(Component c, String tooltip) {
        for (AbstractButton b : DialogAnswerer.findAll(c, AbstractButton.class))
            if (tooltip.equals(b.getToolTipText())) return b;
        throw new AssertionError("no button " + tooltip);
    }

    /** The menu item bound to the given action name. */
    static JMenuItem menuItem(Component program, String action) {
        JMenuBar bar = DialogAnswerer.findAll(program, JMenuBar.class).get(0);
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenuItem item = find(bar.getMenu(i), action);
            if (item != null) return item;
        }
        throw new AssertionError("no menu item " + action);
    }

    private static JMenuItem find(JMenu menu, String action) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                JMenuItem item = find((JMenu) c, action);
                if (item != null) return item;
            } else if (c instanceof JMenuItem && action.equals(((JMenuItem) c).getActionCommand())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    /**
     * Fills the tour dialog (TourEntryDialog) and presses OK. values holds pairs of field index
     * and text; the fields in screen order are 0 name, 1-3 day, month, year, 4-5 start, 6-8 time,
     * 9 distance, 10 height metres, 11 max. height, 12 start height, 13 vmax, 14 pulse, 15 max.
     * pulse, 16 cadence, 17 temperature, 18-20 profile, GPS track, text.
     */
    static DialogAnswerer fillTourDialog(final Object... values) {
        return DialogAnswerer.start(new String[0]).answer((DialogAnswerer.Step) d -> {
            List<JTextField> fields = DialogAnswerer.findAll(d, JTextField.class);
            for (int i = 0; i < values.length; i += 2) {
                if ((Integer) values[i] == 0) // the name is an editable combo
                    DialogAnswerer.findAll(d, JComboBox.class).get(0).setSelectedItem(values[i + 1]);
                else
                    fields.get((Integer) values[i]).setText((String) values[i + 1]);
            }
            clickOk(d);
        });
    }

    static void clickOk(Component c) {
        for (AbstractButton b : DialogAnswerer.findAll(c, AbstractButton.class))
            if ("OK".equals(b.getText())) {
                b.doClick();
                return;
            }
    }
}
