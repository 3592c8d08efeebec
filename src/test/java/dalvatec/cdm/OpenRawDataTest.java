/*
 * C2: File > Open > raw data with a HAC4 memory image lists its two tours and shows the device
 * settings in the header; a chosen name that does not end in "dat" reads nothing and leaves
 * File > Open usable.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.DialogAnswerer;
import dalvatec.device.DatImages;

import java.io.File;

import javax.swing.JTextField;

import org.junit.Test;

public class OpenRawDataTest {

    @Test
    public void opensImageAndListsItsTours() throws Exception {
        final CdmWindow w = CdmWindow.firstStart();
        w.open(2, "Open raw data", new File[] {DatImages.write("HAC4", new File("raw"))});

        assertEquals(2, w.table.getRowCount());
        assertEquals("0906120930", String.valueOf(w.table.getValueAt(0, 1)));
        assertEquals("0906131405", String.valueOf(w.table.getValueAt(1, 1)));
        String header = "";
        for (JTextField f : DialogAnswerer.findAll(w.ui, JTextField.class)) header += f.getText() + ";";
        assertTrue(header, header.contains("2100 mm;") && header.contains("1240000 m;"));

        w.open(2, "Open raw data", new File[] {new File("raw/ride.tur")});
        assertTrue(w.ui.getJMenuBar().getMenu(0).getItem(0).isEnabled());
        assertEquals(2, w.table.getRowCount());
    }
}
