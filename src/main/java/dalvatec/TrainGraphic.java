/*
 * Draws a bar chart of sixteen consecutive weeks. Each week shows a planned total from the
 * training plan model beside an actual total from the user's tours, optionally split into stacked
 * coloured areas, with milestone names written near the top. update() rebuilds the per-week
 * planData and userData arrays from startDate and the activity and area filters, then rescales the
 * Y axis and repaints; paintTrainGraph only reads those arrays. prev, next, gotoMilestone,
 * setActivity and setArea change startDate or a filter and then call update. A left click only
 * toggles mode and repaints.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class TrainGraphic extends GraphicBase implements MouseListener, MouseMotionListener {
  private TrainPlanModel trainModel;
  private Vector userTours;

  /**
   * 0 draws the stacked per-area breakdown and its legend; 1 draws totals only.
   */
  int mode = 0;
  int maxKWtTrain = 20;
  Calendar actDate;
  /**
   * First day of the first week shown; the constructor and gotoMilestone move it to a week start,
   * and prev and next shift it by whole weeks.
   */
  Calendar startDate;
  private String activityFilter = "";
  private String areaFilter     = "";
  /**
   * Sixteen weeks are shown and prev and next move by eight, so half of the columns stay on
   * screen.
   */
  private final int NUM_KW_SHOW = 16;
  private final int NUM_KW_NEXT = 8;
  
  private TrainData[] planData;
  private TrainData[] userData;

  /**
   * Default area colours, overwritten from pulseColors; index i belongs to
   * MTBTouren.data.areaVal[i].
   */
  private Color[] trainCol = { Color.white, Color.pink, Color.green, Color.cyan, Color.gray, Color.magenta, Color.yellow };

  private Vector milestones;

  private static Localizer local;
  
  public TrainGraphic(TrainPlanModel model, Vector tours,Vector pulseColors) {

  	local = MTBTouren.local;
    trainModel = model;
    userTours = tours;
    setPreferredSize(new Dimension(800,400));
    addMouseListener(this);
    addMouseMotionListener(this);


    XmaxUser = NUM_KW_SHOW;
    // Starting Y range only; update recalculates it from the data.
    if (MTBTouren.bestperf.maxKWt > maxKWtTrain) YmaxUser = MTBTouren.bestperf.maxKWt;
    else YmaxUser = maxKWtTrain;

    actDate = Calendar.getInstance( Locale.GERMANY );
    // Monday start with at least four days in the first week, the same rules getAllValues applies
    // to tour dates, so their week numbers compare consistently; startDate inherits them as a
    // clone.
    actDate.setMinimalDaysInFirstWeek(4);
    actDate.setFirstDayOfWeek(Calendar.MONDAY);
    startDate = (Calendar) actDate.clone();
    // Starts eight weeks back so the current week lands in the middle column, then steps back to
    // the first day of that week.
    startDate.add(Calendar.WEEK_OF_YEAR, -NUM_KW_NEXT);
    int kw = startDate.get( Calendar.WEEK_OF_YEAR );
    do {
      startDate.add(Calendar.DATE,-1);
    } while (startDate.get( Calendar.WEEK_OF_YEAR ) == kw);
    startDate.add(Calendar.DATE,1);


    milestones = ((TrainNode)model.getRoot() ).getMilestones();

    // Each pulseColors element is read as semicolon-separated text whose third field names the
    // colour; missing elements keep the defaults.
    for(int i = 0; i < trainCol.length; i++) {
    	if (pulseColors.size() > i) {
    		String[] pulseData = pulseColors.elementAt(i).toString().split(";");
    		trainCol[i] = Utils.getColor(pulseData[2]);
    	}
    }
    update();
  }

  /**
   * For each shown week, planned values come from the children of that week's node that pass the
   * activity filter, and actual values come from matching tours; maxY tracks the largest total.
   */
  void update() {
    Calendar tmpDate;
    float maxY = 0;
    int lastJ = 0;

    planData = new TrainData[NUM_KW_SHOW];
    userData = new TrainData[NUM_KW_SHOW];
    tmpDate = (Calendar) startDate.clone();
    for(int i=0;i<NUM_KW_SHOW;i++)  {
       TrainNode kwnode = trainModel.getWeekByDate(tmpDate);

       planData[i] = new TrainData();
       userData[i] = new TrainData();
       if (kwnode != null) {
         for(int c=0;c<kwnode.getChildCount();c++) {
            TrainEntry te = kwnode.getChild(c).getEntry();
            if (checkActivityFilter(te.getActivity())) {
              getAllValues(te,planData[i]);
            }
          }
       }
       if (planData[i].total > maxY) maxY = planData[i].total;

       // Tours are scanned from lastJ. Once a run of hits for this week is followed by a tour
       // outside it, that index is saved and the next week starts there, which relies on userTours
       // being in date order.
       boolean oneHit = false;
       for(int j=lastJ;j<userTours.size();j++)  {
        TourEntry tmpEntry = (TourEntry) userTours.elementAt(j);
        if (checkActivityFilter(tmpEntry.activity)) {
          if (getAllValues(tmpEntry,userData[i],tmpDate)) {
            oneHit = true;
          } else if (oneHit) {
            lastJ = j;
            break;
          }
        }
       }
       if (userData[i].total > maxY) {
         maxY = userData[i].total;
       }
       tmpDate.add(Calendar.WEEK_OF_YEAR,1);
    }

    // Totals are divided by 60 to match the hour axis and get four units of headroom, with
    // maxKWtTrain as the floor: a maximum of 900 gives 19, raised to 20, while 1500 gives 29.
    YmaxUser = (int) ( maxY / 60 + 4);
    if (YmaxUser < maxKWtTrain) YmaxUser = maxKWtTrain;

    repaint();
  }

  public void paint(Graphics g) {
    paintTrainGraph(g);
  }

  public void printTrainGraph(Graphics2D g) {
    paintTrainGraph(g);
  }

  public void paintTrainGraph(Graphics g) {
    int xS = 16, xD = 2;

    initialize(g);
    if (XmaxUser <= 0) return;
    drawXY(g,30,0);

    int y = rec.height - 10;

    // Quarter labels use integer division, so a YmaxUser of 29 reads 0, 7, 14, 21 and 29.
    g.drawString("0 h", 5, gy(  0));
    g.drawString(YmaxUser / 4 +" h", 5, gy( YmaxUser / 4));
    g.drawString(YmaxUser / 2 +" h", 5, gy( YmaxUser / 2));
    g.drawString((YmaxUser / 4) * 3 +" h", 5, gy( (YmaxUser / 4) * 3 ));
    g.drawString(YmaxUser +" h", 5, gy( YmaxUser ));
    g.drawString(local.getBundleStr("trainKW")+"#", gx( 0 ), y - 6);

    Calendar tmpDate = (Calendar) startDate.clone();
    Calendar today   = Calendar.getInstance();
    today.setFirstDayOfWeek(Calendar.MONDAY);
    today.setMinimalDaysInFirstWeek(4);

    for (int i=1; i<=XmaxUser; i++) {
      // Colours the week label red for today's week; week and week-based year must match, so days
      // around New Year match the column of the week they belong to.
      if ((today.get( Calendar.WEEK_OF_YEAR ) == tmpDate.get( Calendar.WEEK_OF_YEAR )) &&
          (today.getWeekYear() == tmpDate.getWeekYear())) {
        g.setColor(Color.red);
      } else {
        g.setColor(Color.black);
      }

      float totalPlan = planData[i-1].total / 60.0F;
      float totalUser = userData[i-1].total / 60.0F;

      // The year is written below the label of week 1 only.
      if (tmpDate.get( Calendar.WEEK_OF_YEAR ) == 1)
    	  g.drawString(Integer.toString( tmpDate.get( Calendar.YEAR )), gx( i ), y + 6);
      g.drawString(Integer.toString( tmpDate.get( Calendar.WEEK_OF_YEAR )), gx( i ), y - 6);

      xS = 16; xD = 2;
      g.setColor(Color.blue);
      // Each bar runs from 4 pixels above the value's y position down to the axis, so a zero week
      // still shows a 4-pixel stub; the actual bar sits one bar width to the right.
      g.fill3DRect( gx( i ) - xD, gy( totalPlan ) - 4 , xS, gy( 0 ) - gy( totalPlan ) + 4, true );
      g.setColor(Color.red);
      g.fill3DRect( gx( i ) + xS, gy( totalUser ) - 4 , xS, gy( 0 ) - gy( totalUser ) + 4, true );

      if ( mode == 0 ) {
        float offsetPlan = 0;
        float offsetUser = 0;
        for(int areaIndex=0; areaIndex < MTBTouren.data.areaVal.length; areaIndex++) {
    	  if ((areaFilter.length() == 0) || (areaFilter.equals(MTBTouren.data.areaVal[areaIndex]))) {
            float actPlanVal = planData[i-1].get(MTBTouren.data.areaVal[areaIndex]) / 60.0F;
            float actUserVal = userData[i-1].get(MTBTouren.data.areaVal[areaIndex]) / 60.0F;
            // paintRect's returned offset is fed back in for the next area, so the areas stack
            // inside each bar; with the 16 and 2 used here, each area is 12 pixels wide.
            offsetPlan = paintRect( g, trainCol[areaIndex], gx( i ), actPlanVal, offsetPlan, xS - xD - xD );
            offsetUser = paintRect( g, trainCol[areaIndex], gx( i ) + xS + xD, actUserVal, offsetUser, xS - xD - xD );
    	  }
        }
      }
      tmpDate.add(Calendar.WEEK_OF_YEAR,1);
    }

    String name;
    double diff;
    double weeks;
    double beforeWeeks = -1;
    double lastWeeks   = -1;
    Calendar date;
    int yoffs = 0;
    // Only milestones strictly inside the shown range are labelled, and tmpDate now lies just past
    // the last column. setMilestoneDate sets only day, month and year on a fresh Calendar, so a
    // name it cannot parse keeps the current date.
    for(int i = 0; i < milestones.size(); i++) {
      name = (String) milestones.elementAt(i);
      date = Calendar.getInstance();
      setMilestoneDate(name,date);
      if (date.after(startDate) && date.before(tmpDate)) {
          diff = ( date.getTimeInMillis() - startDate.getTimeInMillis() ) / 1000.0;
          // Milliseconds since startDate converted to weeks, plus 0.1.
          weeks =  ( ( (diff / 60) / 60 ) / 24 ) / 7 + 0.1;
          g.setColor(Color.black);
          // stagger labels of milestones lying close together
          if (lastWeeks >= 0) {
        	// A label within three weeks of the previous one moves 10 pixels further down, and the
        	// offset returns to 0 once the one before that is over three weeks away. Milestones
        	// near weeks 2, 4 and 6 get offsets of 0, 10 and 0.
        	if (weeks - lastWeeks <= 3) {
        		if (beforeWeeks >= 0) {
                    if (weeks - beforeWeeks > 3 && yoffs > 0) {
                  	    yoffs = 0;
                    } else {
                        yoffs += 10;
                    }
        		} else {
                    yoffs = 10;
        		}
        	} else {
        		yoffs = 0;
        	}
          }
          // Labels sit near the top of the chart, shifted right past the column's two bars.
          g.drawString(name,gx(1+(int)weeks) + 2*xS,gy(YmaxUser-1) + yoffs);
          beforeWeeks = lastWeeks;
          lastWeeks   = weeks;
      }
    }

    printTitle(g, local.getBundleStr("trainSoll"), true, true, Color.blue);
    printTitle(g, local.getBundleStr("trainIst"), true, true, Color.red, 60, 0);
    // Legend entries step 50 pixels apart from offset 300; the loop indexes areaVal using
    // trainCol's length, so areaVal needs at least seven entries.
    if ( mode == 0 ) {
      for(int i=0; i < trainCol.length; i++) {
        int offset = 300 + (i * 50);
        printTitle(g, MTBTouren.data.areaVal[i], true, true, trainCol[i], offset, 0);
      }
    }
  }

  public void prev() {
    startDate.add(Calendar.WEEK_OF_YEAR,-NUM_KW_NEXT);
    update();
  }

  public void next() {
    startDate.add(Calendar.WEEK_OF_YEAR,NUM_KW_NEXT);
    update();
  }

  public void setActivity(String value) {
    activityFilter = value;
    update();
  }

  public void setArea(String value) {
    areaFilter = value;
    update();	  
  }

  /**
   * Reads day, month and year from text of the form dd.mm.yyyy. When a dash appears after position
   * 0, only the text before the first dash is used. Text with neither a dash nor a dot leaves date
   * unchanged. The first and last dots split the parts, and the month is decremented for Calendar;
   * non-numeric parts make parseInt throw NumberFormatException.
   */
  public static void setMilestoneDate(String value,Calendar date) {
    int pos1, pos2;
    String dateStr;
    String dd;
    String mm;
    String yy;
    
    if (value.indexOf("-") > 0) {
      dateStr = value.substring(0,value.indexOf("-"));
    } else if (value.indexOf(".") > 0) {
      dateStr = value;
    } else return;

    pos1 = dateStr.indexOf(".");
    pos2 = dateStr.lastIndexOf(".");
    dd = dateStr.substring(0,pos1);
    mm = dateStr.substring(pos1 + 1, pos2);
    yy = dateStr.substring(pos2 + 1, dateStr.length());
    date.set( Integer.parseInt(yy), Integer.parseInt(mm) - 1, Integer.parseInt(dd) );
  }

  /**
   * Puts the milestone's week in the first column. The empty text sent for the combo's prompt
   * entry leaves the date as it was, so only the week-start step and a refresh happen.
   */
  public void gotoMilestone(String value) {
    setMilestoneDate(value,startDate);
    int kw = startDate.get( Calendar.WEEK_OF_YEAR );
    do {
      startDate.add(Calendar.DATE,-1);
    } while (startDate.get( Calendar.WEEK_OF_YEAR ) == kw);
    startDate.add(Calendar.DATE,1);

    update();
  }

  /**
   * An empty filter accepts every activity.
   */
  private boolean checkActivityFilter(String value) {
    if (activityFilter.length() == 0)
      return true;
    else if (activityFilter.equals(value))
      return true;
    else
      return false;
  }

  /**
   * Only areas passing the area filter reach TrainData.set.
   */
  private void getAllValues(TrainEntry te, TrainData trainData) {
    for(int i=0; i < MTBTouren.data.areaVal.length;i++) {
      String actArea = MTBTouren.data.areaVal[i];
      if ((areaFilter.length() == 0) || (areaFilter.equals(actArea))) {
        trainData.set(actArea, te.getTrainArea(actArea));
      }
    }
  }

  /**
   * Returns true whenever the tour falls in date's week, using the same year-boundary rule as the
   * label highlight, even if the area filter drops its area, so update still counts it as a hit.
   * Only the area named by the tour's trainevent receives its time value.
   */
  private boolean getAllValues(TourEntry te, TrainData trainData, Calendar date) {
    Calendar d = Calendar.getInstance(); 
    d.setFirstDayOfWeek(Calendar.MONDAY);
    d.setMinimalDaysInFirstWeek(4);
    d.set( te.getYearInt(), te.getMonthInt() - 1, te.getDayInt() );
    if ( ( d.get( Calendar.WEEK_OF_YEAR ) == date.get( Calendar.WEEK_OF_YEAR ) ) &&
           ( d.getWeekYear() == date.getWeekYear() ) ) {
       for(int i=0; i < MTBTouren.data.areaVal.length;i++) {
         String actArea = MTBTouren.data.areaVal[i];
         if ( (actArea.equals(te.trainevent)) &&
              ((areaFilter.length() == 0) || (areaFilter.equals(actArea)))) {
             trainData.set(actArea, te.getTmValue());
         }
       }
       return true;
     } else {
       return false;
     }
  }

  public void mouseClicked(MouseEvent e) {
    // Requires exactly the left-button mask, so clicks with modifier keys do nothing. Only a
    // repaint is needed because the data does not change.
    if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
      mode++;
      if (mode > 1) mode = 0;
      repaint();
    }
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
    setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  public void mouseExited(MouseEvent e) {
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  public void mouseDragged(MouseEvent evt) {
  }

}
