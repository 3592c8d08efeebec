/*
 * M19/C3, the device read: for each device type ReadCCDevice reads the memory image that the
 * stand-in builds from the tours given, through ComControl on a pseudo-terminal, announces it
 * with event 1003 OK, and CCDeviceHandler decodes the tours given (name from start date and time,
 * date, time, distance, points).
 */
package dalvatec.rxtx;

import static org.junit.Assert.assertEquals;

import dalvatec.CycleComputerStandIn;
import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceHandler;
import dalvatec.device.CCDeviceManager;
import dalvatec.tour.Tour;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.Test;

public class ReadCCDeviceTest {

    private static final LinkedBlockingQueue<BxpCdmEvent> events = new LinkedBlockingQueue<BxpCdmEvent>();

    static {
        BxpCdmEventService.getEventService().addBxpCdmEventListener(events::add);
    }

    /** Reads the device from a stand-in given the tours, decodes it, and lists name, date, time, km and points of each tour. */
    private String read(String device, String... tours) throws Exception {
        JPanel comp = new JPanel();
        byte[] data = new byte[((CCDevice) CCDeviceManager.getCCDeviceList().get(device)).getRawDataSize()];
        CycleComputerStandIn cc = new CycleComputerStandIn(true, device, tours);
        try {
            new ReadCCDevice(comp, device, CycleComputerStandIn.PORT, data, Locale.GERMANY).start();
            BxpCdmEvent e = events.poll(60, TimeUnit.SECONDS);
            assertEquals(1003, e.getID());
            assertEquals("OK", e.getEventCommand());
        } finally {
            cc.stop();
        }
        CCDeviceHandler handler = new CCDeviceHandler(comp, device, Locale.GERMANY);
        Hashtable<String, String> bike = new Hashtable<String, String>();
        bike.put("weight", "10");
        handler.setBike(bike);
        handler.setCCData(data);
        handler.scanCCData();
        StringBuilder s = new StringBuilder();
        for (Object o : handler.getCCTours()) {
            Tour t = (Tour) o;
            s.append(t.getName()).append(' ').append(t.getStartDate()).append(' ').append(t.getStartTime()).append(' ')
             .append(t.getDist()).append("km ").append(t.getDataSet().size()).append('\n');
        }
        return s.toString();
    }

    @Test(timeout = 90000)
    public void hac4() throws Exception {
        assertEquals("2606120930 12.06.2026 09:30:00 1.5km 13\n2606131405 13.06.2026 14:05:00 0.65km 10\n",
                read("HAC4", "2026-06-12T09:30,20,13,1.5", "2026-06-13T14:05,20,10,0.65"));
    }

    @Test(timeout = 90000)
    public void cm4xxmTourOfTheYearBefore() throws Exception {
        assertEquals("2512301600 30.12.2025 16:00:00 3.2km 22\n2601020815 02.01.2026 08:15:00 12.0km 40\n",
                read("CM4XXM", "2025-12-30T16:00,20,22,3.2", "2026-01-02T08:15,20,40,12"));
    }

    @Test(timeout = 90000)
    public void hac4Pro() throws Exception {
        assertEquals("2607010800 01.07.2026 08:00:00 0.8km 31\n2607021810 02.07.2026 18:10:00 1.0km 20\n",
                read("HAC4Pro", "2026-07-01T08:00,5,31,0.8", "2026-07-02T18:10,10,20,1"));
    }

    @Test(timeout = 90000)
    public void hac5TakesTheYearFromTheDayOfTheRead() throws Exception {
        // the HAC5 keeps no year: a tour of a later month than now is of the year before
        LocalDateTime start = LocalDateTime.now().minusDays(40).withHour(17).withMinute(45);
        String tour = start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")) + ",2,30,0.3";
        assertEquals(start.format(DateTimeFormatter.ofPattern("yyMMddHHmm dd.MM.yyyy HH:mm:00")) + " 0.3km 30\n",
                read("HAC5", tour));
    }
}
