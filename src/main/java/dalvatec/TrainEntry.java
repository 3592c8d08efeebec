/*
 * Holds one node of a training plan: a name, an activity, a date with its week number, and
 * per-area amounts kept as strings in a Hashtable, with a running intensity total. The
 * constructors build a plan root, a milestone, an activity entry whose intensity is summed from
 * the table it is given, or a week entry whose date is moved to the first day of its week. The
 * area methods change intensity by the same difference they write into the table, so the two stay
 * in step. getSectionName turns the entry into a text key.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

class TrainEntry {
  private String name = "";
  private String activity = "";
  /**
   * Each constructor that receives a Calendar stores a copy, but setCalendar keeps the caller's
   * object itself.
   */
  private Calendar date;
  /**
   * Read from the date at construction; later changes through setDate or setCalendar do not update
   * it.
   */
  private int kw = 0;
  /**
   * Sum of the area values, changed only by the area methods and addIntensity and never recomputed
   * from trainData.
   */
  private int intensity = 0;

  /**
   * Maps area names to values stored as decimal strings, plus an optional "comment" key; the
   * constructors that take a table keep the caller's table, not a copy.
   */
  private Hashtable trainData;

  private boolean week = true;

  public static String SEC_SEP = " ";
  public static String DAT_SEP = "-";
  public static String MS_TOK = "Milestone";

  private static Localizer local;

  /**
   * Root entry: the current date and week in German locale with Monday as week start, an empty
   * table, and week set to false.
   */
  public TrainEntry() {
    local = MTBTouren.local;
    name = local.getBundleStr("trainPlan");
    date = Calendar.getInstance( Locale.GERMANY );
    date.setFirstDayOfWeek(Calendar.MONDAY);
    kw = date.get( Calendar.WEEK_OF_YEAR );
    trainData = new Hashtable();
    week = false;
  }

  public TrainEntry(Calendar date, Hashtable trainData) {
    week = false;
    local = MTBTouren.local;
    name = local.getBundleStr("trainStone");
    kw = date.get( Calendar.WEEK_OF_YEAR );
    intensity = 0;
    this.date = (Calendar) date.clone();
    this.trainData = trainData;
  }

  /**
   * Activity entry: intensity starts as the sum of the table's values for every name in
   * MTBTouren.data.areaVal, and missing areas count as 0.
   */
  public TrainEntry(String name, Calendar date, String activ, Hashtable trainData) {
    week = false;
    local = MTBTouren.local;
    this.name = name;
    this.activity = activ;
    this.date = (Calendar) date.clone();
    kw = this.date.get( Calendar.WEEK_OF_YEAR );
    this.trainData = trainData;
    for(int i=0; i<MTBTouren.data.areaVal.length;i++) {
      intensity += getTrainArea(MTBTouren.data.areaVal[i]);
    }
  }

  /**
   * Week entry: kw is read before the date is stepped back, and the stored date is the first day
   * of that week.
   */
  public TrainEntry(String name, Calendar date, Hashtable trainData) {
    week = true;
    this.name = name;
    kw = date.get( Calendar.WEEK_OF_YEAR );
    intensity = 0;
    this.date = getFirstDayOfWeek(date,kw);
    this.trainData = trainData;
  }

  public boolean isWeek() {
    return week;
  }

  public boolean isMilestone() {
    return name.equals(local.getBundleStr("trainStone"));
  }

  public int getKW() {
    return kw;
  }

  /**
   * Walks back a day at a time until the week number changes, then steps forward one day. With
   * Monday as first day, a Wednesday in week 10 passes Tuesday and Monday, stops on the Sunday of
   * week 9, and returns that Monday. The passed Calendar itself is moved; only the return value is
   * a copy.
   */
  private Calendar getFirstDayOfWeek(Calendar date,int kw) {
    do {
      date.add(Calendar.DATE,-1);
    } while (date.get( Calendar.WEEK_OF_YEAR ) == kw);

    date.add(Calendar.DATE,1);
    return (Calendar) date.clone();
  }

  public String getName() {
    return name;
  }

  /**
   * Milestones give the token, a space, the date, a dash and the time; other entries give the
   * date, a dash, the time, a space and the activity. The numbers are unpadded before Utils
   * formats them, and the month is incremented because Calendar.MONTH counts from zero.
   */
  public String getSectionName() {
	String sectionName;
    String datestr = (date.get( Calendar.DATE )) +"."+ (date.get( Calendar.MONTH )+1) +"."+ (date.get( Calendar.YEAR ));
    String timestr = (date.get( Calendar.HOUR_OF_DAY ))+":"+(date.get( Calendar.MINUTE ))+":"+(date.get( Calendar.SECOND ));
	if (name.equals(local.getBundleStr("trainStone"))) {
        sectionName = MS_TOK;
        sectionName += SEC_SEP;
        sectionName += Utils.formatDate(datestr);
        sectionName += DAT_SEP;
        sectionName += Utils.formatTm(timestr);
	} else {
        sectionName = Utils.formatDate(datestr);
        sectionName += DAT_SEP;
        sectionName += Utils.formatTm(timestr);
        sectionName += SEC_SEP;
        sectionName += activity;
	}
    return sectionName;
  }

  public String getActivity() {
    return activity;
  }

  public void setActivity(String value) {
    activity = value;
  }

  public int getIntensity() {
    return intensity;
  }
  
  public void addIntensity(int i) {
    intensity += i;
  }

  public Date getDate() {
    return date.getTime();
  }

  public Calendar getCalendar() {
    return date;
  }

  public void setCalendar(Calendar date) {
    this.date = date;
  }

  public void setDate(Date date) {
    this.date.setTime(date);
  }

   /**
    * Shifts intensity by the difference: with an old value of 30 and an intensity of 50, setting
    * 45 gives an intensity of 65.
    */
   public void setTrainArea(String key, int value) {
    int oldValue = getTrainArea(key);
    intensity  -= oldValue;
    trainData.put(key,String.valueOf(value));
    intensity  += value;
  }

  /**
   * A missing area starts from 0, so the stored value becomes value.
   */
  public void addTrainArea(String key, int value) {
    trainData.put(key,String.valueOf(  value + getTrainArea(key) ));
    intensity  += value;
  }

  /**
   * Nothing stops the stored value or intensity from going below zero.
   */
  public void subTrainArea(String key, int value) {
    int oldValue = getTrainArea(key);
    oldValue -= value;
    trainData.put(key,String.valueOf(oldValue));
    intensity  -= value;
  }

  /**
   * Missing keys give 0; a stored string that is not an integer makes parseInt throw
   * NumberFormatException.
   */
  public int getTrainArea(String key) {
	int value = 0;
    if (trainData.containsKey(key))
      value = Integer.parseInt((String) trainData.get(key));
    
    return value;
  }

   public void setComment(String comment) {
     trainData.put("comment",comment);
   }

   /**
    * Never returns null: an absent or null comment yields an empty string.
    */
   public String getComment() {
	  String result = null;
      if (trainData.containsKey("comment"))
        result = (String) trainData.get("comment");
      
      if (result == null)
    	result = new String();
      
      return result;
   }

  public Hashtable getTrainData() {
    return trainData;
  }

  public static Calendar getCalendarFromString(String datestr) {
    return BxpUtils.getCalendarFromString(datestr, DAT_SEP);
  }
}
