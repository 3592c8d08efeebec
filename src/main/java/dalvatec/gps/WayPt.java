/*
 * Represents one recorded track point: position, altitude, pulse, cadence and a timestamp, built
 * by parsing text fields or by copying a Calendar. Every constructor except the default one
 * delegates to a set overload. These overloads parse the coordinates, replace out-of-range
 * altitudes and fill both the Calendar date and the numeric time field. The time field holds
 * seconds since midnight when parsed from text, but seconds since the epoch when taken from a
 * Calendar, so callers must know which path built the point. Formatting helpers turn the values
 * back into strings using German date and time styles.
 */
package dalvatec.gps;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WayPt implements Cloneable {

	private double lat, lon;
	private double alt;
	private double time; // in seconds
	private int pulse;
	private int cadence;
	/**
	 * Starts as the current time; setDate overwrites year through second only, so the Calendar's
	 * millisecond field keeps its value from creation.
	 */
	private Calendar date = Calendar.getInstance();
	private String name;
	private double width;
	private double length;
	private double meridian;


	public WayPt() {
		lat = lon = lat = time = 0.0;
		pulse = cadence = 0;
		width = length = meridian = 0.0;
	}

	public WayPt(String argLat, String argLon, String argAlt, String argTime) {
		set(argLat, argLon, argAlt, argTime);
		width = length = meridian = 0.0;
		name = "";
	}

	public WayPt(String argLat, String argLon, String argAlt, Calendar argTime) {
		set(argLat, argLon, argAlt, argTime);
		width = length = meridian = 0.0;
		name = "";
	}

	public WayPt(String argLat, String argLon, String argAlt, String argTime, String argPulse, String argCad) {
		set(argLat, argLon, argAlt, argTime);
		// A non-numeric pulse or cadence is logged and stored as 0 instead of aborting
		// construction; a null string also throws NumberFormatException from parseInt and ends up
		// here.
		try {
			pulse = Integer.parseInt(argPulse);
		} catch (NumberFormatException e) {
			pulse = 0;
			e.printStackTrace();
		}
		try {
			cadence = Integer.parseInt(argCad);
		} catch (NumberFormatException e) {
			cadence = 0;
			e.printStackTrace();
		}
		width = length = meridian = 0.0;
		name = "";
	}

	public WayPt(String argLat, String argLon, String argAlt, Calendar argTime, String argPulse, String argCad) {
		set(argLat, argLon, argAlt, argTime);
		try {
			pulse = Integer.parseInt(argPulse);
		} catch (NumberFormatException e) {
			pulse = 0;
			e.printStackTrace();
		}
		try {
			cadence = Integer.parseInt(argCad);
		} catch (NumberFormatException e) {
			cadence = 0;
			e.printStackTrace();
		}

		width = length = meridian = 0.0;
		name = "";
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares the same Calendar instance, and
	 * changing one point's date changes the other's.
	 */
	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Semicolon-separated record in the order lat, lon, alt, date, time, pulse, cadence, with date
	 * and time in German medium format.
	 */
	public String toString() {
		String tmpStr = "" + getLatStr()    + ';' + getLonStr()  + ';' + getAltStr()  + ';' + getWpDate() +
				     ";" + getWpTime() + ';' + pulse + ';' + cadence;
		return tmpStr;
	}

	 

	/**
	 * argTime is either HHmmss or dd.MM.yyyy HH:mm:ss
	 */
	public void set(String argLat, String argLon, String argAlt, String argTime) {
		lat = Double.parseDouble(argLat);
		lon = Double.parseDouble(argLon);
		alt = Double.parseDouble(argAlt);
		// Altitudes below -20 or above 7999 are replaced by 0.0.
		if (alt<-20 || 7999<alt)
			alt = 0.0;
		
		int fh = 0, fm = 0, fs = 0;
		if (argTime != null) {
			// Six characters are read as HHmmss, e.g. "142530" gives 14*3600 + 25*60 + 30 = 51930
			// seconds, and the date later falls through to 1 January 1970 at that time.
			if (argTime.length() == 6) {
				fh = Integer.parseInt(argTime.substring(0, 2));
				fm = Integer.parseInt(argTime.substring(2, 4));
				fs = Integer.parseInt(argTime.substring(4));
				time = 3600.0 * fh + 60.0 * fm + fs;
			}  else if (argTime.length() > 6) {
				int pos1 = argTime.indexOf(".");
				int pos2 = argTime.lastIndexOf(".");
				int pos3 = argTime.indexOf(":");
				int pos4 = argTime.lastIndexOf(":");
				int pos5 = argTime.indexOf(" ");
				// Longer strings need a dot, a colon and a space; "01.12.2010 02:02:02" splits
				// into day 01, month 12, year 2010 and 02:02:02, sets the full date and returns
				// early, so the 1970 default below is skipped.
				if(pos1 > 0 && pos2 > 0 && pos3 > 0 && pos4 > 0 && pos5 > 0) {
					String dd = argTime.substring(0, pos1); // 01.12.2010 02:02:02
					String mm = argTime.substring(pos1+1, pos2);
					String yy = argTime.substring(pos2+1, pos5);
					String hh = argTime.substring(pos5+1, pos3);
					String mi = argTime.substring(pos3+1, pos4);
					String ss = argTime.substring(pos4+1, argTime.length());
					setDate(Integer.parseInt(yy), Integer.parseInt(mm), Integer.parseInt(dd),
							Integer.parseInt(hh), Integer.parseInt(mi), Integer.parseInt(ss));
					
					time = 3600.0 * Integer.parseInt(hh) + 60.0 * Integer.parseInt(mi) + Integer.parseInt(ss);
					return;
				}
			}
		} else {
			time = 0.0;
		}
		
		// Reached for a six-character time, a null time or a string without the expected
		// separators; the clock reads the parsed hour, minute and second, all zero if nothing was
		// parsed.
		setDate(1970, 1, 1, fh, fm, fs);
		
	}

	public void set(String argLat, String argLon, String argAlt, Calendar argTime) {
		lat = Double.parseDouble(argLat);
		lon = Double.parseDouble(argLon);
		alt = Double.parseDouble(argAlt);
		if (alt<-20 || 7999<alt)
			alt = 0.0;

		// Cloned so that later changes to the caller's Calendar do not alter this point; time
		// becomes epoch seconds, not seconds since midnight.
		date = (Calendar)argTime.clone();
		time = date.getTimeInMillis() / 1000.0;
	}

	public WayPt(String argLat, String argLon, String argAlt, String argDate, String argTime) {
		set(argLat, argLon, argAlt, argDate, argTime);
		width = length = meridian = 0.0;
		name = "";
	}


	public WayPt(String argLat, String argLon, String argAlt, String argDate, String argTime, String argPulse, String argCad) {
		set(argLat, argLon, argAlt, argDate, argTime);
		try {
			pulse = Integer.parseInt(argPulse);
		} catch (NumberFormatException e) {
			pulse = 0;
			e.printStackTrace();
		}
		try {
			cadence = Integer.parseInt(argCad);
		} catch (NumberFormatException e) {
			cadence = 0;
			e.printStackTrace();
		}
		width = length = meridian = 0.0;
		name = "";
	}

	/**
	 *  argDate as yyyyMMdd, argTime as HHmmss
	 */
	public void set(String argLat, String argLon, String argAlt, String argDate, String argTime) {
		lat = Double.parseDouble(argLat);
		lon = Double.parseDouble(argLon);
		alt = Double.parseDouble(argAlt);
		if (alt<-20 || 7999<alt)
			alt = 0.0;
		int dy = 1970;
		int dm = 1;
		int dd = 1;
		// The date stays 1 January 1970 unless argDate has exactly eight characters, e.g.
		// "20101201" gives 2010, 12 and 1; a time that is not exactly six characters gives time
		// 0.0 and midnight.
		if (argDate != null && argDate.length() == 8) {
			dy = Integer.parseInt(argDate.substring(0, 4));
			dm = Integer.parseInt(argDate.substring(4, 6));
			dd = Integer.parseInt(argDate.substring(6));
		}
		int fh = 0, fm = 0, fs = 0;
		if (argTime != null && argTime.length() == 6) {
			fh = Integer.parseInt(argTime.substring(0, 2));
			fm = Integer.parseInt(argTime.substring(2, 4));
			fs = Integer.parseInt(argTime.substring(4));
			time = 3600.0 * fh + 60.0 * fm + fs;
		} else{
			time = 0.0;
		}
		setDate(dy, dm, dd, fh, fm, fs);
	}

	public void setDate(int yyyy, int mm, int dd, int hour, int min, int sec){
		// Months arrive 1-based and are turned into Calendar's 0-based months, so 12 becomes
		// Calendar.DECEMBER.
		date.set(yyyy, mm-1, dd, hour, min, sec);
	}

	public void out() {
		System.out.println("lat: " + lat + " lon: " + lon + " alt: " + alt +  " pulse: " + pulse + " cad: " + cadence + " date: " + date.getTime().toString());
	}
	
	public long getDateTimeInSec() {
		// Read from the Calendar, not the time field; integer division drops the milliseconds.
		return date.getTimeInMillis()/1000;
	}

	public String getWpDate() {
		// A new formatter is built on each call, and it formats in the JVM's default time zone.
		DateFormat  df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN);
		return df.format(date.getTime());
	}

	public String getWpTime() {
		DateFormat  df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		return df.format(date.getTime());
	}

	 
	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getAlt() {
		return alt;
	}

	public double getTime() {
		return time;
	}

	public String getLatStr() {
		return String.valueOf(lat);
	}

	public String getLonStr() {
		return String.valueOf(lon);
	}

	public String getAltStr() {
		return String.valueOf(alt);
	}

	/**
	 * @return time as HHmmss
	 */
	public String getTimeStr() {
		// Splits time by division and remainder and then truncates, e.g. 3725 gives 1, 2 and 5 and
		// returns "010205"; 100 hours or more gives an hour part longer than two digits.
		double fh = (time / 3600.0);
		double fm = ((time % 3600.0) / 60.0);
		double fs = ((time % 3600.0) % 60.0);
		return form((int)fh)+form((int)fm)+form((int)fs);
	}

	/**
	 * Adds one leading zero only to single-character results, e.g. 7 becomes "07".
	 */
	private String form(int argD) {
		String result = String.valueOf(argD);
		if (result.length() < 2)
			return "0" + result;
		return result;
	}

	public void setLat(double argLat) {
		lat = argLat;
	}

	 
	public void setLon(double argLon) {
		lon = argLon;
	}

	 
	public void setAlt(double argAlt) {
		alt = argAlt;
	}

	 
	public void setTime(double argTime) {
		time = argTime;
	}
	
	/**
	 * Returns the live Calendar, so a caller's changes alter this point's date.
	 */
	public Calendar getDate() {
		return date;
	}

	public double getWidth() {
		return width;
	}
	 

	public double getLength() {
		return length;
	}

	 
	public double getMeridian() {
		return meridian;
	}

	public void setWidth(double argWidth) {
		width = argWidth;
	}

	public void setLength(double argLength) {
		length = argLength;
	}

	public void setMeridian(double argMeridian) {
		meridian = argMeridian;
	}
	
	public void setName(String n) {name = n;}
	public String getName() {return name;}
	
	/**
	 * @return the cadence
	 */
	public int getCadence() {
		return cadence;
	}

	/**
	 * @param cadence the cadence to set
	 */
	public void setCadence(int cadence) {
		this.cadence = cadence;
	}

	/**
	 * @return the pulse
	 */
	public int getPulse() {
		return pulse;
	}

	/**
	 * @param pulse the pulse to set
	 */
	public void setPulse(int pulse) {
		this.pulse = pulse;
	}
}
