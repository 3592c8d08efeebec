/*
 * Builds a read-only Swing panel that compares planned training hours from a train-plan tree with
 * actual hours logged in tour entries. The comparison covers a date range bounded by milestones
 * and an optional activity filter. The constructor fills the range and activity combo boxes, lays
 * out total and per-area fields, then calls update. update walks the plan's week nodes and the
 * tour list, sums minutes per area, converts them to hours and writes totals and percentages.
 * Every combo change goes through ComboAction, which stores the activity filter and reruns update.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TrainReportDialog extends JPanel {
	private static final long serialVersionUID = 8652243660879307127L;
	private final String COMBO_ACTI = "Activity";
	private final String COMBO_FROM = "From";
	private final String COMBO_TO   = "To";
	
	// member
	private JTextField[] areaS; 
	private JTextField[] areaI;
	private JTextField[] areaP;
	private JTextField hrsTotF;
	private JTextField hrsActF;
	private JTextField hrsPrzF;
	private JComboBox from;
	private JComboBox to;
	private TrainPlanModel model;
	private Vector tours;
	/**
	 * An empty string means no activity filter; the constructor sets it only when the saved
	 * activity is not the all-activities entry.
	 */
	private String activity = ""; 
	private Dimension comboDim = new Dimension(220,20);
	private static Localizer local;
	
	public TrainReportDialog(TrainPlanModel trainModel, Vector tourEntries) {
		local = MTBTouren.local;
		model = trainModel;
		tours = tourEntries;
		// The three arrays share the index order of MTBTouren.data.areaVal, which both the layout
		// loop and update rely on.
		areaS = new JTextField[MTBTouren.data.areaVal.length];
		areaI = new JTextField[MTBTouren.data.areaVal.length];
		areaP = new JTextField[MTBTouren.data.areaVal.length];
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		from = new JComboBox();
		from.addItem(local.getBundleStr("trainStart"));
		from.setName(COMBO_FROM);
		// Index 0 is a placeholder meaning the plan's start; milestones follow from index 1, which
		// is why update and ComboAction test getSelectedIndex() > 0.
		from.setSelectedIndex(0);
		from.addActionListener(new ComboAction(this));
		from.setPreferredSize(comboDim);
		
		to = new JComboBox();
		to.addItem(local.getBundleStr("trainEnd"));
		to.setName(COMBO_TO);
		to.setSelectedIndex(0);
		to.addActionListener(new ComboAction(this));
		to.setPreferredSize(comboDim);
		
		Vector msVector = ((TrainNode)model.getRoot()).getMilestones();
		for (int i=0; i < msVector.size(); i++) {
			from.addItem(msVector.elementAt(i));
			to.addItem(msVector.elementAt(i));
		}
		JPanel selectionpanel = new JPanel();
		selectionpanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainTimespan")));
		selectionpanel.setLayout(new GridLayout(4,2));
		selectionpanel.add(new JLabel(local.getBundleStr("trainFrom")));
		selectionpanel.add(from);
		selectionpanel.add(new JLabel(local.getBundleStr("trainTo")));
		selectionpanel.add(to);
		selectionpanel.add(new JLabel(" "));
		selectionpanel.add(new JLabel(" "));	
		
		// Aktivität
		JComboBox activityCombo = new JComboBox();
		activityCombo.setName(COMBO_ACTI);
		activityCombo.addItem(local.getBundleStr("trainFilterActi"));
		for(int i=0; i < MTBTouren.settings.activity.size(); i++) {
			activityCombo.addItem((String)MTBTouren.settings.activity.elementAt(i)); 
		}
		// Preselects the saved activity, so the initial update already applies its filter.
		activityCombo.setSelectedItem(MTBTouren.settings.actActivity);
		if (!MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities")))
			activity = MTBTouren.settings.actActivity;
		activityCombo.addActionListener(new ComboAction(this));
		activityCombo.setPreferredSize(comboDim);
		selectionpanel.add(new JLabel(local.getBundleStr("trainActivity")));
		selectionpanel.add(activityCombo);
		
		add(selectionpanel);
		add(Utils.createLabel(" ",Color.black));
		// 0. Überblick
		JPanel r1 = new JPanel();
		r1.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainOverview")));
		r1.setLayout(new GridLayout(3,2));
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsTot"),Color.black));
		hrsTotF = createText("          ",10,Color.black);
		r1.add(hrsTotF);
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsAct"),Color.black));
		hrsActF = createText("          ",10,Color.black);
		r1.add(hrsActF);
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsProz"),Color.black));
		hrsPrzF = createText("          ",10,Color.black);
		r1.add(hrsPrzF);
		
		// Bereiche nebeneinander mit Soll Ist
		JPanel r2 = new JPanel();
		// One header row plus one row per area, with four columns: area name, planned, actual and
		// percent.
		r2.setLayout(new GridLayout(MTBTouren.data.areaVal.length+1, 4));
		r2.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainHrsArea")));
		r2.add(Utils.createLabel(" ",Color.black));
		r2.add(Utils.createLabel(local.getBundleStr("trainSoll"),Color.black));
		r2.add(Utils.createLabel(local.getBundleStr("trainIst"),Color.black));
		r2.add(Utils.createLabel("%",Color.black));
		
		Color trainCol = Color.black;
		for(int i=0; i < MTBTouren.data.areaVal.length; i++) {
			r2.add(Utils.createLabel(MTBTouren.data.areaVal[i], trainCol));
			areaS[i] = createText("     ", 5, Color.black);
			r2.add(areaS[i]);
			areaI[i] = createText("     ", 5, Color.black);
			r2.add(areaI[i]);
			areaP[i] = createText("     ", 5, Color.black);
			r2.add(areaP[i]);
		}
		add(r1);
		add(Utils.createLabel(" ",Color.black));
		add(r2);
		// Fills every field once so the panel shows values before any combo is touched.
		update();
	}
	
	private void update() {
		TrainNode root = (TrainNode)model.getRoot(); 
		// The root's first and last children give the default range when no milestone is chosen.
		TrainNode firstNode = root.getChild(0);
		TrainNode lastNode = root.getChild(root.getChildCount()-1);
		
		/* Zeitraum bestimmen */
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		// A chosen milestone has its date written into startDate; otherwise the first node's
		// calendar becomes the start.
		if (from.getSelectedIndex() > 0) {
			TrainGraphic.setMilestoneDate((String) from.getSelectedItem(), startDate);
		} else if (firstNode != null){
			startDate = firstNode.getEntry().getCalendar();
		}
		if (to.getSelectedIndex() > 0) {
			TrainGraphic.setMilestoneDate((String) to.getSelectedItem(), endDate);
		} else if (lastNode != null){
			endDate = lastNode.getEntry().getCalendar();
		}
		
		/* Trainingszeit von im Plan festgelegter Dauer bestimmen */
		float hrsTot = 0;
		float hrsAct = 0;
		float[] hrsS = { 0, 0, 0, 0, 0, 0, 0 };
		float[] hrsI = { 0, 0, 0, 0, 0, 0, 0 };
		
		// Milestone nodes at the top level are skipped; only week nodes contribute their child
		// entries.
		for (int i = 0; i < root.getChildCount(); i++) {
			TrainNode kwnode = (TrainNode) root.getChild(i);
			if (!kwnode.getEntry().isMilestone()) {
				for (int c = 0; c < kwnode.getChildCount(); c++) {
					TrainEntry te = ((TrainNode) kwnode.getChild(c)).getEntry();	
					// after and before are strict, so an entry at exactly the start or end instant
					// is excluded.
					if ((te.getCalendar().after(startDate)) && (te.getCalendar().before(endDate))) {
						if (checkActivityFilter(te.getActivity())) {
							for (int x = 0; x < MTBTouren.data.areaVal.length; x++) {
								// Per-area sums are converted from minutes to hours for each
								// entry, while hrsTot stays in minutes until the division below;
								// for example, 90 minutes adds 1.5 to hrsS[x].
								hrsS[x] = hrsS[x]+ ((float) te.getTrainArea(MTBTouren.data.areaVal[x])) / 60;
								hrsTot = hrsTot + te.getTrainArea(MTBTouren.data.areaVal[x]);
							}									
						}
					}   
				}						
			}
		}
		hrsTot = hrsTot / 60;
		
		/* Trainingszeit von in Tourenbuch festgelegter Dauer bestimmen */
		for (int j = 0; j < tours.size(); j++) {
			TourEntry te = (TourEntry) tours.elementAt(j);
			// The tour date uses ISO-style week rules, and its month is reduced by one because
			// Calendar months start at 0; hour and minute keep the current time from getInstance.
			Calendar tourDate = Calendar.getInstance();
			tourDate.setFirstDayOfWeek(Calendar.MONDAY);
			tourDate.setMinimalDaysInFirstWeek(4);
			tourDate.set(te.getYearInt(), te.getMonthInt() - 1, te.getDayInt());
			if ((tourDate.after(startDate)) && (tourDate.before(endDate))) {
				// dann aufsummieren für jeweiligen Bereich je nach Beschreibung
				if (checkActivityFilter(te.activity)) {
					for (int x = 0; x < MTBTouren.data.areaVal.length; x++) {
						// A tour counts only toward the area whose name equals its trainevent, and
						// the same minutes are added to hrsAct.
						if (te.trainevent.equals(MTBTouren.data.areaVal[x])) {
							hrsI[x] += ((float) te.getTmValue()) / 60;
							hrsAct = hrsAct + te.getTmValue();
						}
					}
				}
			} else if (tourDate.after(endDate)) {
				break;
			}
		}
		hrsAct = hrsAct / 60;
		
		// da Aufsummieren float-Fehler mit sich bringen kann,
		// werden die Fließzahlen zuerst in eine Ganzzahl umgewandelt
		double hrsProz = 100;
		if (((int) hrsTot) > 0) {
			// Both sums are truncated to whole hours before dividing; for example, 7.9 actual and
			// 10.4 planned give 7 * 100 / 10 = 70. Without a whole planned hour, the value stays at 100.
			hrsProz = ((((int) hrsAct) * 100.0) / ((int) hrsTot));
		}
		Color hrsProzCol = Color.black;
		// The 0.1 margin colours a result of 100 % or more green despite floating-point rounding.
		if ((hrsProz + 0.1) >= 100) {
			hrsProzCol = Color.green;
		}
		
		/* Werte eintragen */
		hrsTotF.setText(String.valueOf((int) hrsTot) + " h");
		hrsActF.setText(String.valueOf((int) hrsAct) + " h");
		hrsPrzF.setText(String.valueOf((int) hrsProz) + " %");
		hrsPrzF.setForeground(hrsProzCol);
		for(int i=0; i < MTBTouren.data.areaVal.length; i++) {			
			areaS[i].setText(String.valueOf((int) hrsS[i]) + " h");
			areaI[i].setText(String.valueOf((int) hrsI[i]) + " h");
			double proz = 100;
			if (((int) hrsS[i]) > 0) {
				// This uses the same truncate-then-divide rule as the total, per area, and
				// defaults to 100 when no whole hour is planned for the area.
				proz = ((((int)hrsI[i]) *  100.0) / ((int) hrsS[i]));
			}
			Color prozCol = Color.black;
			if ((proz + 0.1) >= 100) {
				prozCol = Color.green;
			}
			areaP[i].setText(String.valueOf((int) proz) + " %");
			areaP[i].setForeground(prozCol);
		}
	}
	
	private JTextField createText(String text, int cols, Color col) {
		JTextField textfield = new JTextField(text);
		textfield.setForeground(col);
		textfield.setBackground(Color.white);
		// The fields only display computed results; update overwrites their text.
		textfield.setEditable(false);
		textfield.setColumns(cols);
		return textfield;
	}
	private void setActivity(String newActivity) {
		activity = newActivity;		
	}
	/**
	 * An empty filter accepts every activity; otherwise only an exact string match passes.
	 */
	private boolean checkActivityFilter(String value) {
		if (activity.length() == 0) {
			return true;
		}
		if (activity.equals(value)) {
			return true;
		}
		return false;
	}
	
	static class ComboAction extends AbstractAction {
		private static final long serialVersionUID = 169617673828179654L;
		final TrainReportDialog owner;
		ComboAction (TrainReportDialog owner) {
			super("Combo");
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent e) {
			String item = "";
			
			JComboBox combo = (JComboBox) e.getSource();	
			
			// Index 0 is each combo's placeholder, so item stays empty for it.
			if (combo.getSelectedIndex()> 0) {
				item= (String) combo.getSelectedItem();				
			}
			
			// Only the activity combo changes state here; update reads the from and to selections
			// directly.
			if (combo.getName().equals(owner.COMBO_ACTI)) {
				if (combo.getSelectedIndex() == 0) {
					owner.setActivity("");
				} else {
					owner.setActivity(item);
				}
			}			
			// Any combo change, including range changes, triggers a full recomputation.
			owner.update();
		}
	}
}
