/*
 * Turns a CicloSport cycle computer raw data dump into integers, device settings and a list of
 * tours. The constructor looks up the device-specific CCDevice by name in CCDeviceManager.
 * setCCData converts the bytes, checking the header and device ID, and then derives the settings;
 * only after that do getCCData, getCCTours and getCCSettings stop throwing. setBike must be called
 * before scanCCData, which walks the device's circular tour memory in 8-word datasets and builds
 * Tour objects from start, record and end markers. For HAC5, setRawDataFile should come before
 * setCCData because the file's modification time supplies the transfer date.
 */
package dalvatec.device;

import dalvatec.resource.Localizer;
import dalvatec.tour.Tour;
import dalvatec.util.Utils;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Object for handling cycle computer data
 * <P>Cycle computer device data are converted to integer.
 * <P>Informations about cycle computer tours can be read.
 * <P>The CCDeviceHandler is initiated with the specific cycle computer device name.
 */
public class CCDeviceHandler {

    /** String containing the cycle computer device name */
    private String devName;

    /** HashMap of cycle computer devices*/
    private HashMap ccDeviceList;

    /** Used for specific cycle computer devices */
    private CCDevice ccDevice;

    /** GUI component */
    private Component comp;

    /** All items of the raw data file were converted into integers */
    private int[] data;

    /** All items of the raw data file as bytes. Needed to get integers */
    private byte[] byteData;

    /** Raw data file */
    private File rawDataFile;

    /** Record interval */
    private int recInterval;

    /** All settings of the cycle computer device */
    private LinkedHashMap settings;

    /** is there converted raw data? */
    private boolean isCCData = false;

    /** All informations about currently used bike */
    private Hashtable bikeData;

    /** are bike informations availably? */
    private boolean isBikeData = false;

    /** biker weight in kg */
    private double bikerWeight = 80;

    /** biker height in m */
    private double bikerHeight = 1.80;

    /** bike mass in kg */
    private double bikeMass = 10;

    /** Tours on a cycle computer device */
    private Vector tours = new Vector(200);

    /** Calendar value for the last tour on a cycle computer device. Date of a raw data file for a CicloSport HAC 5. */
    private Calendar lastTourAt = Calendar.getInstance();

    /**
     * Static, so every construction replaces the Localizer that all handlers share with one for
     * the newest Locale.
     */
    private static Localizer local;
    private Locale loc;


    /**
     * CCDeviceHandler constructor.
     *
     * @param comp Parent component GUI
     * @param devName Cycle computer device name
     * @param loc Current Locale
     */
    public CCDeviceHandler(Component comp, String devName, Locale loc){
        this.devName = devName;
        this.comp = comp;
        this.loc = loc;
        ccDeviceList = CCDeviceManager.getCCDeviceList();
        // Map.get gives null for a name that is not one of the manager's keys, and later calls on
        // ccDevice then fail; devName must match a key exactly.
        ccDevice = (CCDevice)ccDeviceList.get(devName);
        local = new Localizer(loc);
    }

    /**
     * Get method for privat variable devName <i>Cycle computer device unit name</i>
     *
     * @return Cycle computer device unit name
     */
    public String getName() {
      return devName;
    }

    /**
     * Get method for raw data as integer an
     *
     * @return data Raw data as integer array
     * @throws NoCCDeviceException No cycle computer device data
     */
    public int[] getCCData() throws NoCCDeviceException {
        // isCCData is set only after both conversion and settings detection in setCCData succeed,
        // so a failed load leaves the getters throwing.
        if (isCCData) {
            return data;
        } else {
            throw new NoCCDeviceException("No raw data file loaded.");
        }
    }

    /**
     * Get method for an array of tours stored on a cycle computer device
     *
     * @return tours Tours on the cycle computer device
     * @throws NoCCDeviceException No cycle computer device data
     */
    public Vector getCCTours() throws NoCCDeviceException {
        if (isCCData){
            return tours;
        } else {
            throw new NoCCDeviceException ("No raw data file loaded.");
        }
    }

    /**
     * Get method for cycle computer settings.
     *
     * @return settings CCSetting objects of the cycle computer settings
     * @throws NoCCDeviceException No cycle computer device data
     */
    public LinkedHashMap getCCSettings() throws NoCCDeviceException {
        if (isCCData){
            return settings;
        } else {
            throw new NoCCDeviceException ("No raw data file loaded.");
        }
    }

    /**
     * Set method for privat variable bikeData <i>Hashtable containing all informations about currently used bike</i>
     *
     * @param bikeData Currently used bike informations
     */
    public void setBike(Hashtable bikeData) {
        this.bikeData = bikeData;
        // The table must hold a "weight" entry whose string form parses as a double; a missing
        // entry makes toString throw NullPointerException and a non-number throws
        // NumberFormatException, leaving isBikeData unchanged.
        bikeMass = Double.parseDouble(bikeData.get("weight").toString());
        isBikeData = true;
    }

    /**
     * Set method for biker values.
     *
     * @param w Biker's weight in kg
     * @param h Biker's height in cm
     */
    public void setBikerValues(int w, int h) {
        bikerWeight = w;
        // The double literal avoids integer division: 180 cm gives 1.8 m, whereas 180 / 100 would
        // give 1.
        bikerHeight = h / 100.;
    }

    /**
     * Set method for raw data file.
     *
     * @param rawDataFile Raw data file
     */
    public void setRawDataFile(File rawDataFile) {
        this.rawDataFile = rawDataFile;
    }

    /**
     * Set method for <i>byte[] data</i>.
     *
     * @param byteData binary (byte) data from cycle computer
     */
    public void setCCData(byte[] byteData) throws Exception {
        this.byteData = byteData;
        try {
            // Settings are read out of the converted integers, so conversion must run first; any
            // failure in either step is rethrown to the caller.
            convertData();

            detCicloSettings();

            isCCData = true;
        } catch (Exception x) {
            isCCData = false;
            byteData = null;
            throw x;
        }
    }

    /**
     * Get an integer from a byte according to the "Little Endian" method.
     *
     * @param byteData binary (byte) data from cycle computer
     * @param offset
     * @return
     */
    private int getIntFromLittleEndian(byte[] byteData, int offset) {
        // Two bytes form one unsigned 16-bit value with the low byte first. For example, bytes
        // 0x31, 0xC8 at offset and offset+1 give 0xC8 * 256 + 0x31 = 0xC831.
        return Utils.unsign(byteData[offset+1]) * 256 + Utils.unsign(byteData[offset]);
    }

    /**
     * Convert binary data from CicloSport cycle computer to integer data.
     * <p> The data from different cycle computers are different coded.
     * CicloSport HAC 5 and HAC 4 Professional raw data are coded in Little Endian,
     * HAC 4 and CM 4 raw data are coded as hexadecimal text.
     *
     * @throws NoCCDeviceException Cycle computer ID or file format is wrong.
     */
    private void convertData() throws Exception {

        String line;
        int checksumlength;
        int n;

        // The first four bytes are decoded with the platform charset and must read exactly "AFRO"
        // for every supported device.
        line = new String (byteData, 0, 4);

        if(!line.equals("AFRO")) {
            String msg = "ERROR: Wrong file header.\nIt seams, that this file is no CicloSport raw data file!\n";
            System.err.println(msg);
            isCCData = false;
            throw new NoCCDeviceException("Wrong file header. No CicloSport raw data file.");
        }

        // These two models store binary little-endian words. Each one's ID word is checked at its
        // own byte offset before anything is converted.
        if (devName.equals("HAC4Pro") | devName.equals("HAC5")) {

            // byte to int
            if (getIntFromLittleEndian(byteData, 262) != 0xc831 &
                devName.equals("HAC4Pro")) {
                String msg = "ERROR: Wrong CC ID.\nIt seams, that this file is no CicloSport "
                             + devName +" raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
            }

            if (getIntFromLittleEndian(byteData, 902) != 0x4f42 &
               devName.equals("HAC5")) {
                String msg = "ERROR: Wrong CC ID.\nIt seams, that this file is no CicloSport "
                             + devName +" raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
            }

            // convert bytes to integer
            checksumlength = devName.equals("HAC5") ? 2 : 5;
            // Words start after the 6 header bytes and stop before the trailing checksum bytes. A
            // raw data size of 1000 for HAC5 gives (1000 - 6 - 2) / 2 = 496 words.
            n = (ccDevice.getRawDataSize() - 6 - checksumlength) / 2;
            // RawData Start:         6   (offset 0-5)
            // RawData End - Checksum 2   (for HAC5)

            data = new int[n];
            // Word i comes from bytes 6 + 2i and 7 + 2i; a file shorter than the device's raw data
            // size fails here with an index error, reported as a format error.
            for(int i = 0; i < n; i++){
                try {
                    data[i] = getIntFromLittleEndian(byteData, 6 + (i * 2));
                } catch (Exception x) {
                    String msg = "ERROR: Wrong data format (no integer).\nIt seams, that this file is no CicloSport raw data file!\n";
                    System.err.println(msg);
                    isCCData = false;
                    throw new NoCCDeviceException("Wrong data format. No CicloSport raw data file.");
                }
            }
        }
        else {
            // Text-coded devices use 5 bytes per value, of which the first 4 are read as hex text.
            // Group 0 holds the header checked above, so the loop starts at 1 and data[0] stays 0.
            n = ccDevice.getRawDataSize() / 5;
            data = new int[n];
            for(int i = 1; i < n; i++){
                line = new String (byteData, (i*5) , 4);

                if(line == null) {
                    String msg = "ERROR: Wrong file format.\nIt seams, that this file is no CicloSport raw data file!\n";
                    System.err.println(msg);
                    isCCData = false;
                    throw new NoCCDeviceException("Wrong file format. No CicloSport raw data file.");
                }

                try {
                    // The four characters are parsed as base 16, so "00FF" becomes 255; any
                    // non-hex character aborts the whole load.
                    data[i] = Integer.parseInt(line,16);
                } catch (NumberFormatException x) {
                    String msg = "ERROR: Wrong data format (no integer).\nIt seams, that this file is no CicloSport raw data file!\n";
                    System.err.println(msg);
                    isCCData = false;
                    throw new NoCCDeviceException("Wrong data format. No CicloSport raw data file.");
                }
            }

           // Word 129 of a text-coded file carries the device ID, and each known value is accepted
           // only for its matching device name.
           if (data[129] == 0xb735 & !devName.equals("HAC4")) {

               String msg = "ERROR: Wrong CC ID.\nIt seams, that this file is no CicloSport "
                             + devName +" raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
           }
            
           if (data[129] == 0xb723 & !devName.startsWith("CM4")) {

                String msg = "ERROR: Wrong CC ID.\nIt seams, that this file is no CicloSport "
                             + devName +" raw data file!\n";
                System.err.println(msg);
                isCCData = false;
                throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " + devName + " raw data file.");
            }

            // This ID value is always refused for HAC4, even though it is recognised.
            if (data[129] == 0xb734 & devName.equals("HAC4")) {

                String msg = "ERROR: Wrong CC ID.\nThis program only supports CicloSport "
                             + devName +" ISO unit raw data!\n";
                System.err.println(msg);
                isCCData = false;
                throw new NoCCDeviceException("This program only supports CicloSport "
                                               + devName + " ISO unit raw data!");
            }
        }
        isCCData = true;
    }

    /**
     * Determine settings of the cycling computer device
     */
    private void detCicloSettings() {
        // The CCDevice builds the base settings from the converted words; only the date entry is
        // added here, keyed per model.
        settings = ccDevice.getSettings(data);

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);

        if (devName.equals("HAC4")) {
            // The year comes from one word and month and day from the high and low byte of the
            // next, each passed through Utils.hexstr2int. For example, 0x0312 splits into 0x03 and
            // 0x12; the month has 1 subtracted because Calendar months start at 0.
            lastTourAt.set(Utils.hexstr2int(data[143]),
                           Utils.hexstr2int(data[144] / 256) - 1,
                           Utils.hexstr2int(data[144] % 256));

            // The integer value is seconds since the epoch, cut down to int; the string is the
            // date in the handler's locale at MEDIUM length.
            settings.put("ccDevLastTourAt",
                          new CCSetting("ccDevLastTourAt",
                                                (int)(lastTourAt.getTimeInMillis() / 1000),
                                                df.format(lastTourAt.getTime()),
                                                 "[tt.mm.jjjj]"));
        } else if (devName.equals("HAC4Pro")) {
            lastTourAt.set(Utils.hexstr2int(data[130]),
                           Utils.hexstr2int(data[129] / 256) - 1,
                           Utils.hexstr2int(data[129] % 256));

            settings.put("ccDevTransferAt",
                          new CCSetting("ccDevTransferAt",
                                         (int)(lastTourAt.getTimeInMillis() / 1000),
                                         df.format(lastTourAt.getTime()),
                                         "[tt.mm.jjjj]"));
        } else if (devName.equals("HAC5")) {
            // Calendar for last saved tour = date of raw data file (last modified)
            try{
                // File.lastModified returns 0 for a missing file, which gives the epoch. A null
                // rawDataFile throws NullPointerException, which is caught below, so the current
                // date is used instead.
                lastTourAt.setTimeInMillis(rawDataFile.lastModified());
            } catch(RuntimeException e) {
                lastTourAt.setTime(new Date());
            }
            settings.put("ccDevTransferAt",
                          new CCSetting("ccDevTransferAt",
                                         (int)(lastTourAt.getTimeInMillis() / 1000),
                                         df.format(lastTourAt.getTime()),
                                         "[tt.mm.jjjj]"));

        } else if (devName.startsWith("CM4")) {
            lastTourAt.set(Utils.hexstr2int(data[136]),
                           Utils.hexstr2int(data[135] / 256) - 1,
                           Utils.hexstr2int(data[135] % 256));

            settings.put("ccDevLastTourAt",
                          new CCSetting("ccDevLastTourAt",
                                         (int)(lastTourAt.getTimeInMillis() / 1000),
                                         df.format(lastTourAt.getTime()),
                                         "[tt.mm.jjjj]"));

        }
    }

    /**
     * Scan data from cycle computer device and create <i>tours</i> vector
     * <p> The cycle computer tour values are compared with stored values from the bike informations.<br>
     * Increments of distance, altitude and pulse are used for future manipulations of tours.
     *
     * @throws NoCCDeviceException No bike data or unknown cycle computer device
     */
    public void scanCCData() throws NoCCDeviceException{

        if (isBikeData) {
            // Every registered device name starts with HAC or CM4, so only names outside the
            // manager's list reach the exception.
            if (devName.startsWith("HAC") | devName.startsWith("CM4")) {
                scanCicloSportCCData();
            } else {
                throw new NoCCDeviceException("scanCCData: Unknown CC devide.");
            }
        } else {
            throw new NoCCDeviceException("scanCCData: No bike data file loaded.");
        }

    }

    /**
     * Scan data from CicloSport cycle computer device and create <i>tours</i> vector
     *
     */
    private void scanCicloSportCCData(){
        // memOffset points to the next free memory cell
        int memOffset;
        int startAltTour;
        int odoLastTour;
        int ltYear;
        int lastTourYear;
        int lastTourMonth;
        int numInterval;
        int balanceTime;
        int mark;
        int n;
        int recLength = 0;

        boolean freememEqualStartdOfTour = false;
        boolean isTourData = false;
        boolean isCCRecord;

        Calendar tStartDate;
        Tour tour;
        String tourName = "";

        CCSetting ccSet;

        tours = new Vector(200);
        // ----------------- READ INT HEADER --------------------------------------------
        ccSet = (CCSetting)settings.get("iccDevNextFreeMemoryCell");
        // The scan starts at the cell the settings give as next free and goes forward from there,
        // wrapping around.
        memOffset = ccSet.valueInt;

        lastTourYear = lastTourAt.get(Calendar.YEAR);
        // Calendar months are zero-based
        lastTourMonth = (lastTourAt.get(Calendar.MONTH) + 1);

        ccSet = (CCSetting)settings.get("ccDevTotalDist");
        odoLastTour = ccSet.valueInt;

        ccSet = (CCSetting)settings.get("ccDevHomeAlt");
        startAltTour = ccSet.valueInt;

        // This tour collects any records met before the first start marker; it is named with the
        // localized free-memory label.
        tour = new Tour(local.getBundleStr("ccFreeMemName"), startAltTour, 80, odoLastTour, loc);

        // If the next free cell itself starts a tour (low byte 0xaa), that tour is built here and
        // the flag makes the loop skip this same start marker on its first pass.
        if(data[memOffset] % 256 == 0xaa ) {

            freememEqualStartdOfTour = true;

            // Two 16-bit words form a 32-bit count that is then multiplied by 1000; low word 5 and
            // high word 1 give (5 + 65536) * 1000 = 65541000.
            tour.setOdo((data[memOffset + 4] + (data[memOffset + 5] << 16)) * 1000);

            tour.setStartAlt(ccDevice.getStartAltimeter(data[memOffset + 6]));
            tour.setStartPulse(ccDevice.getStartPulse(data[memOffset + 7]));

            // Datasets store only month and day. A month later than the last tour's month must
            // belong to the year before: last tour in February and dataset month 11 gives
            // lastTourYear - 1.
            ltYear  = (lastTourMonth < ccDevice.getMonth(data[memOffset + 3])) ? (lastTourYear - 1) : lastTourYear;
            tStartDate = ccDevice.getDate(ltYear, data[memOffset + 3], data[memOffset + 2]);
            tour.setStartDate(tStartDate);

            tour.setMode(ccDevice.getMode(data[memOffset]));
            recInterval = ccDevice.getInterval(data[memOffset]);

            tour.setInterval (recInterval);
            tour.setCCDevice(devName);

            // The name is the start time as yyMMddHHmm with each field zero-padded to two digits,
            // so 5 March 2009 at 14:07 gives 0903051407.
            tour.setName(String.valueOf(Utils.pad(tStartDate.get(Calendar.YEAR) % 100, 2, 10)) +
                         Utils.pad(tStartDate.get(Calendar.MONTH) + 1, 2, 10) +
                         Utils.pad(tStartDate.get(Calendar.DAY_OF_MONTH), 2, 10) +
                         Utils.pad(tStartDate.get(Calendar.HOUR_OF_DAY), 2, 10) +
                         Utils.pad(tStartDate.get(Calendar.MINUTE), 2, 10));
            
        } else {
            // No real start date exists for the free-memory tour, so a fixed 1970 placeholder date
            // and the device's default mode are used.
            tour.setStartDate(1970, 1 , 1 , 0 , 0);                   
            tour.setMode(ccDevice.getDefaultMode());
            recInterval = ccDevice.getInterval(data[memOffset]);
            tour.setInterval (recInterval);
        }

        tour.setFreememEqualStartdOfTour(freememEqualStartdOfTour);

        tour.setBikeAndBiker(bikeData, bikeMass, bikerWeight, bikerHeight);
        tour.setCCSettings(settings);

        // The lower limit is read only when the upper one exists, so a device that provides one
        // must provide both; otherwise 180 and 120 are used.
        if (settings.containsKey("ccDev1stUpperPulseLimit")) {
            ccSet = ((CCSetting)settings.get("ccDev1stUpperPulseLimit"));
            tour.setBikerPulseMax(ccSet.valueInt);
            ccSet = ((CCSetting)settings.get("ccDev1stLowerPulseLimit"));
            tour.setBikerPulseMin(ccSet.valueInt);
        } else {
            tour.setBikerPulseMax(180);
            tour.setBikerPulseMin(120);
        }

        // Walk through all datasets: AA starts a tour, DD ends it, BB starts its records
        for (int rec=0; rec < ccDevice.getNumberOfDatasets(); rec++){
            // A start marker (low byte 0xaa) opens a new tour, and isTourData stays false until a
            // 0xbb record is seen, so no increments are added in between.
            if(((data[memOffset] % 256 == 0xaa) & (freememEqualStartdOfTour == false)) ) {
                isTourData = false;
                System.out.print ("AA Offset: " + Utils.pad(memOffset, 4) + "   ");
                ltYear  = (lastTourMonth < ccDevice.getMonth(data[memOffset + 3])) ? (lastTourYear - 1) : lastTourYear;
                tStartDate = ccDevice.getDate(ltYear, data[memOffset + 3], data[memOffset + 2]);
                tourName = String.valueOf(Utils.pad(tStartDate.get(Calendar.YEAR) % 100, 2, 10)) +
                           Utils.pad(tStartDate.get(Calendar.MONTH) + 1, 2, 10) +
                           Utils.pad(tStartDate.get(Calendar.DAY_OF_MONTH), 2, 10) +
                           Utils.pad(tStartDate.get(Calendar.HOUR_OF_DAY), 2, 10) +
                           Utils.pad(tStartDate.get(Calendar.MINUTE), 2, 10);

                System.out.print("Start Alti: " + ccDevice.getStartAltimeter(data[memOffset + 6]) + "   ");
                tour = new Tour(tourName, ccDevice.getStartAltimeter(data[memOffset + 6]),
                                ccDevice.getStartPulse(data[memOffset + 7]),
                                (data[memOffset + 4] + (data[memOffset + 5] << 16)) * 1000, loc);

                tour.setStartDate(tStartDate);                    
                tour.setMode(ccDevice.getMode(data[memOffset]));
                recInterval = ccDevice.getInterval(data[memOffset]);

                tour.setInterval (recInterval);
                tour.setCCDevice(devName);
                tour.setBikeAndBiker(bikeData, bikeMass, bikerWeight, bikerHeight);
                tour.setCCSettings(settings);

                if (settings.containsKey("ccDev1stUpperPulseLimit")) {
                    ccSet = ((CCSetting)settings.get("ccDev1stUpperPulseLimit"));
                    tour.setBikerPulseMax(ccSet.valueInt);
                    ccSet = ((CCSetting)settings.get("ccDev1stLowerPulseLimit"));
                    tour.setBikerPulseMin(ccSet.valueInt);
                } else {
                    tour.setBikerPulseMax(180);
                    tour.setBikerPulseMin(120);
                }
                tour.setFreememEqualStartdOfTour(freememEqualStartdOfTour);

            } else if (data[memOffset] % 256 == 0xdd & isTourData) {
                System.out.print("DD Offset: " + Utils.pad(memOffset, 4) + "   ");

                freememEqualStartdOfTour = false;
                tours.add(tour);
                System.out.println(tours.size() + " Tourname: " + tour.getName() + "  " +
                                   tour.getStartDate() + "  " + tour.getStartTime() + "  " +
                                   tour.getDist() + "  " + tour.getRecTime() + "  " + tour.getInterval());
            } else {
                // A 0xbb dataset begins a tour's record data; after that, every dataset that is
                // neither a start nor an end marker adds increments.
                if (data[memOffset] % 256 == 0xbb & isTourData == false) {
                    isTourData = true;
                }

                if (isTourData) {
                    balanceTime  = ccDevice.getBalanceTime(data[memOffset + 1]);
                    mark         = ccDevice.getMark(data[memOffset + 1]);
                    // Example: balanceTime 50 with recInterval 20 gives numInterval 3. For a 0xcc
                    // record the sub-record lengths are 20, 20 and then the remainder 10. With
                    // balanceTime 40 the remainder is 0, so all three are 20.
                    numInterval  = (balanceTime / recInterval) + 1;
                    isCCRecord   = (data[memOffset] % 256 == 0xcc) ? true : false;// CC record

                    n = (isCCRecord) ? numInterval : 6;
                    for (int i=1; i <= n ; i++) {

                        if (i == numInterval) {
                            if(mark != 0x00  &&  data[memOffset] % 256 == 0xbb){
                                // The marker is stored only on the 0xbb record and only when the
                                // loop reaches sub-record numInterval. With n fixed at 6, that
                                // happens only if numInterval is 6 or less.
                                tour.setMarker(mark % recInterval);
                            }
                        }

                        if (isCCRecord){
                            recLength =  (i==n && ((balanceTime % recInterval) != 0)) ? (balanceTime % recInterval) : recInterval;
                        } else {
                            // n = 6; data-record length is not given. Default value
                            recLength = recInterval;
                        }

                        // Each sub-record reads the word at offset 1 + i for distance, altitude
                        // and pulse increments, while cadence and temperature come from the
                        // dataset's first two words and so are shared by all its sub-records.
                        tour.addIncRecord(ccDevice.getIncDist(data[memOffset+1+i]),
                                          ccDevice.getIncAlt(data[memOffset+1+i]),
                                          ccDevice.getIncPulse(data[memOffset+1+i]),
                                          ccDevice.getCadence(data[memOffset+1]),
                                          ccDevice.getTemperature(data[memOffset]),
                                          recLength);
                    }
                }
            }

            memOffset = memOffset + 8;

            // Wrap around to the start of the tour data area
            if (memOffset >= (ccDevice.getLengthOfMemory())) {
                // The tour memory is a ring: stepping past its end returns to the start of the
                // tour data area, so getNumberOfDatasets steps cover it once from the free cell.
                memOffset = ccDevice.getOffsetTourDataStart();
            }
        }
    }
}
