/*
 * C2 rules: CCDeviceHandler, called as the data manager's openCCDevice calls it, decodes a raw image
 * of each device type into its two tours (points, distance, signed temperature, the device's pulse
 * steps) and the settings shown in the window's header.
 */
package dalvatec.device;

import static org.junit.Assert.assertEquals;

import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.tour.Tour;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

public class CCDeviceHandlerTest {

    @Test
    public void decodesTheToursAndSettingsOfEachDevice() throws Exception {
        // options.ini is deleted before Options is built, so no file left by another test feeds
        // its equipment list; the bike used for every device is the first entry of that list.
        new File("options.ini").delete();
        Options options = new Options("options.ini", new Localizer(Locale.UK));
        Hashtable bike = options.loadEquipment(options.getEquipment().firstElement().toString()).getData();
        String[] devs = {"HAC4", "CM4XXM", "HAC4Pro", "HAC5"};
        int[] pulseMax = {112, 100, 112, 106}; // pulse steps: x2, none, x2, x1
        for (int d = 0; d < devs.length; d++) {
            File image = DatImages.write(devs[d], new File("raw"));
            image.setLastModified(new GregorianCalendar(2009, 5, 14).getTimeInMillis()); // HAC5 year
            // 81930 bytes is exactly the size of a text image: the 5 bytes "AFRO\0" plus 16385
            // words of 5 characters each. The smaller binary images are copied to the front and
            // leave zeros after them.
            byte[] buffer = new byte[81930];
            byte[] bytes = Files.readAllBytes(image.toPath());
            System.arraycopy(bytes, 0, buffer, 0, bytes.length);
            // Word 0x8005 starts at byte 6 + 2 * 0x8005 = 65548, after the 6-byte header. The +1
            // picks its high byte, because words are little-endian.
            if (devs[d].equals("HAC4Pro")) buffer[6 + 2 * 0x8005 + 1] = 0x10; // word 0x8005 = 0x1000: female

            CCDeviceHandler handler = new CCDeviceHandler(null, devs[d], Locale.UK);
            handler.setBike(bike);
            handler.setBikerValues(80, 184);
            handler.setRawDataFile(image);
            handler.setCCData(buffer);
            LinkedHashMap settings = handler.getCCSettings();
            handler.scanCCData();
            Vector tours = handler.getCCTours();

            // The device name goes in as the failure message, so a failing run names the device.
            assertEquals(devs[d], 2, tours.size());
            Tour first = (Tour) tours.get(0), second = (Tour) tours.get(1);
            assertEquals(devs[d], "0906120930", first.getName());
            assertEquals(13, first.getDataSet().size());
            assertEquals(1.5f, first.getDist(), 0.001f);
            assertEquals(devs[d], pulseMax[d], first.getPulseMax());
            assertEquals("0906131405", second.getName());
            assertEquals(7, second.getDataSet().size());
            assertEquals(-10, second.getTempMin());
            // Every device must report 1240000. The HAC5 image stores the value as low word 60352
            // and high word 18. The other images store 1240.
            assertEquals(devs[d], 1240000, ((CCSetting) settings.get("ccDevTotalDist")).valueInt);
            if (devs[d].equals("HAC4Pro")) {
                CCSetting sex = (CCSetting) settings.get("ccDevBikerSex");
                assertEquals("female", sex.valueStr);
                // 0x10 is the high byte written above, so the raw value and the text "female" both
                // come from that one word.
                assertEquals(0x10, sex.valueInt);
            }
            // Only HAC5 is checked here. Its image holds 2 in word 4 and 15 in word 5, which the
            // test expects as "02.15".
            if (devs[d].equals("HAC5"))
                assertEquals("02.15", ((CCSetting) settings.get("ccDevFirmware")).valueStr);
        }
    }
}
