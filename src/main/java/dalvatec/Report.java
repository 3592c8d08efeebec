/*
 * Builds the statistics dialogs of the tour log: createReport picks one of fifteen numbered
 * reports, renders it into mainpanel and shows it in a modal message dialog. Every report reads
 * parent.data.tours and narrows them with the isNotSelected checks, which read the selYear,
 * selArea and selActivity fields. It then adds tables, pie charts, ReportGraphic line or bar
 * charts, or labelled panels. Filter combos write those fields through ComboAction, which calls
 * update to clear mainpanel and rerun the same report. ButtonAction handles the report buttons and
 * the double-click jumps back into the main view, and the nested model, renderer and graphic
 * classes only serve these reports.
 */
package dalvatec;

import dalvatec.graphic.PieChart;
import dalvatec.graphic.PieData;
import dalvatec.resource.Localizer;
import dalvatec.util.ColoredSquare;
import dalvatec.util.EquipData;
import dalvatec.util.LinkLabel;
import dalvatec.util.RitzelRechner;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Holds per-dialog state: the report number and the filter values live in fields so that update
 * can rebuild the same report after any combo or button change.
 */
public class Report {

	/**
	 * Owning main window; source of the tours, settings, options, localizer and the methods that
	 * jump back into the main view.
	 */
	MTBTouren parent;


  /**
   * Maps each equipment key from parent.options.equipment to its EquipData, loaded once in the
   * constructor and later looked up by a tour's equipment string for PowerCalc, so this instance
   * does not see equipment changes made afterwards.
   */
  private Hashtable equips;
  /**
   * Static, so the most recently constructed Report sets it for every instance and for the nested
   * static classes that read owner.local.
   */
  private static Localizer local;

  
  /**
   * Year filter; empty means all years, otherwise a year string that isNotSelectedYear parses as
   * an int.
   */
  private String selYear = "";
  /**
   * Pie measure chosen by the value combo: DST sums distance, HM sums climbing, any other value
   * sums tour time.
   */
  private String selValue = "DST";
  /**
   * Area filter compared exactly with TourEntry.trainevent; empty means all areas.
   */
  private String selArea = "";
  /**
   * Activity filter compared exactly with TourEntry.activity; empty means all activities.
   * ButtonAction passes it on to changeViewByKey.
   */
  String selActivity = "";
  private Dimension comboDim = new Dimension(130,20);
  private JPanel mainpanel;
  /**
   * Number of the report currently shown; set in createReport and read by update to pick the
   * reportN method.
   */
  private int no = 0;


  /**
   * 0 shows speeds in km/h and keeps the highest average, 1 shows paces in min/km and keeps the
   * lowest; taken from settings and switched per activity by ComboAction.
   */
  private int avsType = 0;



  /**
   * Component names that let ComboAction tell which combo fired the event.
   */
  private final String COMBO_YEARS    = "Years";
  private final String COMBO_VALUE    = "Value";
  private final String COMBO_AREA     = "Area";
  private final String COMBO_ACTIV    = "Activ";

  private final String COMBO_BIKES    = "Bikes";


  
   /**
    * Pie diameter and preferred size of the chart component used by report1 and report11.
    */
   private final int PIE_DIM = 200;
   private final int PIE_WIN_W = 440;
   private final int PIE_WIN_H = 340;

   /**
    * Legend squares and legend text are drawn one point smaller than this value.
    */
   private final int LEGEND_SIZE = 12;


  /**
   * Inputs of report13 and report14 kept as fields so the typed values survive update, which
   * rebuilds mainpanel from scratch and puts these same components back.
   */
  private JTextField recherche   = new JTextField(12);
  private JTextField raceDst     = new JTextField("42.195",8);
  private JTextField raceAV1mm   = new JTextField(2);
  private JTextField raceAV1ss   = new JTextField(2);
  private JTextField raceAV2     = new JTextField(8);
  private JTextField raceTMhh    = new JTextField(2);
  private JTextField raceTMmm    = new JTextField(2);
  private JTextField raceTMss    = new JTextField(2);

  /**
   * Minimum distance and climbing choices for the search view; the constructor fills them and
   * createRechercheTable parses the selected item as an int.
   */
  private JComboBox  kmFilter         = new JComboBox();
  private JComboBox  hmFilter         = new JComboBox();

  
  /**
   * Shared panel holding the filter rows; createReport fills it once and every reportN adds it
   * again at the top of mainpanel after update cleared the panel.
   */
  private JPanel combopanel = new JPanel();
  
  /**
   * Latest table and model built by report3, report6 or createRechercheTable.
   */
  JTable reportTable;
  NoEditModel reportModel;

  /**
   * Gear calculator and bike selector of report15; ComboAction and ButtonAction reach both through
   * owner.
   */
  private RitzelRechner ritzelRechner;
  private JComboBox ritzelCombo;


  /**
   * Captures the parent, its localizer and the default avsType, fills the two search combos and
   * preloads EquipData for every configured equipment key. The kmFilter and hmFilter created here
   * replace the ones from the field initializers.
   */
  Report(MTBTouren p) {
    parent = p;
    local = parent.local;
    avsType = parent.settings.avsType;
    
    equips = new Hashtable();
    
    kmFilter          = new JComboBox();
    hmFilter          = new JComboBox();
    
    // createRechercheTable parses these strings as int thresholds, so every item must stay
    // numeric; index 0, the value 0, means no limit.
    kmFilter.addItem("0");
    kmFilter.addItem("50");
    kmFilter.addItem("100");
    kmFilter.addItem("150");
    kmFilter.addItem("200");
    kmFilter.addItem("250");
    kmFilter.setSelectedIndex(0);
    hmFilter.addItem("0");
    hmFilter.addItem("500");
    hmFilter.addItem("1000");
    hmFilter.addItem("1500");
    hmFilter.addItem("2000");
    hmFilter.addItem("2500");
    hmFilter.addItem("3000");
    hmFilter.addItem("4000");
    hmFilter.addItem("5000");
    hmFilter.setSelectedIndex(0);
    
    
    kmFilter.setPreferredSize(new Dimension(80,20));
    hmFilter.setPreferredSize(new Dimension(80,20));
    
    
    // get equipment data
    for (int e = 0; e < parent.options.equipment.size(); e++) {
      // The map key is the raw equipment string, the same kind of value that report3, report4 and
      // report6 later look up with TourEntry.equipment.
      EquipData eqData = parent.options.loadEquipment((String)parent.options.equipment.elementAt(e));
      if (eqData != null) equips.put(parent.options.equipment.elementAt(e),eqData);
    }    
    
    
  }


  /**
   * Stores the report number, appends the filter rows that report needs to combopanel, builds the
   * content once through update and shows it in a modal dialog. The dialog call blocks until the
   * user closes it, while ComboAction and ButtonAction rebuild mainpanel in place. Rows go into
   * the field combopanel, so a second call on the same instance appends further rows to that
   * panel.
   */
  public void createReport(int argNo) {
    mainpanel = new JPanel();
    mainpanel.setLayout(new BoxLayout(mainpanel,BoxLayout.Y_AXIS));
    
    no = argNo;
    
    combopanel.setLayout(new BoxLayout(combopanel,BoxLayout.Y_AXIS));
    // Year row for every report but 7, 9, 13, 14 and 15; value row only for the pie reports 1 and
    // 11; area row for 3, 4, 5, 8, 10 and 12; activity row for all but 7, 11, 13, 14 and 15.
    // Example: report 1 gets the year, value and activity rows.
    if (no != 7 && no != 9 && no != 13 && no != 14 && no != 15)    combopanel.add(createFilterCombo(1,no));
    if (no == 1 || no == 11)                                       combopanel.add(createFilterCombo(2,no));
    if (no == 3 || no == 4 || no == 5 || no == 8 || no == 10 || no == 12)  combopanel.add(createFilterCombo(3,no));
    if (no != 7 && no != 11 && no != 13 && no != 14 && no != 15)   combopanel.add(createFilterCombo(4,no));
    // The blank label spaces the filter rows from the report content below.
    combopanel.add(new JLabel("  "));
    
    // mainpanel must exist before this call, because update starts by clearing it.
    update();

    Object[] message = new Object[1];
    message[0] = mainpanel;
    // Passing mainpanel inside an Object array makes JOptionPane place the component itself in the
    // dialog body.
    JOptionPane.showMessageDialog(parent,message,local.getBundleStr("reportTitle"),JOptionPane.INFORMATION_MESSAGE);

  }

  /**
   * Builds one labelled filter row: argNo picks the year (1), value (2), area (3) or activity (4)
   * combo, and argRep is the report number handed to the year combo. The one-row, three-column
   * grid gives label, combo and a blank spacer equal widths; other argNo values yield only the
   * spacer.
   */
  private JPanel createFilterCombo(int argNo,int argRep) {
    JPanel textcombo = new JPanel();
    textcombo.setLayout(new GridLayout(1,3));
      
    switch (argNo)  {
      case 1:
         textcombo.add(new JLabel(local.getBundleStr("reportYear")));
         textcombo.add(createYearCombo(argRep));       
         break;
      case 2:
         textcombo.add(new JLabel(local.getBundleStr("reportMode")));
         textcombo.add(createValueCombo());
         break;
      case 3:
         textcombo.add(new JLabel(local.getBundleStr("reportArea")));
         textcombo.add(createAreaCombo());
         break;
      case 4:
         textcombo.add(new JLabel(local.getBundleStr("reportActivity")));
         textcombo.add(createActivityCombo());
         break;
      default:
         break;
      }         
      textcombo.add(new JLabel("   "));
      
      return textcombo;      
  }  

  
  /**
   * Clears mainpanel and reruns the report selected by no, so every reportN must add combopanel
   * and its content again. Numbers outside 1 to 15 leave the panel empty.
   */
  public void update() {

    mainpanel.removeAll();
    switch (no) {
      case 1:
        report1();
        break;
      case 2:
        report2();
        break;
      case 3:
        report3();
        break;
      case 4:
        report4();
        break;
      case 5:
        report5();
        break;
      case 6:
        report6();
        break;
      case 7:
        report7();
        break;

      case 8:
        report8();
        break;
      case 9:
        report9();
        break;
      case 10:
        report10();
        break;
      case 11:
        report11();
        break;
      case 12:
        report12();
        break;
      case 13:
        report13();
        break;
      case 14:
        report14();
        break;
        
      case 15:
        report15();
        break;
      default:
        break;
      }    	
  }


  /**
   * Pie chart of distance, climbing or time per equipment display name, restricted by the year and
   * activity filters. Equipment keys sharing a display name merge into one slice, whose activity
   * is the one of the first key with that name.
   */
  public void report1() {
    mainpanel.add(combopanel);

    Vector equipsVec = new Vector();
    Vector equipsAct = new Vector();
    Vector data    = new Vector();

    JPanel         legend1 = new JPanel();
    legend1.setLayout(new BoxLayout(legend1,BoxLayout.Y_AXIS));
    JPanel         legend2  = new JPanel();
    legend2.setLayout(new BoxLayout(legend2,BoxLayout.Y_AXIS));
    JPanel         legend3  = new JPanel();
    legend3.setLayout(new BoxLayout(legend3,BoxLayout.Y_AXIS));


    for (int e = 0; e < parent.options.equipment.size(); e++) {
      String actEquip = parent.options.getName((String)parent.options.equipment.elementAt(e));
      // equipsVec and equipsAct stay index-aligned: a name and its activity are added together,
      // only at the name's first occurrence.
      if (!equipsVec.contains(actEquip)) {
        equipsVec.add(actEquip);
        equipsAct.add(((EquipData)equips.get( parent.options.equipment.elementAt(e))).getActivity());
      }  
    }  

    // With no equipment only this error title is shown; the chart block at the end is skipped for
    // the same condition.
    if (equipsVec.size() == 0) {
      mainpanel.add(createTitle(local.getBundleStr("errorNoEquip")));
    }

    // legendCnt is the number of legend entries added so far plus one; colIdx walks the settings
    // colour list so each slice and its legend entry share a colour.
    int legendCnt = 1;
    int colIdx = 0;
    
    for (int i = 0; i < equipsVec.size(); i++) {
      String equipment = (String)equipsVec.elementAt(i);
      float actDst   = 0;
      int   actHm    = 0;
      double   maxAVS = 0;
      float maxSpd   = 0;
      float actTime = 0;

      // In pace mode the best value is the lowest, so the search starts at the sentinel 999 and
      // keeps minima; in speed mode it starts at 0 and keeps maxima.
      if (avsType == 1) maxAVS = 999;

      boolean skipEquip = false;
      if (selActivity.length() > 0) {
        if (!selActivity.equals((String)equipsAct.elementAt(i)))  {
          skipEquip = true;
          // Cancels the colIdx++ at the end of the loop, so skipped equipment consumes no colour
          // and the shown slices get consecutive colours.
          colIdx--;
        }  
      }  
      
      if (!skipEquip) {
        // Daten verfolgen
        for (int j = 0; j < parent.data.tours.size(); j++) {
          TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
          // Only tours of the selected activity and year count; the area filter is not applied
          // here.
          if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry)) {
            // Tours are matched by display name, which is how several equipment keys end up in one
            // slice.
            if (equipment.equals((String)parent.options.getName(tmpEntry.equipment))) {
              actDst +=  tmpEntry.dst;
              actHm  +=  tmpEntry.hm;
              actTime += tmpEntry.getTmSecValue();
              if (tmpEntry.maxSpeed > maxSpd) maxSpd = tmpEntry.maxSpeed;
              if (avsType == 0) {
                if (maxAVS < tmpEntry.getAVS()) maxAVS = tmpEntry.getAVS();
              }  
              else {  
                if (maxAVS > tmpEntry.getAVS2()) maxAVS = tmpEntry.getAVS2();
              }  
            }
          }
        }

        // Legende vorbereiten
        Color actCol = (Color)parent.settings.colors.elementAt(colIdx);
        String legendDesc = "<html><body><b>";
        legendDesc += equipment+"</b><br><small>";

        // Slice size follows selValue: DST adds km, HM adds metres, anything else the sum of
        // getTmSecValue. The legend text shows km, hm and the best average whatever the slice
        // measure is.
        if (selValue.equals("DST"))  data.addElement(new PieData(actDst,actCol));
	       else if (selValue.equals("HM"))  data.addElement(new PieData(actHm,actCol));
	       else         data.addElement(new PieData(actTime,actCol));

        // A sentinel still at 999 means no tour matched in pace mode, so 0 is shown instead.
        // Example: no tours leaves 999, which becomes 0; one tour at 5.2 min/km leaves 5.2.
        if (maxAVS == 999) maxAVS = 0;
        legendDesc += formatFloat(actDst)+"&nbsp;km&nbsp;&nbsp;";
        legendDesc += String.valueOf(actHm)+"&nbsp;hm&nbsp;&nbsp;";
        legendDesc += "\u00f8"+formatDouble(maxAVS)+"&nbsp;";
        if (avsType == 0) legendDesc += "km/h";
        else              legendDesc += "min/km";
        legendDesc += "&nbsp;</small></body></html>";
        // Entries 1 to 12 go to legend1 east of the pie, 13 to 24 to legend2 on the west, the rest
        // to legend3 below. Example: 15 shown equipments put 12 entries on the right and 3 on the
        // left.
        if (legendCnt <= 12)                         legend1.add(createLegendEntry(actCol,legendDesc,LEGEND_SIZE-1));
        else if (legendCnt > 12 && legendCnt <= 24) legend2.add(createLegendEntry(actCol,legendDesc,LEGEND_SIZE-1));
        else                                        legend3.add(createLegendEntry(actCol,legendDesc,LEGEND_SIZE-1));
        legendCnt++;
      }
      colIdx++;
      // Wraps so that more equipment than colours reuses the list from its start.
      if (colIdx >= parent.settings.colors.size()) colIdx = 0;
    }

    if (equipsVec.size() > 0) {
      // Since legendCnt is one above the entry count, this holds for 4 to 10 entries; those lists
      // switch from the packed box layout to a one-column grid with 5 px gaps.
      if (legendCnt > 4 && legendCnt < 12) {
        legend1.setLayout(new GridLayout(0,1,0,5));
        legend2.setLayout(new GridLayout(0,1,0,5));
        legend3.setLayout(new GridLayout(0,1,0,5));
      }

      // The pie is only built when equipment exists, matching the error branch above.
      PieChart app = new PieChart(data,PIE_DIM);
      app.setPreferredSize(new Dimension(PIE_WIN_W,PIE_WIN_H));


      JPanel piegraph = new JPanel();
      piegraph.setLayout(new BorderLayout(0,5));

      piegraph.add(app,BorderLayout.CENTER);
      piegraph.add(legend1,BorderLayout.EAST);
      piegraph.add(legend2,BorderLayout.WEST);
      piegraph.add(legend3,BorderLayout.SOUTH);

      // The unit suffix of the title follows the same selValue choice as the slices.
      String ext = " [h] ";
      if (selValue.equals("DST"))        ext = " [km] ";
      else if (selValue.equals("HM"))    ext = " [m] ";

      mainpanel.add(createTitle(local.getBundleStr("report1Label")+ext));
      mainpanel.add(piegraph);
    }
  }

  
  /**
   * Totals per training area: for each of the seven parent.data.areaVal entries it sums distance
   * and climbing, finds the best average and the top speed, adds a bordered summary row and feeds
   * one distance bar and one climbing bar to a mode 3 chart. The graphic is added before its data
   * arrives, which only matters once it paints.
   */
  public void report2() {
    float maxDst = 0;
    ReportGraphic graphic = new ReportGraphic(this);
    graphic.mode = 3;
    graphic.setPreferredSize(new Dimension(360,150));
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportUnits")));
    mainpanel.add(graphic);

    for (int i = 0; i < 7; i++) {
      float actDst   = 0;
      int   actHm    = 0;
      double   maxAVS = 0;
      float maxSpd   = 0;

      // Same pace sentinel as in report1: 999 means no value found and is replaced by 0 after the
      // scan.
      if (avsType == 1) maxAVS = 999;

      // Daten verfolgen
      for (int j = 0; j < parent.data.tours.size(); j++) {
        TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
        if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry)) {
          // A tour belongs to an area when trainevent equals the area name exactly; this report
          // has no area combo.
          if (tmpEntry.trainevent.equals(parent.data.areaVal[i])) {

            actDst +=  tmpEntry.dst;
            actHm  +=  tmpEntry.hm;
            if (tmpEntry.maxSpeed > maxSpd) maxSpd = tmpEntry.maxSpeed;
            if (avsType == 0) {
              if (maxAVS < tmpEntry.getAVS()) maxAVS = tmpEntry.getAVS();
            }
            else {
              if (maxAVS > tmpEntry.getAVS2()) maxAVS = tmpEntry.getAVS2();
            }
          }
        }
      }

      if (maxAVS == 999) maxAVS = 0;

      TitledBorder b = new TitledBorder (new EtchedBorder(), parent.data.areaVal[i]);
      b.setTitleColor(Color.black);
      JPanel status = new JPanel();
      status.setBorder(b);
      // Eight grid cells hold four label and value pairs: distance, climbing, best average and top
      // speed.
      status.setPreferredSize(new Dimension(540,40));
      status.setLayout(new GridLayout(1,8));
      status.add(Utils.createLabel(local.getBundleStr("DST")+": ",Color.black));
      status.add(Utils.createLabel(formatFloat(actDst)+" km",Color.red));
      status.add(Utils.createLabel(" "+local.getBundleStr("HM")+": ",Color.black));
      status.add(Utils.createLabel(String.valueOf(actHm)+" m",Color.blue));
      status.add(Utils.createLabel("  "+local.getBundleStr("bestAVS")+": ",Color.black));
      if (avsType == 0) status.add(Utils.createLabel(formatDouble(maxAVS)+" km/h   ",Color.black));
      else              status.add(Utils.createLabel(formatAVS(maxAVS)+" min/km ",Color.black));
      status.add(Utils.createLabel(" "+local.getBundleStr("maxSPD"),Color.black));
      // Only the unit text follows avsType; maxSpd is always the largest raw maxSpeed value.
      if (avsType == 0) status.add(Utils.createLabel(formatFloat(maxSpd)+" km/h  ",Color.black));
      else              status.add(Utils.createLabel(formatFloat(maxSpd)+" min/km",Color.black));
      mainpanel.add(status);

      Float dstF = new Float(actDst);
      Float hmF  = new Float(actHm);
      // addItem advances the chart's XmaxUser while addHM does not; paint reads both lists in
      // step, so they must keep the same length.
      graphic.addItem(dstF);
      graphic.addHM(hmF);

      if (maxDst < actDst) maxDst = actDst;
      // Climbing counts at a tenth of its metres for the scale, matching the bar height drawn in
      // paint. Example: 3500 m climbing competes as 350 against the largest km total.
      if (maxDst < ((float)actHm/10)) maxDst = ((float)actHm/10);
    }
    // The scale starts at 400 and grows in steps of 400 until the maximum is at least 100 below
    // the top. Example: maxDst 950 passes 400 and 800 and stops at 1200, since 950 is not above
    // 1100.
    graphic.YmaxUser = 400;
    while (maxDst > (graphic.YmaxUser-100))
         graphic.YmaxUser += 400;
  }

  
  
  /**
   * Table with one row per tour passing the activity, year and area filters, showing energy, slope
   * and power figures from PowerCalc next to the tour data. The last two columns carry the tour
   * date and persid, which a double click uses to open that tour.
   */
  public void report3() {
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportControl")));
    
    reportModel = new NoEditModel(this);
    String[] names = {"#",local.getBundleStr("DST"), 
                      local.getBundleStr("HM"), 
                      local.getBundleStr("TM"), 
                      local.getBundleStr("AVS"), 
                      local.getBundleStr("Kcal"), 
                      local.getBundleStr("StgAV"), 
                      local.getBundleStr("reportStg"), 
                      local.getBundleStr("reportPow"),
                      "date","key" };

    // One row buffer serves all tours: DefaultTableModel.addRow copies the array into a new row
    // vector, so the buffer can be refilled for each tour.
    Object[] data = new Object[names.length];
    for (int i = 0;i < names.length;i++)
       reportModel.addColumn(names[i]);
    
    int num = 1;
    for (int j = 0; j < parent.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
      if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry) && !isNotSelectedArea(tmpEntry)) {
         // equips is keyed by the tour's equipment string, so PowerCalc receives the EquipData of
         // the tour's equipment.
         PowerCalc power = new PowerCalc(tmpEntry,(EquipData)equips.get(tmpEntry.equipment));
         power.calc();
        
         // The running number counts added rows, not positions in the tour list.
         data[0] = String.valueOf(num++);
         data[1] = formatFloat(tmpEntry.dst);
         data[2] = String.valueOf(tmpEntry.hm);
         data[3] = tmpEntry.tm;
         if (avsType == 0)  data[4] = tmpEntry.getAVSStr();
         else               data[4] = tmpEntry.getAVS2Str();
         data[5] = formatDouble(power.Kcal);
         data[6] = formatDouble(power.avsStg)+" %";
         data[7] = formatDouble(power.powerStg)+" "+local.getBundleStr("Watt");
         data[8] = formatDouble(power.powerGes)+" "+local.getBundleStr("Watt");
         data[9]  = tmpEntry.getDate();      
         // persid is boxed as Integer because the click handler casts it back from the model.
         data[10] = new Integer(tmpEntry.persid);
         reportModel.addRow(data);
      }
    }
    reportTable = new JTable(reportModel);
    reportTable.getTableHeader().setReorderingAllowed(false);

    reportTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked( MouseEvent ev ) {
        if (ev.getClickCount() == 2) {
          JTable mitbl = (JTable) ev.getSource();
          int idx = mitbl.getSelectedRow();
          // Model column 9 holds the date and column 10 the persid; ButtonAction keeps the year
          // after the last dot of the date and calls changeViewByKey with it, selActivity and the
          // id. Model indexes are read, so view column order does not affect the lookup.
          ButtonAction act = new ButtonAction(Report.this,(String)mitbl.getModel().getValueAt(idx,9),((Integer)mitbl.getModel().getValueAt(idx,10)).intValue());
          act.actionPerformed(new ActionEvent(mitbl,0,""));
        }
      }
    });
    
    int columnCount = reportTable.getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
      // Fixed widths keep the numeric columns narrow; columns 7 and 8 get the default minimum of
      // 70, and the date and key columns keep Swing's default widths.
      switch (i) {
        case 0:
           column.setMaxWidth(30);
           column.setMinWidth(30);
           break;
        case 1:  
        case 2:  
          column.setMaxWidth(40);
          column.setMinWidth(40);
          break;
        case 3:  
          column.setMaxWidth(60);
          column.setMinWidth(60);
          break;
        case 4:  
          column.setMaxWidth(40);
          column.setMinWidth(40);
          break;
        case 5:  
          column.setMaxWidth(50);
          column.setMinWidth(50);
          break;
        case 6:  
          column.setMaxWidth(50);
          column.setMinWidth(50);
          break;
        case 9:
            break;
        case 10:
            break;
        default:
           column.setMinWidth(70);
           break;
      }
    }

    reportTable.setCellSelectionEnabled(false);
    reportTable.setColumnSelectionAllowed(false);
    // Whole-row selection, so getSelectedRow in the click handler names the clicked tour.
    reportTable.setRowSelectionAllowed(true);
    reportTable.setShowGrid(true);

    JScrollPane scrollpane = new JScrollPane(reportTable);
    scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    mainpanel.add(scrollpane);
  }

  
  
  /**
   * Line chart of slope power and total power per filtered tour, in list order, using a
   * ReportGraphic in its default mode 1. Each PowerCalc receives the tour's speed or pace, chosen
   * by avsType, before calc.
   */
  public void report4() {
    double maxPower = 0;
    ReportGraphic graphic = new ReportGraphic(this);
    int num = 1;
    for (int j = 0; j < parent.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
      if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry) && !isNotSelectedArea(tmpEntry)) {
        PowerCalc power = new PowerCalc(tmpEntry,(EquipData)equips.get(tmpEntry.equipment));
        if (avsType == 0) power.avs = tmpEntry.getAVS();
        else              power.avs = tmpEntry.getAVS2();
        power.calc();
        if (power.powerGes > maxPower) maxPower = power.powerGes;
        graphic.addItem(power);
      }
    }
    // YmaxUser starts at 20 and rises by 20 until the peak is at least 10 below the top. Example:
    // maxPower 250 stops at 260, since 250 is not above 250.
    while (maxPower > (graphic.YmaxUser-10))
         graphic.YmaxUser += 20;
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportDiagram")));
    mainpanel.add(graphic);
  }

  
  

  /**
   * Line chart in mode 2 of each filtered tour's average, as speed or pace depending on avsType.
   */
  public void report5() {
    double maxAVS = 0;
    ReportGraphic graphic = new ReportGraphic(this);
    graphic.mode = 2;
    for (int j = 0; j < parent.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
      if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry) && !isNotSelectedArea(tmpEntry)) {
        double value;
        if (avsType == 0) value = tmpEntry.getAVS();
        else              value = tmpEntry.getAVS2();
        if (value > maxAVS)
            maxAVS = value;
        Float avsF = new Float(value);
        graphic.addItem(avsF);
      }
    }
    // Steps of 4 from 20 until the peak is at least 1 below the top. Example: a peak of 27.3
    // passes 24 and 28, where 27.3 is still above 27, and stops at 32.
    while (maxAVS > (graphic.YmaxUser-1))
         graphic.YmaxUser += 4;
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportAVS")));
    mainpanel.add(graphic);
  }
  

  /**
   * Top 50 tours by PowerCalc energy within the activity and year filters, in descending Kcal
   * order. Each rank needs a full scan that takes the highest Kcal tour not yet listed, so the
   * work grows with the tour count times the rows already found, per rank.
   */
  public void report6() {
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportTop50")));
    reportModel = new NoEditModel(this);
    String[] names = {"#",local.getBundleStr("Date"),local.getBundleStr("Name"),
                        local.getBundleStr("DST"), 
                        local.getBundleStr("HM"), 
                        local.getBundleStr("TM"), 
                        local.getBundleStr("AVS"),
                        "key" };

    Object[] data = new Object[names.length];
    for (int i = 0;i < names.length;i++)
       reportModel.addColumn(names[i]);
    // kcalTest holds the best Kcal of the current scan and stays 0.0 when no unlisted tour with
    // positive Kcal remains.
    double kcalTest;
    int num = 1;
    do {
      kcalTest = 0.0;
      TourEntry topTour = new TourEntry();
      for (int j = 0; j < parent.data.tours.size(); j++) {
        TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
        if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry)) {
          PowerCalc power = new PowerCalc(tmpEntry,(EquipData)equips.get(tmpEntry.equipment));
          power.calc();
          boolean notAvail = true;
          // A tour counts as already listed when date, name and formatted distance all match a
          // row, so tours sharing these three values appear only once.
          for (int d = 0; d < num-1; d++) {
            if (((String)reportModel.getValueAt(d,1)).equals(tmpEntry.date) &&
                 ((String)reportModel.getValueAt(d,2)).equals(tmpEntry.name) &&
                  ((String)reportModel.getValueAt(d,3)).equals(formatFloat(tmpEntry.dst))) {
              notAvail = false;
              break;
            }
          }
          // Strict comparison keeps the earlier tour when Kcal values are equal.
          if (kcalTest < power.Kcal && notAvail) {
            kcalTest = power.Kcal;
            topTour = tmpEntry;
          }
        }
      }
      // Ends after 50 rows or as soon as no candidate is left.
      if (num > 50 || kcalTest == 0.0) break;
      else {
        data[0] = String.valueOf(num++);
        data[1] = topTour.date;
        data[2] = topTour.name;
        data[3] = formatFloat(topTour.dst);
        data[4] = String.valueOf(topTour.hm);
        data[5] = topTour.tm;
        if (avsType == 0) data[6] = topTour.getAVSStr();
        else              data[6] = topTour.getAVS2Str();
        // Model column 7 stores the persid for the click handler; the view drops that column below
        // while the model keeps it.
        data[7] = new Integer(topTour.persid);
        reportModel.addRow(data);
      }
    } while (num <= 50);

    reportTable = new JTable(reportModel);
    reportTable.getTableHeader().setReorderingAllowed(false);
    reportTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked( MouseEvent ev ) {
          if (ev.getClickCount() == 2) {
             JTable mitbl = (JTable) ev.getSource();
             int idx = mitbl.getSelectedRow();
             // Passes the tour date from model column 1; ButtonAction keeps only the text after
             // its last dot, and the persid comes from model column 7.
             ButtonAction act = new ButtonAction(Report.this,(String)mitbl.getModel().getValueAt(idx,1),((Integer)mitbl.getModel().getValueAt(idx,7)).intValue());
             act.actionPerformed(new ActionEvent(mitbl,0,""));
          }
        }
      });
    int columnCount = reportTable.getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
      // Every column gets the renderer that colours rows of the current year.
      column.setCellRenderer(new ActYearRenderer(this));
      switch (i) {
        case 0:
           column.setMaxWidth(40);
           column.setMinWidth(30);
           break;
        case 1:  
          column.setMaxWidth(80);
          column.setMinWidth(80);
          break;
        case 2:  
          column.setMinWidth(140);
          break;
        case 3:  
          column.setMaxWidth(60);
          column.setMinWidth(50);
          break;
        case 4:  
          column.setMaxWidth(60);
          column.setMinWidth(40);
          break;
        case 5:  
          column.setMaxWidth(60);
          column.setMinWidth(60);
          break;
        case 6:  
          column.setMaxWidth(50);
          column.setMinWidth(50);
          break;
        case 7:
            // removeColumn only affects the view; the key column is the last one and columnCount
            // was read before the loop, so no other column is skipped.
            reportTable.removeColumn(column);
            break;
      }
    }
    reportTable.setCellSelectionEnabled(false);
    reportTable.setColumnSelectionAllowed(false);
    reportTable.setRowSelectionAllowed(true);
    reportTable.setShowGrid(true);
    JScrollPane scrollpane = new JScrollPane(reportTable);
    scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    mainpanel.add(scrollpane);
  }
  

  /**
   * Year-end forecast for distance and climbing in three ways: linear extrapolation of this year's
   * totals from parent.bestperf, and two estimates that add per-month averages and per-month
   * maxima across the stored years for the months still ahead. With fewer than two years the
   * average and maximum estimates stay 0.
   */
  public void report7() {
    float daysPast   = parent.data.todayDate.get(Calendar.DAY_OF_YEAR);
    // Extrapolation adds the remaining days times the daily rate so far. Example: kmYear 1000 on
    // day 100 gives 1000 + 10 * 266 = 3660 km.
    float daysFuture = 366 - daysPast;

    float kmCalc   = parent.bestperf.kmYear + parent.bestperf.kmYear/daysPast*daysFuture;
    float hmCalc   = parent.bestperf.hmYear + parent.bestperf.hmYear/daysPast*daysFuture;


    int actMonth   = parent.data.todayDate.get(Calendar.MONTH);
    float kmAV      = 0;
    float hmAV      = 0;
    float kmMAX     = 0;
    float hmMAX     = 0;

    int numYears = parent.data.years.size();
    if (numYears >= 2) {
      kmAV  = parent.bestperf.kmYear;
      hmAV  = parent.bestperf.hmYear;
      kmMAX = parent.bestperf.kmYear;
      hmMAX = parent.bestperf.hmYear;

      // Calendar.MONTH is zero-based, so actMonth+1 is the first month after the current one and
      // the loop runs to index 11.
      for (int m = actMonth+1; m < 12; m++) {
        float valueKmAV  = 0;
        int   valueHmAV  = 0;
        float valueKmMAX = 0;
        int   valueHmMAX = 0;
        for (int j = 0; j < numYears;j++) {
            Float valueF    = (Float)parent.data.kms[j].elementAt(m);
            Integer valueI  = ((Integer)parent.data.hms[j].elementAt(m));
            valueKmAV += valueF.floatValue();
            valueHmAV += valueI.intValue();
            if (valueF.floatValue() > valueKmMAX)  valueKmMAX = valueF.floatValue();
            if (valueI.intValue() > valueHmMAX)    valueHmMAX = valueI.intValue();
        }
        // Each month's sum over all year rows is divided by numYears-1. Example: three years with
        // 200, 300 and 100 km in that month add 600 / 2 = 300 km.
        kmAV += valueKmAV / (float)(numYears-1);
        hmAV += (float)(valueHmAV / (numYears-1));
        // The maximum estimate adds each future month's best value across the years.
        kmMAX += valueKmMAX;
        hmMAX += valueHmMAX;
      }
    }

    // One border instance is shared by all three result panels.
    TitledBorder b = new TitledBorder (new EtchedBorder());
    b.setTitleColor(Color.black);


    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportForecast")));
    // The title shows parent.settings.actActivity rather than a combo value, because this report
    // has no activity row.
    mainpanel.add(createTitle(local.getBundleStr("reportActivity")+parent.settings.actActivity));

    JPanel r1 = new JPanel();
    r1.setBorder(b);
    r1.setLayout(new GridLayout(2,2));
    r1.add(Utils.createLabel("km "+local.getBundleStr("reportCalc")+": ",Color.black));
    // The results are truncated to whole km and hm for display.
    r1.add(parent.createText( String.valueOf((int)kmCalc)+" km",10,Color.red));
    r1.add(Utils.createLabel("hm "+local.getBundleStr("reportCalc")+": ",Color.black));
    r1.add(parent.createText( String.valueOf((int)hmCalc)+" hm",10,Color.blue));

    JPanel r2 = new JPanel();
    r2.setBorder(b);
    r2.setLayout(new GridLayout(2,2));
    r2.add(Utils.createLabel("km AV: ",Color.black));
    r2.add(parent.createText( String.valueOf((int)kmAV)+" km",10,Color.red));
    r2.add(Utils.createLabel("hm AV: ",Color.black));
    r2.add(parent.createText( String.valueOf((int)hmAV)+" hm",10,Color.blue));

    JPanel r3 = new JPanel();
    r3.setBorder(b);
    r3.setLayout(new GridLayout(2,2));
    r3.add(Utils.createLabel("km MAX: ",Color.black));
    r3.add(parent.createText( String.valueOf((int)kmMAX)+" km",10,Color.red));
    r3.add(Utils.createLabel("hm MAX: ",Color.black));
    r3.add(parent.createText( String.valueOf((int)hmMAX)+" hm",10,Color.blue));

    mainpanel.add(r1);
    mainpanel.add(r2);
    mainpanel.add(r3);
  }


  /**
   * Line chart in mode 4 of average heart rate per filtered tour; tours with a rate of 50 or below
   * are left out, so the x axis counts only tours that have a rate.
   */
  public void report8() {
    float maxHF = 0;
    ReportGraphic graphic = new ReportGraphic(this);
    graphic.mode = 4;
    for (int j = 0; j < parent.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
      if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry) && !isNotSelectedArea(tmpEntry)) {
        if (tmpEntry.heartrate > 50) {
          if (tmpEntry.heartrate > maxHF)
              maxHF = tmpEntry.heartrate;
          Float hfF = new Float(tmpEntry.heartrate);
          graphic.addItem(hfF);
        }
      }
    }
    // Same step-4 scaling from 20 as report5.
    while (maxHF > (graphic.YmaxUser-1))
         graphic.YmaxUser += 4;
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportHeartrate")));
    mainpanel.add(graphic);
  }


  /**
   * Maximum and average heart rate over all years and for the main window's selected year, both
   * limited only by the activity filter. Maxima take the larger of maxheartrate and heartrate, and
   * averages use only heartrate values above 50 with integer division.
   */
  public void report9() {
    int maxPuls       = 0;
    int maxPulsActual = 0;
    int avPuls        = 0;
    int avPulsActual  = 0;
    int avPulsNum     = 0;
    int avPulsActualNum = 0;

    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportGetMaxHF")));
    for (int j = 0; j < parent.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
      if (!isNotSelectedActivity(tmpEntry)) {
        // The year comes from parent.getSelectedYear, since this report has no year combo; the
        // all-years text matches every tour, otherwise the string is parsed as an int.
        if (parent.getSelectedYear().equals(local.getBundleStr("reportAllYears")) || (tmpEntry.getYearInt() == Integer.parseInt(parent.getSelectedYear()))) {
            if (maxPulsActual < tmpEntry.maxheartrate)
                maxPulsActual = tmpEntry.maxheartrate;
            if (maxPulsActual < tmpEntry.heartrate)
                maxPulsActual = tmpEntry.heartrate;
            if (tmpEntry.heartrate > 50) {
              avPulsActual += tmpEntry.heartrate;
              avPulsActualNum ++;
            }
        }
        // The all-years figures are updated for every activity-matching tour, whatever the year
        // check above decided.
        if (maxPuls < tmpEntry.maxheartrate)
            maxPuls = tmpEntry.maxheartrate;
        if (maxPuls < tmpEntry.heartrate)
            maxPuls = tmpEntry.heartrate;
        if (tmpEntry.heartrate > 50) {
          avPuls += tmpEntry.heartrate;
          avPulsNum ++;
        }
      }  
    }

    // Guarded so that no tour with a rate leaves the average at 0 instead of dividing by zero.
    // Example: 140, 150 and 155 give 445 / 3 = 148.
    if (avPulsNum > 0)       avPuls = avPuls / avPulsNum;
    if (avPulsActualNum > 0) avPulsActual = avPulsActual / avPulsActualNum;
    
    TitledBorder b1 = new TitledBorder (new EtchedBorder(),local.getBundleStr("reportYears"));
    b1.setTitleColor(Color.black);
    TitledBorder b2 = new TitledBorder (new EtchedBorder(),local.getBundleStr("year")+": "+parent.getSelectedYear());
    b2.setTitleColor(Color.black);
    
    JPanel puls1 = new JPanel();
    puls1.setBorder(b1);
    puls1.setLayout(new GridLayout(2,2));
    puls1.add(Utils.createLabel(local.getBundleStr("reportMaxHF"),Color.black));
    puls1.add(Utils.createLabel(String.valueOf(maxPuls)+" bpm ",Color.red));
    puls1.add(Utils.createLabel(local.getBundleStr("reportAVHF"),Color.black));
    puls1.add(Utils.createLabel(String.valueOf(avPuls)+" bpm ",Color.red));

    JPanel puls2 = new JPanel();
    puls2.setBorder(b2);
    puls2.setLayout(new GridLayout(2,2));
    puls2.add(Utils.createLabel(local.getBundleStr("reportMaxHF"),Color.black));
    puls2.add(Utils.createLabel(String.valueOf(maxPulsActual)+" bpm ",Color.red));
    puls2.add(Utils.createLabel(local.getBundleStr("reportAVHF"),Color.black));
    puls2.add(Utils.createLabel(String.valueOf(avPulsActual)+" bpm ",Color.red));

    mainpanel.add(puls1);
    mainpanel.add(puls2);
  }
  


  /**
   * Line chart in mode 5 of average cadence per filtered tour, skipping tours with avcc of 0 or
   * less.
   */
  public void report10() {
    float maxCC = 0;
    ReportGraphic graphic = new ReportGraphic(this);
    graphic.mode = 5;
    for (int j = 0; j < parent.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
      if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry) && !isNotSelectedArea(tmpEntry)) {
        if (tmpEntry.avcc > 0) {
          if (tmpEntry.avcc > maxCC)
              maxCC = tmpEntry.avcc;
          Float ccF = new Float(tmpEntry.avcc);
          graphic.addItem(ccF);
        }
      }
    }
    while (maxCC > (graphic.YmaxUser-1))
         graphic.YmaxUser += 4;
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("reportCC")));
    mainpanel.add(graphic);
  }



  /**
   * Pie chart of distance, climbing or time per activity from parent.settings.activity, filtered
   * only by year. Every activity gets a slice, including those with zero totals.
   */
  public void report11() {

    Vector data     = new Vector();


    JPanel legend1 = new JPanel();
    legend1.setLayout(new BoxLayout(legend1,BoxLayout.Y_AXIS));
    JPanel legend2 = new JPanel();
    legend2.setLayout(new BoxLayout(legend2,BoxLayout.Y_AXIS));


    int legendCnt = 1;
    int colIdx = 0;

    for (int i = 0; i < parent.settings.activity.size(); i++) {
      String activity = (String)parent.settings.activity.elementAt(i);
      float actDst   = 0;
      int   actHm    = 0;
      float actTime = 0;

      // Daten verfolgen
      for (int j = 0; j < parent.data.tours.size(); j++) {
        TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);

        // Only the year filter applies, since this report has no activity row.
        if (!isNotSelectedYear(tmpEntry)) {
          if (activity.equals(tmpEntry.activity)) {
            actDst +=  tmpEntry.dst;
            actHm  +=  tmpEntry.hm;
            actTime += tmpEntry.getTmSecValue();
          }
        }
      }

      // Legende vorbereiten
      if (colIdx >= parent.settings.colors.size()) colIdx = 0;
      // colIdx is wrapped both before and after use, so it is always a valid colour index here.
      Color actCol = (Color)parent.settings.colors.elementAt(colIdx);
      String legendDesc = "<html><body><b>";
      legendDesc += activity+"</b><br><small>";

      if (selValue.equals("DST"))        data.addElement(new PieData(actDst,actCol));
      else if (selValue.equals("HM"))    data.addElement(new PieData(actHm,actCol));
      else                               data.addElement(new PieData(actTime,actCol));

      legendDesc += formatFloat(actDst)+"&nbsp;km&nbsp;";
      legendDesc += String.valueOf(actHm)+"&nbsp;hm<br>";
      // The summed time is cast to int before Utils.formatTmSec formats it.
      legendDesc += Utils.formatTmSec((int)actTime)+"&nbsp;h<br>&nbsp;";
      legendDesc += "</small></body></html>"; 
      
      // Entries 1 to 12 go east and 13 to 24 west; beyond 24 activities the later ones still get a
      // slice but no legend entry.
      if (legendCnt <= 12) legend1.add(createLegendEntry(actCol,legendDesc,LEGEND_SIZE-1));
      else if (legendCnt > 12 && legendCnt <= 24) legend2.add(createLegendEntry(actCol,legendDesc,LEGEND_SIZE-1));
      legendCnt++;
      colIdx++;
      if (colIdx >= parent.settings.colors.size()) colIdx = 0;
    }

    PieChart app = new PieChart(data,PIE_DIM);
    app.setPreferredSize(new Dimension(PIE_WIN_W,PIE_WIN_H));


    JPanel piegraph = new JPanel();
    piegraph.setLayout(new BorderLayout(0,5));

    piegraph.add(app,BorderLayout.CENTER);
    piegraph.add(legend1,BorderLayout.EAST);
    piegraph.add(legend2,BorderLayout.WEST);

    String ext = " [h] ";
    if (selValue.equals("DST"))        ext = " [km] ";
    else if (selValue.equals("HM"))    ext = " [m] ";

    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("report11Label")+ext));
    mainpanel.add(piegraph);
  }




/**
 * Best paces from getAVS2 for runs of at least 5, 10, 21, 42 and 80 km within the activity, year
 * and area filters, each with the tour's date on a button that opens the tour. One tour can hold
 * several records, one for each threshold its distance reaches.
 */
public void report12() {
    double bestAVS05 = 999;
    double bestAVS10 = 999;
    double bestAVS21 = 999;
    double bestAVS42 = 999;
    double bestAVS80 = 999;

    String bestAVS05date = "";
    String bestAVS10date = "";
    String bestAVS21date = "";
    String bestAVS42date = "";
    String bestAVS80date = "";
    int bestAVS05id = 0;
    int bestAVS10id = 0;
    int bestAVS21id = 0;
    int bestAVS42id = 0;
    int bestAVS80id = 0;
    
    double actVal = 0;

    for (int j = 0; j < parent.data.tours.size(); j++) {
      TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);
      if (!isNotSelectedActivity(tmpEntry) && !isNotSelectedYear(tmpEntry) && !isNotSelectedArea(tmpEntry)) {
        // Always the pace value getAVS2, whatever avsType says; values of 0 or below mean no pace
        // and are ignored.
        actVal = tmpEntry.getAVS2();
        if (actVal > 0) {
          // Lower pace is better, and strict less-than keeps the earlier tour on ties. Example: a
          // 12 km run at 5.1 replaces a 5.3 record in both the 5 and the 10 km rows.
          if (tmpEntry.dst >= 5  && actVal < bestAVS05)  { 
            bestAVS05 = actVal;
            bestAVS05date = tmpEntry.getDate();
            bestAVS05id = tmpEntry.persid;
          }  
          if (tmpEntry.dst >= 10 && actVal < bestAVS10)  {
            bestAVS10 = actVal;
            bestAVS10date = tmpEntry.getDate();
            bestAVS10id = tmpEntry.persid;
          }
          if (tmpEntry.dst >= 21 && actVal < bestAVS21)  {
            bestAVS21 = actVal;
            bestAVS21date = tmpEntry.getDate();
            bestAVS21id = tmpEntry.persid;
          }  
          if (tmpEntry.dst >= 42 && actVal < bestAVS42)  {
            bestAVS42 = actVal;
            bestAVS42date = tmpEntry.getDate();
            bestAVS42id = tmpEntry.persid;
          }  
          if (tmpEntry.dst >= 80 && actVal < bestAVS80)  {
            bestAVS80 = actVal;
            bestAVS80date = tmpEntry.getDate();
            bestAVS80id = tmpEntry.persid;
          }  
        }
      }
    }

    // A value still at 999 means no qualifying run; 0 then shows as 0:00 in formatAVS.
    if (bestAVS05 == 999) bestAVS05 = 0;
    if (bestAVS10 == 999) bestAVS10 = 0;
    if (bestAVS21 == 999) bestAVS21 = 0;
    if (bestAVS42 == 999) bestAVS42 = 0;
    if (bestAVS80 == 999) bestAVS80 = 0;


    TitledBorder b = new TitledBorder (new EtchedBorder());
    b.setTitleColor(Color.black);


    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("report12Label")));
    mainpanel.add(createTitle(""));

    // The button text is the record's date, empty when there is no record.
    JButton b1 = new JButton(bestAVS05date);
    JButton b2 = new JButton(bestAVS10date);
    JButton b3 = new JButton(bestAVS21date);
    JButton b4 = new JButton(bestAVS42date);
    JButton b5 = new JButton(bestAVS80date);

    b1.setPreferredSize(new Dimension(100,11));
    b2.setPreferredSize(new Dimension(100,11));
    b3.setPreferredSize(new Dimension(100,11));
    b4.setPreferredSize(new Dimension(100,11));
    b5.setPreferredSize(new Dimension(100,11));

    b1.setFont(new Font(b1.getFont().getName(),Font.PLAIN,11));
    b2.setFont(new Font(b2.getFont().getName(),Font.PLAIN,11));
    b3.setFont(new Font(b3.getFont().getName(),Font.PLAIN,11));
    b4.setFont(new Font(b4.getFont().getName(),Font.PLAIN,11));
    b5.setFont(new Font(b5.getFont().getName(),Font.PLAIN,11));

    // Only buttons with a date get a ButtonAction, so an empty button does nothing when pressed.
    if (bestAVS05date != null && bestAVS05date.length() > 0)
	b1.addActionListener(new ButtonAction(this,bestAVS05date,bestAVS05id));
    if (bestAVS10date != null && bestAVS10date.length() > 0)
	b2.addActionListener(new ButtonAction(this,bestAVS10date,bestAVS10id));
    if (bestAVS21date != null && bestAVS21date.length() > 0)
	b3.addActionListener(new ButtonAction(this,bestAVS21date,bestAVS21id));
    if (bestAVS42date != null && bestAVS42date.length() > 0)
	b4.addActionListener(new ButtonAction(this,bestAVS42date,bestAVS42id));
    if (bestAVS80date != null && bestAVS80date.length() > 0)
	b5.addActionListener(new ButtonAction(this,bestAVS80date,bestAVS80id));

    JPanel r1 = new JPanel();
    r1.setBorder(b);
    r1.setLayout(new GridLayout(1,6));
    r1.add(Utils.createLabel("5 km "+local.getBundleStr("reportRun"),Color.black));
    r1.add(parent.createText (formatAVS(bestAVS05),5,Color.black));  // AV in mm:ss
    r1.add(Utils.createLabel(" min/km",Color.black));
    // Total time estimate: pace times distance, truncated to whole minutes, then times 60.
    // Example: 5.5 min/km over 5 km is 27.5, truncated to 27, so 1620 is formatted.
    r1.add(parent.createText (Utils.formatTmSec((int)(5*bestAVS05)*60),5,Color.black));
    r1.add(Utils.createLabel(" h",Color.black));
    r1.add(b1);

    JPanel r2 = new JPanel();
    r2.setBorder(b);
    r2.setLayout(new GridLayout(1,6));
    r2.add(Utils.createLabel("10 km "+local.getBundleStr("reportRun"),Color.black));
    r2.add(parent.createText (formatAVS(bestAVS10),5,Color.black));  // AV in mm:ss
    r2.add(Utils.createLabel(" min/km",Color.black));
    r2.add(parent.createText (Utils.formatTmSec((int)(10*bestAVS10)*60),5,Color.black));
    r2.add(Utils.createLabel(" h",Color.black));
    r2.add(b2);

    JPanel r3 = new JPanel();
    r3.setBorder(b);
    r3.setLayout(new GridLayout(1,6));
    r3.add(Utils.createLabel(local.getBundleStr("reportRun21"),Color.black));
    r3.add(parent.createText (formatAVS(bestAVS21),5,Color.black));  // AV in mm:ss
    r3.add(Utils.createLabel(" min/km",Color.black));
    r3.add(parent.createText (Utils.formatTmSec((int)(21*bestAVS21)*60),5,Color.black));
    r3.add(Utils.createLabel(" h",Color.black));
    r3.add(b3);

    JPanel r4 = new JPanel();
    r4.setBorder(b);
    r4.setLayout(new GridLayout(1,6));
    r4.add(Utils.createLabel(local.getBundleStr("reportRun42"),Color.black));
    r4.add(parent.createText (formatAVS(bestAVS42),5,Color.black));  // AV in mm:ss
    r4.add(Utils.createLabel(" min/km",Color.black));
    // The marathon row multiplies the pace by 42.12 rather than by the 42 km threshold.
    r4.add(parent.createText (Utils.formatTmSec((int)(42.12f*bestAVS42)*60),5,Color.black));
    r4.add(Utils.createLabel(" h",Color.black));
    r4.add(b4);

    JPanel r5 = new JPanel();
    r5.setBorder(b);
    r5.setLayout(new GridLayout(1,6));
    r5.add(Utils.createLabel(local.getBundleStr("reportRun80"),Color.black));
    r5.add(parent.createText (formatAVS(bestAVS80),5,Color.black));  // AV in mm:ss
    r5.add(Utils.createLabel(" min/km",Color.black));
    r5.add(parent.createText (Utils.formatTmSec((int)(80*bestAVS80)*60),5,Color.black));
    r5.add(Utils.createLabel(" h",Color.black));
    r5.add(b5);

    mainpanel.add(r1);
    mainpanel.add(r2);
    mainpanel.add(r3);
    mainpanel.add(r4);
    mainpanel.add(r5);
}



  /**
   * Search view: a text field with OK and Reset, two minimum-value combos and the table from
   * createRechercheTable. OK reruns update, which rebuilds this view and the table from the
   * current inputs; Reset clears the inputs without a rebuild, so the old results stay until OK is
   * pressed.
   */
  public void report13() {
    TitledBorder b = new TitledBorder (new EtchedBorder());
    b.setTitleColor(Color.black);
                        
    JButton okButt   = new JButton("OK");
    JButton resetButt = new JButton("Reset");
    okButt.addActionListener(new ButtonAction(this,1));
    resetButt.addActionListener(new ButtonAction(this,2));
    
    // 1. row buttons
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
    // The same border instance frames both rows.
    panel.setBorder(b);
    panel.add(new JLabel(local.getBundleStr("reportRecherche")+": "));
    panel.add(recherche);
    panel.add(new JLabel(" "));
    panel.add(okButt);
    panel.add(resetButt);
    
    //2. row combos 
    JPanel choicePanel = new JPanel();
    choicePanel.setLayout(new BoxLayout(choicePanel,BoxLayout.X_AXIS));
    choicePanel.setBorder(b);
    choicePanel.add(new JLabel(local.getBundleStr("DST")+" > "));
    choicePanel.add(kmFilter);
    choicePanel.add(new JLabel(" km     "+local.getBundleStr("HM")+" > "));
    choicePanel.add(hmFilter);
    choicePanel.add(new JLabel(" m"));

    // join 
    JPanel toppanel   = new JPanel();
    toppanel.setLayout(new BoxLayout(toppanel,BoxLayout.Y_AXIS));

    toppanel.add(panel);
    toppanel.add(choicePanel);
    toppanel.add(new JLabel(" "));


    // A fresh table is built on every update, reading recherche, kmFilter and hmFilter at that
    // moment.
    JScrollPane scrollpane = new JScrollPane(createRechercheTable());
    scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    
    toppanel.add(scrollpane);

        
    mainpanel.add(combopanel);
    mainpanel.add(toppanel);
  }

 

  
  public void report14() {
    JButton butt1   = new JButton(local.getBundleStr("reportRaceButt1"));
    JButton butt2   = new JButton(local.getBundleStr("reportRaceButt1"));
    JButton butt3   = new JButton(local.getBundleStr("reportRaceButt2"));
    
    // Action numbers 3, 4 and 5 make ButtonAction check the inputs each calculation needs before
    // it calls update.
    butt1.addActionListener(new ButtonAction(this,3));
    butt2.addActionListener(new ButtonAction(this,4));
    butt3.addActionListener(new ButtonAction(this,5));
    
    butt1.setPreferredSize(new Dimension(120,10));
    butt2.setPreferredSize(new Dimension(120,10));
    butt3.setPreferredSize(new Dimension(120,10));

    TitledBorder b = new TitledBorder (new EtchedBorder());
    b.setTitleColor(Color.black);
    
    mainpanel.add(combopanel);
    mainpanel.add(createTitle(local.getBundleStr("report14Label")));
    mainpanel.add(createTitle(""));
    
    
    // Compute actual values 
    String dstStr        = raceDst.getText();
    String av1mmStr      = raceAV1mm.getText();
    String av1ssStr      = raceAV1ss.getText();
    String av2Str        = raceAV2.getText();
    String tmStrhh       = raceTMhh.getText();
    String tmStrmm       = raceTMmm.getText();
    String tmStrss       = raceTMss.getText();
   
    double tmav1value    = 0;
    double tmav2value    = 0;
    
    double av1valuemm    = 0;
    double av1valuess    = 0;
    
    double av2value      = 0;
    
    // Without distance text nothing is computed and all results stay 0.
    if (dstStr != null && dstStr.length() > 0) {
      double dst   = 0;
      try { 
         dst = Float.parseFloat(dstStr);
      } catch (Exception e) {
         // An unparsable distance counts as 0 and the field is reset, which also disables the
         // three calculations that follow.
         dst = 0;
         raceDst.setText("0.0");
      }
      double inp   = 0;
      
      double mm = 0;
      double ss = 0;
      // An empty seconds field counts as 0; a finish time is produced only for minutes above 0.
      if (av1mmStr != null && av1mmStr.length() > 0 && dst > 0) {
        if (av1ssStr == null || av1ssStr.length() <= 0) av1ssStr = "0"; 
        try {
          mm = Double.parseDouble(av1mmStr);
          ss = Double.parseDouble(av1ssStr);
        } catch (Exception e) {
          mm = 0;
          ss = 0;
          raceAV1mm.setText("00");
          raceAV1ss.setText("00");
        }
        if (mm > 0) {
          // Seconds per km times distance. Example: 5:00 over 42.195 km gives 300 * 42.195 =
          // 12658.5 seconds, cast to int for display.
          tmav1value = (mm * 60 + ss) * dst;
        }
      }  
      if (av2Str != null && av2Str.length() > 0 && dst > 0) {
        try { 
           inp = Double.parseDouble(av2Str);
        } catch (Exception e) {
           inp = 0;
           raceAV2.setText("0.0");
        }
        if (inp > 0) {
          // Hours for the distance converted to seconds. Example: 12 km/h over 42.195 km gives
          // 3.516 h, about 12658 seconds.
          tmav2value = (dst / inp) * 60 * 60;
        }
      }  
      // Empty time parts count as zero, so a 3 in the hour field alone means 3:00:00.
      if (tmStrhh == null || tmStrhh.length() <= 0) tmStrhh = "00";
      if (tmStrmm == null || tmStrmm.length() <= 0) tmStrmm = "00";
      if (tmStrss == null || tmStrss.length() <= 0) tmStrss = "00";
      
      if (dst > 0) {
        try { 
          double fh = Double.parseDouble(tmStrhh);
          double fm = Double.parseDouble(tmStrmm);
          double fs = Double.parseDouble(tmStrss);
          inp = fh * 3600 + fm * 60 + fs;
        } catch (Exception e) {
          inp = 0;
          raceTMhh.setText("00");
          raceTMmm.setText("00");
          raceTMss.setText("00");
        }
        if (inp > 0) {
          // Minutes per km, whose fraction is taken as the remainder by its integer part and
          // scaled to seconds; the speed is km per second times 3600. Example: 3:30:00 over 42.195
          // km is 12600 s, 210 / 42.195 = 4.977 min/km, fraction 0.977 gives 58 seconds, so 4:58,
          // and 42.195 / 12600 * 3600 = 12.06, shown as 12.0.
          av1valuemm = (inp / 60) / dst;
          av1valuess = av1valuemm % (int)av1valuemm;
          av1valuess = av1valuess * 100 + 0.001;                // Rundungsfehler
          av1valuess = av1valuess * 60.0 / 100.0;
          av2value   = dst / inp * 3600.0;
        }  
      }  
      
    }
    
    JPanel r1 = new JPanel();
    r1.setBorder(b);
    r1.setLayout(new GridLayout(1,3));
    r1.add(Utils.createLabel(local.getBundleStr("reportRaceDst"),Color.black));
    r1.add(raceDst);                     
    r1.add(Utils.createLabel(" km",Color.black)); 
    
    JPanel av1panel = new JPanel();
    av1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    av1panel.add(Utils.createLabel("AV [mm:ss]:",Color.black));
    av1panel.add(raceAV1mm);                     
    av1panel.add(new JLabel(":"));                     
    av1panel.add(raceAV1ss);                     
    av1panel.add(Utils.createLabel(" min/km",Color.black)); 
    
    JPanel tmvalue1panel = new JPanel();
    tmvalue1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    tmvalue1panel.add(Utils.createLabel("  ",Color.black));
    tmvalue1panel.add(parent.createText (Utils.formatTmSec((int)tmav1value),8,Color.black));
    tmvalue1panel.add(Utils.createLabel(" h",Color.black));
    
    JPanel r2 = new JPanel();
    // Each calculation row gets its own titled border, while r1 uses the shared untitled one.
    r2.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("reportRaceAV1")));
    r2.setLayout(new GridLayout(1,3));
    r2.add(av1panel);                     
    r2.add(butt1);
    r2.add(tmvalue1panel);

    
    JPanel av2panel = new JPanel();
    av2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    av2panel.add(Utils.createLabel("AV [km.m]:",Color.black));
    av2panel.add(raceAV2);                     
    av2panel.add(Utils.createLabel(" km/h",Color.black)); 

    JPanel tmvalue2panel = new JPanel();
    tmvalue2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    tmvalue2panel.add(Utils.createLabel("  ",Color.black));
    tmvalue2panel.add(parent.createText (Utils.formatTmSec((int)tmav2value),8,Color.black));
    tmvalue2panel.add(Utils.createLabel(" h",Color.black));
    
    JPanel r3 = new JPanel();
    r3.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("reportRaceAV2")));
    r3.setLayout(new GridLayout(1,3));
    r3.add(av2panel);                     
    r3.add(butt2);
    r3.add(tmvalue2panel);
    
    
    JPanel av1valpanel = new JPanel();
    av1valpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    av1valpanel.add(Utils.createLabel("  ",Color.black));
    av1valpanel.add(parent.createText (String.valueOf((int)av1valuemm),2,Color.black));  // AV in mm:ss
    av1valpanel.add(new JLabel(":"));                     
    av1valpanel.add(parent.createText (String.valueOf((int)av1valuess),2,Color.black));  // AV in mm:ss
    av1valpanel.add(Utils.createLabel(" min/km",Color.black)); 

    JPanel av2valpanel = new JPanel();
    av2valpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    av2valpanel.add(Utils.createLabel("  ",Color.black));
    av2valpanel.add(parent.createText (formatDouble(av2value),8,Color.black));
    av2valpanel.add(Utils.createLabel(" km/h",Color.black)); 
    
    JPanel tmpanel = new JPanel();
    tmpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    tmpanel.add(Utils.createLabel(local.getBundleStr("reportRaceTM"),Color.black));
    tmpanel.add(raceTMhh);                     
    tmpanel.add(new JLabel(":"));                     
    tmpanel.add(raceTMmm);                     
    tmpanel.add(new JLabel(":"));                     
    tmpanel.add(raceTMss);                     
    tmpanel.add(Utils.createLabel(" h",Color.black)); 
    
    JPanel r4 = new JPanel();
    r4.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("reportRaceDefTM")));
    // Two rows of three cells: two blanks and the computed pace, then the time input, its button
    // and the computed speed.
    r4.setLayout(new GridLayout(2,3));
    r4.add(Utils.createLabel("  ",Color.black));
    r4.add(Utils.createLabel("  ",Color.black));
    r4.add(av1valpanel);
    r4.add(tmpanel);
    r4.add(butt3);
    r4.add(av2valpanel);
    
    mainpanel.add(r1);
    mainpanel.add(Utils.createLabel(" ",Color.black));
    
    mainpanel.add(r2);
    mainpanel.add(Utils.createLabel(" ",Color.black));
    
    mainpanel.add(r3);
    mainpanel.add(Utils.createLabel(" ",Color.black));

    mainpanel.add(r4);
  }
  
    

  

  /**
   * Gear calculator for the bicycles among the configured equipment: a combo of their types, a
   * save button, an info button and a RitzelRechner set up from the selected bike's chainwheels,
   * sprockets and wheel diameter.
   */
  public void report15() {
    mainpanel.add(combopanel);

    JPanel bpanel = new JPanel();
    bpanel.setLayout(new BorderLayout());

    JPanel controlpanel = new JPanel();
    controlpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    
    ImageIcon ico = new ImageIcon(local.getURL("resources/Information24.gif"));
    JButton but = new JButton(ico);
    but.addActionListener(new ButtonAction(this,6));
    but.setMargin(new Insets(1,1,1,1));
    
    ImageIcon ico2 = new ImageIcon(local.getURL("resources/Save24.gif"));
    JButton but2   = new JButton(ico2);
    but2.addActionListener(new ButtonAction(this,7));
    but2.setMargin(new Insets(1,1,1,1));
    
    ritzelCombo = new JComboBox();
    // Only equipment whose activity is Bike is listed, by getType; that text is later passed to
    // loadEquipment to reload the bike.
    for (int e = 0; e < parent.options.equipment.size(); e++) {
      EquipData eqd = parent.options.loadEquipment((String)parent.options.equipment.elementAt(e));
      if (eqd != null && eqd.getActivity().equals("Bike")) {
        ritzelCombo.addItem(eqd.getType());
      }
    }
    
    // Without a bike only the error title is shown, since JComboBox.setSelectedIndex(0) throws
    // IllegalArgumentException on an empty combo.
    if (ritzelCombo.getItemCount() == 0) {
      mainpanel.add(createTitle(local.getBundleStr("errorNoEquip")));
      return;
    }
    ritzelCombo.setSelectedIndex(0);
    ritzelCombo.setName(COMBO_BIKES);
    EquipData eqd = parent.options.loadEquipment((String)ritzelCombo.getSelectedItem());
    controlpanel.add(ritzelCombo);
    controlpanel.add(Box.createHorizontalStrut(30));
    controlpanel.add(but2);
    controlpanel.add(but);
    
    bpanel.add(createTitle(local.getBundleStr("report15Label")),BorderLayout.WEST);
    bpanel.add(controlpanel,BorderLayout.EAST);
    
    mainpanel.add(bpanel);
    mainpanel.add(createTitle(""));

    ritzelRechner = new RitzelRechner(local);
    // The listener is attached only after ritzelRechner exists, because the bike branch of
    // ComboAction calls setParams on it; the preset selection above fired no event since no
    // listener was attached yet.
    ritzelCombo.addActionListener(new ComboAction(this));

    // Static flag of RitzelRechner, set for all instances before start is called.
    RitzelRechner.modeApplet = false;
    ritzelRechner.start();
    
    // Chainwheels and sprockets go in as the parameter string built by getKBString.
    ritzelRechner.setParams(getKBString(eqd));
    ritzelRechner.setWheeldiameter(eqd.getWheeldiameter());

    JPanel ritzPan = new JPanel();
    ritzPan.add(ritzelRechner);
    mainpanel.add(ritzelRechner);
  }


  

  /**
   * Builds the search result table from the text field and the two minimum combos over all tours,
   * ignoring the year, area and activity filters. Without any criterion, empty text and both
   * minima at 0, it returns an empty table rather than listing every tour.
   */
  public JTable createRechercheTable() {
    reportModel = new NoEditModel(this);
    String[] names = {"#",local.getBundleStr("Name"), local.getBundleStr("Date"), local.getBundleStr("DST"), local.getBundleStr("HM"), local.getBundleStr("TM"),"KEY","activity" };
    Object[] data = new Object[names.length];
    for (int i = 0;i < names.length;i++)
       reportModel.addColumn(names[i]);
     
    // The combo items are numeric strings, so parseInt yields the thresholds directly.
    int kmVal = Integer.parseInt((String)kmFilter.getSelectedItem());
    int hmVal = Integer.parseInt((String)hmFilter.getSelectedItem());
    boolean createIt            = false;
        
    String nameVal = recherche.getText();
    if (nameVal == null) nameVal = "";
    if (nameVal.length() > 0 || kmVal > 0 || hmVal > 0) createIt = true;

    if (createIt) {
      int num = 1;
      for (int j = 0; j < parent.data.tours.size(); j++) {
        TourEntry tmpEntry = (TourEntry)parent.data.tours.elementAt(j);

        // filter
        if (!(tmpEntry.dst < kmVal) && tmpEntry.hm>= hmVal) {

          // Both minima are inclusive. Each space-separated word of the search text must occur
          // somewhere in the name, compared in upper case under parent.locale, and empty words
          // from repeated spaces are skipped. Example: alp tour matches Alpentour, since ALP and
          // TOUR both occur.
          String cmp = tmpEntry.name.toUpperCase(parent.locale);
          String[] cmptoks = nameVal.split(" ");
          boolean skip = false;
          for (int t = 0; t < cmptoks.length; t++) {
            String cmpT = cmptoks[t].toUpperCase(parent.locale);
            if (cmpT.length() == 0) continue;
            if (cmp.indexOf(cmpT) < 0) {
              skip = true;
              break;
            }  
          }  

          // Eintrag einfuegen
          if (!skip) {
            data[0] = String.valueOf(num++);
            data[1] = tmpEntry.name;
            data[2] = tmpEntry.getDate().toString();
            data[3] = formatFloat(tmpEntry.dst);
            data[4] = String.valueOf(tmpEntry.hm);
            data[5] = tmpEntry.tm;
            // Column 6 carries the persid for the double click and column 7 the activity; neither
            // is removed from the view.
            data[6] = new Integer(tmpEntry.persid);
            data[7] = tmpEntry.activity;
            reportModel.addRow(data);
          }  
        }  
      }  
    }  

    reportTable = new JTable(reportModel);
    reportTable.getTableHeader().setReorderingAllowed(false);

    reportTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked( MouseEvent ev ) {
         if (ev.getClickCount() == 2) {
           JTable mitbl = (JTable) ev.getSource();
           int row = mitbl.getSelectedRow();
           // A double click opens the tour through parent.changeEntry with the persid from model
           // column 6.
           parent.changeEntry(((Integer)mitbl.getModel().getValueAt(row,6)).intValue());
         }
        }
      });
    int columnCount = reportTable.getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
      switch (i) {
        case 0:
           column.setMaxWidth(30);
           column.setMinWidth(30);
           break;
        case 1:  
          column.setMaxWidth(140);
          column.setMinWidth(140);
          break;
        case 2:  
          column.setMaxWidth(70);
          column.setMinWidth(70);
          break;
        case 3:  
          column.setMaxWidth(70);
          column.setMinWidth(70);
          break;
        case 4:  
          column.setMaxWidth(70);
          column.setMinWidth(70);
          break;
        case 5:
          column.setMaxWidth(70);
          column.setMinWidth(70);
           break;
      }
    }
    reportTable.setCellSelectionEnabled(false);
    reportTable.setColumnSelectionAllowed(false);
    reportTable.setRowSelectionAllowed(true);
    reportTable.setShowGrid(true);
    
    return reportTable;
  }  


  
  /**
   * True when a year filter is set and the tour's year differs; an empty selYear lets every tour
   * through. A non-empty selYear must be a numeric year string, or parseInt throws.
   */
  public boolean isNotSelectedYear(TourEntry tmpEntry) {
    boolean result = false;
    if (selYear.length() > 0) {
      if (tmpEntry.getYearInt() != Integer.parseInt(selYear))
          result = true;
    }
    return result;
  }


  /**
   * True when an area filter is set and trainevent differs from it exactly.
   */
  public boolean isNotSelectedArea(TourEntry tmpEntry) {
    boolean result = false;
    if (selArea.length() > 0) {
      if (!tmpEntry.trainevent.equals(selArea))
          result = true;
    }
    return result;
  }


  /**
   * True when an activity filter is set and the tour's activity differs from it exactly.
   */
  public boolean isNotSelectedActivity(TourEntry tmpEntry) {
    boolean result = false;
    if (selActivity.length() > 0) {
      if (!tmpEntry.activity.equals(selActivity))
          result = true;
    }
    return result;
  }
  
  
  /**
   * Cuts the decimal text after one fractional digit, without rounding. Example: 12.36 gives 12.3,
   * while 7.0 stays 7.0 because nothing is cut when at most one digit follows the dot.
   */
  private String formatFloat(float val) {
      String tmpStr = String.valueOf(val);
      int pos = tmpStr.indexOf(".");
      if (pos != -1 && pos + 2 < tmpStr.length()) tmpStr = tmpStr.substring(0,pos+2);
      return tmpStr;
  }


  /**
   * Turns a decimal minute value into m:ss: for values of 1 and above the remainder by the integer
   * part is the fraction, which is scaled to seconds and padded to two digits. Example: 5.5 gives
   * 50.001 * 60 / 100 = 30.0006, so 5:30, and 4.05 gives 3 seconds, so 4:03; 0 yields 0:00 because
   * the NaN remainder casts to 0.
   */
  public String formatAVS(double val) {
      double avs2mm = val;
      double avs2ss = avs2mm % (int)avs2mm;
      avs2ss = avs2ss * 100 + 0.001;                // Rundungsfehler
      avs2ss = avs2ss * 60.0 / 100.0;

      String ssStr = String.valueOf((int)avs2ss);
      String tmpStr = String.valueOf((int)avs2mm)+":";
      if (ssStr.length() == 1) tmpStr += "0";
      tmpStr += ssStr;

      return tmpStr;
  }

  /**
   * Same one-digit truncation as formatFloat, for doubles. Example: 4.977 gives 4.9.
   */
  private String formatDouble(double val) {
      String tmpStr = String.valueOf(val);
      int pos = tmpStr.indexOf(".");
      if (pos != -1 && pos + 2 < tmpStr.length()) tmpStr = tmpStr.substring(0,pos+2);
      return tmpStr;
  }


  /**
   * Table model that refuses every edit, so the report tables are display-only and a double click
   * never starts a cell editor.
   */
  static class NoEditModel extends DefaultTableModel {
    private static final long serialVersionUID = 6532531466986542618L;
    Report owner;

    public NoEditModel(Report report) {
      super();
      owner = report;
    }
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }




  /**
   * Paints a cell red when the date text in model column 1 of its row contains a dot followed by
   * today's year after its first character, and white otherwise. report6 sets it on every column,
   * so whole rows of the current year stand out.
   */
  static class ActYearRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -346315959404778418L;
    Report owner;

    ActYearRenderer(Report report) {
      super();
      owner = report;
    }
    public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
      String actDate = (String)table.getModel().getValueAt(row,1);
      // Both branches set both colours because one renderer component paints many cells, and a
      // colour set for one row would otherwise stay for the next.
      if (actDate.indexOf("."+owner.parent.data.todayYear) > 0) {
        setForeground(Color.black);
        setBackground(Color.red);
      }
      else {
        setForeground(Color.black);
        setBackground(Color.white);
      }
    return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
    }
}


  /**
   * Year combo: the first item means all years, followed by parent.data.years. Except for report 6
   * it preselects and applies the main window's selected year unless that is the all-years text;
   * report 6 leaves selYear as it is. The listener is added last so the preselection fires no
   * ComboAction.
   */
  private JComboBox createYearCombo(int argNo) {    
    
    JComboBox years = new JComboBox();
    years.setName(COMBO_YEARS);
    years.setPreferredSize(comboDim);
    years.addItem(local.getBundleStr("reportYears"));

    for (int i = 0; i < parent.data.years.size(); i++) {
      years.addItem((String)parent.data.years.elementAt(i));
    }  

    if (argNo != 6 && !parent.getSelectedYear().equals(local.getBundleStr("reportAllYears"))) {
      selYear = parent.getSelectedYear();
      years.setSelectedItem(selYear);
    }  

    years.addActionListener(new ComboAction(this));
    return years;
  }


  /**
   * Area combo with the seven areaVal names and an all-areas item last. It adopts the main table's
   * area filter when that has a selection beyond index 0, otherwise it clears selArea.
   */
  private JComboBox createAreaCombo() {
    JComboBox area = new JComboBox();
    area.setName(COMBO_AREA);
    area.setPreferredSize(comboDim);
    for (int i = 0; i < 7; i++)  {
      area.addItem(parent.data.areaVal[i]);
    }
    area.addItem(local.getBundleStr("reportAllUnits"));

    if (parent.mtbTable.areaFilter.getSelectedIndex() > 0) {
      selArea = (String)parent.mtbTable.areaFilter.getSelectedItem();
      area.setSelectedItem(selArea);
    }  
    else {
      area.setSelectedItem(local.getBundleStr("reportAllUnits"));
      selArea = "";
    }  

    area.addActionListener(new ComboAction(this));
    return area;
  }  

  /**
   * Activity combo: the settings activities plus an all-activities item last; selActivity follows
   * parent.settings.actActivity and is empty for the all-activities text, while avsType keeps its
   * current value.
   */
  private JComboBox createActivityCombo() {
    JComboBox activ = new JComboBox();
    activ.setName(COMBO_ACTIV);
    activ.setPreferredSize(comboDim);
    
    if (!parent.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
      selActivity = parent.settings.actActivity;
    }  
    else {
      selActivity = "";
    }  

    for (int i = 0; i < parent.settings.activity.size(); i++) {
      activ.addItem((String)parent.settings.activity.elementAt(i));
    }
    activ.addItem(local.getBundleStr("reportAllActivities"));

    if (parent.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
      activ.setSelectedItem(local.getBundleStr("reportAllActivities"));
    }
    else {
      activ.setSelectedItem(selActivity);
    }
    activ.addActionListener(new ComboAction(this));
    return activ;
  }  
  
  

  /**
   * Value combo for the pie reports; it resets selValue to DST, so every new dialog starts with
   * distance.
   */
  private JComboBox createValueCombo() {
    JComboBox value = new JComboBox();    
    value.setName(COMBO_VALUE);
    value.setPreferredSize(comboDim);
    selValue = "DST";
    value.addItem("TM");
    value.addItem("HM");
    value.addItem("DST");
    value.setSelectedItem(selValue);

    value.addActionListener(new ComboAction(this));
    return value;
  }  
  


  /**
   * Builds the calculator parameter string with chainwheels after KB= and sprockets after RZ=. A
   * list is only included when it has a comma after its first character, so single values and null
   * leave that part empty. Example: 22,32,44 and 11,13,15 give ?KB=22,32,44&RZ=11,13,15.
   */
  public String getKBString(EquipData eqd) {
    String cmdStr = "?KB=";
    
    if (eqd.getChainwheels() != null && eqd.getChainwheels().indexOf(",") > 0) cmdStr += eqd.getChainwheels(); 
    
    cmdStr += "&RZ=";
    if (eqd.getSprockets() != null && eqd.getSprockets().indexOf(",") > 0) cmdStr += eqd.getSprockets(); 
         
    return  cmdStr;
  }
  

  
  /**
   * Shared listener for all combos: it identifies the source by component name, stores the new
   * filter value and rebuilds the report. The bike combo instead reconfigures the gear calculator
   * and returns without a rebuild.
   */
  static class ComboAction extends AbstractAction  {
    private static final long serialVersionUID = 9206773923124539125L;
    Report owner;

    ComboAction(Report report) {
      super("Combo");
      owner = report;
    }

    public void actionPerformed(ActionEvent e) {
      JComboBox jComboBox = (JComboBox)e.getSource();
      if (jComboBox.getName().equals(owner.COMBO_YEARS)) {
        owner.selYear = jComboBox.getSelectedItem().toString();
        // The first year item stands for no year filter.
        if (owner.selYear.equals(owner.local.getBundleStr("reportYears"))) owner.selYear = "";
      }
      else if (jComboBox.getName().equals(owner.COMBO_VALUE))  {
        owner.selValue = jComboBox.getSelectedItem().toString();
      }
      else if (jComboBox.getName().equals(owner.COMBO_AREA))  {
        owner.selArea = jComboBox.getSelectedItem().toString();
        if (owner.selArea.equals(owner.local.getBundleStr("reportAllUnits"))) owner.selArea = "";
      }  
      else if (jComboBox.getName().equals(owner.COMBO_ACTIV))  {
        owner.selActivity = jComboBox.getSelectedItem().toString();
        if (owner.selActivity.equals(owner.local.getBundleStr("reportAllActivities"))) {
          // Choosing one activity switches avsType to that activity's setting; choosing all
          // restores the global setting.
          owner.avsType = owner.parent.settings.avsType;
          owner.selActivity = "";
        }
        else {
          owner.avsType = owner.parent.settings.getActivityAVSType(owner.selActivity);
        }  
      }  
    else if (jComboBox.getName().equals(owner.COMBO_BIKES))  {
        EquipData eqd = owner.parent.options.loadEquipment((String)jComboBox.getSelectedItem());
        owner.ritzelRechner.setParams(owner.getKBString(eqd));
        owner.ritzelRechner.setWheeldiameter(eqd.getWheeldiameter());
        return;
      }
   
      // Refresh order: main window first, then the rebuild of mainpanel, then mainpanel.updateUI
      // so the open dialog shows the rebuilt content.
      owner.parent.updateUI();
      owner.update();
      owner.mainpanel.updateUI();
    }
  }

  
  /**
   * Bold 14 pt label put in the WEST of a BorderLayout panel, so it stays left-aligned across the
   * full width of mainpanel.
   */
  private JPanel createTitle(String labstr) {
      JLabel label = new JLabel(labstr);
      label.setForeground(Color.black);
      label.setFont(new Font(label.getFont().getFontName(),Font.BOLD,14));

      JPanel result = new JPanel();
      result.setLayout(new BorderLayout());
      result.add(label,BorderLayout.WEST);

      return result;
  }


  
  /**
   * Legend row: a size by size coloured square as the label icon, 6 px before the HTML text, drawn
   * dark grey and bold at the same size.
   */
  private JPanel createLegendEntry(Color color, String label, int size) {
    ColoredSquare icon = new ColoredSquare(size, size, color);
    
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));

    JLabel jLabel = Utils.createLabel(label,Color.darkGray,Font.BOLD,size);
    jLabel.setIcon(icon);
    jLabel.setIconTextGap(6);
    jLabel.setHorizontalAlignment(JLabel.LEFT);

    panel.add(jLabel);
    return panel;
    
  }

  
  /**
   * Button and double-click handler with two modes. The int constructor gives mode 0, where no
   * picks a command: 1 rebuild, 2 clear the search inputs, 3 to 5 check the race inputs and
   * rebuild, 6 show the gear calculator info, 7 save the calculator settings to the bike. The date
   * constructor gives mode 1, which opens a tour by persid.
   */
  static class ButtonAction extends AbstractAction {
    private static final long serialVersionUID = 6259563538534859066L;
    Report owner;
    private int no;
    private int mode;
    private String year;


    ButtonAction(Report report,int argNo) {
      super("Button");
      owner = report;
      no = argNo;
      mode = 0;
    }

   ButtonAction(Report report,String argDate,int argNo) {
      super("Button");
      owner = report;
      no = argNo;
      mode = 1;
      // The year is the text after the last dot; with no dot the constructor returns early and
      // year stays null.
      int pos = argDate.lastIndexOf(".");
      if (pos < 0) return;
      year = argDate.substring(pos+1,argDate.length());
   }

    public void actionPerformed(ActionEvent e) {
      // Mode 1 passes the year, the current activity filter and the persid kept in no to the main
      // window.
      if (mode == 1)  owner.parent.changeViewByKey(year,owner.selActivity,no);
      else {  
        
        switch (no) {
          case 1:
              owner.parent.updateUI();
              owner.update();
              owner.mainpanel.updateUI();
              break;
          case 2:
              owner.recherche.setText("");
              owner.kmFilter.setSelectedIndex(0);
              owner.hmFilter.setSelectedIndex(0);
              break;
              
          case 3:
          case 4:
          case 5:
              // A distance is required for all three race buttons; break skips the rebuild, so the
              // shown results stay as they were.
              if (owner.raceDst.getText() == null || owner.raceDst.getText().length() <= 0) {
                  JOptionPane.showMessageDialog(owner.parent,owner.local.getBundleStr("reportErrorDst"),"Error",JOptionPane.ERROR_MESSAGE);     
                  break;
              }
              
              if (no == 3 && (owner.raceAV1mm.getText() == null || owner.raceAV1mm.getText().length() <= 0)) {
                  JOptionPane.showMessageDialog(owner.parent,owner.local.getBundleStr("reportErrorAV1"),"Error",JOptionPane.ERROR_MESSAGE);     
                  break;
              }
              if (no == 4 && (owner.raceAV2.getText() == null || owner.raceAV2.getText().length() <= 0)) {
                  JOptionPane.showMessageDialog(owner.parent,owner.local.getBundleStr("reportErrorAV2"),"Error",JOptionPane.ERROR_MESSAGE);     
                  break;
              }
              // The time check fails only when all three parts are empty; any single filled part
              // is enough.
              if (no == 5 && 
                 (owner.raceTMhh.getText() == null || owner.raceTMhh.getText().length() <= 0) && 
                 (owner.raceTMmm.getText() == null || owner.raceTMmm.getText().length() <= 0) &&
                 (owner.raceTMss.getText() == null || owner.raceTMss.getText().length() <= 0)) {
                  JOptionPane.showMessageDialog(owner.parent,owner.local.getBundleStr("reportErrorTM"),"Error",JOptionPane.ERROR_MESSAGE);     
                  break;
              }
              
              
              owner.parent.updateUI();
              owner.update();
              owner.mainpanel.updateUI();
              break;
          case 6:
              Object[] message = new Object[2];
              message[0] = new JLabel(owner.local.getBundleStr("reportRitzelCalc"));
              message[1] = new LinkLabel("http://ritzelrechner.de","http://www.ritzelrechner.de",Color.blue);
       
              JOptionPane.showMessageDialog(owner.parent,message,"Info",JOptionPane.INFORMATION_MESSAGE);
              owner.mainpanel.updateUI();
              break;
          case 7:   
              // Reloads the bike named in the combo, copies wheel diameter, chainwheels and
              // sprockets from the calculator and saves it; the equips map of this Report is not
              // reloaded.
              EquipData eqd = owner.parent.options.loadEquipment((String)owner.ritzelCombo.getSelectedItem());
              eqd.setWheeldiameter(owner.ritzelRechner.getWheeldiameter());
              eqd.setChainwheels(owner.ritzelRechner.getKBlatt());
              eqd.setSprockets(owner.ritzelRechner.getRitzel());
              owner.parent.options.saveEquipment(eqd);
              JOptionPane.showMessageDialog(owner.parent,
                      owner.local.getBundleStr("optionsEquipSave")+" "+
                      (String)owner.ritzelCombo.getSelectedItem(),"Info",JOptionPane.INFORMATION_MESSAGE);
              owner.mainpanel.updateUI();
              break;
          default:
              break;
          }  
      }  
    }
  }




  /**
   * Chart on top of GraphicBase used by reports 2, 4, 5, 8 and 10. mode picks the plot: 1 draws
   * two power lines from PowerCalc items, 2, 4 and 5 one line of Float values, 3 paired bars from
   * reportData and secondData. XmaxUser counts the items added with addItem, and the reports set
   * YmaxUser after adding their data.
   */
  private static class ReportGraphic extends GraphicBase {
    private static final long serialVersionUID = -6203108765390627087L;
    
    /**
     * Main series: PowerCalc objects in mode 1, Float values otherwise; paint casts according to
     * mode, so the stored types must match it.
     */
    public Vector reportData;
    /**
     * Climbing values used only in mode 3 and read in step with reportData.
     */
    public Vector secondData;
    public int    mode;
    
    Report owner;



    public ReportGraphic(Report report)  {
     super();
     owner = report;
     setPreferredSize(new Dimension(400,200));
     XmaxUser = 0;
     // Default top of the y axis; the reports raise it in fixed steps until their maximum fits.
     YmaxUser  = 20;
     mode       = 1;
     reportData = new Vector();
     secondData = new Vector();
    }
 

    public void addHM(Float val) {
       secondData.addElement(val);
    }

    public void addItem(Float val) {
       reportData.addElement(val);
       XmaxUser++;
    }

    public void addItem(PowerCalc argPower) {
       reportData.addElement(argPower);
       XmaxUser++;
    }


    public void paint (Graphics g)  {
       initialize(g);
       drawXY(g,30,0);


      // Write axis description
      int y = rec.height-10;
      // Mode 3 labels its x axis with area names instead of the count marker.
      if (mode != 3) g.drawString("#", 50,y);

      if (mode == 1) {
          printTitle(g,local.getBundleStr("reportStgPow"),true,true,Color.blue,5,0);
          printTitle(g,local.getBundleStr("reportGesPow"),true,true,Color.red,5,15);
      }
      else if (mode == 2) {
          String tmpText = local.getBundleStr("AVS");
          if (owner.avsType == 0) tmpText += " [km/h]";
          else                    tmpText += " [min/km]";

          printTitle(g,tmpText,true,true,Color.white);
      }
      else if (mode == 3) {
          printTitle(g,local.getBundleStr("DST")+" [km]",true,true,Color.red,0,-5);
          printTitle(g,local.getBundleStr("HM")+" [m]",true,true,Color.blue,80,-5);
      }
      else if (mode == 4) {
          printTitle(g,local.getBundleStr("HF")+" [bpm]",true,true,Color.red);
      }
      else if (mode == 5) {
          printTitle(g,local.getBundleStr("CC")+" [rpm]",true,true,Color.white);
      }

      // With fewer than two items only the axes and titles are drawn.
      if (XmaxUser < 2) return;


      // X labels thin out as the count grows: every index up to 10 items, every 10th up to 100,
      // every 50th up to 500, every 100th up to 1000, every 500th up to 5000, then every 1000th.
      // Example: 250 items are labelled at 50, 100, 150, 200 and 250.
      for (int i = 1; i <= XmaxUser; i++)  {
        if (mode == 3)  {
          // Index i-1 into areaVal, so mode 3 relies on having no more items than area names;
          // report2 adds exactly seven.
          g.drawString(owner.parent.data.areaVal[i-1],gx(i),y);
        }
        else {
          if      (XmaxUser <= 10) g.drawString( Integer.toString(i), gx(i),y);
          else if (XmaxUser <= 100  && i % 10 == 0) g.drawString( Integer.toString(i), gx(i),y);
          else if (XmaxUser <= 500  && i % 50 == 0) g.drawString( Integer.toString(i), gx(i),y);
          else if (XmaxUser <= 1000 && i % 100 == 0) g.drawString( Integer.toString(i), gx(i),y);
          else if (XmaxUser <= 5000 && i % 500 == 0) g.drawString( Integer.toString(i), gx(i),y);
          else if (i % 1000 == 0)  g.drawString( Integer.toString(i), gx(i),y);
        }
      }

      String ext = "";
      if (mode == 3)  ext = "[0]";
      g.drawString("0",5,gy(0));
      // Five y labels at 0, a quarter, half, three quarters and the top. Example: YmaxUser 1200
      // gives 300, 600, 900 and 1200, each followed by the ext suffix in mode 3.
      g.drawString((YmaxUser/4)+ext,5,gy(YmaxUser/4));
      g.drawString((YmaxUser/2)+ext,5,gy(YmaxUser/2));
      g.drawString(((YmaxUser /4) * 3)+ext,5,gy((YmaxUser /4) * 3));
      g.drawString(YmaxUser+ext,5,gy(YmaxUser));


      // v is the zero-based item index; lastX 0 marks that no previous point exists, so the first
      // item only stores its values.
      int v = 0;
      int lastX = 0;
      float lastPowerGes = 0;
      float lastPowerStg = 0;
      float lastAVS = 0;
      Float dstF = null;
      Float hmF  = null;

      Enumeration second = secondData.elements();
      for (Enumeration e = reportData.elements() ; e.hasMoreElements() ;)  {
        if (mode == 1) {          
          PowerCalc pc = (PowerCalc)e.nextElement();
          if (lastX != 0) {
            g.setColor(Color.blue);
            g.drawLine(gx(lastX),gy(lastPowerStg), gx(v+1),gy((float)pc.powerStg));
            // Each line is drawn twice, one pixel apart, which makes it two pixels thick.
            g.drawLine(gx(lastX),gy(lastPowerStg)+1, gx(v+1),gy((float)pc.powerStg)+1);
            g.setColor(Color.red);
            g.drawLine(gx(lastX),gy(lastPowerGes), gx(v+1),gy((float)pc.powerGes));
            g.drawLine(gx(lastX),gy(lastPowerGes)+1, gx(v+1),gy((float)pc.powerGes)+1);
          }
          lastPowerGes = (float)pc.powerGes;
          lastPowerStg = (float)pc.powerStg;
        }
        else {
          if (mode == 2 || mode == 4 || mode == 5)  {
            Float pc       = (Float)e.nextElement();
            if (lastX != 0) {
              if (mode == 2 || mode == 5)      g.setColor(Color.white);
	            else                             g.setColor(Color.red);
              g.drawLine(gx(lastX),gy(lastAVS), gx(v+1),gy(pc.floatValue()));
              g.drawLine(gx(lastX),gy(lastAVS)+1, gx(v+1),gy(pc.floatValue())+1);
            }
            lastAVS       = pc.floatValue();
          }
          else  {
            dstF       = (Float)e.nextElement();
            hmF        = (Float)second.nextElement();
            g.setColor(Color.red);
            // Bars rise from the x axis: the distance bar starts 10 px left of the slot and the
            // climbing bar, at a tenth of its metres, 10 px right, each 15 px wide; values are
            // cast to int before gy scales them.
            g.fill3DRect(gx(v+1)-10,gy((int)dstF.floatValue()),15,gy(0)-gy((int)dstF.floatValue()),true);
            g.setColor(Color.blue);
            g.fill3DRect(gx(v+1)+10,gy((int)(hmF.floatValue()/10)),15,gy(0)-gy((int)(hmF.floatValue()/10)),true);
          }
        }
        lastX = v+1;
        v++;
      }
    }
  }

}
