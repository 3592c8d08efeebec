/*
 * Collects the settings for a training plan in a modal option dialog and turns them into dated
 * entries in a TrainPlanModel. The constructor builds one panel. getUserInput shows that panel
 * again and again until the day choice, hour limit and week count pass validation. getUserInput
 * also clears traindays and traindaysnum, which generatePlan then fills from the day boxes, so
 * every generatePlan call needs a fresh getUserInput before it. generatePlan finds the first
 * Monday on or after the chosen date and writes a start milestone, the daily entries of the chosen
 * mode and an end milestone.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.JDateChooser;
import dalvatec.util.Utils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GeneratePlanDialog {

	/**
	 * Holds the one form panel; the same array goes to JOptionPane on every getUserInput call, so
	 * the form keeps its last values between showings.
	 */
	private Object[] message = new Object[1];
	
	final String[] weekdays = new String[7];
	private JCheckBox[] dayboxes = new JCheckBox[weekdays.length];
	
	private JTextField maxhour = new JTextField(2);
	private JTextField dayTF = new JTextField();
	private JTextField yearTF = new JTextField();
	private JTextField monthTF = new JTextField();
	private JTextField numOfweeks = new JTextField();
	private JComboBox activity = new JComboBox();
	private Calendar dialogDate;
	
	/**
	 * Percent of a week's minutes for each slot in periods 1, 2 and 3; each row sums to 100, and
	 * slot t becomes trainvalue[t], which createTrainEntries writes as K0, GA1, GA2, WSA, KA, SK
	 * and ST for slots 0 to 6.
	 */
	private int trainareaP1[] = {  30,   45,    0,   25,    0,    0,    0 };
	private int trainareaP2[] = {   0,   40,   15,   25,   10,    5,    5 };
	private int trainareaP3[] = {   0,   40,   15,   25,   10,    5,    5 };
	/**
	 * Percent of the week's target minutes used in period 1, 2 and 3, so a three-week cycle runs
	 * at 60, 80 and then 100 percent.
	 */
	private int trainperiod[] = {  60,   80,  100 };
	// indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first)
	private boolean traindays[] = new boolean[7];
	/**
	 * Count of checked day boxes; it is reset in getUserInput and counted up in generatePlan, so a
	 * second generatePlan without getUserInput doubles it.
	 */
	int traindaysnum;

	final int NUM_PER = 3;
	final int MIN_TOUR = 60;
	final double MIN_MINUTES = 300.0;

	/**
	 * checkBox1 picks compensation mode and checkBox2 picks permanent mode; their listeners keep
	 * exactly one of them checked.
	 */
	final JCheckBox checkBox1 = new JCheckBox();
	final JCheckBox checkBox2 = new JCheckBox();
	boolean compensation;
	
	private JPanel parent;

	private static Localizer local;

	public GeneratePlanDialog (JPanel parentPanel, Vector activities, String actActivity, Calendar today) {

		compensation = true;
		parent = parentPanel;
		GeneratePlanDialog.local = MTBTouren.local;

		// local day names for the check boxes; the weekdays field only provides the count
		String[] weekdays = new String[7];
		weekdays[0] = local.getBundleStr("day1"); 
		weekdays[1] = local.getBundleStr("day2"); 
		weekdays[2] = local.getBundleStr("day3"); 
		weekdays[3] = local.getBundleStr("day4"); 
		weekdays[4] = local.getBundleStr("day5"); 
		weekdays[5] = local.getBundleStr("day6"); 
		weekdays[6] = local.getBundleStr("day7"); 
		
		checkBox1.setText(local.getBundleStr("trainCompensation"));
		checkBox2.setText(local.getBundleStr("trainPermanent"));

		// The clone leaves the caller's calendar untouched; Monday-first weeks with at least four
		// days in week one follow ISO 8601 week numbering.
		dialogDate = (Calendar)today.clone();
	    dialogDate.setMinimalDaysInFirstWeek(4);
		dialogDate.setFirstDayOfWeek(Calendar.MONDAY);
		setDate(dialogDate);
		
		maxhour.setText("14");
		numOfweeks.setText("12");
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		

		JPanel weekpanel = new JPanel();
		weekpanel.setLayout(new BoxLayout(weekpanel, BoxLayout.X_AXIS));  			
		for (int w = 0; w < weekdays.length; w++) {
			dayboxes[w] = new JCheckBox(weekdays[w]);
			// Box 0 is Monday, because generatePlan maps box i to DAY_OF_WEEK i+2 and box 6 to
			// Sunday, so the defaults are Tuesday, Thursday, Saturday and Sunday.
			if (w==1 || w==3 || w==5 || w==6)
				dayboxes[w].setSelected(true);
			weekpanel.add(dayboxes[w]);
			weekpanel.add(new JLabel(" "));
		}
		
		JPanel hourpanel = new JPanel();
		hourpanel.setLayout(new BoxLayout(hourpanel, BoxLayout.X_AXIS));  			
		hourpanel.add(new JLabel(local.getBundleStr("trainMaxTrain")));
		hourpanel.add(maxhour);

		checkBox1.setSelected(true);
		checkBox2.setSelected(false);
		
		// Unchecking either box checks the other, so the pair works like radio buttons that can
		// never both be off.
		checkBox1.addActionListener(new ActionListener () {

			public void actionPerformed(ActionEvent event) {
				if (checkBox1.isSelected()) checkBox2.setSelected(false);
				else checkBox2.setSelected(true);
			}
		});

		checkBox2.addActionListener(new ActionListener () {

			public void actionPerformed(ActionEvent event) {
				if (checkBox2.isSelected()) checkBox1.setSelected(false);
				else checkBox1.setSelected(true);
			}
		});
		
		JPanel modepanel = new JPanel();
		modepanel.setLayout(new BoxLayout(modepanel, BoxLayout.X_AXIS));  			
		modepanel.add(checkBox1);
		modepanel.add(new JLabel("   "));
		modepanel.add(checkBox2);

		JPanel intensitypanel = new JPanel();
		intensitypanel.setLayout(new GridLayout(6,1));  			
		intensitypanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainIntensity")));
		intensitypanel.add(new JLabel(local.getBundleStr("trainPrefDays")));
		intensitypanel.add(weekpanel);
		intensitypanel.add(new JLabel(" "));
		intensitypanel.add(hourpanel);
		intensitypanel.add(new JLabel(" "));
		intensitypanel.add(modepanel);

		for (int a = 0; a < activities.size(); a++) {
			activity.addItem((String)activities.elementAt(a));
		}
		activity.setSelectedItem(actActivity);

		JPanel activitypanel = new JPanel();
		activitypanel.setLayout(new BoxLayout(activitypanel, BoxLayout.X_AXIS));
		activitypanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainDialogActivity")));
		activitypanel.add(activity);

		JRadioButton but0 = createButton("resources/Day.gif");
		but0.addActionListener(new ButtonAction(this));

		JPanel planstartpanel = new JPanel();
		planstartpanel.setLayout(new BoxLayout(planstartpanel, BoxLayout.X_AXIS));
		planstartpanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainPlanActivation")));
		planstartpanel.add(new JLabel(local.getBundleStr("trainPlanDate")));
		planstartpanel.add(dayTF);
		planstartpanel.add(new JLabel("."));    			
		planstartpanel.add(monthTF);
		planstartpanel.add(new JLabel("."));    			
		planstartpanel.add(yearTF);   			
		planstartpanel.add(but0);   			
		planstartpanel.add(new JLabel(" "+local.getBundleStr("trainNoWeeks")));
		planstartpanel.add(numOfweeks);   			
		
		// The date can change only through the chooser button, which calls setDate.
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);
		
		panel.add(intensitypanel);
		panel.add(activitypanel);
		panel.add(planstartpanel);
		
		message[0] = panel;
	}

	/**
	 * Month gets +1 because Calendar months start at zero; the stored clone keeps d's week
	 * settings, which generatePlan sets again on its own copies.
	 */
	public void setDate(Calendar d) {
		
	    dayTF.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
	    monthTF.setText(String.valueOf(d.get(Calendar.MONTH)+1));
	    yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
	    dialogDate = (Calendar)d.clone();
	}

	/**
	 * Rebuilds the activity list, then loops on an OK/Cancel dialog: Cancel or closing returns
	 * that option at once, while OK with bad input shows one error and reopens the form with its
	 * entries kept.
	 */
	public int getUserInput(Vector activities, String actActivity) {
		
		boolean noError = false;
		int ret = 0;

		traindaysnum = 0;
		for (int i=0; i<weekdays.length; i++) traindays[i] = false;

		activity.removeAllItems();
		for (int a = 0; a < activities.size(); a++) {
			activity.addItem((String)activities.elementAt(a));
		}
		activity.setSelectedItem(actActivity);

		while(!noError) {
			
			ret = JOptionPane.showConfirmDialog(parent,
				message, 
				local.getBundleStr("tourDialog31"),
				JOptionPane.OK_CANCEL_OPTION);
			if (ret != JOptionPane.OK_OPTION)
				return ret;

			compensation = checkBox1.isSelected();
			int selcnt = 0;
			for (int i=0; i<weekdays.length; i++) {
				if (dayboxes[i].isSelected()) selcnt++;
			}
			// Only compensation mode needs three or more checked days. checkInt accepts from+1 up
			// to to, so maxhour must be 1 to 168 (5 to 168 in compensation mode) and numOfweeks 2
			// to 52 (4 to 52 in compensation mode). The || chain stops at the first failure, so
			// each attempt shows only one message.
			if ((selcnt < 3)
			&& compensation) {
				JOptionPane.showMessageDialog(null, 
					local.getBundleStr("trainError3"), 
					"Error", JOptionPane.ERROR_MESSAGE);
			} else if (checkInt(maxhour, 0, 168, local.getBundleStr("trainError4"))
				|| (compensation && checkInt(maxhour, 4, 168, local.getBundleStr("trainError5")))
				|| checkInt(numOfweeks, 1, 52, local.getBundleStr("trainError6"))
				|| (compensation && checkInt(numOfweeks, NUM_PER, 52, local.getBundleStr("trainError7")))) {
				noError = false;
			}
			else noError = true;			
			}

		return JOptionPane.OK_OPTION;
	}

	public void generatePlan(TrainPlanModel model) {
		
		// Example: a chosen Wednesday the 10th gives actDate Monday the 15th, and with 12 weeks,
		// to is 83 days later, the Sunday that ends the twelfth full week.
		Calendar from = (Calendar)dialogDate.clone();
		// The settings are applied again on each copy, so week arithmetic never depends on the
		// calendar that came in through setDate.
		from.setMinimalDaysInFirstWeek(4);
		from.setFirstDayOfWeek(Calendar.MONDAY);
		Calendar actDate = getStartOfWeek(from);
		actDate.setMinimalDaysInFirstWeek(4);
		actDate.setFirstDayOfWeek(Calendar.MONDAY);
		int weeks = Integer.parseInt(numOfweeks.getText());
		Calendar to = (Calendar) actDate.clone();
		to.setMinimalDaysInFirstWeek(4);
		to.setFirstDayOfWeek(Calendar.MONDAY);
		to.add(Calendar.WEEK_OF_YEAR, weeks);
		to.add(Calendar.DAY_OF_YEAR, -1);

		for (int i=0; i<weekdays.length; i++) {
			if (dayboxes[i].isSelected()) {
				traindaysnum++;
				if (i==6) traindays[0] = true;
				else traindays[i+1] = true;
				}
		}

		Calendar fromStone = (Calendar) actDate.clone();
		fromStone.setMinimalDaysInFirstWeek(4);
		fromStone.setFirstDayOfWeek(Calendar.MONDAY);
		// A chosen day that is not a Monday puts actDate in the next week, so step back one week;
		// one more day back puts the start milestone on the Sunday before from's week, e.g.
		// Wednesday the 10th gives Sunday the 7th.
		if (!(actDate.get(Calendar.DAY_OF_WEEK) == from.get(Calendar.DAY_OF_WEEK))) {
			fromStone.add(Calendar.WEEK_OF_YEAR, -1);
			}
		fromStone.add(Calendar.DAY_OF_YEAR, -1);
			
		model.createMilestone(fromStone, activity.getSelectedItem().toString()
			+ " " + local.getBundleStr("trainMilestoneStart"));

		if (compensation) generateCompensationEvents(model, from, to, actDate, weeks);
		else generatePermanentEvents(model, from, to, actDate, weeks);
		
		model.createMilestone(to, activity.getSelectedItem().toString()
			+ " " + local.getBundleStr("trainMilestoneEnd"));
			
	}
	
	public void generateCompensationEvents(TrainPlanModel model, Calendar from, Calendar to, Calendar actDate, int weeks) {

		double minTrainMinutes = MIN_MINUTES;
		double maxTrainMinutes = (double) MIN_TOUR * Integer.parseInt(maxhour.getText());
				
		// dummyWeeks is weeks modulo NUM_PER: 10 weeks give 3.43, truncated to 3, which leaves 1.
		double periods = weeks / (double) NUM_PER  + 0.1;
		int dummyWeeks = weeks - ((int) periods) * NUM_PER;
	
		// Weekly minutes rise linearly and reach 60 * maxhour in the last week: 14 hours over 12
		// weeks gives (840 - 300) / 12 = 45, so week 1 targets 345.
		double deltaTrainMinutes = (maxTrainMinutes-minTrainMinutes)/weeks;

		createTrainHead(from, actDate, MIN_TOUR, model);

		int p = 1;
		// Starting later in the cycle by the remainder makes the last week always period 3: 10
		// weeks start at p = 3 and run 3,1,2,3,1,2,3,1,2,3.
		if (dummyWeeks > 0) p += (NUM_PER - dummyWeeks);
		int trainvalue[] = new int[7]; 

		for (int w=1; w<=weeks; w++) {

			double actTrainMinutes = w * deltaTrainMinutes + minTrainMinutes;

			double stepMinutes = actTrainMinutes * (trainperiod[p-1] / 100.0);
			for (int t=0; t<trainvalue.length; t++) {
				double tmpVal;
			 	if (p == 1) tmpVal = stepMinutes * trainareaP1[t] / 100.0;
			 	else if 	(p == 2) tmpVal = stepMinutes * trainareaP2[t] / 100.0;
				else 		tmpVal = stepMinutes * trainareaP3[t] / 100.0;

			 	// Rounds to a multiple of 30, up only when the remainder is over 20, and 0 becomes
			 	// 15: in week 1 with p = 1, 345 * 0.6 = 207, so slot 3 is 51.75 and becomes 60,
			 	// and slot 1 is 93.15 and becomes 90.
			 	int roundedVal = (int) (tmpVal / 30);
			 	roundedVal *= 30;
			 	if ((tmpVal % 30) > 20.0) roundedVal += 30;
			 	if (roundedVal == 0) roundedVal = 15;
			 	trainvalue[t] = roundedVal;
				}
			
			// actDate is moved forward in place, so each pass writes the next Monday-based week.
			createTrainEntries(actDate, trainvalue, p, model);
			
			actDate.add(Calendar.WEEK_OF_YEAR, 1);
			
			if (++p > NUM_PER) p = 1;
			}
			
	}
	
	/**
	 * Every training day gets the same share of 60 * maxhour, rounded as in compensation mode: 14
	 * hours over 4 days gives 840 / 4 = 210 minutes. With no day checked nothing is written here,
	 * but generatePlan still writes both milestones.
	 */
	public void generatePermanentEvents(TrainPlanModel model, Calendar from, Calendar to, Calendar actDate, int weeks) {
		
		int numDays = 0;
		for (int d=0; d<7; d++)	if (traindays[d]) numDays++;
		if (numDays <= 0) return;

		int trainvalue[] = new int[7]; 

		double permanentHours = (double) MIN_TOUR * Integer.parseInt(maxhour.getText());
		double tmpVal = permanentHours / (double) numDays;
				
		for (int w=1; w<=weeks; w++) {

			for (int t=0; t<trainvalue.length; t++) {
				
			 	int roundedVal = (int) (tmpVal / 30);
			 	roundedVal *= 30;
			 	if ((tmpVal % 30) > 20.0) roundedVal += 30;
			 	if (roundedVal == 0) roundedVal = 15;
			 	trainvalue[t] = roundedVal;
				}
			
			createPermEntries(actDate, trainvalue, model);
			
			actDate.add(Calendar.WEEK_OF_YEAR, 1);
			}
			
	}
	
	/**
	 * Gives each training day from the chosen date up to actDate, but not actDate itself, a GA2
	 * entry of the given minutes. Matching year, month and day of year ends the walk, which takes
	 * at most six steps and none when from is already a Monday.
	 */
	void createTrainHead(Calendar from, Calendar actDate, int minutes, TrainPlanModel model) {
		
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(Calendar.MONDAY);
		
		while (((tmpDate.get(Calendar.YEAR) != actDate.get(Calendar.YEAR))
		|| (tmpDate.get(Calendar.MONTH) != actDate.get(Calendar.MONTH))
		|| (tmpDate.get(Calendar.DAY_OF_YEAR) != actDate.get(Calendar.DAY_OF_YEAR)))) {

			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK)-1]) {
				 Hashtable sectionData = new Hashtable();
				 sectionData.put("GA2", String.valueOf(minutes));
				 model.createTrainEntry(tmpDate, sectionData, getActivity());
				}
			tmpDate.add(Calendar.DAY_OF_YEAR, 1);
			}

	}
	
	/**
	 * from must be a Monday; the walk goes from Sunday back to Monday and numbers training days in
	 * that order. The latest day gets GA1 and the second WSA. The earliest (no equal to
	 * traindaysnum) gets K0 in period 1 and GA2 otherwise. In later periods KA, SK and ST fall on
	 * the middle days, packed together when fewer days are chosen.
	 */
	void createTrainEntries(Calendar from, int[] trainvalue, int period, TrainPlanModel model) {
		
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(Calendar.MONDAY);

		tmpDate.add(Calendar.DAY_OF_YEAR, 6);

		int no = 0;
		// Default days in period 2: Sunday gets GA1, Saturday WSA, Thursday KA and SK, and Tuesday
		// GA2 and ST.
		for (int d=0; d<7; d++) {
			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK)-1]) {

				switch (++no) {
					case 1: {
						 Hashtable sectionData = new Hashtable();
						 sectionData.put("GA1", String.valueOf(trainvalue[1]));
						 model.createTrainEntry(tmpDate, sectionData, getActivity());
						 break;
						 }
					
					case 2: {
						 Hashtable sectionData = new Hashtable();
						 sectionData.put("WSA", String.valueOf(trainvalue[3]));
						 model.createTrainEntry(tmpDate, sectionData, getActivity());
						 break;
						 }
					
					default: {
						 Hashtable sectionData = new Hashtable();
						 if (traindaysnum == no) {
							 if (period == 1) sectionData.put("K0", String.valueOf(trainvalue[0]));
							 else         	  
								   sectionData.put("GA2", String.valueOf(trainvalue[2]));
						 	}
						if ((traindaysnum == 4) && (period > 1)) {
							if (no == 3) {			 		
								sectionData.put("KA", String.valueOf(trainvalue[4]));
								sectionData.put("SK", String.valueOf(trainvalue[5]));
								}
							else 		 sectionData.put("ST", String.valueOf(trainvalue[6]));
						} else if ((traindaysnum == 5) && (period > 1)) {
							if (no == 3) {			 		
								sectionData.put("KA", String.valueOf(trainvalue[4]));
								sectionData.put("SK", String.valueOf(trainvalue[5]));
								}
							else if (no == 4) sectionData.put("ST", String.valueOf(trainvalue[6]));
						} else if ((traindaysnum >= 6) && (period > 1)) {
							if (no == 3) 	  sectionData.put("KA", String.valueOf(trainvalue[4]));
							else if (no == 4) sectionData.put("SK", String.valueOf(trainvalue[5]));
							else if (no == 5) sectionData.put("ST", String.valueOf(trainvalue[6]));
						}
						model.createTrainEntry(tmpDate, sectionData, getActivity());
						break;
					}
				}
			}
			tmpDate.add(Calendar.DAY_OF_YEAR, -1);
		}
	}

	/**
	 * Same Sunday-to-Monday walk, but every training day gets only GA2, taken from slot 2.
	 */
	void createPermEntries(Calendar from, int[] trainvalue, TrainPlanModel model) {
		
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(Calendar.MONDAY);

		tmpDate.add(Calendar.DAY_OF_YEAR, 6);

		for (int d=0; d<7; d++) {
			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK)-1]) {
				Hashtable sectionData = new Hashtable();
				sectionData.put("GA2", String.valueOf(trainvalue[2]));
				model.createTrainEntry(tmpDate, sectionData, getActivity());
			}
			tmpDate.add(Calendar.DAY_OF_YEAR, -1);
			}

	}

    /**
     * Returns the date itself when it is a Monday and the next Monday otherwise, keeping the time
     * of day: a Monday's week number already differs from that of the day before, so the loop does
     * not run, while a Wednesday steps forward until the number changes.
     */
    Calendar getStartOfWeek(Calendar date) {
		Calendar result = (Calendar) date.clone();
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);
		
		result.add(Calendar.DAY_OF_YEAR, -1);
		int kw = result.get(Calendar.WEEK_OF_YEAR);
		result.add(Calendar.DAY_OF_YEAR, 1);
		while (result.get(Calendar.WEEK_OF_YEAR) == kw) {
			result.add(Calendar.DAY_OF_YEAR, 1);
			};
    	return result;
    }
    
	// shows errtext and returns true if the field does not hold an integer in (from, to]
	private boolean checkInt(JTextField tf, int from, int to, String errtext) {
		
		// Text with spaces around it passes this trimmed emptiness test but fails
		// Integer.parseInt, so it counts as invalid.
		boolean valid = (tf.getText() != null) && (tf.getText().trim().length() != 0);
		int value = 0;
		if (valid) {
			try {
				value = Integer.parseInt(tf.getText());
			} catch (NumberFormatException e) {
				valid = false;
			}
		}
		if (!valid
			|| (value <= from)
			|| (value > to)) {
			JOptionPane.showMessageDialog(null, 
				errtext, 
				"Error", JOptionPane.ERROR_MESSAGE);
			return true;
		}
		else return false;
	}
	
	public String getActivity() {
		return (String) activity.getSelectedItem();
	}

	public Date getStartDate() {
		return dialogDate.getTime();
	}

	public int getMaxHour() {
		return Integer.parseInt(maxhour.getText());
	}
	
	public int getNumOfweeks() {
		return Integer.parseInt(numOfweeks.getText());
	}

	/**
	 * One icon serves for every state, so the button looks the same when selected, pressed or
	 * hovered.
	 */
	public JRadioButton    createButton(String img) {
	
		ImageIcon	ic = new ImageIcon(local.getURL(img));
		JRadioButton button = new JRadioButton(ic);
		button.setSelectedIcon(ic);
		button.setPressedIcon(ic);
		button.setRolloverIcon(ic);
		button.setRequestFocusEnabled(false);
	
		return button;
	}

	public static class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = 9057699938619949728L;
		
		final GeneratePlanDialog owner;
		
		ButtonAction(GeneratePlanDialog dialog) {
			super("Button");
			this.owner = dialog;
		}
		/**
		 * Opens a chooser preset to the owner's current date and passes the selection to setDate,
		 * which updates the date fields and dialogDate.
		 */
		public void actionPerformed(ActionEvent e)	{

			JDateChooser cc = new JDateChooser(owner.dialogDate, local);
			cc.setWindowTitle(local.getBundleStr("trainNewDate"));
			JDateChooser.showDialog(cc);
			owner.setDate(cc.getSelection());
		}
	}
}
