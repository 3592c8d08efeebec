/*
 * Lays out a control row above a TrainGraphic: an activity filter, an area filter, back and
 * forward buttons, and a list of milestones to jump to. Each control carries a name, and the
 * shared ButtonAction and ComboAction handlers use that name to pick which TrainGraphic method to
 * call. The first entry of each combo is a prompt, which the handler turns into an empty string,
 * meaning no filter or no jump.
 */
package dalvatec;

import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TrainGraphicDialog extends JPanel {
	private static final long serialVersionUID = 7191196174965958203L;
	private TrainGraphic graphic;
	private static Localizer local;
	
	/**
	 * Component names that ComboAction compares to tell the combos apart.
	 */
	private final String COMBO_ACTI = "Activity";
	private final String COMBO_AREA = "Area";
	private final String COMBO_MILE = "Milestone";

	public TrainGraphicDialog(TrainPlanModel model,Vector tours) {
		local = MTBTouren.local;
		setLayout(new BorderLayout());

		JComboBox activityCombo = new JComboBox();
		activityCombo.setName(COMBO_ACTI);
		activityCombo.addItem( local.getBundleStr("trainFilterActi") );
		for(int i=0;i<MTBTouren.settings.activity.size();i++) {
			activityCombo.addItem( (String) MTBTouren.settings.activity.elementAt(i) );
		}
		// The selection is set before the listener is added, and graphic is created only later, so
		// no event reaches a null graphic during construction.
		activityCombo.setSelectedItem(MTBTouren.settings.actActivity);

		activityCombo.addActionListener(new ComboAction(this));

		JComboBox areaCombo = new JComboBox();
		areaCombo.setName(COMBO_AREA);
		areaCombo.addItem( local.getBundleStr("trainFilterArea") );
		// the seven training areas
		for(int i = 0; i < 7; i++)  {
			areaCombo.addItem(MTBTouren.data.areaVal[i]);
		}
		areaCombo.setSelectedIndex(0);

		areaCombo.addActionListener(new ComboAction(this));

		ImageIcon prevIcon = new ImageIcon(local.getURL("resources/Back16.gif"));
		ImageIcon nextIcon = new ImageIcon(local.getURL("resources/Forward16.gif"));

		JButton buttonPrev = new JButton(prevIcon);
		buttonPrev.setMargin(new Insets(1,1,1,1));

		JButton buttonNext = new JButton(nextIcon);
		buttonNext.setMargin(new Insets(1,1,1,1));

		buttonPrev.setName("prev");
		buttonNext.setName("next");

		buttonPrev.addActionListener(new ButtonAction(this));
		buttonNext.addActionListener(new ButtonAction(this));

		JComboBox milestones = new JComboBox();
		milestones.addItem( local.getBundleStr("trainGoto") );
		milestones.setName(COMBO_MILE);
		milestones.setSelectedIndex(0);
		milestones.addActionListener(new ComboAction(this));
		
		// The same milestone list that TrainGraphic labels in its chart.
		Vector msVector = ((TrainNode)model.getRoot()).getMilestones();

		for (int msIndex = 0; msIndex < msVector.size(); msIndex++)
			milestones.addItem( msVector.elementAt(msIndex) );

		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		comboPanel.add(activityCombo);
		comboPanel.add(areaCombo);
		comboPanel.add(new JLabel(" "));
		comboPanel.add(buttonPrev);
		comboPanel.add(buttonNext);
		comboPanel.add(new JLabel(" "));
		comboPanel.add(milestones);

		// Area colours come from the pulse-train limits in the options.
		graphic = new TrainGraphic(model,tours,MTBTouren.options.getLimitsPulseTrain());
		add(comboPanel, BorderLayout.NORTH);
		add(graphic, BorderLayout.CENTER);

		// The initial activity is applied directly because the combo's selection above fired no
		// event; the all-activities setting leaves the graphic unfiltered.
		if (! MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities")))
			graphic.setActivity(MTBTouren.settings.actActivity);
	}

	/**
	 * Dispatches by the clicked button's name; prev and next each shift the chart by eight weeks.
	 */
	static class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 8300091188027297981L;
		final TrainGraphicDialog owner;

		ButtonAction(TrainGraphicDialog dialog) {
			owner = dialog;
		}

		public void actionPerformed(ActionEvent e) {
			JButton clickedButton = (JButton) e.getSource();
			if (clickedButton != null) {
				if (clickedButton.getName().equals("prev")) {
					owner.graphic.prev();
				}
				else if (clickedButton.getName().equals("next")) {
					owner.graphic.next();
				}
			}
		}
	}

	/**
	 * Turns the prompt at index 0 into an empty string, then routes by combo name: the activity
	 * and area combos set filters, and the milestone combo jumps to that milestone's week.
	 */
	static class ComboAction extends AbstractAction {
		private static final long serialVersionUID = 1855244143268514343L;
		final TrainGraphicDialog owner;

		ComboAction(TrainGraphicDialog dialog) {
			super("Combo");
			owner = dialog;
		}

		public void actionPerformed(ActionEvent e) {
			String item = "";

			JComboBox jComboBox = (JComboBox) e.getSource();
			if (jComboBox.getSelectedIndex() > 0) {
				item = (String) jComboBox.getSelectedItem();
			}

			if (jComboBox.getName().equals(owner.COMBO_ACTI)) {
				owner.graphic.setActivity(item);
			}
			else if (jComboBox.getName().equals(owner.COMBO_AREA)) {
				owner.graphic.setArea(item);
			}
			else if (jComboBox.getName().equals(owner.COMBO_MILE)) {
				owner.graphic.gotoMilestone(item);
			}
		}
	}
}
