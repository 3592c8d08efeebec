/*
 * Holds one logged workout: its distance, duration, altitude, heart rate, equipment, training area
 * and activity. An entry is filled from a semicolon line, from a tab-separated import line, from a
 * CyclLogRecord, from a Tour, or from a GPS Track that is first turned into a Tour and then passed
 * through importHACDat. out(BufferedWriter) writes the fields in the same order the semicolon
 * constructor reads them back. The date is handled as day.month.year text, and the duration as
 * hours:minutes:seconds text that is turned into seconds for the average speed and pace.
 */
package dalvatec;

import dalvatec.gps.GeoUtils;
import dalvatec.gps.Track;
import dalvatec.tour.Tour;
import dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class TourEntry
{
	/**
	 * Shared counter for persistent(); assigned ids start at 1, so an entry never passed to
	 * persistent() keeps persid 0.
	 */
	public static int persidCount = 1;
	public int persid = 0;
	public String name = "";
	public String date = "";
	public String starttime = "08:00";
	public String tm = "";
	public float dst = 0;
	public float maxSpeed = 0;
	public int maxhm = 0;
	public int hm = 0;
	public int heartrate = 0;
	public String equipment = "";
	public String trainevent = "";
	public int starthm = 0;
	public int avcc = 0;
	public int temp = 18;
	public int maxheartrate = 0;
	public String profile = "";
	public String gpstrack = "";
	public String text = "";
	public String colKey = "";
	/**
	 * Default activity for new entries; each entry copies the value when it is constructed, so
	 * changing this later leaves existing entries unchanged.
	 */
	static String mainactivity = "";
	public String activity = mainactivity;

	/**
	 * Cached numeric date parts, filled on first request by the getXxxInt methods; 0 means not yet
	 * parsed.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;

	TourEntry()
	{
	}

	/**
	 * Copies every field, including persid and the cached date parts, so the copy does not need a
	 * new id.
	 */
	TourEntry(TourEntry argEntry)
	{
		this.persid = argEntry.persid;
		this.name = argEntry.name;
		this.date = argEntry.date;
		this.starttime = argEntry.starttime;
		this.tm = argEntry.tm;
		this.dst = argEntry.dst;
		this.maxSpeed = argEntry.maxSpeed;
		this.maxhm = argEntry.maxhm;
		this.hm = argEntry.hm;
		this.heartrate = argEntry.heartrate;
		this.equipment = argEntry.equipment;
		this.trainevent = argEntry.trainevent;
		this.avcc = argEntry.avcc;
		this.temp = argEntry.temp;
		this.maxheartrate = argEntry.maxheartrate;
		this.starthm = argEntry.starthm;
		this.profile = argEntry.profile;
		this.gpstrack = argEntry.gpstrack;
		this.text = argEntry.text;
		this.colKey = argEntry.colKey;
		this.activity = argEntry.activity;
		this.year = argEntry.year;
		this.month = argEntry.month;
		this.day = argEntry.day;
	}

	/**
	 * Field order matches out(); trailing fields that are missing keep their defaults.
	 * An empty field stays in its place. Fields after the seventeenth are only reported to stderr. A
	 * numeric field that does not parse throws NumberFormatException out of the constructor.
	 */
	TourEntry(String argLine)
	{
		String[] fields = argLine.split(";", -1);
		for (int num = 0; num < fields.length; num++)
		{
			switch (num)
			{
				case 0:
					date = fields[num];
					break;
				case 1:
					name = fields[num];
					break;
				case 2:
					tm = fields[num];
					break;
				case 3:
					dst = Float.parseFloat(fields[num]);
					break;
				case 4:
					hm = Integer.parseInt(fields[num]);
					break;
				case 5:
					maxhm = Integer.parseInt(fields[num]);
					break;
				case 6:
					maxSpeed = Float.parseFloat(fields[num]);
					break;
				case 7:
					heartrate = Integer.parseInt(fields[num]);
					break;
				case 8:
					equipment = fields[num];
					break;
				case 9:
					trainevent = fields[num];
					break;
				case 10:
					starthm = Integer.parseInt(fields[num]);
					break;
				case 11:
					avcc = Integer.parseInt(fields[num]);
					break;
				case 12:
					temp = Integer.parseInt(fields[num]);
					break;
				case 13:
					maxheartrate = Integer.parseInt(fields[num]);
					break;
				case 14:
					colKey = fields[num];
					break;
				case 15:
					starttime = fields[num];
					break;
				case 16:
					activity = fields[num];
					break;
				default:
					System.err.println("read error: " + fields[num]);
					break;
			}
		}
	}

	public void persistent()
	{
		persid = persidCount++;
	}

	/**
	 * Reads a tab-separated line of up to 15 columns; column 4 is read but ignored. Numbers go
	 * through getFloat, so a decimal comma is accepted and bad numbers become 0. The colour key,
	 * start time and activity are not set here.
	 */
	public void importTour(String argLine)
	{
		StringTokenizer strTok = new StringTokenizer(argLine, "\t");
		int num = 0;
		while (strTok.hasMoreTokens())
		{
			String tok = strTok.nextToken();
			tok = tok.trim();
			switch (num++)
			{
				case 0:
					date = Utils.formatDate(tok);
					break;
				case 1:
					name = tok;
					break;
				case 2:
					dst = getFloat(tok);
					break;
				case 3:
					tm = Utils.formatTm(tok);
					break;
				case 4:
					break;
				case 5:
					heartrate = (int)getFloat(tok);
					break;
				case 6:
					trainevent = tok;
					break;
				case 7:
					equipment = tok;
					break;
				case 8:
					maxSpeed = getFloat(tok);
					break;
				case 9:
					hm = (int)getFloat(tok);
					break;
				case 10:
					maxhm = (int)getFloat(tok);
					break;
				case 11:
					starthm = (int)getFloat(tok);
					break;
				case 12:
					avcc = (int)getFloat(tok);
					break;
				case 13:
					temp = (int)getFloat(tok);
					break;
				case 14:
					maxheartrate = (int)getFloat(tok);
					break;
				default:
					System.err.println("read error: " + tok);
					break;
			}
		}
	}

	public void importPDB(CyclLogRecord argRec, String defAct, String defTrainArea)
	{
		date = Utils.formatDate("" + argRec.dd + "." + argRec.mm + "." + argRec.yy);
		name = argRec.name;
		// The record stores distance in hundredths, so 4523 becomes 45.23.
		dst = argRec.distance / 100.0F;
		tm = Utils.formatTm("" + argRec.tmh + ":" + argRec.tmm + ":" + argRec.tms);
		heartrate = argRec.heartrate;
		trainevent = argRec.evtStr;
		if (this.trainevent == null || this.trainevent.length() == 0) this.trainevent = defTrainArea;
		equipment = argRec.equStr;
		// Only the activity "Laufen" is taken from the record; any other value is replaced by
		// defAct.
		if (argRec.actStr.equals("Laufen"))
		{
			activity = argRec.actStr;
		}
		else
		{
			activity = defAct;
		}

		// Remaining values are stored tab separated in the comment
		StringTokenizer strTok = new StringTokenizer(argRec.comment, "\t");
		int num = 0;
		while (strTok.hasMoreTokens())
		{
			String tok = strTok.nextToken();
			tok = tok.trim();
			switch (num++)
			{
				case 0:
					maxSpeed = getFloat(tok);
					break;
				case 1:
					hm = (int)getFloat(tok);
					break;
				case 2:
					maxhm = (int)getFloat(tok);
					break;
				case 3:
					maxheartrate = (int)getFloat(tok);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Discards the status code that importHACDat returns.
	 */
	public void importHACTur(Tour tr, String defEquip, String areaDef, Vector equips, String[] areas)
	{
		importHACDat(tr, defEquip, areaDef, equips, areas);
	}

	/**
	 * Returns 2 when the tour's start date formats to 01.01.1970; in that case only date has been
	 * set. Otherwise it returns 0 after overwriting every field. Equipment and training area are
	 * taken from the tour only when they equal one of the known entries (matched by toString for
	 * equips); otherwise the defaults passed in are kept.
	 */
	public int importHACDat(Tour tr, String defEquip, String defArea, Vector equips, String[] areas)
	{
		date = Utils.formatDate(tr.getStartDate());
		if (date.equals("01.01.1970")) return 2;
		if (tr.getName() == null || tr.getName().length() == 0)
		{
			name = "HAC4 Dat Import";
		}
		else
		{
			name = tr.getName();
		}
		dst = tr.getDist();
		// Trip length is used when a distance was recorded; with no distance the recording time
		// stands in.
		if (tr.getDist() > 0)
		{
			tm = tr.getLengthOfTrip();
		}
		else
		{
			tm = tr.getRecTime();
		}
		heartrate = tr.getPulseAvg();
		trainevent = defArea;
		equipment = defEquip;
		String impEquip = tr.getEquip();
		String impArea = tr.getTrainArea();
		if (impEquip != null && impEquip.length() > 0)
		{
			for (int i = 0; i < equips.size(); i++)
			{
				if (impEquip.equals(equips.elementAt(i).toString()))
				{
					equipment = impEquip;
					break;
				}
			}
		}
		if (impArea != null && impArea.length() > 0)
		{
			for (int i = 0; i < areas.length; i++)
			{
				if (impArea.equals(areas[i]))
				{
					trainevent = impArea;
					break;
				}
			}
		}
		maxSpeed = tr.getSpeedMax();
		hm = tr.getAltUp();
		maxhm = tr.getAltMax();
		temp = tr.getTempAvg();
		avcc = tr.getCadenceAvg();
		starthm = tr.getStartAlt();
		maxheartrate = tr.getPulseMax();
		profile = tr.getExportFileName();
		gpstrack = "";
		text = "";
		// Drop the seconds part of the start time, if present
		int pos1 = tr.getStartTime().indexOf(":");
		// Keeps text up to the last colon: "08:15:30" gives pos1 2 and pos2 5, so "08:15". With
		// one colon, or with none (both -1), the positions are equal and the whole string is kept.
		int pos2 = tr.getStartTime().lastIndexOf(":");
		if (pos1 == pos2) pos2 = tr.getStartTime().length();
		starttime = tr.getStartTime().substring(0, pos2);
		activity = mainactivity;
		return 0;
	}

	/**
	 * Overwrites the values from the tour without checking equipment or area against a list,
	 * unlike importHACDat. An empty tour name keeps the current name. Date, start time, profile
	 * and track are left as they are.
	 */
	public void updateHACTur(Tour tr)
	{
		if (tr.getName() != null && tr.getName().length() > 0) name = tr.getName();
		dst = tr.getDist();
		if (tr.getDist() > 0)
		{
			tm = tr.getLengthOfTrip();
		}
		else
		{
			tm = tr.getRecTime();
		}
		heartrate = tr.getPulseAvg();
		trainevent = tr.getTrainArea();
		equipment = tr.getEquip();
		maxSpeed = tr.getSpeedMax();
		hm = tr.getAltUp();
		maxhm = tr.getAltMax();
		temp = tr.getTempAvg();
		avcc = tr.getCadenceAvg();
		starthm = tr.getStartAlt();
		maxheartrate = tr.getPulseMax();
	}

	public void importTrack(Track track, String expFileName, String defEquip, String defTrainArea, Vector equips, String[] areas)
	{
		// The track must hold at least one waypoint, because its first point supplies the start
		// altitude.
		Tour tour = new Tour("GPS Track", 0, 100, 0, Locale.GERMANY);
		if (track.getName() == null || track.getName().length() == 0)
		{
			tour.setName("GPS Track Import");
		}
		else
		{
			tour.setName(track.getName());
		}
		tour.setStartPoint("Home");
		tour.setEndPoint("Home");
		tour.setStartAlt((int)track.getWayPt(0).getAlt());
		// Calendar.MONTH counts from 0, hence the +1.
		tour.setStartDate(track.getDate().get(Calendar.YEAR), track.getDate().get(Calendar.MONTH) + 1, track.getDate().get(Calendar.DAY_OF_MONTH), track.getDate().get(Calendar.HOUR_OF_DAY), track.getDate().get(Calendar.MINUTE));
		double dst = 0;
		int time = 0;
		for (int i = 0; i < track.size(); i++)
		{
			if (i > 0)
			{
				// Distance accumulates from the start, so each record carries the running total.
				dst += GeoUtils.getDist(track.getWayPt(i - 1), track.getWayPt(i));
				// Missing or implausible time steps count as 30 seconds
				if (track.getWayPt(i - 1).getTime() == 0)
				{
					time += 30;
				}
				else
				{
					// Timestamps 1000 and 1045 add 45 seconds; a step of zero or less, or of 3600
					// or more, adds 30 instead.
					int actT = (int)(track.getWayPt(i).getTime() - track.getWayPt(i - 1).getTime());
					if (actT > 0 && actT < 1 * 60 * 60)
					{
						time += actT;
					}
					else
					{
						time += 30;
					}
				}
			}
			// Passes the running distance truncated to int, the waypoint altitude and the running
			// time.
			tour.addAbsRecord((int)dst, (int)track.getWayPt(i).getAlt(), 0, 0, 20, time);
		}

		// Statistics are recalculated before importHACDat reads the tour's totals.
		tour.recalcStatistics();
		importHACDat(tour, defEquip, defTrainArea, equips, areas);

		// Set after importHACDat, which clears gpstrack.
		gpstrack = expFileName;
	}

	/**
	 * Accepts a decimal comma, so "12,5" gives 12.5; any text that fails to parse yields 0.
	 */
	private float getFloat(String tok)
	{
		tok = tok.replace(',', '.');
		try
		{
			float val = Float.parseFloat(tok);
			return val;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Writes no line terminator. Returns 0 on success and -1 if a write fails. An empty colour key
	 * is written as a space so the reader's tokenizer still sees a token in that position.
	 */
	public int out(BufferedWriter o)
	{
		try
		{
			o.write(Utils.formatDate(date));
			o.write(";");
			o.write(name);
			o.write(";");
			o.write(Utils.formatTm(tm));
			o.write(";");
			o.write(String.valueOf(dst));
			o.write(";");
			o.write(String.valueOf(hm));
			o.write(";");
			o.write(String.valueOf(maxhm));
			o.write(";");
			o.write(String.valueOf(maxSpeed));
			o.write(";");
			o.write(String.valueOf(heartrate));
			o.write(";");
			o.write(equipment);
			o.write(";");
			o.write(trainevent);
			o.write(";");
			o.write(String.valueOf(starthm));
			o.write(";");
			o.write(String.valueOf(avcc));
			o.write(";");
			o.write(String.valueOf(temp));
			o.write(";");
			o.write(String.valueOf(maxheartrate));
			o.write(";");
			if (colKey != null && colKey.length() > 0)
			{
				o.write(colKey);
			}
			else
			{
				o.write(" ");
			}
			o.write(";");
			o.write(starttime);
			o.write(";");
			o.write(activity);
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public int out()
	{
		System.out.println("Tour vom " + date + " TM=" + tm + " DST=" + dst + " HM=" + hm);
		return 0;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the text after the last dot; getMonth returns the text between the first and last
	 * dot, and getDay the text before the first dot.
	 */
	public String getYear()
	{
		return date.substring(date.lastIndexOf(".") + 1, date.length());
	}

	public int getYearInt()
	{
		// Parsed once and cached; text that is not a number throws NumberFormatException.
		if (year == 0)
		{
			Integer i = Integer.valueOf(getYear());
			year = i.intValue();
		}
		return year;
	}

	public String getMonth()
	{
		return date.substring(date.indexOf(".") + 1, date.lastIndexOf("."));
	}

	public int getMonthInt()
	{
		if (month == 0)
		{
			Integer i = Integer.valueOf(getMonth());
			month = i.intValue();
		}
		return month;
	}

	public String getDay()
	{
		return date.substring(0, date.indexOf("."));
	}
	
	public int getDayInt()
	{
		if (day == 0)
		{
			Integer i = Integer.valueOf(getDay());
			day = i.intValue();
		}
		return day;
	}
	public String getDate()
	{
		return date;
	}

	/**
	 * "1:30:15" gives 3600 + 1800 + 15 = 5415 seconds; a tm with no colon gives 0.
	 */
	public float getTmSecValue()
	{
		int fp = tm.indexOf(":");
		int lp = tm.lastIndexOf(":");
		if (fp < 0 || lp < 0) return 0;
		float fh = Float.parseFloat(tm.substring(0, fp));
		float fm = Float.parseFloat(tm.substring(fp + 1, lp));
		float fs = Float.parseFloat(tm.substring(lp + 1, tm.length()));
		return fh * 3600 + fm * 60 + fs;
	}

	/**
	 * 5415 seconds gives hours 1 (1.504 truncated), minutes 1815 / 60 = 30.25 truncated to 30, and
	 * seconds 1815 % 60 = 15, so 1:30:15 before formatting.
	 */
	public void setTmSecValue(float s)
	{
		float fh =  (s/3600);
		float fm = (s%3600)/60;
		float fs = (s%3600)%60;
		tm = Utils.formatTm("" + ((int)fh) + ":" + ((int)fm) + ":" + ((int)fs));
	}

	/**
	 * Returns whole minutes and drops the seconds, so "1:30:15" gives 90; tm must contain a colon.
	 */
	public float getTmValue()
	{
		int fp = tm.indexOf(":");
		int lp = tm.lastIndexOf(":");
		float fh = Float.parseFloat(tm.substring(0, fp));
		float fm = Float.parseFloat(tm.substring(fp + 1, lp));
		return fh * 60 + fm;
	}

	public String getTm()
	{
		return tm;
	}

	public String getHm()
	{
		return String.valueOf(hm);
	}

	public String getDst()
	{
		return String.valueOf(dst);
	}

	public String getMaxSpeed()
	{
		return String.valueOf(maxSpeed);
	}

	public String getMaxhm()
	{
		return String.valueOf(maxhm);
	}

	public String getEquipment()
	{
		return equipment;
	}

	public String getTrainevent()
	{
		return trainevent;
	}

	public String getHeartrate()
	{
		return String.valueOf(heartrate);
	}

	public float getAVS()
	{
		// Distance per hour: 45 over 5400 seconds gives 30.0. Float division means a zero time
		// gives Infinity or NaN instead of an exception.
		return (dst / (getTmSecValue())) * 3600;
	}
	/**
	 * Minutes per distance unit: 5415 s is 90.25 min, and over 45 that is about 2.006. Zero
	 * distance returns 0.
	 */
	public double getAVS2()
	{
		if ( dst > 0 ) 
	  	return (getTmSecValue()/60.0) / dst;
		else return 0.0;	
	}
	public String getAVSStr()
	{
		// Cuts to one decimal without rounding: "29.96" has its dot at 2, and 4 < 5, so the result
		// is "29.9".
		String tmpStr = String.valueOf(getAVS());
		int pos = tmpStr.indexOf(".");
		if (pos == -1) return tmpStr;
		if (pos + 2 < tmpStr.length())
		{
			tmpStr = tmpStr.substring(0, pos + 2);
		}
		return tmpStr;
	}
	public String getAVS2Str()
	{
		// Turns fractional minutes into m:ss: for 2.5 the remainder is 0.5, which becomes 50.001
		// and then 30.0006 seconds, giving "2:30". The small offset stops a fraction stored
		// slightly below its value from truncating one second short; single-digit seconds get a
		// leading zero.
		double avs2mm = getAVS2();
		double avs2ss = (avs2mm % (int)avs2mm)*100 + 0.001;
		avs2ss = avs2ss*60.0/100.0;
		String ssStr = String.valueOf((int)(avs2ss));
		String tmpStr="";
		tmpStr += (int)(avs2mm);
		tmpStr +=":";
		if(ssStr.length()==1) tmpStr+="0";
		tmpStr += ssStr;
		return tmpStr;
	}

}
