/*
 * Holds one maintenance record as four strings, with the date in day.month.year form. The getters
 * cut that date at its first and last dots, and the int variants parse each part and cache it.
 */
package dalvatec;

/**
 * represents single maintenance entry
 */
public class MaintenanceData  {
	/** date of maintenance */
	public String date;
	/** equipment */
	public String equip;
	/** reason  */
	public String reason;
	/** comment */
	public String comment;
	/** cached year, 0 if not yet parsed */
	private int year=0;
	/** month 1-12 */
	private int month=0;
	/** day in month 1-31 */
	private int day=0;

	/**
	 * Constructor creating object
	 */
	public MaintenanceData(){
		date="";
		equip="";
		reason="";
		comment="";
	}

	/**
	 * Constructor copying object
	 * @param d MaintenanceData to copy from
	 */
	public MaintenanceData(MaintenanceData d){
		// The copy starts with its date-part caches at 0, so they are parsed again on first use.
		date=d.date;
		equip=d.equip;
		reason=d.reason;
		comment=d.comment;
	}
	/**
	 * get year of maintenance date
	 * @return 4 digit year
	 */
	public String getYear(){
		// Takes everything after the last dot, so "5.3.2004" gives "2004".
		return date.substring(date.lastIndexOf(".")+1,date.length());
	}
	/**
	 * get year of maintenance date
	 * @return 4 digit year
	 */
	public int getYearInt(){
		Integer i;
		if (year==0){
			 // A non-numeric part makes Integer.valueOf throw NumberFormatException. A parsed 0 is
			 // not kept as cached, so it is parsed again on every call.
			 i=Integer.valueOf(getYear());
			year=i.intValue();
			}
		return year;
	}

	/**
	 * get month of maintenance date
	 * @return 1-12
	 */
	public String getMonth(){
		return date.substring(date.indexOf(".")+1,date.lastIndexOf("."));
	}
	/**
	 * get month of maintenance date
	 * @return 1-12
	 */
	public int getMonthInt(){
		Integer i;
		if (month==0){
			i=Integer.valueOf(getMonth());
			month=i.intValue();
			}
		return month;
	}
	/**
	 * get day of maintenance date
	 * @return day of month
	 */
	public String getDay(){
		return date.substring(0,date.indexOf("."));
	}
	/**
	 * get day of maintenance date
	 * @return day of month
	 */
	public int getDayInt(){
		Integer i;
		if (day==0){
			i=Integer.valueOf(getDay());
			day=i.intValue();
			}
		return day;
	}

	/**
	 * get date as string
	 */
	public String getDate(){
		return date;
	}

	/**
	 * format date to dd.mm.yyyy
	 * @param d date to format
	 * @return formatted date
	 */
	public String formatDate(String d){
		// A 10-character date is taken as already formatted. Otherwise day and month are
		// zero-padded, and a two-digit year below 40 gets the prefix 20, else 19: "5.3.04" becomes
		// "05.03.2004" and "7.11.85" becomes "07.11.1985".
		if (d.length()==10) return d;
		String day=d.substring(0,d.indexOf("."));
		String mon=d.substring(d.indexOf(".")+1,d.lastIndexOf("."));
		String year=d.substring(d.lastIndexOf(".")+1,d.length());
		if (day.length()==1) day="0"+day;
		if (mon.length()==1) mon="0"+mon;
		if (year.length()==2){
			if (Integer.parseInt(year)<40) year="20"+year; else year="19"+year;
		}
		return day+"."+mon+"."+year;
	}
}
