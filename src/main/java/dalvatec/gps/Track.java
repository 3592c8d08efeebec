/*
 * Holds a named, dated GPS track as an ordered list of WayPt points, appended in call order
 * through the addWayPt overloads and read back by index. The overloads build a WayPt from text
 * fields or a Calendar, with or without pulse and cadence. The min and max methods scan every
 * point to give a latitude and longitude bounding box, and out prints each point in order.
 */
package dalvatec.gps;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class Track {

	private String name = "";
	/**
	 * Set at construction to the current time under German locale rules; setDate replaces it with
	 * the caller's own Calendar object.
	 */
	private Calendar date;

	/**
	 * Raw Vector whose elements getWayPt and the scans cast to WayPt, so only WayPt instances may
	 * be added.
	 */
	private Vector wayPts = new Vector();

	public Track() {
		date = Calendar.getInstance(Locale.GERMANY);
	}

	public void addWayPt(String argLat, String argLon, String argAlt, String argTime) {
		wayPts.addElement(new WayPt(argLat, argLon, argAlt, argTime));
	}

	public void addWayPt(String argLat, String argLon, String argAlt, Calendar argTime) {
		wayPts.addElement(new WayPt(argLat, argLon, argAlt, argTime));
	}

	public void addWayPt(String argLat, String argLon, String argAlt, String argTime, String argPulse, String argCad) {
		wayPts.addElement(new WayPt(argLat, argLon, argAlt, argTime, argPulse, argCad));
	}

	public void addWayPt(String argLat, String argLon, String argAlt, Calendar argTime, String argPulse, String argCad) {
		wayPts.addElement(new WayPt(argLat, argLon, argAlt, argTime, argPulse, argCad));
	}

	public void addWayPt(WayPt wp) {
		wayPts.addElement(wp);
	}

	public int size() {
		return wayPts.size();
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to size()-1.
	 */
	public WayPt getWayPt(int argIdx) {
		return (WayPt) wayPts.get(argIdx);
	}

	/**
	 * Linear scan from a starting value of 999.99999, larger than any latitude, so an empty track
	 * returns 999.99999.
	 */
	public double getMinLat() {
		double act = 999.99999;
		WayPt tmpWayPt;
		for (Enumeration w = wayPts.elements(); w.hasMoreElements();) {
			tmpWayPt = (WayPt) w.nextElement();
			if (act > tmpWayPt.getLat())
				act = tmpWayPt.getLat();
		}
		return act;
	}

	/**
	 * Same scan as getMinLat on longitude, with the same 999.99999 result for an empty track.
	 */
	public double getMinLon() {
		double act = 999.99999;
		WayPt tmpWayPt;
		for (Enumeration w = wayPts.elements(); w.hasMoreElements();) {
			tmpWayPt = (WayPt) w.nextElement();
			if (act > tmpWayPt.getLon())
				act = tmpWayPt.getLon();
		}
		return act;
	}

	/**
	 * The scan starts from -999.99999, smaller than any latitude, so an empty track returns
	 * -999.99999.
	 */
	public double getMaxLat() {
		double act = -999.99999;
		WayPt tmpWayPt;
		for (Enumeration w = wayPts.elements(); w.hasMoreElements();) {
			tmpWayPt = (WayPt) w.nextElement();
			if (act < tmpWayPt.getLat())
				act = tmpWayPt.getLat();
		}
		return act;
	}

	public double getMaxLon() {
		double act = -999.99999;
		WayPt tmpWayPt;
		for (Enumeration w = wayPts.elements(); w.hasMoreElements();) {
			tmpWayPt = (WayPt) w.nextElement();
			if (act < tmpWayPt.getLon())
				act = tmpWayPt.getLon();
		}
		return act;
	}

	public void out() {
		WayPt tmpWayPt;
		for (Enumeration w = wayPts.elements(); w.hasMoreElements();) {
			tmpWayPt = (WayPt) w.nextElement();
			tmpWayPt.out();
		}
	}

	public void removeAllWayPts() {
		// Only the points are cleared; the name and date keep their values.
		wayPts.clear();
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setDate(Calendar d) {
		date = d;
	}

	public Calendar getDate() {
		return date;
	}

}
