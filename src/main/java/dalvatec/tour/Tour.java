/*
 * Holds one bike tour: descriptive text, biker and bike data, device settings, a list of
 * TrackPoint records and a list of Marker entries, plus running statistics over those records.
 * Records arrive as absolute values through addAbsRecord or as deltas through addIncRecord. Each
 * record call updates the current values, lets calcAdditionalData derive gradient, speed and power
 * from the difference to the previous record, runs calcStatistics, appends a TrackPoint and only
 * then saves the *Last fields the next call needs. The recalc methods rebuild statistics from the
 * stored TrackPoints, for example after an import, and write recomputed values back into them.
 */
package dalvatec.tour;

import dalvatec.device.CCSetting;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 *  Represents a bike tour.
 */
public class Tour implements Cloneable
{
    // attributes for tour description
    // ---------------------------------------------------------------------------
    // unique name of the tour for identification in a list
    private String name;
    // the name of an exported file
    private String exportFileName;
    // the name of an exported diagram file
    private String exportDiagImgFileName = null;
    // the name of an exported image file
    private String exportStatImgFileName = null;
    // the name of an exported html file
    private String exportHtmlFileName = null;
    // key for unique identification
    private String key;
    // used equipment as a single string
    private String equip;
    // used computer device for training
    private String ccDevice;
    // training area
    private String trainArea;
    // starting point
    private String startPoint;
    // end point
    private String endPoint;

    // attributes for biker
    // ---------------------------------------------------------------------------
    private String bikerLastname = "Muster";
    private String bikerFirstname = "Max";
    private String bikerBirthday = "01.01.1970";
    private String bikerHomelocation = "Home";
    private String bikerOrg = "http://bikeclub.example";
    /**
     * Bike mass and biker weight are kept apart but handed to powerValues as one sum, so
     * setBikeAndBiker and setBikerWeight both resend bikeMass + bikerWeight; bikeMass itself only
     * changes in setBikeAndBiker.
     */
    private double bikeMass;    // mass of the bike
    private double bikerWeight; // weight of biker as kg
    private double bikerHeight; // height of biker as cm
    /**
     * Configured pulse limits of the biker, separate from pulseMax and pulseMin, which are
     * measured from records; within Tour they are only stored and returned.
     */
    private int bikerPulseMax = 180;
    private int bikerPulseMin = 120;

    // attributes for current bike at the end of a tour
    // ---------------------------------------------------------------------------
    private Hashtable bikeData;

    // attributes for bike (default) setting at the begin of a tour
    // ---------------------------------------------------------------------------
    // true if end and start day of tour is the same
    private boolean freememEqualStartdOfTour = false;

    // setting at the beginning of the tour, not tour settings
    private LinkedHashMap settings;

    // a description of the tour
    private String desc;

    // the relevant attributes with its values of a tour
    private Vector dataSet = new Vector();
    /**
     * Holds Marker instances in the order they were added; setMarker(Marker) stores a clone, the
     * other setMarker overloads build new ones, and getMarker hands out this live list. The
     * dataSet vector above holds TrackPoint instances whose first element, when filled through
     * addAbsRecord or addIncRecord, is a zero start point.
     */
    private ArrayList dataMarker = new ArrayList();

    // attributes for absolute data
    // ---------------------------------------------------------------------------
    // the date and time of starting the tour
    private Calendar dateTour = Calendar.getInstance();
    // number of data records
    private int numOfData = 0;
    // a valid temporal distance between two records in seconds
    private int interval;
    /**
     * recTime is the time since start of the latest record and recTimeLast the time of the record
     * before it; their difference is the interval used for speed, power and lengthOfTrip.
     */
    private int recTime;        // the record time (time in seconds)
    private int recTimeLast;    // the record time (time in seconds) of the last record
    /**
     * lengthOfTrip only grows by intervals in which the distance increased, so standing time is
     * left out; e.g. records at 0, 10 and 20 s with distances 0, 50 and 50 m give lengthOfTrip 10
     * while recTime is 20.
     */
    private int lengthOfTrip;   // the length of the trip = recTime without counting of pause (time in seconds)
    private String mode;        // mode country
    /**
     * Only the constructor and setOdo write the odometer reading; adding records never changes it.
     */
    private int odo;            // the distance read of bike
    /**
     * Set by the constructor and copied by clone; the formatting methods take their locale as a
     * parameter or use Locale.GERMAN and never read this field.
     */
    private Locale loc;
    /**
     * Power model that receives bike data, combined mass and height, and is asked by
     * calcAdditionalData and the recalc methods for a power value per interval while calcBikePower
     * is true.
     */
    private BikePower powerValues = new BikePower();
    // hold "true" if the power values are calculated from the bike data
    private boolean calcBikePower = true;

    // attributes for incremental data
    // ---------------------------------------------------------------------------
    // hold true = movement or false = no movement
    private boolean movement = false;
    /**
     * dist is the cumulative distance in meters of the latest record and distLast that of the
     * record before; their difference decides movement and feeds speed, gradient and power.
     */
    private int dist;           // the current distance
    private int distLast;       // the last received or absolute distance

    // attributes for statistic data
    // ---------------------------------------------------------------------------
    private double speed;       // the current speed in m/s
    /**
     * Speeds are kept in m/s and converted to km/h by the getters; speedSum and speedAvgCount only
     * include intervals with distance gain, so speedAvg is an average over moving intervals, not
     * total distance over total time.
     */
    private double speedSum;    // the sum of the current speed in m/s
    private double speedMax;    // the maximum speed in m/s
    private double speedMin;    // the minimum speed in m/s
    private double speedAvg;    // the average speed in m/s
    private int speedAvgCount;  // a helper counter for calculating the average speed
    /**
     * startAlt seeds alt, altLast, altMax and altMin in the constructor and in setStartAlt, so the
     * altitude extremes include the start altitude.
     */
    private int alt;            // the current altitude
    private int startAlt;
    private int altLast;        // the last computed altitude
    private int altMax;         // the maximum altitude
    private int altMin;         // the minimum altitude
    private int altGap;         // the height gap between altMax and altMin
    /**
     * altUp and altDown are both positive sums; small ups and downs collect in incAltSum and are
     * only booked once their net amount passes altThreshold.
     */
    private int altUp;          // the sum of all elevation differences
    private int altDown;        // the sum of all sinking in the trip
    private int altThreshold = 3;   // the threshold to compute an elevation difference (or decline)
    /**
     * Net altitude change since the last booking into altUp or altDown; it is reset to 0 after
     * each booking, and a net change of exactly altThreshold is carried on rather than booked.
     */
    private int incAltSum;          // the increment of the altitude until an elevation was determined
    private int climbMax;    // the number of records with increasing altitude not less than the given threshold
    private int climbMin;    // the minimum of increasing altitude over all climbings
    private int climbAvg;    // the average of increasing altitude over all climbings
    private int climbCount;  // the helper counter for climbing
    private int sinkMax;     // the number of records with decreasing altitude not less than the given threshold
    private int sinkMin;     // the minimum of decreasing altitude over all sinkings
    private int sinkAvg;     // the average of decreasing altitude over all sinkings
    private int sinkCount;   // the helper counter for sinking
    /**
     * grad and the rise and fall values are ratios of height to horizontal distance, not percent;
     * their getters multiply by 100. fallMax and fallAvg are zero or negative, so the steepest
     * fall is the smallest value.
     */
    private double grad;      // the current gradient
    private double gradLast;  // the gradient of the last interval
    private double riseMax;   // the maximum rise
    private double riseSum;   // a helper for calculation of riseAvg
    private double riseAvg;   // the average rise
    private int riseAvgCount; // a helper counter for riseAvg
    private double fallMax;   // the maximum decline
    private double fallSum;   // a helper for calculation of fallAvg
    private double fallAvg;   // the average decline
    private int fallAvgCount; // a helper counter for fallAvg
    /**
     * pulseSum and pulseAvgCount only count records with a pulse above 0, so missing sensor values
     * do not pull the average down.
     */
    private int pulse;       // current pulse
    private int startPulse;
    private int pulseSum;
    private int pulseMax;    // the maximum pulse
    private int pulseMin;    // the minimum pulse
    private float pulseAvg;  // the average pulse
    private int pulseAvgCount;
    /**
     * The temperature average counts every record, moving or not, including those at 0 degrees,
     * while its extremes start from the first record's value.
     */
    private int temp;        // the current temperature
    private int tempMax;     // the maximum temperature
    private int tempMin;     // the minimum temperature
    private float tempAvg;   // the average temperature
    private int tempSum;     // a helper for calculation tempAvg
    private int tempAvgCount;   // helper for temperature average
    /**
     * Power in watts; only intervals with distance gain enter powerMax, powerSum and
     * powerAvgCount.
     */
    private int power;          // the current power in Watt
    private int powerMax;       // the maximum power in Watt
    private float powerAvg;     // the average power in Watt
    private int powerSum;       // a helper calculating powerAvg
    private int powerAvgCount;  // counter number for powerAvg
    /**
     * cadenceMin ignores zero values, but cadenceSum and cadenceAvgCount include them for every
     * moving interval, so rolling without pedalling lowers the average.
     */
    private int cadence;        // the crank frequency
    private int cadenceMax;     // the maximum of the crank frequency
    private int cadenceMin;     // the minimum of the crank frequency
    private float cadenceAvg;   // the cadence average
    private int cadenceSum;     // a helper for calculation cadenceAvg
    private int cadenceAvgCount;

    /**
     *  Constructs a tour with default values.
     */
    public Tour()
    {
        // Delegates with start altitude, start pulse and odometer 0 and the German locale; the
        // name stays until setName changes it.
        this("New Tour", 0, 0, 0, Locale.GERMAN);
    }

    /**
     *  Constructs a tour with the given name.
     *  @param name the tour name.
     */
    public Tour(String name, int startAlt, int startPulse, int startOdo, Locale loc)
    {
        // Seeds current, last, max and min altitude and current, max, min and average pulse from
        // the start values, so the first record's differences and extremes are measured against
        // them; startOdo only goes into odo.
        this.name = name;
        alt = startAlt;
        this.startAlt = startAlt;
        altLast = startAlt;
        altMax = startAlt;
        altMin = startAlt;
        incAltSum = 0;
        pulse = startPulse;
        this.startPulse = startPulse;
        pulseMax = startPulse;
        pulseMin = startPulse;
        pulseAvg = startPulse;
        odo = startOdo;
        this.loc = loc;
    }

    /**
     *  Return a clone of this record with a clone of all records.
     *  @return a clone of this routine
     */	
    public Object clone()
    {
        try
        {
            // Starts from a shallow copy of all fields, then replaces every mutable reference
            // below with a fresh copy, so that editing the clone's records, markers, settings or
            // calendar does not touch this tour.
            Tour newTour = (Tour)super.clone();
            newTour.dateTour = (Calendar)dateTour.clone();
            newTour.loc = (Locale)loc.clone();
            newTour.powerValues = (BikePower)powerValues.clone();

            // the map bikeData contains Strings
            // bikeData and settings that were never set stay null in the copy. Keys of both maps
            // and the values of bikeData are copied through toString, so the copy holds Strings
            // whatever types were stored.
            Iterator it;
            Object key;
            if (bikeData != null)
            {
                newTour.bikeData = new Hashtable(bikeData.size());
                it = bikeData.keySet().iterator();
                while (it.hasNext())
                {
                    key = it.next();
                    newTour.bikeData.put(key.toString(), bikeData.get(key).toString());
                }
            }

            // the map settings contains Strings and CCSetting
            if (settings != null)
            {
                newTour.settings = new LinkedHashMap(settings.size());
                it = settings.keySet().iterator();
                while (it.hasNext())
                {
                    key = it.next();
                    // Each settings value is cloned as a CCSetting; a value of another type fails the
                    // cast with ClassCastException.
                    newTour.settings.put(key.toString(), ((CCSetting)settings.get(key)).clone());
                }
            }

            // the vector dataSet contains instances of TrackPoint
            newTour.dataSet = new Vector(dataSet.size());
            it = dataSet.iterator();
            while (it.hasNext())
            {
                // TrackPoints and Markers are cloned one by one in order, so indexes in the copy
                // match those here.
                newTour.dataSet.add(((TrackPoint)it.next()).clone());
            }

            // the list dataMarker contains instances of Marker
            newTour.dataMarker = new ArrayList(dataMarker.size());
            it = dataMarker.iterator();
            while (it.hasNext())
            {
                newTour.dataMarker.add(((Marker)it.next()).clone());
            }
            return newTour;
        }
        catch (CloneNotSupportedException e)
        {
            // Tour implements Cloneable, so super.clone() is not expected to throw; null is only
            // returned to satisfy the checked exception.
            return null;
        }
    }

    /**
     *  Returns a semicolon-separated representation of this <code>Tour</code>.
     *  @return A semicolon-separated representation of summarised tour data.
     */
    public String toString()
    {
        // Columns appear in this fixed order: start date, name, trip length, distance in km,
        // altUp, altMax, max speed in km/h, average pulse, equipment, training area, start
        // altitude, average cadence, average temperature, max pulse and key. Readers that split on
        // ';' depend on this order, and a semicolon inside name, equipment or area adds a column.
        String tmpStr = new StringBuffer(String.valueOf(getStartDate())).append(';').
                     append(getName()).append(';').append(getLengthOfTrip()).append(';').
                     append(getDist()).append(';').append(getAltUp()).append(';').
                     append(getAltMax()).append(';').append(getSpeedMax()).append(';').
                     append(getPulseAvg()).append(';').append(getEquip()).append(';').
                     append(getTrainArea()).append(';').append(getStartAlt()).append(';').
                     append(getCadenceAvg()).append(';').append(getTempAvg()).append(';').
                     append(getPulseMax()).append(';').append(getKey()).toString();

        return tmpStr;
    }

    /**
     *  Sets the altitude for the start of the tour.
     *  @param alt the altitude
     */
    public void setStartAlt(int alt)
    {
        // Resets the altitude trackers together with startAlt, so it belongs before the first
        // record; called later it discards altMax and altMin gathered so far and makes the next
        // difference be measured from the new value.
        startAlt = alt;
        this.alt = startAlt;
        altLast = startAlt;
        altMax = startAlt;
        altMin = startAlt;
    }

    /**
     *  Sets a new start pulse (important for max pulse value).
     *  @param pulse the new start pulse
     */
    public void setStartPulse(int pulse)
    {
        // Like setStartAlt it overwrites current, max, min and average pulse, so calling it after
        // records were added drops their extremes; pulseSum and pulseAvgCount stay, and the next
        // calcStatistics recomputes pulseAvg from them.
        startPulse = pulse;
        this.pulse = startPulse;
        pulseMax = startPulse;
        pulseMin = startPulse;
        pulseAvg = startPulse;
    }

    /**
     *  Sets the temperature for the start of the tour.
     *  @param temp the temperature
     */
    public void setTemp(int temp)
    {
        // Only the current value changes; tempMax and tempMin are seeded by the first record, not
        // here.
        this.temp = temp;
    }

    /**
     *  Sets the odometer for the start of the tour.
     *  @param odo the distance as read from the odometer
     */
    public void setOdo(int odo)
    {
        this.odo = odo;
    }

    /**
     *  Adds a copy of the given marker to the marker list.
     *  @param value the marker to add
     */
    public void setMarker(Marker value)
    {
        // A clone is stored, so later changes to the caller's Marker do not show up in this list.
        dataMarker.add(value.clone());
    }

    /**
     *  Adds a marker to the marker list. The description of the marker will be generated automatically.
     *  @param sec the time in seconds of the marker position relative to the current recording time
     */
    public void setMarker(int sec)
    {
        // sec is relative to the current recTime; e.g. recTime 600 and sec -30 give a marker at
        // 570 s. The date-time string adds that offset to the tour start in epoch seconds.
        sec += recTime;
        // The generated number is the list size plus one, so it counts all markers, named or not;
        // after a removal through getMarker the numbers can repeat.
        String desc = new StringBuffer("Marker#").append(dataMarker.size() + 1).toString();
        // Distance, pulse, altitude and temperature come from the current tour fields, i.e. the
        // latest record added, not from the record at the marker time.
        dataMarker.add(new Marker(sec, getDateTimeSinceStart(getStartDateTimeInSec() + sec),
            desc, dist, pulse, alt, temp, 1048576));
    }

    /**
     *  Sets the computer marker System.
     *  @param sec the time in seconds
     *  @param desc the description of the marker
     */
    public void setMarker(int sec, String desc)
    {
        // Unlike setMarker(int), sec here is already measured from the start of the tour and is
        // not shifted by recTime. desc must not be null, because length() is called on it; an
        // empty string triggers an automatic name.
        if (desc.length() == 0)
        {
            desc = new StringBuffer("Marker#").append(dataMarker.size() + 1).toString();
        }
        dataMarker.add(new Marker(sec, getDateTimeSinceStart(getStartDateTimeInSec() + sec),
            desc, dist, pulse, alt, temp, 1048576));
    }

    /**
     *  Sets the computer marker system.
     *  @param time the time in seconds
     *  @param desc the description of the marker
     *  @param distance the distance at the marker
     *  @param pulse the pulse at the marker
     *  @param elevation the altitude at the marker
     *  @param temp the temperature at the marker
     *  @param type the type of the marker
     */
    public void setMarker(int time, String desc, int distance, int pulse, int elevation,
        int temp, int type)
    {
        // All measured values come from the arguments, not from the current tour state; only the
        // date-time string depends on the start set by setStartDate.
        if (desc.length() == 0)
        {
            desc = new StringBuffer("Marker#").append(dataMarker.size() + 1).toString();
        }
        dataMarker.add(new Marker(time, getDateTimeSinceStart(getStartDateTimeInSec() + time),
            desc, distance, pulse, elevation, temp, type));
    }

    /**
     *  Returns the marker system.
     *  @return a list with instances of {@link Marker} class
     */
    public ArrayList getMarker()
    {
        // Returns the live list, not a copy; markers added through it bypass the automatic
        // numbering of setMarker.
        return dataMarker;
    }

    /**
     *  Sets the cadence for the start of the tour.
     *  @param cadence current cadence
     */
    public void setCadence(int cadence)
    {
        this.cadence = cadence;
    }

    /**
     *  Sets the akt equipment of bike and biker.
     *  @param bikeData the data of bike
     *  @param bikeMass the mass of bike
     *  @param bikerWeight the weight of biker
     *  @param bikerHeight the height of biker
     */
    public void setBikeAndBiker(Hashtable bikeData, double bikeMass, double bikerWeight, double bikerHeight)
    {
        // The Hashtable is kept by reference and also handed to powerValues, and the mass passed
        // on is the sum of bike and biker; e.g. bikeMass 12 and bikerWeight 75 send 87 to
        // setWeight.
        this.bikeData = bikeData;
        powerValues.setBike(bikeData);
        this.bikeMass = bikeMass;
        this.bikerWeight = bikerWeight;
        powerValues.setWeight(bikeMass + bikerWeight);
        powerValues.setHeight(bikerHeight);
        this.bikerHeight = bikerHeight;
    }

    /**
     *  Sets the map of device settings.
     *  @param settings the map with keys String and class <code>CCSetting</code>
     */
    public void setCCSettings(LinkedHashMap settings)
    {
        // Stored by reference; clone expects every value in this map to be a CCSetting.
        this.settings = settings;
    }

    /**
     *  Determines the list of settings.
     *  @return the map of device settings
     */
    public LinkedHashMap getCCSettings()
    {
        return settings;
    }

    /**
     *  Sets the mode (simulation, serial communication, ...).
     *  @param value the mode
     */
    public void setMode(String value)
    {
        mode = value;
    }

    /**
     *  Specify the used computer device.
     *  @param value the computer device
     */
    public void setCCDevice(String value)
    {
        ccDevice = value;
    }

    /**
     *  Specify the begin of the tour.
     *  @param yyyy the year (full form)
     *  @param mm the month
     *  @param dd the day
     *  @param hour the hour
     *  @param min the minute
     */
    public void setStartDate(int yyyy, int mm, int dd, int hour, int min)
    {
        // mm is 1-based and converted to the 0-based month Calendar uses, so mm 1 sets
        // Calendar.JANUARY. Milliseconds already in dateTour are not reset, but
        // getStartDateTimeInSec drops them by integer division.
        dateTour.set(yyyy, mm - 1, dd, hour, min, 0);
    }

    /**
     *  Specify the begin of the tour.
     *  @param yyyy the year (full form)
     *  @param mm the month
     *  @param dd the day
     *  @param hour the hour
     *  @param min the minute
     *  @param sec the seconds
     */
    public void setStartDate(int yyyy, int mm, int dd, int hour, int min, int sec)
    {
        dateTour.set(yyyy, mm - 1, dd, hour, min, sec);
    }

    /**
     *  Specify the begin of the tour.
     *  @param cal an instance of <code>Calendar</code>
     */
    public void setStartDate(Calendar cal)
    {
        // Copies date, hour and minute from cal while seconds are forced to 0; the fields of cal
        // are read as they stand, in its own time zone.
        dateTour.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
    }

    /**
     *  Determines the recording time as string for the standard locale <code>Locale.GERMAN</code> for the tabel.
     *  @return the recording time
     */
    public String getRecTime()
    {
        // Formats the seconds of recTime as a time of day in GMT so no zone offset is added; e.g.
        // 3725 s prints as 01:02:05. The day part is dropped, so 90000 s also prints as 01:00:00.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(new Date(recTime * 1000L));
    }

    /**
     *  Determines the total tour time = recording time - pauses as string for the export-function.
     *  @return the length of the tour
     */
    public String getLengthOfTrip()
    {
        // Same GMT formatting as getRecTime but for lengthOfTrip, which leaves out intervals
        // without distance gain; toString uses this form.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(new Date(lengthOfTrip * 1000L));
    }

    /**
     *  Determines the date as string for the tabel.
     *  @return the date of the tour
     */
    public String getStartDate()
    {
        // Uses the German medium date format regardless of the loc field; toString puts this
        // string in its first column.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN);
        return df.format(dateTour.getTime());
    }

    /**
     *  Determines the year of the start date as string.
     *  @return the year of the tour
     */
    public String getStartDateYear()
    {
        // The German long date format ends with the year, so the last four characters are taken;
        // this relies on a four-digit year staying at the end of that format.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.GERMAN);   // date with year at the end of string
        String tmpStr = df.format(dateTour.getTime());
        return tmpStr.substring(tmpStr.length() - 4);   // return last four digits of string = year
    }

    /**
     *  Determines the time of the tour as string.
     *  @return the date of the tour
     */
    public String getStartTime()
    {
        // No time zone is set on this formatter, so the start time shows in the default zone of
        // the JVM, unlike the duration methods, which use GMT.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        return df.format(dateTour.getTime());
    }

    /**
     *  Determines the date and time in seconds of the start of the tour.
     *  @return the date of the tour with time in seconds
     */
    public long getStartDateTimeInSec()
    {
        // Epoch seconds of the start; the marker methods add their offsets to this value before
        // formatting.
        return dateTour.getTimeInMillis() / 1000L;
    }

    /**
     *  Determines the date and time since the start of the tour in seconds as string.
     *  @param sec the time in seconds since start of the tour
     *  @return the date time since the start of the tour
     */
    public String getDateTimeSinceStart(long sec)
    {
        // Despite its name, sec is absolute epoch seconds, since the marker methods pass start
        // seconds plus an offset. Date and time are formatted in the Europe/Berlin zone and joined
        // with ';' so the result fills two columns of a semicolon-separated line.
        DateFormat dfd = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN);
        dfd.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        String dfdStr = dfd.format(new Date(sec * 1000L));

        DateFormat dft = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        dft.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        String dftStr = dft.format(new Date(sec * 1000L));

        return new StringBuffer(dfdStr).append(";").append(dftStr).toString();
    }

    /**
     *  Determines the recording time as string for a given locale.
     *  @param loc the used locale
     *  @return the recording time
     */
    public String getRecTime(Locale loc)
    {
        // Same GMT formatting as getRecTime() but with the given locale's medium time format.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(new Date(recTime * 1000));
    }

    /**
     *  Determines the total tour time = recording time - pauses as string for a given locale.
     *  @param loc the used locale
     *  @return the length of the tour
     */
    public String getLengthOfTrip(Locale loc)
    {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(new Date(lengthOfTrip * 1000));
    }

    /**
     *  Determines the total tour time as seconds.
     *  @return time in seconds
     */
    public int getLengthOfTripInSec()
    {
        // Raw seconds behind getLengthOfTrip, without the day wrap of the formatted form.
        return lengthOfTrip;
    }

    /**
     *  Determines the recording time in seconds.
     *  @return time in seconds
     */
    public int getRecTimeInSec()
    {
        return recTime;
    }

    /**
     *  Determines the start date as string for a given locale.
     *  @param loc the used locale
     *  @return the date of the tour
     */
    public String getStartDate(Locale loc)
    {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
        return df.format(dateTour.getTime());
    }

    /**
     *  Determines the time of the start as string for a given locale.
     *  @param loc the used locale
     *  @return the date of the tour
     */
    public String getStartTime(Locale loc)
    {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
        return df.format(dateTour.getTime());
    }

    /**
     *  Returns the mode.
     *  @return the mode
     */
    public String getMode()
    {
        return mode;
    }

    /**
     *  Returns the chosen computer device.
     *  @return the computer device
     */
    public String getCCDevice()
    {
        return ccDevice;
    }

    /**
     *  Sets the unique name of the tour.
     *  @param name the name to display in a list
     */
    public void setName(String name)
    {
        // The name is what a list shows for the tour; nothing here checks it for uniqueness.
        this.name = name;
    }

    /**
     *  Returns the name of the tour.
     *  @return the tour name
     */
    public String getName()
    {
        return name;
    }

    /**
     *  Sets the name of the full exported dataset.
     *  @param name the tour name
     */
    public void setExportFileName(String name)
    {
        exportFileName = name;
    }

    /**
     *  Returns the name of the full exported dataset.
     *  @return the tour name
     */
    public String getExportFileName()
    {
        return exportFileName;
    }

    /**
     *  Sets the firstname of the biker.
     *  @param name the name of the biker
     */
    public void setBikerFirstname(String name)
    {
        bikerFirstname = name;
    }

    /**
     *  Returns the firstname of the biker.
     *  @return the name of the biker
     */
    public String getBikerFirstname()
    {
        return bikerFirstname;
    }

    /**
     *  Sets the lastname of the biker.
     *  @param name the name of the biker
     */
    public void setBikerLastname(String name)
    {
        bikerLastname = name;
    }

    /**
     *  Returns the lastname of the biker.
     *  @return the name of the biker
     */
    public String getBikerLastname()
    {
        return bikerLastname;
    }

    /**
     *  Sets the birthday of the biker.
     *  @param name the birthday
     */
    public void setBikerBirthday(String name)
    {
        bikerBirthday = name;
    }

    /**
     *  Returns the birthday of the biker.
     *  @return the birthday
     */
    public String getBikerBirthday()
    {
        return bikerBirthday;
    }

    /**
     *  Sets the home location of the biker.
     *  @param name the home location
     */
    public void setBikerHomelocation(String name)
    {
        bikerHomelocation = name;
    }

    /**
     *  Returns the home location of the biker.
     *  @return the home location
     */
    public String getBikerHomelocation()
    {
        return bikerHomelocation;
    }

    /**
     *  Sets the organization of the biker.
     *  @param name the name of the organization
     */
    public void setBikerOrg(String name)
    {
        bikerOrg = name;
    }

    /**
     *  Sets the maximum pulse of the biker.
     *  @param value the maximum pulse
     */
    public void setBikerPulseMax(int value)
    {
        bikerPulseMax = value;
    }

    /**
     *  Determines the minimum pulse of biker.
     *  @return minimum pulse
     */
    public int getBikerPulseMin()
    {
        return bikerPulseMin;
    }

    /**
     *  Determines the max pulse of biker.
     *  @return maximum pulse
     */
    public int getBikerPulseMax()
    {
        return bikerPulseMax;
    }

    /**
     *  Sets the minimum pulse of the biker.
     *  @param value the minimum pulse
     */
    public void setBikerPulseMin(int value)
    {
        bikerPulseMin = value;
    }

    /**
     *  Returns the organization of the biker.
     *  @return the name of the organization
     */
    public String getBikerOrg()
    {
        return bikerOrg;
    }

    /**
     *  Sets the weight of the biker in kg.
     *  @param value the weight
     */
    public void setBikerWeight(double value)
    {
        // Resends the combined mass using the current bikeMass, so the power model sees the same
        // sum as after setBikeAndBiker.
        bikerWeight = value;
        powerValues.setWeight(bikeMass + bikerWeight);
    }

    /**
     *  Sets the height of the biker in cm.
     *  @param value the height
     */
    public void setBikerHeight(double value)
    {
        bikerHeight = value;
        powerValues.setHeight(bikerHeight);
    }

    /**
     *  Sets the tour description.
     *  @param desc the tour description
     */
    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    /**
     *  Returns the tour description.
     *  @return the tour description
     */
    public String getDesc()
    {
        return desc;
    }

    /**
     *  Sets the starting point.
     *  @param startPoint the starting point
     */
    public void setStartPoint(String startPoint)
    {
        this.startPoint = startPoint;
    }

    /**
     *  Returns the starting point.
     *  @return the starting point
     */
    public String getStartPoint()
    {
        return startPoint;
    }

    /**
     *  Sets the end point.
     *  @param endPoint the end point of the tour
     */
    public void setEndPoint(String endPoint)
    {
        this.endPoint = endPoint;
    }

    /**
     *  Returns the end point.
     *  @return the end point of the tour
     */
    public String getEndPoint()
    {
        return endPoint;
    }

    /**
     *  Sets the unique key of the tour to recognize the tour inside the table.
     *  @param key unique identifier
     */
    public void setKey(String key)
    {
        // The key is the last column of toString; uniqueness is left to the caller.
        this.key = key;
    }

    /**
     *  Returns the key of the training session.
     *  @return identifier of the tour as string
     */
    public String getKey()
    {
        return key;
    }

    /**
     *  Hold true if the start day of the tour is the same as the last day.
     *  @param key the status as boolean (true = same)
     */
    public void setFreememEqualStartdOfTour(boolean key)
    {
        // Only stored and returned; no calculation in Tour reads this flag.
        freememEqualStartdOfTour = key;
    }

    /**
     *  Returns the status if the start day of tour is the same as last day.
     *  @return the status of the tour
     */
    public boolean getFreememEqualStartdOfTour()
    {
        return freememEqualStartdOfTour;
    }

    /**
     *  Sets the used equipment of the training.
     *  @param equip the used equipment of the training
     */
    public void setEquip(String equip)
    {
        this.equip = equip;
    }

    /**
     *  Returns the used equipment of the training.
     *  @return the used equipment of the training
     */
    public String getEquip()
    {
        return equip;
    }

    /**
     *  Sets the training area.
     *  @param trainArea the training area
     */
    public void setTrainArea(String trainArea)
    {
        this.trainArea = trainArea;
    }

    /**
     *  Returns the training area.
     *  @return the training area
     */
    public String getTrainArea()
    {
        return trainArea;
    }

    /**
     *  Returns the data set of the tour (time, lat, lon, elevation, ...).
     *  @return the Vector with the detailed data of the tour
     */
    public Vector getDataSet()
    {
        // Returns the live Vector; edits through it are picked up by the recalc methods, which
        // read and update these TrackPoints in place.
        return dataSet;
    }

    /**
     *  Determines the recording interval.
     *  @return a valid interval in seconds
     */
    public int getInterval()
    {
        // Written by the second addAbsRecord call as the time between the first two records, by
        // the first addIncRecord call from its parameter, or by setInterval; no calculation in
        // Tour reads it.
        return interval;
    }

    /**
     *  Sets the recording interval.
     *  @param value a valid interval in seconds
     */
    public void setInterval(int value)
    {
        interval = value;
    }

    /**
     *  Sets the path and file name of the exported statistic image.
     *  @param exportStatImgFileName path and file name of the statistic image
     */
    public void setExportStatImgFileName(String exportStatImgFileName)
    {
        this.exportStatImgFileName = exportStatImgFileName;
    }

    /**
     *  Sets the path and file name of the exported diagram image.
     *  @param exportDiagImgFileName path and file name of the diagram image
     */
    public void setExportDiagImgFileName(String exportDiagImgFileName)
    {
        this.exportDiagImgFileName = exportDiagImgFileName;
    }

    /**
     *  Sets the path and file name of the exported html file.
     *  @param exportHtmlFileName path and file name of the html file
     */
    public void setExportHtmlFileName(String exportHtmlFileName)
    {
        this.exportHtmlFileName = exportHtmlFileName;
    }

    /**
     *  Sets the threshold to compute an elevation difference (or decline) in meters.
     *  @param altThreshold the threshold in meters
     */
    public void setAltThreshold(int altThreshold)
    {
        // Affects only records added afterwards; altUp and altDown already booked stay as they
        // are, and the recalc methods do not recompute them.
        this.altThreshold = altThreshold;
    }

    /**
     *  Determines the distance in km.
     *  @return dist the distance
     */
    public float getDist()
    {
        // Meters to kilometers; e.g. 12345 m returns 12.345.
        return (float)dist / 1000f;
    }

    /**
     *  Determines the distance in meters.
     *  @return dist the distance
     */
    public int getDistMeter()
    {
        return dist;
    }

    /**
     *  Determines the current speed in km/h.
     *  @return speed the speed in km/h
     */
    public float getSpeed()
    {
        // 3.6 converts m/s to km/h; e.g. 10 m/s returns 36.
        return (float)(speed * 3.6D);
    }

    /**
     *  Determines the maximum speed in km/h.
     *  @return speedMax the maximum speed in km/h
     */
    public float getSpeedMax()
    {
        return (float)(speedMax * 3.6D);
    }

    /**
     *  Determines the average speed in km/h.
     *  @return speedAvg the average speed in km/h
     */
    public float getSpeedAvg()
    {
        return (float)(speedAvg * 3.6D);
    }

    /**
     *  Determines the power value in watt
     *  @return power the power value in watt
     */
    public int getPower()
    {
        // power is already an int, so the rounding leaves its value unchanged.
        return Math.round(power);
    }

    /**
     *  Determines the maximum power value in watt
     *  @return powerMax the maximum power value in watt
     */
    public int getPowerMax()
    {
        return powerMax;
    }

    /**
     *  Determines the average power value in watt
     *  @return powerAvg the average power value in watt
     */
    public int getPowerAvg()
    {
        return Math.round(powerAvg);
    }

    /**
     *  Determines the bike mass in kg.
     *  @return value the current bike mass in kg
     */
    public float getBikeMass()
    {
        return (float)bikeMass;
    }

    /**
     *  Determines the weight of the biker in kg.
     *  @return value the current weight of the biker in kg
     */
    public float getBikerWeight()
    {
        return (float)bikerWeight;
    }

    /**
     *  Determines the height of the biker in cm.
     *  @return value the current height of the biker in cm
     */
    public float getBikerHeight()
    {
        return (float)bikerHeight;
    }

    /**
     *  Determines the data collected at the end of the tour from instance of the cc.
     *  @return the bikeData the current data at end of tour from instance of the cc
     */
    public Hashtable getBikeData()
    {
        return bikeData;
    }

    /**
     *  Determines the current gradient of the trip in percentage.
     *  @return percentage the current gradient of the trip in percentage
     */
    public float getGrad()
    {
        // grad is a ratio, so 0.06 returns 6 percent.
        return (float)(grad * 100.0);
    }

    /**
     *  Determines the maximum of the current rise (increase) of the track in percent.
     *  @return riseMax the maximum rise of the current trip in percent
     */
    public float getRiseMax()
    {
        return (float)(riseMax * 100.0);
    }

    /**
     *  Determines the average of the current rise in percent.
     *  @return riseAvg the average rise of the current trip in percent
     */
    public float getRiseAvg()
    {
        return (float)(riseAvg * 100.0);
    }

    /**
     *  Determines the maximum of the current decrease (fall) of the track in percent.
     *  @return fallMax the maximum decrease of the current trip in percent
     */
    public float getFallMax()
    {
        // Falls are negative, so the steepest decline is the most negative value; e.g. -0.08
        // returns -8.
        return (float)(fallMax * 100.0);
    }

    /**
     *  Determines the average of the current decrease in percent.
     *  @return fallAvg the average decrease of the current trip in percent
     */
    public float getFallAvg()
    {
        return (float)(fallAvg * 100.0);
    }

    /**
     *  Determines the read distance of the odometer in km.
     *  @return odo the read distance of the odometer
     */
    public int getOdo()
    {
        return odo;
    }

    /**
     *  Determines the current altitude in meters.
     *  @return elev the current altitude in meters
     */
    public int getAlt()
    {
        return alt;
    }

    /**
     *  Determines the altitude difference (meters) with the sign.
     *  @return altUp the altitude difference with the sign
     */
    public int getAltUp()
    {
        // Sum of positive altitude gains booked once the net change passed altThreshold; losses
        // are kept apart in altDown.
        return altUp;
    }

    /**
     *  Determines the sum of the altitude losses in meters.
     *  @return altDown the altitude loss
     */
    public int getAltDown()
    {
        return altDown;
    }

    /**
     *  Determines the initial altitude of the tour.
     *  @return value the intital altitude
     */
    public int getStartAlt()
    {
        return startAlt;
    }

    /**
     *  Determines the maximum altitude in meters.
     *  @return elevMax the maximum altitude in meters
     */
    public int getAltMax()
    {
        return altMax;
    }

    /**
     *  Determines the minimum altitude in meters.
     *  @return elevMin the minimum altitude in meters
     */
    public int getAltMin()
    {
        return altMin;
    }

    /**
     *  Determines the current pulse per minute.
     *  @return pulse the current pulse per minute
     */
    public int getPulse()
    {
        return pulse;
    }

    /**
     *  Determines the maximum pulse per minute.
     *  @return pulseMax the maximum pulse per minute
     */
    public int getPulseMax()
    {
        return pulseMax;
    }

    /**
     *  Determines the minimum pulse per minute.
     *  @return pulseMin the minimum pulse per minute
     */
    public int getPulseMin()
    {
        return pulseMin;
    }

    /**
     *  Determines the initial pulse of the tour.
     *  @return value the intital pulse
     */
    public int getStartPulse()
    {
        return startPulse;
    }

    /**
     *  Determines the average pulse per minute.
     *  @return pulseAvg the average pulse per minute
     */
    public int getPulseAvg()
    {
        // Before calcStatistics first runs this is the start pulse seeded by the constructor or
        // setStartPulse; once it runs with no pulse above 0 yet, it is 0.
        return Math.round(pulseAvg);
    }

    /**
     *  Determines the current temperature of the outside air in °C.
     *  @return temp the current temperature
     */
    public int getTemp()
    {
        return temp;
    }

    /**
     *  Determines the maximum temperature of the outside air in °C.
     *  @return tempMax the maximum temperature
     */
    public int getTempMax()
    {
        return tempMax;
    }

    /**
     *  Determines the minimum temperature of the outside air in °C.
     *  @return tempMin the minimum temperature
     */
    public int getTempMin()
    {
        return tempMin;
    }

    /**
     *  Determines the average temperature of the outside air in °C.
     *  @return tempAvg the average temperature
     */
    public int getTempAvg()
    {
        return Math.round(tempAvg);
    }

    /**
     *  Determines the current crank frequency per minute.
     *  @return cadence the current crank frequency per minute
     */
    public int getCadence()
    {
        return cadence;
    }

    /**
     *  Determines the max crank frequency per minute.
     *  @return cadenceMax the maximum crank frequency per minute
     */
    public int getCadenceMax()
    {
        return cadenceMax;
    }

    /**
     *  Determines the min crank frequency per minute.
     *  @return cadenceMin the minimum crank frequency per minute
     */
    public int getCadenceMin()
    {
        return cadenceMin;
    }

    /**
     *  Determines the path and file name of the statistic image.
     *  @return exportStatImgFileName the statistic image
     */
    public String getExportStatImgFileName()
    {
        return exportStatImgFileName;
    }

    /**
     *  Determines the path and file name of the exported diagram image.
     *  @return exportDiagImgFileName path and file name of the diagram image
     */
    public String getExportDiagImgFileName()
    {
        return exportDiagImgFileName;
    }

    /**
     *  Determines the path and file name of the exported html file.
     *  @return exportHtmlFileName the HTML document
     */
    public String getExportHtmlFileName()
    {
        return exportHtmlFileName;
    }

    /**
     *  Determines the threshold to compute an elevation difference (or decline) in meters.
     *  @return altThreshold threshold in meters
     */
    public int getAltThreshold()
    {
        return altThreshold;
    }

    /**
     *  Determines the average crank frequency per minute.
     *  @return cadenceAvg the average crank frequency per minute
     */
    public int getCadenceAvg()
    {
        return Math.round(cadenceAvg);
    }

    /**
     *  Add an absolute record as data set to Vector dataSet.
     *  @param tp the data set (instance of <code>TrackPoint</code>) to add
     */
    public void addAbsRecord(TrackPoint tp)
    {
        // Passes the TrackPoint's values to the eight-argument overload; its power value is not
        // passed, so the stored power comes from the power model or stays at the field's previous
        // value.
        addAbsRecord(tp.getDist(), tp.getAlt(), tp.getPulse(), tp.getCadence(),
            tp.getTemp(), tp.getRecTime(), tp.getLat(), tp.getLon());
    }

    /**
     *  Add an absolute record as data set to Vector dataSet.
     *  @param dist the current distance in meters
     *  @param alt the elevation in meters
     *  @param pulse pulse per minute
     *  @param cadence crank frequency per minute
     *  @param temp temperature of the outside air
     *  @param time the time in seconds since start of the tour
     *  @param lat latitude
     *  @param lon longitude
     */
    public void addAbsRecord(int dist, int alt, int pulse, int cadence, int temp, int time,
        double lat, double lon)
    {
        // The geo data go onto the last element, which after the first call is the zero start
        // point, since that call adds no record of its own.
        addAbsRecord(dist, alt, pulse, cadence, temp, time);
        TrackPoint tp = (TrackPoint)dataSet.lastElement();
        tp.setGeoData(lat, lon);
    }

    /**
     *  Add an absolute record as data set to Vector dataSet.
     *  @param dist the current distance in meters
     *  @param alt the elevation in meters
     *  @param pulse pulse per minute
     *  @param power the power
     *  @param cadence crank frequency per minute
     *  @param temp temperature of the outside air
     *  @param time the time in seconds since start of the tour
     *  @param lat latitude
     *  @param lon longitude
     */
    public void addAbsRecord(int dist, int alt, int pulse, int power, int cadence, int temp,
        int time, double lat, double lon)
    {
        // The supplied power survives only while calcBikePower is false; otherwise
        // calcAdditionalData overwrites it with the model's value.
        this.power = power;
        addAbsRecord(dist, alt, pulse, cadence, temp, time);
        TrackPoint tp = (TrackPoint)dataSet.lastElement();
        tp.setGeoData(lat, lon);
    }

    /**
     *  Add an absolute record as data set to Vector dataSet.
     *  @param dist the current distance in meters
     *  @param alt the elevation in meters
     *  @param pulse pulse per minute
     *  @param power the power
     *  @param cadence crank frequency per minute
     *  @param temp temperature of the outside air
     *  @param time the time in seconds since start of the tour
     */
    public void addAbsRecord(int dist, int alt, int pulse, int power, int cadence, int temp, int time)
    {
        // Same power handling as the nine-argument overload, without geo data.
        this.power = power;
        addAbsRecord(dist, alt, pulse, cadence, temp, time);
    }

    /**
     *  Add an absolute record as data set to Vector dataSet.
     *  @param dist the distance in meters
     *  @param alt the elevation in meters
     *  @param pulse pulse per minute
     *  @param cadence crank frequency per minute
     *  @param temp temperature of the outside air
     *  @param time the time in seconds since start of the tour
     */
    public void addAbsRecord(int dist, int alt, int pulse, int cadence, int temp, int time)
    {
        // numOfData counts the record calls, and its value selects the special cases below: 1
        // seeds the extremes and adds only the start point, 2 derives the interval.
        numOfData++;
        // the additional values
        this.temp = temp;
        this.cadence = cadence;
        recTime = time;    // time since start of the tour in seconds
        // With records at 0 and 10 s the second call sets interval to 10; later calls leave it
        // alone.
        if (numOfData == 2)
        {
            interval = recTime - recTimeLast;    // e.g. = 10 for 10 sec as valid recording interval
        }
        this.dist = dist;
        // hold true = movement; or false = no movement
        if (this.dist - distLast > 0)
        {
            // Time only counts toward lengthOfTrip when the distance grew since the previous
            // record; the movement flag then decides in calcStatistics whether speed, power,
            // cadence and gradient enter their statistics.
            lengthOfTrip = lengthOfTrip + (recTime - recTimeLast);    // the length of the trip = recTime without counting of pause (time in seconds) 
            movement = true;
        }
        else
        {
            movement = false;
        }
        this.alt = alt;
        // altLast is the previous record's altitude, or startAlt for the first call. With
        // altThreshold 3, differences of +2 and +2 make incAltSum 4, which is above 3, so altUp
        // grows by 4 and incAltSum restarts at 0; -1 and -3 add 4 to altDown the same way.
        int dAlt = this.alt - altLast;
        bookAltitude(dAlt);
        // fill the used values
        this.pulse = pulse;
        // calculation of grad and speed
        calcAdditionalData();
        // finish first data set (fill up leading zero and missing number)
        if (numOfData == 1)
        {
            // maximum values
            powerMax = power;
            // powerMax takes the power just computed by calcAdditionalData or supplied by the
            // caller, and the temperature and cadence extremes start at this record's values.
            tempMax = temp;
            tempMin = temp;
            cadenceMax = cadence;
            cadenceMin = cadence;
            // The first call stores only a start point at time 0 and distance 0 with startAlt and
            // startPulse, and calcStatistics is skipped; this call's values are kept in the *Last
            // fields so the second call measures its differences against them.
            dataSet.add(new TrackPoint(0, 0, startAlt, 0.0D, startPulse, 0.0D, 0, cadence, temp));
        }
        else
        {
            // calculation of the parameter
            calcStatistics();
            // prepare the data set as shortcut record
            dataSet.add(new TrackPoint(recTime, this.dist, this.alt, grad, pulse, speed, power,
                cadence, temp));
        }
        // These must be saved last: calcAdditionalData and the movement and altitude checks of the
        // next call compute their differences from them.
        distLast = this.dist;
        altLast = this.alt;
        recTimeLast = recTime;
        gradLast = grad;
    }

    /**
     *  Add an incremental record as data set to Vector dataSet.
     *  @param incDist the incremental distance in meters
     *  @param incAlt the increment of the elevation in meters
     *  @param incPulse the increment of the pulse per minute
     *  @param incCadence crank frequency per minute
     *  @param incTemp temperature of the outside air
     *  @param interval the time interval for this record in seconds
     */
    public void addIncRecord(int incDist, int incAlt, int incPulse, int incCadence,
        int incTemp, int interval)
    {
        // Every argument except incTemp and incCadence is a change added to the running value;
        // temperature and cadence are taken as absolute values.
        numOfData++;
        temp = incTemp;    // temperature of the outside air
        cadence = incCadence;
        // The time advances by the given interval, so recTime is the sum of all intervals; e.g.
        // three calls with 10 give 30.
        recTime += interval;    // add interval to time from start of the tour
        // hold true = movement; or false = no movement
        if (incDist > 0)
        {
            lengthOfTrip += interval;    // length of the trip = recTime without counting of pause (time in seconds) 
            movement = true;
        }
        else
        {
            movement = false;
        }
        dist += incDist;    // add the increment to the distance
        alt += incAlt;    // add the increment to the elevation value
        // Same threshold booking as in addAbsRecord, driven directly by the increment instead of a
        // difference to altLast.
        bookAltitude(incAlt);
        pulse += incPulse;    // add the pulse increase
        // prevent negative pulse values if several sensors are missing without adding starting pulse
        if (pulse < 0)
        {
            // Later increments then start from 0 rather than from the negative sum.
            pulse = 0;
        }
        // calculation of grad and speed
        calcAdditionalData();
        // finish first data set (fill up leading zero and missing number)
        if (numOfData == 1)
        {
            // maximum values
            powerMax = power;
            // Unlike addAbsRecord, the first call here adds both the zero start point and a record
            // for itself, and calcStatistics also runs for it, so after one call dataSet holds two
            // points.
            tempMax = temp;
            tempMin = temp;
            cadenceMax = cadence;
            cadenceMin = cadence;
            // recording interval
            this.interval = interval;
            // prepare the values for the first interval
            dataSet.add(new TrackPoint(0, 0, startAlt, 0.0D, startPulse, 0.0D, 0, cadence, temp));
        }
        // precalculated statistics
        calcStatistics();
        // prepare the data set as shortcut record
        dataSet.add(new TrackPoint(recTime, dist, alt, grad, pulse, speed, power, cadence, temp));
        // save values for calculating of the next interval
        distLast = dist;
        // Saved for the next call's calcAdditionalData; because dist, alt and recTime were already
        // advanced, the differences it sees equal incDist, incAlt and interval.
        altLast = alt;
        recTimeLast = recTime;
        gradLast = grad;
    }
    
    /**
     *  Calculation of values.
     */
    private void calcAdditionalData()
    {
        // no computation of additional data before the first record
        if (numOfData < 1)
        {
            // numOfData is incremented before both record methods call this, so the guard only
            // matters if it is reached without any record.
            return;
        }
        // the time (in seconds) between the current value and the last value (interval)
        double deltaTime = recTime - recTimeLast;
        // deltaDist is the distance along the road and deltaAlt the climb, so the square root
        // gives the horizontal run and grad is rise over run; e.g. 100 m with a 6 m climb gives 6
        // / sqrt(9964), about 0.0601. With no distance change grad is 0.
        double deltaDist = dist - distLast;
        double deltaAlt = alt - altLast;
        // calculate the gradient from the altitude and distance differences
        grad = ((dist - distLast) != 0) ? deltaAlt / 
            Math.sqrt(deltaDist * deltaDist - deltaAlt * deltaAlt) : 0;
        // calculate the speed from distance and time
        speed = deltaDist / deltaTime;
        // speed is in meters per second, so 100 m in 10 s gives 10; deltaTime is a double, so a
        // zero interval yields Infinity or NaN instead of an exception. Power is only replaced
        // when the model is used; otherwise the field keeps what the caller set.
        if (calcBikePower)
        {
            power = Math.round((float)powerValues.calcPower(alt, temp, cadence, deltaTime, deltaDist, deltaAlt));
        }
    }
    
    /**
     *  Calculation of statistical values.
     */
    private void calcStatistics()
    {
        // calculation of the altitude value
        if (alt > altMax)
        {
            // The minimum is only checked when the value is not a new maximum; both start from the
            // same seed, so this still tracks both ends.
            altMax = alt;
        }
        else if (alt < altMin)
        {
            altMin = alt;
        }
        // calculation of the pulse value
        if (pulse > pulseMax)
        {
            pulseMax = pulse;
        }
        else if (pulse < pulseMin)
        {
            pulseMin = pulse;
        }
        if (pulse > 0)
        {
            pulseSum += pulse;
            pulseAvgCount++;
        }
        pulseAvg = (pulseAvgCount != 0) ? (float)pulseSum / (float)pulseAvgCount : 0f;
        // calculation of the temperature value
        if (temp > tempMax)
        {
            tempMax = temp;
        }
        else if (temp < tempMin)
        {
            tempMin = temp;
        }
        // Every call counts toward the temperature average, movement or not.
        tempSum += temp;
        tempAvgCount++;
        tempAvg = (tempAvgCount != 0) ? (float)tempSum / (float)tempAvgCount : 0f;
        // calculation of parameter due to movement
        if (movement)
        {
            // calculation of speed value
            if (speed > speedMax)
            {
                // Everything in this block runs only for intervals with distance gain, so standing
                // time cannot lower the speed, power, cadence or gradient averages.
                speedMax = speed;
            }
            else if (speed < speedMin)
            {
                speedMin = speed;
            }    // never used
            speedSum += speed;
            speedAvgCount++;
            speedAvg = (speedAvgCount != 0) ? (speedSum / speedAvgCount) : 0;
            // calculation of power value
            if (power > powerMax)
            {
                powerMax = power;
            }
            // there is no minimum
            powerSum += power;
            powerAvgCount++;
            powerAvg = (powerAvgCount != 0) ? (float)powerSum / (float)powerAvgCount : 0f;
            // calculation of the crank frequence value
            if (cadence > cadenceMax)
            {
                cadenceMax = cadence;
            }
            else if (cadence < cadenceMin & cadence > 0)
            {
                cadenceMin = cadence;
            }
            cadenceSum += cadence;
            cadenceAvgCount++;
            cadenceAvg = (cadenceAvgCount != 0) ? (float)cadenceSum / (float)cadenceAvgCount : 0f;
            // calculation of grad statistics
            if (grad >= 0)
            {
                // rise
                if (grad > riseMax)
                {
                    // A grad of exactly 0 counts as rise, so flat moving intervals lower riseAvg
                    // but never touch fallAvg.
                    riseMax = grad;
                }
                riseSum += grad;
                riseAvgCount++;
                riseAvg = (riseAvgCount != 0) ? riseSum / riseAvgCount : 0;
            }
            else
            {
                // decrease
                if (grad < fallMax)
                {
                    // fallMax starts at 0 and only moves down, so it holds the most negative
                    // gradient seen.
                    fallMax = grad;
                }
                fallSum += grad;
                fallAvgCount++;
                fallAvg = (fallAvgCount != 0) ? fallSum / fallAvgCount : 0;
            }
        }
    }

    /**
     *  Recalculation of all statistical values especially while import process.
     */
    public void recalcStatistics()
    {
        // Rebuilds the statistics from dataSet alone, pairing each point with its predecessor, and
        // writes grad, speed and, with calcBikePower, power back into each point; altUp, altDown
        // and incAltSum are booked anew. dataSet must not be empty, because lastElement below
        // throws NoSuchElementException then.
        if (dataSet.size() > 1)
        {
            TrackPoint tp;
            // get the start values (cadence and temperature) from the first set to start statistics
            tp = (TrackPoint)dataSet.get(0);
            // altitude
            altMax = startAlt;
            altMin = startAlt;
            // speed
            speedMax = 0d;
            speedAvg = 0d;
            speedSum = 0d;
            speedAvgCount = 0;
            // pulse
            pulseMax = startPulse;
            pulseMin = startPulse;
            pulseAvg = 0f;
            pulseSum = 0;
            pulseAvgCount = 0;
            // temperature
            tempMax = tp.getTemp();
            tempMin = tp.getTemp();
            tempAvg = 0f;
            tempSum = 0;
            tempAvgCount = 0;
            // power
            powerMax = 0;    // power comes from rider and not from vehicle as pulse
            powerAvg = 0f;
            powerSum = 0;
            powerAvgCount = 0;
            // cadence
            cadenceMax = tp.getCadence();
            cadenceMin = tp.getCadence();
            cadenceAvg = 0f;
            cadenceSum = 0;
            cadenceAvgCount = 0;
            // gradient
            riseMax = 0d;
            riseAvg = 0d;
            riseSum = 0d;
            riseAvgCount = 0;
            fallMax = 0d;
            fallAvg = 0d;
            fallSum = 0d;
            fallAvgCount = 0;
            lengthOfTrip = 0;
            altUp = 0;
            altDown = 0;
            incAltSum = 0;
            TrackPoint tpLast;
            for (int ii = 1; ii < dataSet.size(); ii++)
            {
                tpLast = (TrackPoint)dataSet.get(ii - 1);
                tp = (TrackPoint)dataSet.get(ii);
                double deltaTime = tp.getRecTime() - tpLast.getRecTime();
                double deltaDist = tp.getDist() - tpLast.getDist();
                // hold true = movement; or false = no movement
                if (deltaDist > 0)
                {
                    // lengthOfTrip is rebuilt from scratch with the same rule as the record
                    // methods; e.g. points at 0, 10 and 20 s with distances 0, 50 and 50 give 10.
                    lengthOfTrip += deltaTime;    // length of the trip = recTime without counting of pause (time in seconds) 
                    movement = true;
                }
                else
                {
                    movement = false;
                }

                double deltaAlt = tp.getAlt() - tpLast.getAlt();
                bookAltitude((int)deltaAlt);
                grad = ((tp.getDist() - tpLast.getDist()) != 0) ? 
                    deltaAlt / Math.sqrt(deltaDist * deltaDist - deltaAlt * deltaAlt) : 0;
                // calculate the speed from distance and time
                speed = deltaDist / deltaTime;
                // After the loop the tour's current fields hold the last point's values, as after
                // adding records.
                alt = tp.getAlt();
                temp = tp.getTemp();
                cadence = tp.getCadence();
                pulse = tp.getPulse();
                // calculation of the power value, bike data must exist
                if (calcBikePower)
                {
                    // Uses the point's own altitude, temperature and cadence with the differences
                    // to its predecessor, so the result matches what calcAdditionalData gives for
                    // the same record.
                    power = Math.round((float)powerValues.calcPower(alt, temp, cadence,
                        deltaTime, deltaDist, deltaAlt));
                    tp.setPower(power); // update TrackPoint
                }
                else
                {
                    power = tp.getPower();
                }
                // Writing grad and speed back keeps the points consistent with these statistics;
                // calcStatDistri reads them from the points.
                tp.setGrad(grad);   // update TrackPoint
                tp.setSpeed(speed); // update TrackPoint

                // calculation of the altitude value
                if (alt > altMax)
                {
                    altMax = alt;
                }
                else if (alt < altMin)
                {
                    altMin = alt;
                }
                // calculation of the pulse value
                if (pulse > pulseMax)
                {
                    pulseMax = pulse;
                }
                else if (pulse < pulseMin)
                {
                    pulseMin = pulse;
                }
                if (pulse > 0)
                {
                    pulseSum += pulse;
                    pulseAvgCount++;
                }
                pulseAvg = (pulseAvgCount != 0) ? (float)pulseSum / (float)pulseAvgCount : 0f;
                // calculation of the temperature value
                if (temp > tempMax)
                {
                    tempMax = temp;
                }
                else if (temp < tempMin)
                {
                    tempMin = temp;
                }
                tempSum += temp;
                tempAvgCount++;
                tempAvg = (tempAvgCount != 0) ? (float)tempSum / (float)tempAvgCount : 0f;
                // calculation of parameter due to movement
                if (movement)
                {
                    // calculation of speed value
                    if (speed > speedMax)
                    {
                        speedMax = speed;
                    }
                    else if (speed < speedMin)
                    {
                        speedMin = speed;
                    }    // never used
                    speedSum += speed;
                    speedAvgCount++;
                    speedAvg = (speedAvgCount != 0) ? (speedSum / (double)speedAvgCount) : 0;
                    // calculation of power value
                    if (power > powerMax)
                    {
                        powerMax = power;
                    }
                    // there is no minimum
                    powerSum += power;
                    powerAvgCount++;
                    powerAvg = (powerAvgCount != 0) ? (float)powerSum / (float)powerAvgCount : 0f;
                    // calculation of the crank frequence value
                    if (cadence > cadenceMax)
                    {
                        cadenceMax = cadence;
                    }
                    else if (cadence < cadenceMin & cadence > 0)
                    {
                        cadenceMin = cadence;
                    }
                    cadenceSum += cadence;
                    cadenceAvgCount++;
                    cadenceAvg = (cadenceAvgCount != 0) ? (float)cadenceSum / (float)cadenceAvgCount : 0f;
                    // calculation of grad statistics
                    if (grad >= 0D)
                    {
                        // rise
                        if (grad > riseMax)
                        {
                            riseMax = grad;
                        }
                        riseSum += grad;
                        riseAvgCount++;
                        riseAvg = (riseAvgCount != 0) ? (riseSum / (double)riseAvgCount) : 0D;
                    }
                    else
                    {
                        // decrease
                        if (grad < fallMax)
                        {
                            fallMax = grad;
                        }
                        fallSum += grad;
                        fallAvgCount++;
                        fallAvg = (fallAvgCount != 0) ? (fallSum / (double)fallAvgCount) : 0D;
                    }
                }
            }
        }
        // take the record time and distance from the last record
        TrackPoint lastTp = (TrackPoint)dataSet.lastElement();
        // Runs even when the loop did not, so recTime and dist follow the last stored point.
        recTime = lastTp.getRecTime();
        dist = lastTp.getDist();
    }

    /**
     *  Recalculation of all power value.
     */
    public void recalcPower()
    {
        // check if consists more than the first tour/track point in the tour data
        if (dataSet.size() > 1)
        {
            // power
            powerMax = 0;    // power comes from rider and not from vehicle as pulse
            // Only power statistics are reset and rebuilt; grad, speed, altitude and the other
            // averages stay as they are, which suits a change of bike data, mass or the
            // calcBikePower flag.
            powerAvg = 0f;
            powerSum = 0;
            powerAvgCount = 0;
            TrackPoint tpLast;
            TrackPoint tp;
            for (int ii = 1; ii < dataSet.size(); ii++)
            {
                tpLast = (TrackPoint)dataSet.get(ii - 1);
                tp = (TrackPoint)dataSet.get(ii);
                double deltaTime = tp.getRecTime() - tpLast.getRecTime();
                double deltaDist = tp.getDist() - tpLast.getDist();
                // hold true = movement; or false = no movement
                movement = (deltaDist > 0) ? true : false;
                double deltaAlt = tp.getAlt() - tpLast.getAlt();
                //  bike data must exist
                if (calcBikePower)
                {
                    // calculation of the power value
                    power = Math.round((float)powerValues.calcPower(tp.getAlt(), tp.getTemp(),
                        tp.getCadence(), deltaTime, deltaDist, deltaAlt));
                    // With calcBikePower off nothing is written, and the power stored in each
                    // point is reused.
                    tp.setPower(power); // update TrackPoint
                }
                else
                {
                    power = tp.getPower();
                }
                // calculation of parameter due to movement
                if (movement)
                {
                    // calculation of power value
                    if (power > powerMax)
                    {
                        powerMax = power;
                    }
                    // there is no minimum
                    powerSum += power;
                    powerAvgCount++;
                    powerAvg = (powerAvgCount != 0) ? (float)powerSum / (float)powerAvgCount : 0f;
                }
            }
        }
    }

    /**
     *  Recalculation of all altitude, grad and power values.
     */
    public void recalcAltGradPower()
    {
        // check if consists more than the first tour/track point in the tour data
        if (dataSet.size() > 1)
        {
            // altitude
            altMax = startAlt;
            // Rebuilds altitude extremes, climb and descent, gradients and power together; speed,
            // pulse, temperature and cadence statistics stay untouched.
            altMin = startAlt;
            altUp = 0;
            altDown = 0;
            incAltSum = 0;
            // power
            powerMax = 0;    // power comes from rider and not from vehicle as pulse
            powerAvg = 0f;
            powerSum = 0;
            powerAvgCount = 0;
            // grad
            riseMax = 0D;
            riseAvg = 0D;
            riseSum = 0D;
            riseAvgCount = 0;
            fallMax = 0d;
            fallAvg = 0d;
            fallSum = 0d;
            fallAvgCount = 0;
            TrackPoint tpLast;
            TrackPoint tp;
            for (int ii = 1; ii < dataSet.size(); ii++)
            {
                tpLast = (TrackPoint)dataSet.get(ii - 1);
                tp = (TrackPoint)dataSet.get(ii);
                double deltaTime = tp.getRecTime() - tpLast.getRecTime();
                double deltaDist = tp.getDist() - tpLast.getDist();

                // hold true = movement; or false = no movement
                movement = (deltaDist > 0) ? true : false;
                double deltaAlt = tp.getAlt() - tpLast.getAlt();
                bookAltitude((int)deltaAlt);
                // calculate the gradient from the altitude and distance differences
                grad = ((tp.getDist() - tpLast.getDist()) != 0) ? 
                    deltaAlt / Math.sqrt(deltaDist * deltaDist - deltaAlt * deltaAlt) : 0;
                // bike data must exist
                if (calcBikePower)
                {
                    // calculation of the power value
                    power = Math.round((float)powerValues.calcPower(tp.getAlt(), tp.getTemp(),
                        tp.getCadence(), deltaTime, deltaDist, deltaAlt));
                    tp.setPower(power); // update TrackPoint
                }
                else
                {
                    power = tp.getPower();
                }
                // Speed is not written back here, unlike in recalcStatistics.
                tp.setGrad(grad);   // update TrackPoint
                // calculation of the altitude value
                alt = tp.getAlt();
                if (alt > altMax)
                {
                    altMax = alt;
                }
                else if (alt < altMin)
                {
                    altMin = alt;
                }
                // calculation of parameter due to movement
                if (movement)
                {
                    // calculation of power value
                    if (power > powerMax)
                    {
                        powerMax = power;
                    }
                    // there is no minimum
                    powerSum += power;
                    powerAvgCount++;
                    powerAvg = (powerAvgCount != 0) ? (float)powerSum / (float)powerAvgCount : 0f;
                    // calculation of grad statistics
                    if (grad >= 0D)
                    {
                        // rise
                        if (grad > riseMax)
                        {
                            riseMax = grad;
                        }
                        riseSum += grad;
                        riseAvgCount++;
                        riseAvg = (riseAvgCount != 0) ? (riseSum / (double)riseAvgCount) : 0D;
                    }
                    else
                    {
                        // decrease
                        if (grad < fallMax)
                        {
                            fallMax = grad;
                        }
                        fallSum += grad;
                        fallAvgCount++;
                        fallAvg = (fallAvgCount != 0) ? (fallSum / (double)fallAvgCount) : 0D;
                    }
                }
            }
        }
    }

    /**
     *  Books an altitude difference into altUp or altDown once the net change since the last
     *  booking passes altThreshold; used by the record methods and the recalculations.
     *  @param dAlt the altitude difference to the previous record in meters
     */
    private void bookAltitude(int dAlt)
    {
        incAltSum += dAlt;
        if (incAltSum > altThreshold)
        {
            altUp += incAltSum;
            incAltSum = 0;
        }
        if (incAltSum * -1 > altThreshold)
        {
            altDown += incAltSum * -1;
            incAltSum = 0;
        }
    }

    /**
     *  Recalculation maximum and minimum altitude.
     */
    public void recalcAltMaxMin()
    {
        // altitude
        altMax = startAlt;
        // Seeded from startAlt even when dataSet is empty; the first point is skipped, since the
        // record methods build it with startAlt.
        altMin = startAlt;
        // check if dataSet consists more than the first tour point
        if (dataSet.size() > 1)
        {
            TrackPoint tp;
            for (int ii = 1; ii < dataSet.size(); ii++)
            {
                tp = (TrackPoint)dataSet.get(ii);
                // calculation of the altitude value
                if (tp.getAlt() > altMax)
                {
                    altMax = tp.getAlt();
                }
                else if (tp.getAlt() < altMin)
                {
                    altMin = tp.getAlt();
                }
            }
        }
    }

    /**
     *  Recalculation of the temperature values especially while import process.
     */
    public void recalcTemperature()
    {
        // dataSet must hold at least one point, as get(0) throws otherwise. The first point seeds
        // the extremes but is left out of the average, and unlike calcStatistics this loop counts
        // every further point, moving or not.
        TrackPoint tp;
        // get the start values from the first set to start statistics
        tp = (TrackPoint)dataSet.get(0);
        // temperature
        tempMax = tp.getTemp();
        tempMin = tp.getTemp();
        tempAvg = 0f;
        tempSum = 0;
        tempAvgCount = 0;

        // check if dataSet consists more than the first tour point
        if (dataSet.size() > 1)
        {
            for (int ii = 1; ii < dataSet.size(); ii++)
            {
                tp = (TrackPoint)dataSet.get(ii);
                // calculation of temperature maximum and minimum
                if (tp.getTemp() > tempMax)
                {
                    tempMax = tp.getTemp();
                }
                else if (tp.getTemp() < tempMin)
                {
                    tempMin = tp.getTemp();
                }
                // calculation of the temperature value
                tempSum += tp.getTemp();
                tempAvgCount++;
                tempAvg = (tempAvgCount != 0) ? (float)tempSum / (float)tempAvgCount : 0;
            }
        }
    }

    /**
     *  Recalculation of the cadence values especially while import process.
     */
    public void recalcCadence()
    {
        // Same shape as recalcTemperature: the first point only seeds the extremes, and every
        // further point, moving or not and zeros included, enters the average, while cadenceMin
        // skips zeros.
        TrackPoint tp;
        // get the start values from the first set to start statistics
        tp = (TrackPoint)dataSet.get(0);
        // crank frequency
        cadenceMax = tp.getCadence();
        cadenceMin = tp.getCadence();
        cadenceAvg = 0f;
        cadenceSum = 0;
        cadenceAvgCount = 0;

        // check if dataSet consists more than the first tour point
        if (dataSet.size() > 1)
        {
            for (int ii = 1; ii < dataSet.size(); ii++)
            {
                tp = (TrackPoint)dataSet.get(ii);
                // calculation of crank frequency maximum and minimum
                if (tp.getCadence() > cadenceMax)
                {
                    cadenceMax = tp.getCadence();
                }
                else if (tp.getCadence() < cadenceMin & tp.getCadence() > 0)
                {
                    cadenceMin = tp.getCadence();
                }
                // calculation of the crank frequency average
                cadenceSum += tp.getCadence();
                cadenceAvgCount++;
                cadenceAvg = (cadenceAvgCount != 0) ? (float)cadenceSum / (float)cadenceAvgCount : 0f;
            }
        }
    }

    /**
     *  Calculation of distribution of pulse, speed, gradient or power.
     *  @param type the statistic type to calculate
     *  @param limitData a Vector with rows of section name and limit interval separated by a semicolon
     *  @return the calculated values in seconds for each section of the limited data
     */
    public ArrayList calcStatDistri(String type, Vector limitData)
    {
        // benchmarkValue stays 0 for a type other than Pulse, Speed, Grad or Power, so every point
        // then lands in the first section whose limit is at least 0.
        float benchmarkValue = 0f;
        // generate a new list to hold the calculated result
        ArrayList listStatData = new ArrayList(limitData.size());
        // parse all lines to generate all list rows without any data first
        for (int i = 0; i < limitData.size(); i++)
        {
            // Each row is read as name;lower,upper and only the bound after the comma is parsed; a
            // row without ';' or ',' throws ArrayIndexOutOfBoundsException and a non-numeric bound
            // throws NumberFormatException.
            String[] rowData = limitData.get(i).toString().split(";");
            // split the interval to get the upper limit
            String[] interval = rowData[1].split(",");
            // prebuild statistical data as instances of StatisticData
            listStatData.add(new StatisticData(type, rowData[0], Float.parseFloat(interval[1]), 0f, 0f));
        }
        // Starting from 0 matches the start point at time 0 and distance 0, so the first
        // difference is measured from the tour start.
        int timeLast = 0;
        int distLast = 0;
        // parse all datasets excluding the first tour point
        for (int j = 1; j < dataSet.size(); j++)
        {
            // get actual data (time, speed, dist, ...)
            TrackPoint tp = (TrackPoint)dataSet.get(j);
            // parse all section of this tour
            for (int i = 0; i < limitData.size(); i++)
            {
                // get actual result summed in seconds for this section
                StatisticData statData = (StatisticData)listStatData.get(i);
                // check which type to compare and add delta times (in seconds) and delta distance (in meters)
                if (type.equals("Pulse"))
                {
                    benchmarkValue = tp.getPulse();
                }
                else if (type.equals("Speed"))
                {
                    // Points hold speed in m/s and gradient as a ratio, so they are converted to
                    // km/h and percent to compare with limits given in those units.
                    benchmarkValue = (float)tp.getSpeed() * 3.6f;
                }
                else if (type.equals("Grad"))
                {
                    benchmarkValue = ((float)tp.getGrad() * 100f);
                }
                else if (type.equals("Power"))
                {
                    benchmarkValue = (float)tp.getPower();
                }
                // Sections are checked in list order and a point goes to the first whose upper
                // limit is not below its value, so limits must ascend; with limits 120 and 150 a
                // pulse of 130 goes to the second. A value above every limit is not counted
                // anywhere.
                if (benchmarkValue <= statData.getLimit())
                {
                    // The time and distance since the previous point are credited to the section
                    // of the current point.
                    statData.setTime(statData.getTimeAsInt() + (tp.getRecTime() - timeLast));
                    statData.setDist(statData.getDistAsInt() + (tp.getDist() - distLast));
                    break;    // exit this loop to start next outer loop
                }
            }
            // Updated for every point, counted or not, so an uncounted point's time is not carried
            // into the next point's section.
            timeLast = tp.getRecTime();
            distLast = tp.getDist();
        }
        return listStatData;
    }

    /**
     *  Update altitude of all markers from the corresponding track points.
     */
    public void updateAltMarker()
    {
        // For each marker the inner loop looks for the point whose recTime is at or before the
        // marker time and whose successor's recTime is after it, and copies that point's altitude.
        // If times were not ascending several points could match and the last one would win; cost
        // grows with markers times points.
        for (int i = 0; i < dataMarker.size(); i++)
        {
            Marker mark = (Marker)dataMarker.get(i);
            // parse all dataset
            for (int j = 0; j < dataSet.size(); j++)
            {
                // get actual data (time, speed, dist, ...)
                TrackPoint tp = (TrackPoint)dataSet.get(j);
                int tpNextTime;
                if (j < (dataSet.size() - 1))
                {
                    // get such a valid time value from the next record
                    TrackPoint tpNext = (TrackPoint)dataSet.get(j + 1);
                    tpNextTime = tpNext.getRecTime();
                }
                else
                {
                    // at the end of tour get last valid time value of the last record
                    TrackPoint tpNext = (TrackPoint)dataSet.get(j);
                    // Adding 1 lets a marker exactly at the last point's time match it; markers
                    // after that keep their altitude.
                    tpNextTime = tpNext.getRecTime() + 1;
                }
                // search for corresponding data set from tour (dataSet) compared with the time value
                if (mark.getTime() >= tp.getRecTime() & mark.getTime() < tpNextTime)
                {
                    // set the tracked altitude to the marker
                    mark.setAlt(tp.getAlt());
                }
            }
        }
    }

    /**
     * When true, the record and recalc methods take power from powerValues, and the recalc methods
     * store it in each point; when false, power supplied with a record or stored in a point is
     * used as it is.
     */
    public boolean isCalcBikePower()
    {
        return calcBikePower;
    }

    /**
     * Changing the flag leaves existing statistics untouched; recalcPower or recalcStatistics must
     * run afterwards to apply it to stored points.
     */
    public void setCalcBikePower(boolean calcBikePower)
    {
        this.calcBikePower = calcBikePower;
    }

}
