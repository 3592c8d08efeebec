/*
 * Builds and refreshes a statistics panel over the tour list in MTBTouren.data. The constructor
 * lays out 29 read-only text fields and 15 record-year buttons, then calls update(). update()
 * calls bestperf.resetValues(), scans the tours to accumulate totals and records into the shared
 * MTBTouren.bestperf object, and writes the results into the fields in a fixed index order. Record
 * strings have the form "year: value" and are split by setFields between a year button and a value
 * field. Clicking a year button sends its text, plus a command chosen by the button's index,
 * through changeView to the owning MTBTouren. A nested chart draws yearly totals as a filled area
 * and moves between distance, climbing and time on each left click.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class Overview extends JPanel {
  private static final long serialVersionUID = 3704611164333067690L;
  JPanel panel1, panel2, panel3, panel4;
  OverviewGraphic graphic;
  /**
   * Indexed 0..28 by the nr passed to createEntry or createEntry2. update() fills them strictly in
   * index order, so a new entry needs both a slot here and a matching position in update().
   */
  JTextField fields[];
  /**
   * Indexed 0..14 by nrYear. The same index selects the command in ButtonAction, and update()
   * fills these buttons in order alongside fields 8..19 and 26..28.
   */
  JButton yearfields[];
  MTBTouren parent;
  /**
   * Static, and assigned from MTBTouren.local on every constructor call. The static nested chart
   * reads it in paint, so it must be set before the chart is first painted.
   */
  private static Localizer local; 
  final int COLS = 15;

  /**
   * Builds three rows from top to bottom: the current-year figures beside the statistics, then the
   * record panel, then the chart. update() runs last because it writes into every field and button
   * created here and repaints the chart.
   */
  public Overview(MTBTouren owner) {
    parent = owner;
    local  = MTBTouren.local;
    fields = new JTextField[29];
    yearfields = new JButton[15];
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    panel1 = new JPanel();
    panel1.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("year")+" "+MTBTouren.data.todayYear));
    // Ten entries fill the 5x2 grid. Field indices 24 and 25 come after 0..7 here, so field
    // numbers do not follow screen order.
    panel1.setLayout(new GridLayout(5, 2, 0, 0));
    panel1.add(createEntry(local.getBundleStr("viewText1"), 0));
    panel1.add(createEntry(local.getBundleStr("viewText2"), 1));
    panel1.add(createEntry(local.getBundleStr("viewText3"), 2));
    panel1.add(createEntry(local.getBundleStr("viewText4"), 3));
    panel1.add(createEntry(local.getBundleStr("viewText5"), 4));
    panel1.add(createEntry(local.getBundleStr("viewText6"), 5));
    panel1.add(createEntry(local.getBundleStr("viewText7"), 6));
    panel1.add(createEntry(local.getBundleStr("viewText8"), 7));
    panel1.add(createEntry(local.getBundleStr("viewText25"), 24));
    panel1.add(createEntry(local.getBundleStr("viewText26"), 25));
    panel2 = new JPanel();
    panel2.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("viewPower")));
    // Fifteen entries fill the 5x3 grid; the second argument is the field index and the third is
    // the year-button index. Fields 8..13 pair with buttons 0..5, fields 26..28 with buttons
    // 12..14, and fields 14..19 with buttons 6..11.
    panel2.setLayout(new GridLayout(5, 3, 0, 0));
    panel2.add(createEntry2(local.getBundleStr("viewText9"), 8, 0));
    panel2.add(createEntry2(local.getBundleStr("viewText10"), 9, 1));
    panel2.add(createEntry2(local.getBundleStr("viewText11"), 10, 2));
    panel2.add(createEntry2(local.getBundleStr("viewText12"), 11, 3));
    panel2.add(createEntry2(local.getBundleStr("viewText13"), 12, 4));
    panel2.add(createEntry2(local.getBundleStr("viewText14"), 13, 5));
    panel2.add(createEntry2(local.getBundleStr("viewText27"), 26, 12));
    panel2.add(createEntry2(local.getBundleStr("viewText28"), 27, 13));
    panel2.add(createEntry2(local.getBundleStr("viewText29"), 28, 14));
    panel2.add(createEntry2(local.getBundleStr("viewText15"), 14, 6));
    panel2.add(createEntry2(local.getBundleStr("viewText16"), 15, 7));
    panel2.add(createEntry2(local.getBundleStr("viewText17"), 16, 8));
    panel2.add(createEntry2(local.getBundleStr("viewText18"), 17, 9));
    panel2.add(createEntry2(local.getBundleStr("viewText19"), 18, 10));
    panel2.add(createEntry2(local.getBundleStr("viewText20"), 19, 11));
    panel3 = new JPanel();
    panel3.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("viewStat")));
    panel3.setLayout(new GridLayout(4, 1, 0, 0));
    panel3.add(createEntry(local.getBundleStr("viewText21"), 20));
    panel3.add(createEntry(local.getBundleStr("viewText22"), 21));
    panel3.add(createEntry(local.getBundleStr("viewText23"), 22));
    panel3.add(createEntry(local.getBundleStr("viewText24"), 23));
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
    // Created before update() runs at the end of the constructor, because update() calls
    // graphic.repaint().
    graphic = new OverviewGraphic(this);
    panel4 = new JPanel();
    panel4.setLayout(new GridLayout(1, 1));
    panel4.setBorder(Utils.createTitledEtchedBorder(
        local.getBundleStr("viewDia")));
    panel4.add(graphic);
    topPanel.add(panel1);
    topPanel.add(panel3);
    add(topPanel);
    add(panel2);
    add(panel4);

    update();
  }

  /**
   * Builds one row of a label and a read-only field, stores the field at fields[nr], and appends a
   * trailing spacer label; the caller adds the returned panel.
   */
  JPanel createEntry(String s, int nr) {
    JLabel l = new JLabel(" " + s);
    l.setForeground(Color.black);
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(1, 2));
    panel.add(l);
    fields[nr] = new JTextField("");
    fields[nr].setColumns(COLS);
    fields[nr].setEditable(false);
    fields[nr].setBackground(Color.white);
    fields[nr].setForeground(Color.black);
    // Keeps this panel's font family but fixes the size at 11 points, plain.
    fields[nr].setFont(new Font(getFont().getName(), Font.PLAIN, 11));
    panel.add(fields[nr]);
    JPanel superpanel = new JPanel();
    superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
    superpanel.add(panel);
    superpanel.add(new JLabel("      "));

    return superpanel;
  }

  // Eintrag mit Textfeld und Jahres-Button
  JPanel createEntry2(String s, int nr, int nrYear) {
    // Same row layout as createEntry, except the field sits in namepanel and is followed by a red
    // year button whose ButtonAction carries nrYear. The button text stays empty until setFields
    // fills it.
    JLabel l = new JLabel(" " + s);
    l.setForeground(Color.black);
    JPanel namepanel = new JPanel();
    namepanel.setLayout(new BoxLayout(namepanel, BoxLayout.X_AXIS));
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(1, 2));
    panel.add(l);
    panel.add(namepanel);
    JPanel superpanel = new JPanel();
    superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
    superpanel.add(panel);
    superpanel.add(new JLabel(" "));
    fields[nr] = new JTextField("");
    fields[nr].setColumns(COLS);
    fields[nr].setEditable(false);
    fields[nr].setBackground(Color.white);
    fields[nr].setForeground(Color.black);
    fields[nr].setFont(new Font(getFont().getName(), Font.PLAIN, 11));
    namepanel.add(fields[nr]);

    yearfields[nrYear] = new JButton("");
    // The index decides the chart command, while the button text supplies the year.
    yearfields[nrYear].addActionListener(new ButtonAction(this,nrYear));
    yearfields[nrYear].setForeground(Color.red);
    yearfields[nrYear].setFont(new Font(getFont().getName(), Font.PLAIN, 10));
    superpanel.add(yearfields[nrYear]);
    
    superpanel.add(new JLabel("    "));
    return superpanel;
  }

  /**
   * Recomputes everything shown, in four stages. It first passes over the matching tours for
   * totals and single-tour records, then passes over the per-year lists for yearly averages, then
   * works out the targets, and finally writes fields 0..28 in order.
   */
  public void update() {
    int anz = 0, m = 0, v = 0;
    // Calendar.MONTH counts from 0, so the month test further down compares month + 1 with
    // getMonthInt.
    int year = MTBTouren.data.todayDate.get(Calendar.YEAR);
    int month = MTBTouren.data.todayDate.get(Calendar.MONTH);
    MTBTouren.bestperf.resetValues();
    // With avsType 1 the speed record is a min/km pace where smaller wins. The record is therefore
    // seeded with 1000 and later compared with less-than.
    if (MTBTouren.settings.avsType == 1) MTBTouren.bestperf.maxAvs = 1000;
    for (int j = 0; j<MTBTouren.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry) MTBTouren.data.tours.elementAt(j);
      // A tour counts when settings show its activity, or when the selected activity equals the
      // localized all-activities label.
      if (MTBTouren.settings.showActivity(tmpEntry.activity) || MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
        //---- PULSE ----
        if (tmpEntry.heartrate > MTBTouren.bestperf.maxHF) {
          // Strict greater-than keeps the first tour in list order on ties. Only the year string
          // is stored here; the bpm value is appended after the loop.
          MTBTouren.bestperf.maxHF = tmpEntry.heartrate;
          MTBTouren.bestperf.maxHFYearStr = tmpEntry.getYear();
        }
        if (tmpEntry.dst > MTBTouren.bestperf.kmMax) {
          MTBTouren.bestperf.kmMax = tmpEntry.dst;
          // Builds the "year: value unit" form that setFields later splits at the first colon; the
          // distance is truncated to an int.
          MTBTouren.bestperf.kmMaxStr = tmpEntry.getYear() + ": " + ((int) MTBTouren.bestperf.kmMax) +
          " km";
        }
        if (tmpEntry.hm > MTBTouren.bestperf.hmMax) {
          MTBTouren.bestperf.hmMax = tmpEntry.hm;
          MTBTouren.bestperf.hmMaxStr = tmpEntry.getYear() + ": " + ((int) MTBTouren.bestperf.hmMax) +
          " m";
        }
        if (tmpEntry.getTmSecValue() > MTBTouren.bestperf.maxTm) {
          // Compared by getTmSecValue but displayed with getTm's text.
          MTBTouren.bestperf.maxTm = tmpEntry.getTmSecValue();
          MTBTouren.bestperf.maxTmStr = tmpEntry.getYear() + ": " + tmpEntry.getTm()+" h";
        }
        if (MTBTouren.settings.avsType == 0) {
          if (tmpEntry.getAVS() > MTBTouren.bestperf.maxAvs) {
            MTBTouren.bestperf.maxAvs = tmpEntry.getAVS();
            MTBTouren.bestperf.maxAvsStr = tmpEntry.getYear() + ": " + tmpEntry.getAVSStr() + " km/h";
          }
        }
        else {
          // Pace branch: a lower getAVS2 value replaces the record, so a pace of 4.5 beats 5.0
          // min/km.
          if (tmpEntry.getAVS2() < MTBTouren.bestperf.maxAvs) {
            MTBTouren.bestperf.maxAvs = (float) tmpEntry.getAVS2();
            MTBTouren.bestperf.maxAvsStr = tmpEntry.getYear() + ": " + tmpEntry.getAVS2Str() + " min/km";
          }
        }
        // Totals over all years for the counted activities, unlike the year and month sums below.
        MTBTouren.bestperf.kmInsg += tmpEntry.dst;
        MTBTouren.bestperf.hmInsg += tmpEntry.hm;
        if (tmpEntry.maxSpeed > MTBTouren.bestperf.maxSpeed) {
          MTBTouren.bestperf.maxSpeed = tmpEntry.maxSpeed;
          MTBTouren.bestperf.maxSpeedStr = tmpEntry.getYear() + ": " + ((int) MTBTouren.bestperf.maxSpeed) +
          " km/h";
        }
        if (tmpEntry.maxhm > MTBTouren.bestperf.maxMnt) {
          MTBTouren.bestperf.maxMnt = tmpEntry.maxhm;
          MTBTouren.bestperf.maxMntStr = tmpEntry.getYear() + ": " + MTBTouren.bestperf.maxMnt +
          " m";
        }
        // Only tours from today's year count toward anz and the year sums. Within those, only
        // today's month feeds the month sums.
        if (tmpEntry.getYearInt() == year) {
          anz++;
          MTBTouren.bestperf.kmYear += tmpEntry.dst;
          MTBTouren.bestperf.hmYear += tmpEntry.hm;
          if (tmpEntry.getMonthInt() == month + 1) {
            MTBTouren.bestperf.hmMonth += tmpEntry.hm;
            MTBTouren.bestperf.kmMonth += tmpEntry.dst;
          }
        }
      }
    }

    // The monthly and yearly maxima are not set by the loop above. Their display strings are
    // composed only when a month label is present; otherwise they are left as they are.
    if (MTBTouren.bestperf.maxKmMonStr.length() > 0) {
      MTBTouren.bestperf.maxkmStr = MTBTouren.bestperf.maxKmMonStr + ": " +
      ((int) MTBTouren.bestperf.maxKmMon) + " km";
      MTBTouren.bestperf.maxkmYearStr = MTBTouren.bestperf.maxKmYearStr + ": " +
      ((int) MTBTouren.bestperf.maxKmYear) + " km";
    }
    if (MTBTouren.bestperf.maxHmMonStr.length() > 0) {
      MTBTouren.bestperf.maxhmStr = MTBTouren.bestperf.maxHmMonStr + ": " +
      MTBTouren.bestperf.maxHmMon + " m";
      MTBTouren.bestperf.maxhmYearStr = MTBTouren.bestperf.maxHmYearStr + ": " +
      MTBTouren.bestperf.maxHmYear + " m";
    }

    // data.years, kms, hms, numTours and hmsnum are parallel by year index j. Each year's lists
    // are summed, and the best per-year average is kept; this pass ignores the activity filter.
    for (int j = 0; j<MTBTouren.data.years.size(); j++) {
      float tmpAVkm = 0, km = 0;
      int   tmpAVhm = 0, hm = 0, num = 0;

      for (int jj = 0; jj<MTBTouren.data.kms[j].size(); jj++) {
        Float val = (Float) MTBTouren.data.kms[j].elementAt(jj);
        km += val.floatValue();
      }
      for (int jj = 0; jj<MTBTouren.data.hms[j].size(); jj++) {
        Integer val = (Integer) MTBTouren.data.hms[j].elementAt(jj);
        hm += val.intValue();
      }
      for (int jj = 0; jj<MTBTouren.data.numTours[j].size(); jj++) {
        Integer val = (Integer) MTBTouren.data.numTours[j].elementAt(jj);
        num += val.intValue();
      }

      // The check avoids dividing by zero for years without tours. For example, 1200 km over 40
      // tours gives 30 km; only a strictly larger average replaces the record.
      if (num > 0) {
        tmpAVkm = km / num;
        if (tmpAVkm > MTBTouren.bestperf.avKm) {
          MTBTouren.bestperf.avKm = tmpAVkm;
          MTBTouren.bestperf.avKmStr = (String) MTBTouren.data.years.elementAt(j) + ": " +
          ((int) MTBTouren.bestperf.avKm) + " km";
        }
      }

      // Climbing is averaged over hmsnum[j] rather than the tour count, using integer division:
      // 25000 m over 30 gives 833.
      if (MTBTouren.data.hmsnum[j] > 0) {
        tmpAVhm = hm / MTBTouren.data.hmsnum[j];
        if (tmpAVhm > MTBTouren.bestperf.avHm) {
          MTBTouren.bestperf.avHm = tmpAVhm;
          MTBTouren.bestperf.avHmStr = (String) MTBTouren.data.years.elementAt(j) + ": " +
          ((int) MTBTouren.bestperf.avHm) + " m";
        }
      }

    }	// for

    // The remaining target is the goal minus this year's sum, spread over the weeks left. On day
    // 200, (366 - 200) / 7 + 1 = 24 weeks, so 2000 km left gives 83 km per week.
    int targetKMWeek = 0, targetHMWeek = 0, targetKM = MTBTouren.options.targetKM -
    (int) MTBTouren.bestperf.kmYear, targetHM = MTBTouren.options.targetHM - (int) MTBTouren.bestperf.hmYear,
    NumOfWeeks = (366 - MTBTouren.data.todayDate.get(Calendar.DAY_OF_YEAR)) / 7 + 1;
    // Targets apply only when the selected activity is the default one; for any other activity
    // both targets show 0.
    if (MTBTouren.settings.isDefaultActivity(MTBTouren.settings.actActivity)==1)
    {
      // A target that is met or exceeded is clamped to 0, and its weekly share stays 0.
      if (targetKM > 0) {
        if (NumOfWeeks != 0) targetKMWeek = targetKM / NumOfWeeks;
      }
      else targetKM = 0;
      if (targetHM > 0) {
        if (NumOfWeeks != 0) targetHMWeek = targetHM / NumOfWeeks;
      }
      else targetHM = 0;
    }
    else
    {
      targetKM = 0;
      targetHM = 0;
    }
    // Completes the heart-rate record in the "year: value" form that setFields expects. An empty
    // string stays empty, and setFields turns it into the ____ placeholder.
    if (MTBTouren.bestperf.maxHFYearStr.length() > 0) {
      MTBTouren.bestperf.maxHFYearStr += ": ";
      MTBTouren.bestperf.maxHFYearStr += MTBTouren.bestperf.maxHF;
      MTBTouren.bestperf.maxHFYearStr += " bpm";
    }

    // m walks fields and v walks yearfields. The order below must match the indices passed to
    // createEntry and createEntry2.
    m = 0;
    v = 0;
    fields[m++].setText(String.valueOf(anz));
    fields[m++].setText(String.valueOf(MTBTouren.data.getNumTours()));
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.kmInsg) +
      " km");
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.hmInsg) + " m");
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.kmYear) +
      " km");
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.hmYear) + " m");
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.kmMonth) +
      " km");
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.hmMonth) +
      " m");
    // Fields 8..19 take record strings and use buttons 0..11.
    setFields(m++,v++,MTBTouren.bestperf.maxkmYearStr);
    setFields(m++,v++,MTBTouren.bestperf.maxhmYearStr);
    setFields(m++,v++,MTBTouren.bestperf.maxTmStr);
    setFields(m++,v++,MTBTouren.bestperf.maxkmStr);
    setFields(m++,v++,MTBTouren.bestperf.maxhmStr);
    setFields(m++,v++,MTBTouren.bestperf.maxAvsStr);
    setFields(m++,v++,MTBTouren.bestperf.kmMaxStr);
    setFields(m++,v++,MTBTouren.bestperf.hmMaxStr);
    setFields(m++,v++,MTBTouren.bestperf.maxSpeedStr);
    setFields(m++,v++,MTBTouren.bestperf.avKmStr);
    setFields(m++,v++,MTBTouren.bestperf.avHmStr);
    setFields(m++,v++,MTBTouren.bestperf.maxMntStr);

    // Fields 20..25 are plain values without a year button, so v is not advanced.
    fields[m++].setText(String.valueOf(targetKM) + " km");
    fields[m++].setText(String.valueOf(targetKMWeek) + " km");
    fields[m++].setText(String.valueOf(targetHM) + " m");
    fields[m++].setText(String.valueOf(targetHMWeek) + " m");
    // kmWeek and hmWeek are read from bestperf as they stand; this method does not compute them.
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.kmWeek) +
      " km");
    fields[m++].setText(String.valueOf((int) MTBTouren.bestperf.hmWeek) +
      " m");
    // Fields 26..28 resume with buttons 12..14.
    setFields(m++,v++,MTBTouren.bestperf.maxKmKWYearStr);
    setFields(m++,v++,MTBTouren.bestperf.maxHmKWYearStr);
    
    //--- PULS
    setFields(m++,v++,MTBTouren.bestperf.maxHFYearStr);
    
    // A failure while requesting the chart repaint is shown in an error dialog instead of
    // propagating out of update().
    try { graphic.repaint(); }
    catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Exception: " + e, "Error",
        JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Splits a "year: value" string at its first colon. The part before goes, padded, onto button v;
   * the part after the colon and the following space goes onto field m. For example, "2021: 85 km"
   * gives the button " 2021 " and the field "85 km ". Without a colon the button shows " ____ "
   * and the field shows the whole string.
   */
  private void setFields(int m, int v, String str) {
    String recValue = str;
    String recYear = "";
    boolean isActYear = false;
    int p = str.indexOf(":");
    if (p>=0) {
      recYear = " "+str.substring(0,p)+" ";
      recValue = str.substring(p+2,str.length())+" ";
      // recYear starts with a space, so any match lies at index 1 or later and the > 0 test
      // suffices. Records from the current year turn red, all others blue.
      if (recYear.indexOf(MTBTouren.data.todayYear)>0) 
        isActYear = true;
    }
    else
      recYear = " ____ ";
    yearfields[v].setText(recYear);
    if (isActYear)
      yearfields[v].setForeground(Color.red);
    else
      yearfields[v].setForeground(Color.blue);
    fields[m].setText(recValue);
  }

  /**
   * Ignores placeholder buttons, whose text contains an underscore. Otherwise it forwards the
   * padded year text and the command to the parent.
   */
  public void changeView(String year,String mode) {
    if (year.indexOf("_")>=0)
      return;
    parent.changeView(year,mode);
  }

  /**
   * Action bound to one year button; its index no picks the command sent along with the button
   * text.
   */
  static class ButtonAction extends AbstractAction {
    private static final long serialVersionUID = -3848034310146362853L;
    private int no;
    final Overview owner;
    ButtonAction(Overview o, int n) {
      super("Button");
      owner = o;
      no = n;
    }

    public void actionPerformed(ActionEvent e) {
      String cmd = "";
      JButton b = (JButton) e.getSource();
      // Indices follow the record order in update(): 2 is maxTmStr, 5 maxAvsStr, 6 kmMaxStr, 7
      // hmMaxStr, 8 maxSpeedStr, 11 maxMntStr and 14 maxHFYearStr. Any other button sends an empty
      // command.
      switch (no) {
        case 14: cmd = "PULSE"; break;
        case  8: cmd = "SPD"; break;
        case  2: cmd = "TM"; break;
        case  6: cmd = "DST"; break;
        case 11: cmd = "MAXHM"; break;
        case  7: cmd = "HM"; break;
        case  5: cmd = "AVS"; break;
        default: cmd = "";
      }
      owner.changeView(b.getText(),cmd);
    }
  }
  
  /**
   * Area chart of per-year totals: mode 1 shows distance, 2 climbing and 3 time, and a plain left
   * click advances the mode.
   */
  private static class OverviewGraphic extends GraphicBase 
                           implements MouseListener, MouseMotionListener {

    /**
     * Holds 1, 2 or 3; paint draws any other value as mode 3.
     */
    int mode;
	Dimension dim;
    final Overview owner;

    public OverviewGraphic(Overview o) {
        owner = o;
        mode = 1;
		dim = new Dimension(800,200);
		setPreferredSize(dim);
    // Initial axis maxima for mode 1; paint recomputes both on every call.
    XmaxUser = MTBTouren.data.years.size();
    YmaxUser = (int)MTBTouren.bestperf.maxYkmYear;
    addMouseListener(this);
    addMouseMotionListener(this);
     }

    public void paint(Graphics g) {
      // When the shared graphBarrier flag is set, exactly one paint is skipped and the flag is
      // cleared.
      if (MTBTouren.data.graphBarrier) {
        MTBTouren.data.graphBarrier = false;
        return;
      }
      // One x slot per year; the y maximum comes from bestperf for the current mode.
      XmaxUser = MTBTouren.data.years.size();
      if (mode == 1) YmaxUser = (int)MTBTouren.bestperf.maxYkmYear; // Kilometer
      else if (mode == 2) YmaxUser = (int)MTBTouren.bestperf.maxYhmYear; // Höhenmeter
      else YmaxUser = (int)MTBTouren.bestperf.maxYtmYear; // Zeit
      initialize(g);
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setBackground(getBackground());
      drawXY(g, 0, 0);
      int y = dim.height - 10;

      Font oldFont = g.getFont();
      g.setFont(new Font(oldFont.getFontName(), Font.PLAIN, 10));
      // Year i gets its label and vertical grid line at slot i + 1, leaving slot 0 for the axis.
      for (int i = 0; i < XmaxUser; i++) {
        g.drawString((String) MTBTouren.data.years.elementAt(i), gx(i + 1) - 10,
            gy(0) + 5 + 10);
        g.drawLine(gx(i + 1), gy(0), gx(i + 1), gy(YmaxUser));
      }

      // Achsenbeschriftung
      int yMax;
      String label0,label1,label2,label3,label4;
      yMax = YmaxUser;
      label0 = "0";
      // Labels use integer division, so a maximum of 10002 gives 2500, 5001, 7500 and 10002.
      label1 = String.valueOf(yMax / 4);
      label2 = String.valueOf(yMax / 2);
      label3 = String.valueOf(yMax / 4 * 3);
      label4 = String.valueOf(yMax);
      // In time mode the labels pass through BxpUtils.transformHHMM and are drawn one point
      // smaller.
      if (mode==3) {
        g.setFont(new Font(oldFont.getFontName(), Font.PLAIN, 9));
        label0 = BxpUtils.transformHHMM(label0);
        label1 = BxpUtils.transformHHMM(label1);
        label2 = BxpUtils.transformHHMM(label2);
        label3 = BxpUtils.transformHHMM(label3);
        label4 = BxpUtils.transformHHMM(label4);
      }
      g.drawString(label0, 5, gy(0));
      g.drawString(label1, 5, gy(YmaxUser / 4));
      g.drawString(label2, 5, gy(YmaxUser / 2));
      g.drawString(label3, 5, gy(YmaxUser / 4 * 3));
      g.drawString(label4, 5, gy(YmaxUser));
      g.setFont(oldFont);
      g.drawLine(gx(0), gy(YmaxUser / 4), gx(XmaxUser), gy(YmaxUser / 4));
      g.drawLine(gx(0), gy(YmaxUser / 2), gx(XmaxUser), gy(YmaxUser / 2));
      g.drawLine(gx(0), gy(YmaxUser / 4 * 3), gx(XmaxUser), gy(
          YmaxUser / 4 * 3));
      g.drawLine(gx(0), gy(YmaxUser), gx(XmaxUser), gy(YmaxUser));

      int lx = 0, ly = 0;
                 // The polygon's point 0 lies on the baseline at slot 0, and points 1 to the year
                 // count sit at each year's total. Point n-2 drops back to the baseline at the
                 // last slot, and point n-1 returns to the start. With 3 years, n is 6.
                 int n = MTBTouren.data.years.size() + 3;
      int xarr[] = new int[n];
                   int yarr[] = new int[n];
                   xarr[0] = gx(0);
                   yarr[0] = gy(0);
                   xarr[n - 2] = gx(XmaxUser);
                   yarr[n - 2] = gy(0);
                   xarr[n - 1] = gx(0);
                   yarr[n - 1] = gy(0);

                   for (int j = 0; j < MTBTouren.data.years.size(); j++) {
        if (mode==1) {
                      // The compound assignment narrows each partial sum to int, so fractions are
                      // dropped step by step.
                      int km = 0;
                      for (int jj = 0; jj < MTBTouren.data.kms[j].size(); jj++) {
              Float val = (Float) MTBTouren.data.kms[j].elementAt(jj);
              km += val.floatValue();
            }
            yarr[j + 1] = gy(km);
        }
        else if (mode==2) {
          int hm = 0;
          for (int jj = 0; jj < MTBTouren.data.hms[j].size(); jj++) {
            Integer val = (Integer) MTBTouren.data.hms[j].elementAt(jj);
            hm  += val.intValue();
          }
          yarr[j + 1] = gy(hm);
        }
        else {
          int tm = 0;
          for (int jj = 0; jj < MTBTouren.data.tms[j].size(); jj++) {
            Integer val = (Integer) MTBTouren.data.tms[j].elementAt(jj);
            // Each entry is divided by 60 with integer truncation before it is added.
            tm  += val.intValue()/60;
          }
          yarr[j + 1] = gy(tm);
          
        }
                      xarr[j + 1] = gx(j + 1);
                }
                // The gradient runs from the mode's color at Y0 to white at y = 30.
                if (mode==1) g2.setPaint(new GradientPaint(0, Y0, Color.red, 0, 30, Color.white));
                else if (mode==2) g2.setPaint(new GradientPaint(0, Y0, Color.blue, 0, 30, Color.white));
                else g2.setPaint(new GradientPaint(0, Y0, Color.yellow, 0, 30, Color.white));
                // Paint mode makes the fill overwrite the pixels rather than XOR them.
                g2.setPaintMode();
                g2.fillPolygon(xarr,yarr,n);
      // Draws the mouse hint, then a mode label in the same color as the fill.
      printTitle(g, local.getBundleStr("noticeMouse"),true,false, Color.black);
      if (mode==1) printTitle(g,"KM",false,true,Color.red);
      else if (mode==2) printTitle(g,"HM",false,true,Color.blue);
      else printTitle(g,"TM",false,true,Color.yellow);
    }



    public void	mouseClicked(MouseEvent e) {
      // Exact mask equality means a left click with a modifier key held leaves the mode unchanged.
      // The cycle goes 1, 2, 3 and back to 1.
      if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
        if (mode==1) mode=2;
        else if (mode==2) mode=3;
        else mode=1;
        repaint();
      }
    }

    /**
     * Required by the listener interfaces; these events trigger nothing.
     */
    public void	mouseReleased(MouseEvent e) {
    }

    public void	mouseMoved(MouseEvent e) {
    }

    public void	mouseDragged(MouseEvent e) {
    }

    public void	mousePressed(MouseEvent e) {
    }

    /**
     * The hand cursor marks the chart as clickable, and mouseExited restores the default cursor.
     */
    public void mouseEntered(MouseEvent e) {
      setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
}
