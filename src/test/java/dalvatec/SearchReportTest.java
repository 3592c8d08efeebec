/*
 * M16: the table's search button opens report 13; a search by name lists the matching tours of
 * all years and activities, and a double click on a result shows that tour in the table.
 */
package dalvatec;

import static dalvatec.TourLogFixture.Y;
import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class SearchReportTest {

    @Test
    public void doubleClickOnAResultShowsThatTour() throws Exception {
        MTBTouren t = TourLogFixture.start(); // shows this year's Bike tours
        final int[] found = new int[1];
        DialogAnswerer w = DialogAnswerer.start(new String[0]).answer((DialogAnswerer.Step) d -> {
            DialogAnswerer.findAll(d, JTextField.class).get(0).setText("rund");
            TourLogFixture.clickOk(d); // the search button comes before the dialog's own OK
            JTable result = DialogAnswerer.findAll(d, JTable.class).get(0);
            found[0] = result.getRowCount();
            result.changeSelection(0, 1, false, false);
            result.dispatchEvent(new MouseEvent(result, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, 5, 2, false));
        });
        TourLogFixture.button(t.mtbTable, MTBTouren.local.getBundleStr("tableFind")).doClick();
        w.finish();
        assertEquals(2, found[0]); // Seerunde last year, Stadtrunde this year
        assertEquals(1, t.tabbedPane.getSelectedIndex());
        assertEquals(String.valueOf(Y - 1), t.getSelectedYear());
        assertEquals("Run", MTBTouren.settings.actActivity);
        assertEquals("Seerunde", TourLogFixture.selectedName(t.mtbTable));
    }
}
