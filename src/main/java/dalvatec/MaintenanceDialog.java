/*
 * Shows the maintenance log as a list inside a confirm dialog. Buttons next to the list open
 * sub-dialogs that add, edit, delete or report entries, all working directly on the shared vector
 * MTBTouren.maintenance.entries. Each button carries a ButtonAction whose code picks the branch.
 * New and edit share one entry form, whose date fields, combo boxes and comment field live on the
 * MaintenanceDialog instance; OK on that form inserts the entry into the vector in date order.
 * Reports come from summary, which splits the log of one equipment and type into periods between
 * entries and adds up the tours falling in each. The vector is saved only when the main dialog
 * ends with OK.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.JDateChooser;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *	This Class handles the Maintenance log list<br>
 *		<UL>
 *			<LI>Creating/Modifying/Deleting of log entries
 *			<LI>Reporting maintenance reports (km, hm, hours from the last service/repair...) 
 *		</UL>
 *
 */

class MaintenanceDialog {

  // Dialog components
  JTextField dayTF   = new JTextField();
  /**
   * Day, month and year fields are shared by the entry form and the date-button action: setDate
   * writes them and the OK branch parses them.
   */
  JTextField monthTF = new JTextField();
  JTextField yearTF  = new JTextField();

  /**
   * Created anew each time the entry form opens; the OK branch of that form reads its selections
   * from these fields.
   */
  JComboBox equipCB;
  JComboBox typeCB;
  JTextField commentTF;

  /**
   * Rows are built by updateListData in the same order as MTBTouren.maintenance.entries, so a
   * selected index is used directly as an index into that vector.
   */
  JList entries;

  /**
   * Start date of the opening report row; summary also compares a row's date against it to find
   * the row that has not yet been moved to its first tour.
   */
  final String initDate = "01.01.1900";

  // For Date button selection
  private static java.util.Calendar dialogDate = java.util.Calendar.getInstance();

  /**
   * Extra equipment choice added last to every equipment combo; choosing it in a report makes
   * summary count tours of all equipment.
   */
  public final String INDY = "-";

  // Actual Localizer
  private static Localizer local;


  /**
   * Constructor
   */
  MaintenanceDialog() {
  	// The localizer is held in a static field, so every instance and the static ButtonAction class
  	// use the one set by the latest constructor.
  	local = MTBTouren.local;
  }

  /**
   * Shows the maintenance list dialog and saves the list on OK.
   * Always returns false.
   */
  public boolean getUserInput() {
    // call the dialog
    Object[] message = new Object[2];

    // **** First Part of the Dialog (fill all maintenance entries) ***********

    JPanel panel1 = new JPanel();
    panel1.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("maintenanceList")));
    panel1.setLayout(new GridLayout(1,1));

    // The JList is recreated on each call and stored in the field that ButtonAction reads for the
    // selected index.
    entries = new JList();
    updateListData(MTBTouren.maintenance.entries);
    entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane scrollpane = new JScrollPane(entries);
    panel1.add(scrollpane);

    // **** Second Part of the Dialog (add, edit, delete or report entries) ***********
    JPanel panel2 = new JPanel();
    panel2.setBorder(new TitledBorder(new EtchedBorder()));
    panel2.setLayout(new GridLayout(1, 4));

    // Add the buttons for the maintenance entries
    JButton newMaint = new JButton(local.getBundleStr("maintenanceNew"), new ImageIcon(local.getURL("resources/New16.gif")));
    JButton repMaint = new JButton(local.getBundleStr("maintenanceRep"), new ImageIcon(local.getURL("resources/report16.gif")));
    JButton delMaint = new JButton(local.getBundleStr("maintenanceDel"), new ImageIcon(local.getURL("resources/Delete16.gif")));
    JButton edtMaint = new JButton(local.getBundleStr("maintenanceEdt"), new ImageIcon(local.getURL("resources/Edit16.gif")));

    //register ActionListener for the buttons
    newMaint.addActionListener(new ButtonAction(this,1));
    // Codes map to ButtonAction branches: 1 new, 2 edit, 3 report, 4 delete; each action keeps a
    // reference to this dialog.
    edtMaint.addActionListener(new ButtonAction(this,2));
    repMaint.addActionListener(new ButtonAction(this,3));
    delMaint.addActionListener(new ButtonAction(this,4));

    // Add componentes to the Panel
    panel2.add(newMaint);
    panel2.add(edtMaint);
    panel2.add(delMaint);
    panel2.add(repMaint);

    // Fill the Dialogbox
    message[0] = panel1;
    message[1] = panel2;

    // With DEFAULT_OPTION only an OK button is offered; closing the window gives CLOSED_OPTION,
    // which skips the save, although edits already made through the buttons remain in the
    // in-memory vector.
    int ret = JOptionPane.showConfirmDialog(null, message, local.getBundleStr("maintenanceTitle"), JOptionPane.DEFAULT_OPTION);

    if (ret == JOptionPane.OK_OPTION) {
    	try {
    		// Any exception from saving is only reported with a message; the in-memory list stays
    		// as it is.
    		MTBTouren.maintenance.saveMaintenance();
    	}
    	catch (Exception e) {
	  			JOptionPane.showMessageDialog(null, local.getBundleStr("maintenanceError1"), "Error", JOptionPane.ERROR_MESSAGE);
    	}
   	}

    // The result does not depend on the user's choice.
    return false;
  }


  /**
   * Shown by edit and delete when no list row is selected.
   */
  public void errorMessage() {
      JOptionPane.showMessageDialog(null, local.getBundleStr("maintenanceError2"), "Error", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Action for the dialog buttons:
   * 0 = date, 1 = new, 2 = edit, 3 = report, 4 = delete
   */
  public static class ButtonAction extends AbstractAction {
    private static final long serialVersionUID = -5848654569637185911L;
    /**
     * Branch code chosen at construction; one class serves the date button of the entry form (0)
     * and the four list buttons.
     */
    private int no;
    final MaintenanceDialog dialog;

    ButtonAction(MaintenanceDialog dialog, int argNo) {
        super("Button");
        this.dialog = dialog;
        no = argNo;
    }

    public void actionPerformed(ActionEvent e) {
    	// For a new entry this empty object stays as is; for edit it is replaced by the selected
    	// entry itself, and the form only reads it for initial values.
    	MaintenanceData changeData = new MaintenanceData();

    	switch (no) {
    	case 0: { // Date button pressed
          // Opens the chooser at dialogDate, the last date set by setDate, and writes the chosen
          // date back into the form fields; returns so the entry form is not rebuilt.
          JDateChooser cc = new JDateChooser(dialogDate,local);
          cc.setWindowTitle(local.getBundleStr("maintenanceDate"));
          JDateChooser.showDialog(cc);
          dialog.setDate(cc.getSelection());}
          return;
    	case 1:break;
    	case 2:
    		// Edit needs a selection; the selected entry then goes on to the shared form below the
    		// switch.
    		if (dialog.entries.getSelectedIndex() >= 0) {
      		// Fill the changeData objekt with the selected entry data
      		changeData = (MaintenanceData)MTBTouren.maintenance.entries.elementAt(dialog.entries.getSelectedIndex());
    		}
    		else { //nothing selected
    			dialog.errorMessage();
    		return;
    		}
    	break;
      case 3: // Performs the Report
      	// Eingabe
        Object[] inpMessage = new Object[1];
        JPanel valuepanel = new JPanel();
        valuepanel.setLayout(new GridLayout(2, 2));
    		valuepanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("maintenanceRepInp")));
    		
    		// With nothing selected the combos keep what the fill methods chose; otherwise they
    		// start at the selected entry's equipment and type.
    		MaintenanceData selElem = new MaintenanceData();
    		if (dialog.entries.getSelectedIndex() >= 0) {
      		// Fill the selElem object with the selected maintenance data
      		selElem = (MaintenanceData)MTBTouren.maintenance.entries.elementAt(dialog.entries.getSelectedIndex());
    		}
    		
    		JComboBox equipCB = new JComboBox();
    		MaintenanceData dummy = new MaintenanceData();
      	// Code 0 and an empty MaintenanceData make the fill methods preselect from the dummy; a
      	// selected entry overrides that just below.
      	dialog.fillEquipCB(equipCB, 0, dummy);
    		valuepanel.add(new JLabel(local.getBundleStr("Equip")+":"));
    		valuepanel.add(equipCB);
    		if (dialog.entries.getSelectedIndex() >= 0) {
    			equipCB.setSelectedItem(selElem.equip);
    		}

    		JComboBox typeCB = new JComboBox();
    		dialog.fillTypeCB(typeCB, 0, dummy);
    		// Unlike the entry form, the report type cannot be typed in, so only listed types can
    		// be reported.
    		typeCB.setEditable(false);
    		valuepanel.add(new JLabel(local.getBundleStr("maintenanceType")+":"));
    		valuepanel.add(typeCB);
    		if (dialog.entries.getSelectedIndex() >= 0) {
    			typeCB.setSelectedItem(selElem.reason);
    		}

    		inpMessage[0] = valuepanel;

    		int ret = JOptionPane.showConfirmDialog(null, inpMessage, local.getBundleStr("maintenanceRep"), JOptionPane.OK_CANCEL_OPTION);

        if (ret == JOptionPane.OK_OPTION) {
          // Deal with data returned by Dialog.

          // Ausgabe
          MaintenanceData entry = new MaintenanceData();


      		// Only equipment and type are set; summary matches log entries on exactly these two
      		// strings.
      		entry.equip = (String)equipCB.getSelectedItem();
      		entry.reason = (String)typeCB.getSelectedItem();

          // Ausgabe Poppup
          JPanel result = new JPanel();
          result.setLayout(new GridLayout(2, 2));
          result.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("maintenanceChoice")));
      		JTextField tf1 = new JTextField(entry.equip);
      		JTextField tf2 = new JTextField(entry.reason);
      		tf1.setEditable(false);
      		tf1.setBackground(Color.white);
      		tf1.setForeground(Color.black);
      		tf2.setEditable(false);
      		tf2.setBackground(Color.white);
      		tf2.setForeground(Color.black);
      		result.add(new JLabel(local.getBundleStr("maintenanceReport1")));
      		result.add(tf1);
      		result.add(new JLabel(local.getBundleStr("maintenanceReport2")));
      		result.add(tf2);
      		
          // Row 0 is the period before the first matching log entry; each later row is the period
          // from one matching entry to the next one, or to today.
          Vector resultTable = dialog.summary(entry);
          
          int maxnum = resultTable.size();
          JPanel resultList = new JPanel();
          resultList.setLayout(new BoxLayout(resultList,BoxLayout.Y_AXIS));
          for (int z=0;z<maxnum;z++) {

          	MtnLogEntry l = (MtnLogEntry)resultTable.elementAt(z);

          	JPanel tmpres = new JPanel();

          	// Splits the day count using 365-day years, e.g. 400 days gives 1 year and 35 days.
          	int aYears = l.days / 365;
          	int aDays = l.days % 365;

          	String aYearsStr = "";
          	String aDaysStr = aDays+" ";
          	String aFrom = local.getBundleStr("maintenanceAt");

          	// The first row gets the "from" label because its date is the first counted tour, not
          	// a maintenance entry.
          	if (z==0) {
          		aFrom = local.getBundleStr("maintenanceFrom");;
          	}

          	if (aYears == 1) { //Year
          		aYearsStr = String.valueOf(aYears)+" "+local.getBundleStr("Year")+" ";
          	} else if (aYears > 1) { //Years
          		aYearsStr = String.valueOf(aYears)+" "+local.getBundleStr("Years")+" ";
          	}
          	// Only exactly one day takes the singular, so zero days reads with the plural label.
          	if (aDays == 1) { //Day
          		aDaysStr += local.getBundleStr("Day");
          	} else  { //Days
          		aDaysStr += local.getBundleStr("Days");
          	}

          	tmpres.setLayout(new GridLayout(1, 6));
          	tmpres.setBorder(Utils.createTitledEtchedBorder(aFrom+" "+l.date+" ["+local.getBundleStr("maintenancePastStr")+aYearsStr+aDaysStr+"] "+l.comment));
          	// The distance sum is cast to int, dropping the fraction, e.g. 12.7 shows as 12.
          	JTextField tf3 = new JTextField(String.valueOf((int)l.dst));
          	tf3.setEditable(false);
          	tf3.setBackground(Color.white);
          	tf3.setForeground(Color.black);
          	JTextField tf4 = new JTextField(String.valueOf(l.hm));
          	tf4.setEditable(false);
          	tf4.setBackground(Color.white);
          	tf4.setForeground(Color.black);
          	// tm holds the summed tour times in seconds, as added from getTmSecValue.
          	JTextField tf5 = new JTextField(Utils.formatTmSec(l.tm),8);
          	tf5.setEditable(false);
          	tf5.setBackground(Color.white);
          	tf5.setForeground(Color.black);
          	tmpres.add(tf3);
          	tmpres.add(new JLabel(" km "));
          	tmpres.add(tf4);
          	tmpres.add(new JLabel(" hm "));
          	tmpres.add(tf5);
          	tmpres.add(new JLabel(" h "));
          	resultList.add(tmpres);
          }
      		Object[] message = new Object[2];
      		message[0] = result;

            // Ten or more rows go into a fixed-size scroll pane with a permanent vertical bar;
            // fewer rows are shown directly.
            if (maxnum >= 10) {
          		JScrollPane sp = new JScrollPane(resultList);
        	    sp.setPreferredSize(new Dimension(460, 400));
          		sp.setVerticalScrollBarPolicy(
                  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
          		message[1] = sp;
            }
            else
           		message[1] = resultList;

            JOptionPane.showConfirmDialog(null, message, local.getBundleStr("maintenanceRep"), JOptionPane.DEFAULT_OPTION);
          }
        return;
        case 4: // Loesche Eintrag
    		if (dialog.entries.getSelectedIndex() >= 0){
          	// Removing by the list index works because list rows and vector elements share order;
          	// the list is rebuilt at once so later indices stay aligned.
          	MTBTouren.maintenance.entries.removeElementAt(dialog.entries.getSelectedIndex());
    			dialog.updateListData(MTBTouren.maintenance.entries);
    		}
    		else { //nothing selected
    			dialog.errorMessage();
    		return;
    		}
    	// After a delete the case falls through to here, so delete never reaches the entry form
    	// below.
    	default:
    		return;
    	}

			// Eingabe

      Object[] message = new Object[1];

      // Shared form for new (code 1) and edit (code 2); every other code has returned already.
      JPanel valuepanel = new JPanel();
      valuepanel.setLayout(new GridLayout(4, 2));
  		valuepanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("maintenanceEntry")));

  		// New entries start at today's date and edits at the entry's stored date string; both
  		// calls also set dialogDate for the chooser.
  		if (no == 1) {
    		// New entry: today's date
    		dialog.setDate(MTBTouren.data.todayDate);
  		}
  		else {
    		// Edit entry: the entry's date
    		dialog.setDate(changeData.date);
  		}

  		JPanel datePanel = new JPanel();
  		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));

  		datePanel.add(dialog.dayTF);
  		datePanel.add(new JLabel( "." ));
  		datePanel.add(dialog.monthTF);
  		datePanel.add(new JLabel( "." ));
  		datePanel.add(dialog.yearTF);

  		// ReadOnly
  		dialog.dayTF.setEditable(false);
  		dialog.monthTF.setEditable(false);
  		dialog.yearTF.setEditable(false);


  		// Code 0 gives this button the chooser branch of ButtonAction.
  		JRadioButton but0 = dialog.createButton("resources/Day.gif");
  		but0.addActionListener(new ButtonAction(dialog,0));
  		datePanel.add(but0);
  		valuepanel.add(new JLabel(local.getBundleStr("Date")+":"));
  		valuepanel.add(datePanel);

  		// Combo Box for Equipment
  		dialog.equipCB = new JComboBox();
  		// A zero count means no equipment is configured, and the form is then not shown.
  		int num = dialog.fillEquipCB(dialog.equipCB, no, changeData);
  		if (num == 0) { //error
  			JOptionPane.showMessageDialog(null, local.getBundleStr("maintenanceError3"), "Error", JOptionPane.ERROR_MESSAGE);
      return;
  		}

  		valuepanel.add(new JLabel(local.getBundleStr("Equip")+":"));
      valuepanel.add(dialog.equipCB);

  		// Combo Box for Type
  		dialog.typeCB = new JComboBox();
  		dialog.fillTypeCB(dialog.typeCB, no, changeData);
  		// Editable so the user can enter a new type; fillTypeCB later offers any type found in the
  		// log.
  		dialog.typeCB.setEditable(true);

  		valuepanel.add(new JLabel(local.getBundleStr("maintenanceType")+":"));
      valuepanel.add(dialog.typeCB);

  		//Comment Text
  		valuepanel.add(new JLabel(local.getBundleStr("maintenanceComment")+":"));
  		dialog.commentTF = new JTextField();
  		valuepanel.add(dialog.commentTF);
  		// Edit mode preloads the existing comment; new entries start empty.
  		if (no != 1) {
  			dialog.commentTF.setText(changeData.comment);
  		}

  		message[0] = valuepanel;

  		int ret = JOptionPane.showConfirmDialog(null, message, local.getBundleStr("maintenanceInput"), JOptionPane.OK_CANCEL_OPTION);

      if (ret == JOptionPane.OK_OPTION) {
        // Deal with data returned by Dialog.

        // Ausgabe
        MaintenanceData mtnData = new MaintenanceData();

        // Raw joined date, overwritten with the formatted one once the check below passes.
        mtnData.date = dialog.dayTF.getText()+"."+dialog.monthTF.getText()+"."+dialog.yearTF.getText();

          mtnData.equip = (String)dialog.equipCB.getSelectedItem();
          mtnData.reason = (String)dialog.typeCB.getSelectedItem();
        mtnData.comment = dialog.commentTF.getText();


        // Comment Text: empty if missing, ';' replaced by ','
        if (mtnData.comment == null || mtnData.comment.length() <= 0) {
        mtnData.comment = "";
      	}
      	// ";"
      	else if (mtnData.comment.indexOf(";") >= 0)
      		mtnData.comment = mtnData.comment.replace(';',',');

        // Reason Text: empty if missing, ';' replaced by ','
        if (mtnData.reason == null || mtnData.reason.length() <= 0) {
        mtnData.reason = "";
      	}
      	// ";"
      	else if (mtnData.reason.indexOf(";") >= 0)
      		mtnData.reason = mtnData.reason.replace(';',',');

        // Check valid date
      	boolean isError = true;
      	// These defaults leave isError true when any field is empty, so an empty date is rejected.
      	int mm = 1;
      	int dd = 0;
      	int yy = 0;

        if (dialog.dayTF.getText().length() > 0 && dialog.monthTF.getText().length() > 0 && dialog.yearTF.getText().length() >0 ){
        // All three texts must be present; each month then has a fixed maximum day, February
        // allows 29 in leap years and 28 otherwise, and the year must lie between 1970 and 2200.
        mm = Integer.parseInt(dialog.monthTF.getText());
        dd = Integer.parseInt(dialog.dayTF.getText());
        yy = Integer.parseInt(dialog.yearTF.getText());
      // Check valid day, month and year (1970..2200)
      if (mm < 1 || mm > 12 || dd < 1 || yy < 1970 || yy > 2200 || ( mm==1 && dd>31 || mm == 2 && dd > (new GregorianCalendar().isLeapYear(yy) ? 29 : 28) || mm ==3 && dd>31 || mm==4 && dd>30 || mm ==5 && dd>31 || mm==6 && dd>30 || mm ==7 && dd>31 || mm==8 && dd>31 || mm ==9 && dd>30 || mm==10 && dd>31 || mm ==11 && dd>30 || mm==12 && dd>31)) {

      } else {
        isError = false;
        // formatDate rebuilds the date string from the checked text; the parsed dd, mm and yy are
        // kept for the sorted insert below.
        mtnData.date = mtnData.formatDate(dialog.dayTF.getText()+"."+dialog.monthTF.getText()+"."+dialog.yearTF.getText());
      }
      }
      if (isError == true) {
        JOptionPane.showMessageDialog(null, local.getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }

  		// Erase old Entry if we are in "Edit" mode
  		if (no != 1) {
      	// Edit replaces the entry: the old element is removed at the current list selection before
      	// the new one is inserted, so the count stays the same.
      	MTBTouren.maintenance.entries.removeElementAt(dialog.entries.getSelectedIndex());
  		}

    // Write new Entry to List (sorted by date)
		boolean inserted = false;
		
		// Calendar months are zero-based, hence mm-1; the time of day is whatever getInstance
		// returned.
		Calendar d2 = Calendar.getInstance();
		d2.setFirstDayOfWeek(Calendar.MONDAY);
		d2.set(yy, mm-1, dd);

		MaintenanceData entry = new MaintenanceData();
		
		int i = 0;
		// Inserts before the first entry dated after the new one and stops; if none is later, the
		// entry is appended, which keeps the vector in date order whenever it already was.
		while (i < MTBTouren.maintenance.entries.size() && inserted == false){
  		entry = (MaintenanceData)MTBTouren.maintenance.entries.elementAt(i);

			Calendar d1 = Calendar.getInstance();
			d1.setFirstDayOfWeek(Calendar.MONDAY);
			d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());

			if (d1.after(d2)) {
    		// Insert entry before i-th entry in list
    		MTBTouren.maintenance.entries.insertElementAt(mtnData, i);
    		inserted = true;
			}
  		i++;
		}
		// Write as last element in the list
		if (inserted == false)
  		MTBTouren.maintenance.entries.addElement(mtnData);

  		// Update List
  		dialog.updateListData(MTBTouren.maintenance.entries);

      }

    }
  }

  /**
   * Set date variables
   *
   */
  public void setDate(java.util.Calendar d) {
    // DATE is the day of month and MONTH is zero-based, hence +1; the clone keeps the caller's
    // Calendar separate from dialogDate.
    dayTF.setText(String.valueOf(d.get(d.DATE)));
    monthTF.setText(String.valueOf(d.get(d.MONTH) + 1));
    yearTF.setText(String.valueOf(d.get(d.YEAR)));

    // Save date for DateChooser
    dialogDate = (Calendar)d.clone();
  }

  /**
   * Splits at the first and last '.'; for a dd.mm.yyyy string fp is 2 and lp is 5, giving day,
   * month and year texts with any leading zero kept.
   */
  public void setDate(String argTok) {
  	// argTok: 15.04.2005
  	int fp = argTok.indexOf(".");
  	int lp = argTok.lastIndexOf(".");

	 	dayTF.setText(argTok.substring(0,fp));
   	monthTF.setText(argTok.substring(fp+1, lp));
   	yearTF.setText(argTok.substring(lp+1, argTok.length()));

    // Save date for DateChooser
    dialogDate = java.util.Calendar.getInstance();
    // dialogDate is rebuilt from the parsed texts, month minus one for Calendar, so the chooser
    // opens at this date; a text that is not a number makes parseInt throw NumberFormatException.
    dialogDate.set(java.util.Calendar.YEAR, Integer.parseInt(yearTF.getText()));
    dialogDate.set(java.util.Calendar.MONTH, Integer.parseInt(monthTF.getText())-1);
    dialogDate.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(dayTF.getText()));
  }

  
  /**
   * Rebuilds the list rows from the given vector in its order, showing date, equipment and type,
   * plus the comment in brackets when it is non-empty.
   */
  private void updateListData(Vector mtnVec) {

    // always set the latest maintenance vector
    Vector tmp = new Vector();
    Enumeration e = mtnVec.elements();
    while (e.hasMoreElements()) {
      MaintenanceData m = (MaintenanceData)e.nextElement();

      // Write Entry to List (format date, equip, reason (,comment))
      String elemStr = (m.date+" "+m.equip+" "+m.reason);
      if (m.comment != null && m.comment.length() > 0) 
     		elemStr += (" ("+m.comment+")");

      tmp.addElement(elemStr);
    }
    entries.setListData(tmp);
    entries.updateUI();
  }


  /* Calculates maintenance summaries
   * 
   */

  protected Vector summary(MaintenanceData mtnData) {

  	// Builds report rows for one equipment and type: first an opening row, then one per matching
  	// log entry, each row closed at the next one's date; then every tour of that equipment is
  	// added to the row whose period holds its date.
  	Vector resultTable = new Vector();

		// create initial entry to start summary calculation:
  	MaintenanceData initEntry = new MaintenanceData(mtnData);
  	// The opening row starts at the marker date and ends at the first matching entry, or tomorrow
  	// if there is none.
  	initEntry.date = initDate;
  	initEntry.comment = local.getBundleStr("maintenanceOrig");
  	MtnLogEntry last = new MtnLogEntry(initEntry);
  	resultTable.addElement(last);

		// create the summary list
		MaintenanceData entry = new MaintenanceData();
		
		for (int i=0;i<MTBTouren.maintenance.entries.size();i++){
  		entry = (MaintenanceData)MTBTouren.maintenance.entries.elementAt(i);

  		// Rows follow vector order, so periods are consecutive only when the log is sorted by
  		// date; each new row closes the previous one at its own start.
  		if (entry.equip.equals(mtnData.equip) && entry.reason.equals(mtnData.reason)) {
  			MtnLogEntry log = new MtnLogEntry(entry);
  			last.setEndDate(log.from);
  			last = log;
  			resultTable.addElement(log);
  		}
		}

		// add all tours:
		
		// go through all tours from oldest to newest
		for (int j=0;j<MTBTouren.data.tours.size();j++) {
			// A tour counts when its equipment name matches, or for any equipment when the INDY
			// choice was made.
			TourEntry tmpEntry = (TourEntry)MTBTouren.data.tours.elementAt(j);

			// Tour used the selected equipment (INDY?):
			if (mtnData.equip.equals(MTBTouren.options.getName(tmpEntry.equipment)) || mtnData.equip.equals(INDY)) {
				
				// which row of the result table is it?
				Calendar tmpdate = Calendar.getInstance();
				tmpdate.setFirstDayOfWeek(Calendar.MONDAY);
				// Month is zero-based for Calendar; time of day comes from getInstance.
				tmpdate.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt()-1, tmpEntry.getDayInt());

				for (int z=0;z<resultTable.size();z++) {

					MtnLogEntry l = (MtnLogEntry)resultTable.elementAt(z);

					// A tour goes to the first row whose start does not lie after the tour date and
					// whose end does not lie before it; tours outside every row are not counted.
					if (!tmpdate.before(l.from) && (l.to.after(tmpdate) || tmpdate.equals(l.to))) {
						((MtnLogEntry)resultTable.elementAt(z)).addValues(tmpEntry.dst, tmpEntry.hm, (int) tmpEntry.getTmSecValue());

						// While the opening row still carries the marker date, its first tour
						// moves its start and label to the tour's date and recomputes its days;
						// after that the date no longer matches the marker.
						if (l.date.equals(initDate)) {
							// initial entry starts with the first tour
							((MtnLogEntry)resultTable.elementAt(z)).from = tmpdate;
							((MtnLogEntry)resultTable.elementAt(z)).date = tmpEntry.date;
							((MtnLogEntry)resultTable.elementAt(z)).calcDays();
						}
						// Stops after one row so a tour is never counted twice.
						break;
					}
				}
			}
		}

    // return result table
		return resultTable;
  }

  /**
   * Offers the comma-separated types from the resource bundle, then every other type already in
   * the log, without duplicates; code 1 selects the first, any other code selects
   * changeData.reason.
   */
  void fillTypeCB(JComboBox typeCB, int no, MaintenanceData changeData) {

  	// Types from the resource bundle
  	Vector typenames = new Vector();
  	MaintenanceData t2 = new MaintenanceData();
    StringTokenizer strTok = new StringTokenizer( local.getBundleStr("maintenanceTypes"), ",");
    while (strTok.hasMoreTokens()) {
      typenames.add(strTok.nextToken());
    }

    // ... and types in Maintenance List
    for (int i=0; i < MTBTouren.maintenance.entries.size(); i++) {
      t2 = (MaintenanceData)MTBTouren.maintenance.entries.elementAt(i);
      if (!typenames.contains(t2.reason)) {
      	typenames.add(t2.reason);
      }
    }

    for (int j=0;j<typenames.size(); j++) {
      typeCB.addItem((String)typenames.elementAt(j));
	  }
	  if (no == 1) {
  		typeCB.setSelectedIndex(0);
  	}
  	else {
  		typeCB.setSelectedItem(changeData.reason);
  	}
	}

	/**
	 * Collects the distinct display names of the configured equipment, adds them and then INDY,
	 * and returns the count without INDY; code 1 selects the first, any other code selects
	 * changeData.equip.
	 */
	int fillEquipCB(JComboBox equipCB, int no, MaintenanceData changeData) {

		// Fill all equipment names from the options
  	Vector equips = new Vector();

    int num = 0;
    for (int eq=0; eq < MTBTouren.options.equipment.size(); eq++) {
      String actEquip = MTBTouren.options.getName((String)MTBTouren.options.equipment.elementAt(eq));
      if (!equips.contains(actEquip)) { 
      	equips.add(actEquip);
      	num++;
      }
    }

    num = equips.size();

  	for (int i=0;i<num; i++) {
    	equipCB.addItem((String)equips.elementAt(i));
  	}

  	// INDY always comes last, so index 0 is a real equipment whenever the count is above zero.
  	equipCB.addItem(INDY);

  	if (no == 1) {
  		equipCB.setSelectedIndex(0);
  	}
  	else {
  		equipCB.setSelectedItem(changeData.equip);
  	}
		return num;
	}


  /**
   * Uses one icon for every state so the radio button acts as a plain image button; clicking it
   * does not take focus.
   */
  public JRadioButton createButton(String  img) {
    ImageIcon ic = new ImageIcon(local.getURL(img));
    JRadioButton button = new JRadioButton(ic);
    button.setSelectedIcon(ic);
    button.setPressedIcon(ic);
    button.setRolloverIcon(ic);
    button.setRequestFocusEnabled(false);
    return(button);
  }
  
  /**
   * One report row: a period from "from" to "to", with its day count and the summed dst, hm and tm
   * of the tours placed in it.
   */
  public class MtnLogEntry {
  	
  	String date;
  	String comment;
  	Calendar from;
  	Calendar to;
  	
  	public float dst;
  	public int hm;
  	public int days;
  	public int tm;
  	
  	MtnLogEntry() {
    	date = "";
    	comment = "";
    	from = Calendar.getInstance();
    	to = Calendar.getInstance();
    	dst = 0.0f;
    	hm = 0;
    	days = 0;
    	tm = 0;
  	}
  	
  	MtnLogEntry(MaintenanceData actData) {
    	date = actData.date;
    	comment = actData.comment;
    	from = Calendar.getInstance();
    	from.setFirstDayOfWeek(Calendar.MONDAY);
    	from.set(actData.getYearInt(), actData.getMonthInt()-1, actData.getDayInt());
    	to = Calendar.getInstance();
    	to.setFirstDayOfWeek(Calendar.MONDAY);
    	// An open period ends tomorrow, so tours dated today still fall inside; the clone means
    	// the add call does not change the shared today date.
    	to = (Calendar)MTBTouren.data.todayDate.clone();
    	to.add(Calendar.DAY_OF_YEAR, 1);
    	dst = 0.0f;
    	hm = 0;
    	days = 0;
    	tm = 0;
    	calcDays();
    	// Removes the extra day from tomorrow's end, e.g. an entry ten days back gives 11, then
    	// 10.
    	if (days > 0) days--;
  	}
  	
  	/**
  	 * A null end is ignored; otherwise the days are recomputed without the constructor's one-day
  	 * correction.
  	 */
  	public void setEndDate(Calendar follow) {
  		if (follow != null) {
  			to = follow;
  			calcDays();
  		}
  	}

  	/**
  	 * Called once for each tour placed in this row.
  	 */
  	public void addValues(float d, int h, int t) {
  		dst += d;
  		hm += h;
  		tm += t;
  	}

  	/**
  	 * Adds the length of each whole calendar year from the start year up to the end year to the
  	 * day-of-year difference; a negative result is clamped to 0.
  	 */
  	private void calcDays() {
  		days = to.get(Calendar.DAY_OF_YEAR) - from.get(Calendar.DAY_OF_YEAR);
  		GregorianCalendar years = new GregorianCalendar();
  		for (int y = from.get(Calendar.YEAR); y < to.get(Calendar.YEAR); y++)
  			days += years.isLeapYear(y) ? 366 : 365;
  		if (days < 0)
  			days = 0;
  	}
  }

}
