/*
 * M6-M10: editing tours from the table tab, read back from the tour file: add a tour in the tour
 * dialog, edit one (a changed date moves it), copy one as a new tour dated today, change area
 * and equipment in the table cell (equipment of another activity is refused), delete one.
 */
package dalvatec;

import static dalvatec.TourLogFixture.Y;
import static dalvatec.TourLogFixture.button;
import static dalvatec.TourLogFixture.lines;
import static dalvatec.TourLogFixture.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * Each test edits the fixture's tour log through the table tab and then reads tours.txt back.
 */
public class TourEditTest {

    /**
     * The table buttons are found by their localized labels.
     */
    static String tableButton(String key) {
        return MTBTouren.local.getBundleStr(key);
    }

    @Test
    public void newTourFromTheDialogIsSavedInDateOrder() throws Exception {
        MTBTouren t = TourLogFixture.start();
        // The arguments pair a field index with its text: 1 to 3 give the date, 6 to 8 give
        // 01:35:20, and 9 takes "31,5" with a decimal comma, which is saved as 31.5.
        DialogAnswerer w = TourLogFixture.fillTourDialog(0, "Rosskopf", 1, "25", 2, "04", 3, String.valueOf(Y),
                6, "01", 7, "35", 8, "20", 9, "31,5", 10, "720", 14, "135");
        button(t.mtbTable, tableButton("tableNew")).doClick();
        w.finish();
        // Only the tour dialog itself may appear; any further dialog would raise the count.
        assertEquals(w.seenText(), 1, w.seen.size()); // no dialog after the tour dialog
        List<String> file = lines("tours.txt");
        // The first line of tours.txt holds the tour count, which goes from 7 to 8.
        assertEquals("8", file.get(0));
        // The new tour sits at file index 6 and not at the end, so it has been placed in date
        // order. Fields left empty in the dialog are saved with their default values, such as MTB,
        // K0 and 08:00.
        assertEquals("25.04." + Y + ";Rosskopf;01:35:20;31.5;720;0;0.0;135;MTB;K0;0;0;18;0; ;08:00;Bike", file.get(6));
        // This year's Bike tours appear in date order: Belchen on 14.02., Rosskopf on 25.04.,
        // Kandel on 03.05.
        assertEquals("Belchen,Rosskopf,Kandel", TourLogFixture.names(t.mtbTable));
    }

    @Test
    public void editedTourWithAnotherDateMoves() throws Exception {
        MTBTouren t = TourLogFixture.start();
        select(t.mtbTable, "Kandel", 1);
        // The new date lies in the year before, so the tour moves to file index 4 and leaves this
        // year's table, while the count stays 7.
        DialogAnswerer w = TourLogFixture.fillTourDialog(1, "01", 2, "08", 3, String.valueOf(Y - 1), 9, "42.0");
        button(t.mtbTable, tableButton("tableChange")).doClick();
        w.finish();
        List<String> file = lines("tours.txt");
        assertEquals("7", file.get(0));
        assertEquals("01.08." + (Y - 1) + ";Kandel;02:00:00;42.0;1000;1241;55.0;140;MTB;WSA;250;78;15;172; ;09:00;Bike", file.get(4));
        assertEquals("Belchen", TourLogFixture.names(t.mtbTable));
    }

    @Test
    public void copiedTourIsNewAndDatedToday() throws Exception {
        MTBTouren t = TourLogFixture.start();
        select(t.mtbTable, "Kandel", 1);
        // Only the time changes, to 02:05. The original keeps 02:00:00, and the copy takes today's
        // date and raises the count to 8.
        DialogAnswerer w = TourLogFixture.fillTourDialog(6, "02", 7, "05");
        button(t.mtbTable, tableButton("tableCopy")).doClick();
        w.finish();
        List<String> file = lines("tours.txt");
        assertEquals("8", file.get(0));
        assertTrue(file.contains("03.05." + Y + ";Kandel;02:00:00;40.0;1000;1241;55.0;140;MTB;WSA;250;78;15;172; ;09:00;Bike"));
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertTrue(file.contains(today + ";Kandel;02:05:00;40.0;1000;1241;55.0;140;MTB;WSA;250;78;15;172; ;09:00;Bike"));
    }

    @Test
    public void areaAndEquipmentChangeInTheCell() throws Exception {
        MTBTouren t = TourLogFixture.start();
        MTBTable table = t.mtbTable;
        DialogAnswerer.findAll(t, DynToolBar.class).get(0).toolbarCombo.setSelectedItem(MTBTouren.local.getBundleStr("reportAllActivities"));
        String belchen = "14.02." + Y + ";Belchen;04:10:00;80.5;1800;1414;65.0;138;MTB;";

        // Column 9 holds the training area; the tour line changes from its old area to GA1.
        edit(table, "Belchen", 9, "GA1");
        assertTrue(lines("tours.txt").contains(belchen + "GA1;300;80;3;175; ;10:00;Bike"));

        // Column 10 holds the equipment; the refused item leaves both the file line and the model
        // value at MTB.
        edit(table, "Belchen", 10, "Laufschuh"); // a running shoe on a bike tour is refused
        assertTrue(lines("tours.txt").contains(belchen + "GA1;300;80;3;175; ;10:00;Bike"));
        select(table, "Belchen", 1);
        assertEquals("MTB", table.dataModel.getValueAt(table.tableView.getSelectedRow(), 10));
    }

    /** Clicks the cell, picks the item in its combo editor and ends the edit, as a user does. */
    static void edit(MTBTable table, String name, int column, String item) {
        select(table, name, column);
        // editCellAt installs the column's combo editor, which the next line then drives.
        table.tableView.editCellAt(table.tableView.getSelectedRow(), column);
        ((JComboBox) table.tableView.getEditorComponent()).setSelectedItem(item);
        // Choosing an item may already end the edit, so the edit is stopped only if it is still
        // running.
        if (table.tableView.isEditing()) table.tableView.getCellEditor().stopCellEditing();
    }

    @Test
    public void deletedTourIsGoneAfterTheQuestion() throws Exception {
        MTBTouren t = TourLogFixture.start();
        select(t.mtbTable, "Belchen", 1);
        // "OK" answers the delete question; the question's text must name the tour's date.
        DialogAnswerer a = DialogAnswerer.start("OK");
        button(t.mtbTable, tableButton("tableDel")).doClick();
        a.finish();
        assertTrue(a.seenText().contains("14.02." + Y));
        List<String> file = lines("tours.txt");
        // With one tour gone the count is 6 and the file has seven lines, the count plus six
        // tours.
        assertEquals("6", file.get(0));
        assertEquals(7, file.size());
        for (String line : file) assertTrue(line.indexOf("Belchen") < 0);
        assertEquals("Kandel", TourLogFixture.names(t.mtbTable));
    }
}
