/*
 * Shows a modal OK/Cancel dialog for editing one equipment entry, prefilled from an EquipData:
 * name and type, activity, weight, wheel and gear fields, and five coefficients. Each coefficient
 * has a 0–100 slider, and a SliderListener maps its position linearly into a fixed range and shows
 * the result in a label. The label text is what gets read back. On OK with a non-empty name, the
 * inputs are cleaned and written into the EquipData's hashtable, then setData and setType are
 * called. The combined "name<sep>type" string is returned; otherwise the result is empty.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.util.EquipData;
import dalvatec.util.Utils;

import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * User interaction for the equipment options
 */
public class EquipmentDialog {
	/**
	 * Name and type parts split from the incoming equipment name; equipType is only assigned when
	 * a separator is found, so otherwise it keeps its earlier value (empty on a fresh instance).
	 */
	private String equipBez = "";
	private String equipType = "";
	/**
	 * Set only from non-empty text fields after OK; otherwise these keep the value from an earlier
	 * call on this instance.
	 */
	private String wheeldiameter;
	private String chainwheels;
	private String sprockets;
	/**
	 * Choices for the activity combo box; every element is cast to String when the dialog is
	 * built.
	 */
	private Vector activities;
	private static Localizer local;

	public EquipmentDialog(Vector argActivities, Localizer local) {
		this.activities = argActivities;
		this.local = local;
	}

	/**
	 * Get equipment options from the user
	 */
	public String getUserInput(EquipData eqd, String equipName, char equipSep,
			String dialogName) {
		String resultName = "";
		Object[] message = new Object[4];

		// pos > 0 means a separator at index 0 is not treated as a split, e.g. with '/'
		// "Road/Race" gives name "Road" and type "Race", but "/Race" stays whole as the name.
		int pos = equipName.lastIndexOf(equipSep);
		if (pos > 0) {
			equipBez = equipName.substring(0, pos);
			equipType = equipName.substring(pos + 1, equipName.length());
		} else {
			equipBez = equipName;
		}

		JPanel valuepanel = new JPanel();
		valuepanel.setLayout(new GridLayout(7, 2));
		valuepanel
				.setBorder(Utils.createTitledEtchedBorder(local
						.getBundleStr("optionsEquip")));
		JTextField name = new JTextField(equipBez);
		valuepanel.add(new JLabel(local.getBundleStr("optionsLab")));
		valuepanel.add(name);
		JTextField type = new JTextField(equipType);
		valuepanel.add(new JLabel(local.getBundleStr("optionsType")));
		valuepanel.add(type);

		JComboBox activityCombo = new JComboBox();

		for (Enumeration e = activities.elements(); e.hasMoreElements();) {
			activityCombo.addItem((String) e.nextElement());
		}

		String activity = eqd.getActivity();
		// addItem on an empty combo selects the first entry, so if the stored activity is not in
		// the list that first entry stays selected.
		activityCombo.setSelectedItem(activity);
		valuepanel.add(new JLabel(local.getBundleStr("settingsActivity") + ":"));
		valuepanel.add(activityCombo);

		JTextField weight = new JTextField(String.valueOf(eqd.getMass()));
		valuepanel.add(new JLabel(local.getBundleStr("optionsBikeWeight")));
		valuepanel.add(weight);
		JTextField wheeldiametertf = new JTextField(String.valueOf(eqd
				.getWheeldiameter()));
		valuepanel.add(new JLabel(local.getBundleStr("optionsWheelDiameter")));
		valuepanel.add(wheeldiametertf);
		JTextField chainwheelstf = new JTextField(eqd.getChainwheels());
		valuepanel.add(new JLabel(local.getBundleStr("optionsChainwheels")));
		valuepanel.add(chainwheelstf);
		JTextField sprocketstf = new JTextField(eqd.getSprockets());
		valuepanel.add(new JLabel(local.getBundleStr("optionsSprockets")));
		valuepanel.add(sprocketstf);

		JPanel value2panel = new JPanel();
		value2panel.setLayout(new GridLayout(2, 2));
		value2panel
				.setBorder(Utils.createTitledEtchedBorder(local
						.getBundleStr("optionsRoll")));
		JLabel rollWlabel = new JLabel();
		// Each slider starts at the position getProz derives from the stored coefficient, e.g.
		// crCoeff 0.0055 in 0.0010..0.0100 gives position 50.
		SliderListener rollWlist = new SliderListener(rollWlabel,
				(float) eqd.getCrCoeff(), 0.0010f, 0.0100f);
		JSlider rollW = new JSlider(JSlider.HORIZONTAL, 0, 100,
				rollWlist.getProz());
		rollW.addChangeListener(rollWlist);
		value2panel.add(new JLabel(local.getBundleStr("optionsReib")));
		value2panel.add(rollW);
		value2panel.add(new JLabel(local.getBundleStr("optionsBike")
				+ " 0.007...0.0092"));
		value2panel.add(rollWlabel);

		JPanel value3panel = new JPanel();
		value3panel.setLayout(new GridLayout(2, 2));
		value3panel.setBorder(Utils.createTitledEtchedBorder(local
				.getBundleStr("optionsAir")));
		JLabel airWlabel = new JLabel();
		SliderListener airWlist = new SliderListener(airWlabel,
				(float) eqd.getCwCoeff(), 0.0f, 1.0f);
		JSlider airW = new JSlider(JSlider.HORIZONTAL, 0, 100,
				airWlist.getProz());
		airW.addChangeListener(airWlist);
		value3panel.add(new JLabel(local.getBundleStr("optionsAirReib")));
		value3panel.add(airW);
		value3panel.add(new JLabel(local.getBundleStr("optionsBike")
				+ " 0.45...0.78"));
		value3panel.add(airWlabel);

		JPanel value4panel = new JPanel();
		value4panel.setLayout(new GridLayout(6, 2));
		value4panel.setBorder(Utils.createTitledEtchedBorder(local
				.getBundleStr("optionsEtc")));
		JLabel arealabel = new JLabel();
		SliderListener arealist = new SliderListener(arealabel,
				(float) eqd.getCwaCoeff(), 0f, 0.2f);
		JSlider area = new JSlider(JSlider.HORIZONTAL, 0, 100,
				arealist.getProz());
		area.addChangeListener(arealist);
		value4panel.add(new JLabel(local.getBundleStr("optionsArea")));
		value4panel.add(area);
		value4panel.add(new JLabel());
		value4panel.add(arealabel);
		JLabel mechlabel = new JLabel();
		SliderListener mechlist = new SliderListener(mechlabel,
				(float) eqd.getCmCoeff(), 1.000f, 1.100f);
		JSlider mech = new JSlider(JSlider.HORIZONTAL, 0, 100,
				mechlist.getProz());
		mech.addChangeListener(mechlist);
		value4panel.add(new JLabel(local.getBundleStr("optionsMech")));
		value4panel.add(mech);
		value4panel.add(new JLabel());
		value4panel.add(mechlabel);
		JLabel sinlabel = new JLabel();
		SliderListener sinlist = new SliderListener(sinlabel,
				(float) eqd.getSinCoeff(), 0.4f, 1.4f);
		JSlider sin = new JSlider(JSlider.HORIZONTAL, 0, 100, sinlist
				.getProz());
		sin.addChangeListener(sinlist);
		value4panel.add(new JLabel(local.getBundleStr("optionsSin")));
		value4panel.add(sin);
		value4panel.add(new JLabel());
		value4panel.add(sinlabel);
		message[0] = valuepanel;
		message[1] = value2panel;
		message[2] = value3panel;
		message[3] = value4panel;

		// Passing the panel array stacks the four panels in one dialog; the call blocks until the
		// user closes it.
		int ret = JOptionPane.showConfirmDialog(null, message, dialogName,
				JOptionPane.OK_CANCEL_OPTION);

		if (ret == JOptionPane.OK_OPTION) {
			// An empty name skips everything below, so the EquipData is untouched and an empty
			// string is returned.
			if (name != null && name.getText() != null
					&& name.getText().length() > 0) {
				resultName = name.getText();
				// The separator, ';' and ',' are not allowed in the name; the user is warned and
				// the text is altered rather than rejected.
				if (resultName.indexOf(equipSep) >= 0
						|| resultName.indexOf(";") >= 0
						|| resultName.indexOf(",") >= 0) {
					JOptionPane.showMessageDialog(null, local
							.getBundleStr("optionsError4"), "Error",
							JOptionPane.ERROR_MESSAGE);
					resultName = resultName.replace('/', '-');
					resultName = resultName.replace(';', '_');
					resultName = resultName.replace(',', '_');
				}

				if (type != null && type.getText() != null
						&& type.getText().length() > 0) {
					String typeext = type.getText();
					if (typeext.indexOf(equipSep) >= 0
							|| typeext.indexOf(";") >= 0
							|| typeext.indexOf(",") >= 0) {
						JOptionPane.showMessageDialog(null, local
								.getBundleStr("optionsError5"), "Error",
								JOptionPane.ERROR_MESSAGE);
						typeext = typeext.replace('/', '-');
						typeext = typeext.replace(';', '_');
						typeext = typeext.replace(',', '_');
					}
					// The type part is appended only when non-empty, so the result is either
					// "name" or "name<sep>type".
					resultName += equipSep;
					resultName += typeext;
				}

				if (wheeldiametertf != null
						&& wheeldiametertf.getText() != null
						&& wheeldiametertf.getText().length() > 0) {
					wheeldiameter = wheeldiametertf.getText();
				}

				if (chainwheelstf != null && chainwheelstf.getText() != null
						&& chainwheelstf.getText().length() > 0) {
					chainwheels = chainwheelstf.getText();
					// Semicolons in the gear lists are turned into commas, so the stored list uses
					// commas only.
					chainwheels = chainwheels.replace(';', ',');
				}

				if (sprocketstf != null && sprocketstf.getText() != null
						&& sprocketstf.getText().length() > 0) {
					sprockets = sprocketstf.getText();
					sprockets = sprockets.replace(';', ',');
				}

				try {
					Hashtable retValues = eqd.getData();
					// A weight that is not a number throws here and jumps to the catch before any
					// value is written.
					double weightD = Double.parseDouble(weight.getText());
					// Zero or negative weights are replaced by 10 instead of being rejected.
					if (weightD <= 0) {
						weightD = 10;
					}
					retValues.put("weight", String.valueOf(weightD));
					// Coefficients come from the slider labels, i.e. the four-decimal text shown
					// to the user, not from the slider positions.
					retValues.put("crCoeff", String.valueOf(rollWlist
							.getValue()));
					retValues.put("cwCoeff", String
							.valueOf(airWlist.getValue()));
					retValues.put("cwaCoeff",
							String.valueOf(arealist.getValue()));
					retValues.put("cmCoeff", String
							.valueOf(mechlist.getValue()));
					retValues.put("sinCoeff", String
							.valueOf(sinlist.getValue()));
					// With an empty activity list the selected index is -1, getItemAt returns null
					// and Hashtable.put throws a NullPointerException, which the catch below
					// handles.
					retValues.put("activity", activityCombo
							.getItemAt(activityCombo.getSelectedIndex()));
					retValues.put("wheeldiameter", wheeldiameter == null ? String.valueOf(eqd.getWheeldiameter()) : wheeldiameter);
					retValues.put("chainwheels", chainwheels == null ? "" : chainwheels);
					retValues.put("sprockets", sprockets == null ? "" : sprockets);

					// The updated table is written back first, then the combined name is set as
					// the type.
					eqd.setData(retValues);
					eqd.setType(resultName);
				} catch (Exception ex) {
					// Reassigning eqd only changes the local parameter, so the caller's EquipData
					// keeps its previous data while the name is still returned.
					eqd = new EquipData(name.getText());

					JOptionPane.showMessageDialog(null, local
							.getBundleStr("optionsError3"), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		return resultName;
	}

	/**
	 * Binds one slider to a label and a value range [min, max]; the label holds the current value
	 * as text.
	 */
	class SliderListener implements ChangeListener {
		JLabel label;
		float min, max;
		float start;

		public SliderListener(JLabel argLabel, float argVal, float argMin,
				float argMax) {
			this.label = argLabel;
			this.min = argMin;
			this.max = argMax;
			this.start = argVal;

			// Shows the stored value at once, so getValue works even if the slider is never moved.
			label.setText(formatFloat(start));
		}

		/**
		 * Cuts the text to at most four digits after the point without rounding, e.g. 0.123456
		 * becomes "0.1234".
		 */
		public String formatFloat(float argVal) {
			String tmpStr = String.valueOf(argVal);
			int pos = tmpStr.indexOf(".");
			if ((pos != -1) && (pos + 5 < tmpStr.length())) {
				tmpStr = tmpStr.substring(0, pos + 5);
			}
			return tmpStr;
		}

		public void stateChanged(javax.swing.event.ChangeEvent e) {
			JSlider s = (JSlider) e.getSource();
			int proz = s.getValue();
			// Linear mapping from position 0..100 to min..max, e.g. position 60 with range
			// 0.4..1.4 gives 0.4 + 1.0 × 0.6 = 1.0.
			float value = min + (max - min) * (proz / 100f);
			label.setText(formatFloat(value));
		}

		public float getValue() {
			// Reads back the displayed text, so the result carries formatFloat's truncation.
			return Float.parseFloat(label.getText());
		}

		public int getProz() {
			// Inverse of the mapping in stateChanged, e.g. sinCoeff 1.0 in 0.4..1.4 gives (0.6 /
			// 1.0) × 100 = 60.
			float proz = (start - min) / (max - min) * 100f;
			if (proz > 100f) {
				proz = 100f;
			}
			// keep the slider position inside its 0..100 range
			if (proz < 0f) {
				proz = 0f;
			}
			// The cast truncates toward zero, so 59.9 becomes position 59.
			return (int) proz;
		}
	}
}
