/*
 * Builds and runs a modal form for entering or editing one tour record. The constructor fills the
 * text fields and combo boxes from a TourEntry and from global settings, and callers may then
 * preset values through the setters. getUserInput lays out the panels and shows an OK/Cancel
 * dialog. It validates the input and shows the dialog again until the input passes or the user
 * cancels. Changing the activity rebuilds the equipment combo, which is filtered by that activity,
 * through ComboAction. The ButtonAction instances write into the same fields (date, profile, GPS
 * and text names), and the focus listener selects a field's text when it gains focus.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.EquipData;
import dalvatec.util.JDateChooser;
import dalvatec.util.Utils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class TourEntryDialog implements FocusListener 
{
	/**
	 * Editable combo for the tour name; the constructor replaces this instance, so only the one
	 * built there is shown.
	 */
	private JComboBox tfname = new JComboBox();
	private JTextField tfdst = new JTextField(6);
	private JTextField tfhm = new JTextField(4);
	private JTextField tfyear = new JTextField(4);
	private JTextField tfmonth = new JTextField(2);
	private JTextField tfday = new JTextField(2);
	/**
	 * Track time is split into hours, minutes and seconds (tftmh, tftmm, tftms); setTm fills all
	 * three.
	 */
	private JTextField tftmh = new JTextField(2);
	private JTextField tftmm = new JTextField(2);
	private JTextField tftms = new JTextField(2);
	private JTextField tfmaxSpeed = new JTextField(6);
	private JTextField tfmaxhm = new JTextField(4);
	private JComboBox tfequipment = new JComboBox();
	private JComboBox tftrainevent = new JComboBox();
	private JComboBox tfactivity = new JComboBox();
	private JTextField tfheartrate = new JTextField(3);
	private JTextField tfstarttimeHrs = new JTextField(2);
	private JTextField tfstarttimeMin = new JTextField(2);
	private JTextField tfmaxheartrate = new JTextField(3);
	private JTextField tfavcc = new JTextField(3);
	private JTextField tftemp = new JTextField(2);
	private JTextField tfstarthm = new JTextField(4);
	/**
	 * The three file-name fields are accessed directly by ButtonAction, which opens a chooser or
	 * clears them.
	 */
	protected JTextField profilename = new JTextField(10);
	protected JTextField gpsname = new JTextField(10);
	protected JTextField textname = new JTextField(10);
	/**
	 * Start date for the date chooser; both setDate overloads keep it in step with the read-only
	 * day/month/year fields.
	 */
	private Calendar dialogDate = Calendar.getInstance();
	private Component parent;

	/**
	 * Static, but reassigned from MTBTouren.local by every constructor; the static nested action
	 * classes read it too.
	 */
	private static Localizer local;
	
	/**
	 * Precondition: entry.starttime must contain ':'; without one, indexOf returns -1 and
	 * substring(0, -1) throws before the dialog exists.
	 */
	TourEntryDialog(TourEntry entry, Component parentComponent)
	{
		parent = parentComponent;

		local = MTBTouren.local;

		tfname = new JComboBox();
		// The first item is a localized default name, so a name is selected even before the user
		// types one.
		tfname.addItem(local.getBundleStr("tourDialog0"));
		tfname.setSelectedIndex(0);
		tfname.setEditable(true);
		tfname.addFocusListener(this);
		
		// For "08:30" the colon is at index 2, so hours get "08" and minutes get the text from
		// index 3 on, "30".
		tfstarttimeHrs.setText(entry.starttime.substring(0,entry.starttime.indexOf(":")));
		tfstarttimeHrs.addFocusListener(this);
		tfstarttimeMin.setText(entry.starttime.substring(entry.starttime.indexOf(":")+1,entry.starttime.length()));
		tfstarttimeMin.addFocusListener(this);
		
		tfdst.setText(String.valueOf(entry.dst));
		tfdst.addFocusListener(this);

		tfhm.setText(String.valueOf(entry.hm));
		tfhm.addFocusListener(this);

		tfmaxSpeed.setText(String.valueOf(entry.maxSpeed));
		tfmaxSpeed.addFocusListener(this);

		tfmaxhm.setText(String.valueOf(entry.maxhm));
		tfmaxhm.addFocusListener(this);

		tfheartrate.setText(String.valueOf(entry.heartrate));
		tfheartrate.addFocusListener(this);

		tfmaxheartrate.setText(String.valueOf(entry.maxheartrate));
		tfmaxheartrate.addFocusListener(this);

		tfavcc.setText(String.valueOf(entry.avcc));
		tfavcc.addFocusListener(this);

		tftemp.setText(String.valueOf(entry.temp));
		tftemp.addFocusListener(this);

		tfstarthm.setText(String.valueOf(entry.starthm));
		tfstarthm.addFocusListener(this);
		
		// Track time always starts as 00:00:00, whatever the entry holds; a caller that wants the
		// entry's time must call setTm.
		tftmh.setText("00");
		tftmh.addFocusListener(this);
		tftmm.setText("00");
		tftmm.addFocusListener(this);
		tftms.setText("00");
		tftms.addFocusListener(this);

		// Takes exactly the first seven areaVal entries, so that array must have at least seven.
		for (int i=0; i < 7;i++)
			tftrainevent.addItem(MTBTouren.data.areaVal[i]);
		tftrainevent.setSelectedIndex(0);

		Enumeration keys = MTBTouren.settings.activity.elements();
		while (keys.hasMoreElements())
			tfactivity.addItem((String) keys.nextElement());
		// The global current activity is selected before ComboAction is attached, so this
		// selection does not rebuild the equipment list. createEquipCombo below filters by it, and
		// setActivity then switches to the entry's activity with the listener attached, which
		// rebuilds the list again.
		tfactivity.setSelectedItem(MTBTouren.settings.actActivity);
		tfactivity.addActionListener(new ComboAction(this));
		
		createEquipCombo();
		setActivity(entry.activity);

		profilename.setText(entry.profile);
		gpsname.setText(entry.gpstrack);
		textname.setText(entry.text);
	} 
	
	
	/**
	 * Rebuilds the equipment list from the configured equipment names. Equipment whose data has an
	 * "activity" key is kept only if that value equals the selected activity; equipment without
	 * the key is always kept. Example: A has activity X, B has none, and Y is selected, so only B
	 * is listed.
	 */
	private void createEquipCombo() 
	{
		tfequipment.removeAllItems();
		
		Enumeration keys = MTBTouren.options.equipment.elements();
		boolean noFound = true;
		while (keys.hasMoreElements())
		{
			String equipName = (String) keys.nextElement();
			boolean takeIt = true;
			// Every equipment entry is loaded on each rebuild, which happens again on every
			// activity change.
			EquipData eqd = MTBTouren.options.loadEquipment(equipName);
			if (eqd != null && eqd.getData().containsKey("activity"))
			{
				String s = eqd.getData().get("activity").toString();
				if (!s.equals((String)tfactivity.getSelectedItem()))
					takeIt = false;
			}
			if (takeIt)
			{
				tfequipment.addItem(equipName);
				noFound = false;
			}
		}
		// The "-" placeholder makes sure the list is never empty, so setSelectedIndex(0) below
		// cannot throw.
		if (noFound)
			tfequipment.addItem(new String("-"));
		tfequipment.setSelectedIndex(0);
	}


	//**********************************************************************************
	public TourEntry getUserInput(JPanel parent)
	{
		TourEntry tour = new TourEntry();
		
		JPanel tmPanel = new JPanel();
		tmPanel.setLayout(new BoxLayout(tmPanel, BoxLayout.X_AXIS));
		tmPanel.add(tftmh); 
		tmPanel.add(new JLabel(":"));
		tmPanel.add(tftmm);
		tmPanel.add(new JLabel(":"));
		tmPanel.add(tftms);
		
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(tfday); 
		datePanel.add(new JLabel(".")); 
		datePanel.add(tfmonth); 
		datePanel.add(new JLabel(".")); 
		datePanel.add(tfyear);
		// Date fields are read-only; only setDate or the date button (action 0) change them.
		tfday.setEditable(false);
		tfmonth.setEditable(false);
		tfyear.setEditable(false);
		// Action numbers: 0 is the date chooser, 1/2 open and clear the profile, 3/4 open and
		// clear the GPS track, and 5/6/7 open, clear and "new" for the text file.
		JRadioButton but0 = createButton("resources/Day.gif");
		but0.addActionListener(new ButtonAction(this, 0));
		datePanel.add(but0);
		
		JPanel timePanel = new JPanel();
		timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
		timePanel.add(new JLabel(" "+local.getBundleStr("tourDialog29") + ": "));
		timePanel.add(tfstarttimeHrs); 
		timePanel.add(new JLabel(":"));
		timePanel.add(tfstarttimeMin); 
		timePanel.add(new JLabel("h"));
		
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new GridLayout(1, 1));
		namePanel.setBorder(Utils.createTitledEtchedBorder(
				local.getBundleStr("tourDialog1")));
		namePanel.add(tfname);

		JPanel value1Panel = new JPanel();
		value1Panel.setLayout(new GridLayout(3, 2));
		value1Panel.setBorder(new EtchedBorder());
		value1Panel.add(new JLabel(local.getBundleStr("tourDialog30")));
		value1Panel.add(tfactivity);
		value1Panel.add(new JLabel(local.getBundleStr("tourDialog2")));
		value1Panel.add(tfequipment);
		value1Panel.add(new JLabel(local.getBundleStr("tourDialog10")));
		value1Panel.add(tftrainevent);
		
		JPanel value2Panel = new JPanel();
		value2Panel.setLayout(new GridLayout(3, 3));
		value2Panel.setBorder(new EtchedBorder());
		value2Panel.add(new JLabel(local.getBundleStr("tourDialog3")));
		value2Panel.add(datePanel); 
		value2Panel.add(timePanel);
		value2Panel.add(new JLabel(local.getBundleStr("tourDialog4")));
		value2Panel.add(tmPanel); 
		value2Panel.add(new JLabel(" h"));
		value2Panel.add(new JLabel(local.getBundleStr("tourDialog5")));
		value2Panel.add(tfdst);
		value2Panel.add(new JLabel(" km"));
		
		JPanel value3Panel = new JPanel();
		value3Panel.setLayout(new GridLayout(8, 3));
		value3Panel.setBorder(Utils.createTitledEtchedBorder(
				local.getBundleStr("tourDialog23")));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog6")));
		value3Panel.add(tfhm); 
		value3Panel.add(new JLabel(" m"));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog7")));
		value3Panel.add(tfmaxhm); 
		value3Panel.add(new JLabel(" m"));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog22")));
		value3Panel.add(tfstarthm); 
		value3Panel.add(new JLabel(" m"));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog8")));
		value3Panel.add(tfmaxSpeed); 
		value3Panel.add(new JLabel(" km/h"));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog9")));
		value3Panel.add(tfheartrate); 
		value3Panel.add(new JLabel(" bpm"));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog19")));
		value3Panel.add(tfmaxheartrate); 
		value3Panel.add(new JLabel(" bpm"));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog20")));
		value3Panel.add(tfavcc);
		value3Panel.add(new JLabel(" rpm"));
		value3Panel.add(new JLabel(local.getBundleStr("tourDialog21")));
		value3Panel.add(tftemp); 
		value3Panel.add(new JLabel(" °C"));

		JPanel value4Panel = new JPanel();
		value4Panel.setLayout(new GridLayout(3, 3));
		value4Panel.setBorder(Utils.createTitledEtchedBorder(
				local.getBundleStr("tourDialog25")));
		value4Panel.add(new JLabel(local.getBundleStr("tourDialog26")));
		value4Panel.add(profilename);
		JRadioButton but1 = createButton("resources/Open16.gif");
		JRadioButton but2 = createButton("resources/Delete16.gif");
		but1.addActionListener(new ButtonAction(this, 1));
		but2.addActionListener(new ButtonAction(this, 2));
		JPanel flowPanel = new JPanel();
		flowPanel.setLayout(new BoxLayout(flowPanel, BoxLayout.X_AXIS));
		flowPanel.add(new JLabel("   ")); 
		flowPanel.add(but1);
		flowPanel.add(but2);
		value4Panel.add(flowPanel);
		value4Panel.add(new JLabel(local.getBundleStr("tourDialog27")));
		value4Panel.add(gpsname);
		but1 = createButton("resources/Open16.gif");
		but2 = createButton("resources/Delete16.gif");
		but1.addActionListener(new ButtonAction(this, 3));
		but2.addActionListener(new ButtonAction(this, 4));
		flowPanel = new JPanel();
		flowPanel.setLayout(new BoxLayout(flowPanel, BoxLayout.X_AXIS));
		flowPanel.add(new JLabel("   ")); 
		flowPanel.add(but1);
		flowPanel.add(but2);
		value4Panel.add(flowPanel);
		value4Panel.add(new JLabel(local.getBundleStr("tourDialog28")));
		value4Panel.add(textname);
		but1 = createButton("resources/Open16.gif");
		but2 = createButton("resources/Delete16.gif");
		JRadioButton but3 = createButton("resources/New16.gif");
		but1.addActionListener(new ButtonAction(this, 5));
		but2.addActionListener(new ButtonAction(this, 6));
		but3.addActionListener(new ButtonAction(this, 7));
		flowPanel = new JPanel();
		flowPanel.setLayout(new BoxLayout(flowPanel, BoxLayout.X_AXIS));
		flowPanel.add(new JLabel("   ")); 
		flowPanel.add(but3);
		flowPanel.add(but1);
		flowPanel.add(but2);
		value4Panel.add(flowPanel);
		
	    // JOptionPane stacks the components of this array vertically as the dialog's message.
	    Object[] message = { namePanel, value1Panel, value2Panel, value3Panel, value4Panel };
	    String error;
	    do
	    {
			// Reset on every pass; an empty string means the input was accepted and the loop ends.
			error = "";

			int ret = JOptionPane.showConfirmDialog( parent, message, 
	     		local.getBundleStr("tourDialog11"), JOptionPane.OK_CANCEL_OPTION);

			if (ret == JOptionPane.OK_OPTION) 
			{
				// Any parse failure lands in the catch below with one generic message. The fields
				// parsed before it are already in tour, but the next pass overwrites them.
				try
				{
					// hm
					if (tfhm.getText().length() > 0)
					{
						tour.hm = getIntValue(tfhm.getText());
					}

					// maxSpeed
					if (tfmaxSpeed.getText().length() > 0)
					{
						// Accepts a comma as the decimal separator: "12,5" becomes "12.5", is
						// written back so a re-shown dialog shows it, and parses to 12.5.
						String mstr = tfmaxSpeed.getText().replace(',', '.');
						tfmaxSpeed.setText(mstr);
						tour.maxSpeed = getFloatValue(mstr);
					}

					// starttime
					if (tfstarttimeHrs.getText().length() > 0 && tfstarttimeMin.getText().length() >0)
					{
						// Non-numeric text throws into the catch. Numbers out of range (hours
						// 0–23, minutes 0–59) are ignored without an error, and tour keeps its
						// default starttime.
						int h = Integer.parseInt(tfstarttimeHrs.getText());
						int m = Integer.parseInt(tfstarttimeMin.getText());
						if (h >= 0 && h <= 23 && m >= 0 && m <= 59)
							tour.starttime = Utils
									.formatTime(tfstarttimeHrs.getText() + ":" + tfstarttimeMin.getText());
					}
					
					// maxhm
					if (tfmaxhm.getText().length() > 0)
					{
						tour.maxhm = getIntValue(tfmaxhm.getText());
					}

					// equipment
					tour.equipment = (String) tfequipment.getItemAt(tfequipment
							.getSelectedIndex());
					// Semicolons become commas, as for the name below; the modified text is then
					// re-selected in the combo.
					tour.equipment = tour.equipment.replace(';', ',');
					tfequipment.setSelectedItem(tour.equipment);

					// activity
					tour.activity = (String) tfactivity.getItemAt(tfactivity
							.getSelectedIndex());

					// trainevent
					tour.trainevent = (String) tftrainevent.getItemAt(tftrainevent
							.getSelectedIndex());

					// heartrate
					if (tfheartrate.getText().length() > 0)
					{
						tour.heartrate = getIntValue(tfheartrate.getText());
					}
					
					// avcc
					if (tfavcc.getText().length() > 0)
					{
						tour.avcc = getIntValue(tfavcc.getText());
					}
					
					// starthm
					if (tfstarthm.getText().length() > 0)
					{
						tour.starthm = getIntValue(tfstarthm.getText());
					}
					
					// avcc
					if (tfavcc.getText().length() > 0)
					{
						tour.avcc = getIntValue(tfavcc.getText());
					}
					
					// temp
					if (tftemp.getText().length() > 0)
					{
						tour.temp = getIntValue(tftemp.getText());
					}

					// maxheartrate
					if (tfmaxheartrate.getText().length() > 0)
					{
						tour.maxheartrate = getIntValue(tfmaxheartrate.getText());
					}
					
					//profilename
					if (profilename.getText().length() >= 0)
						tour.profile = profilename.getText();

					//gpsname
					if (gpsname.getText().length() >= 0)
						tour.gpstrack = gpsname.getText();
					
					//textname
					if (textname.getText().length() >= 0)
						tour.text = textname.getText();
					
					// name
					if (((String) tfname.getSelectedItem()).length() > 0)
					{
						String mstr = ((String) tfname.getSelectedItem()).replace(';', ',');
						tfname.setSelectedItem(mstr);
						tour.name = mstr;
						
						// Date
						if ((tfday.getText().length() > 0)
								&& (tfmonth.getText().length() > 0)
								&& (tfyear.getText().length() > 0))
						{
							tour.date = Utils.formatDate(tfday.getText() + "."
									+ tfmonth.getText() + "." + tfyear.getText());
							// Distance
							if (tfdst.getText().length() > 0)
							{
								String dststr = tfdst.getText().replace(',', '.');
								tfdst.setText(dststr);
								tour.dst = getFloatValue(dststr);
								
								// Track Time
								if (tftms.getText().length() > 0
										&& tftmm.getText().length() > 0)
								{
									// Seconds and minutes must each be 0–59; empty hours count as
									// "00". Example: minutes "75" gives tourDialog24. Leaving the
									// default 00:00:00 gives a zero time and tourDialog12, so a
									// track time is effectively required.
									int ss = Integer.parseInt(tftms.getText());
									int mm = Integer.parseInt(tftmm.getText());
									if (ss < 60 && mm < 60 && ss >= 0 && mm >= 0)
									{
										if (tftmh.getText().length() > 0)
											tour.tm = Utils.formatTm(tftmh.getText() + ":"
													+ tftmm.getText() + ":" + tftms.getText());
										else
											tour.tm = Utils.formatTm("00:" + tftmm.getText() + ":"
													+ tftms.getText());
										if (tour.getTmSecValue() < 0) {
											error = local.getBundleStr("tourDialog24");
										}
										else if (tour.getTmSecValue() == 0) {
											error = local.getBundleStr("tourDialog12");
										}
									}
									else {
										error = local.getBundleStr("tourDialog24");
									}
								}
								else {
									error = local.getBundleStr("tourDialog12");
								}
							}
							else {
								error = local.getBundleStr("tourDialog13");
							}
						}
						else {
							error = local.getBundleStr("tourDialog15");
						}
					}
					else {
						error = local.getBundleStr("tourDialog16");
					}
				}
				catch (Exception e)
				{
					error = local.getBundleStr("tourDialog17");
				}
				// The error is shown, then the do-while condition sends the user back to the same
				// form.
				if (error.length() > 0)
					JOptionPane.showMessageDialog(parent, error, "Error", JOptionPane.ERROR_MESSAGE);
			}
			else {
				// Cancel or closing the dialog returns a fresh TourEntry, discarding any values
				// parsed on this pass.
				return new TourEntry();
			}
	     } while (error.length() > 0);
		
		return tour;
	} 

	
	/**
	 * On an editable combo this sets the shown text even when n is not one of the items.
	 */
	public void setName(String n)
	{
		tfname.setSelectedItem(n);
	}

	
	public void addName(String n)
	{
		tfname.addItem(n);
	}
	
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1 (month index 2 shows as "3"). The clone keeps the
	 * caller's Calendar from being shared with the date chooser.
	 */
	public void setDate(Calendar date)
	{
		tfday.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		tfmonth.setText(String.valueOf(date.get(Calendar.MONTH)+1));
		tfyear.setText(String.valueOf(date.get(Calendar.YEAR)));
		dialogDate = (Calendar)date.clone();
	}
	
	
	/**
	 * Expects day, month and year separated by dots: the day is before the first dot, the month
	 * between the first and last, the year after the last. With no dot, fp is -1 and substring
	 * throws. dialogDate starts from the current time, so only its date fields come from the
	 * token.
	 */
	public void setDate(String token)
	{
		int fp,lp;
		
		fp = token.indexOf(".");
		lp = token.lastIndexOf(".");
		tfday.setText(token.substring(0,fp));
		tfmonth.setText(token.substring(fp+1,lp));
		tfyear.setText(token.substring(lp+1,token.length()));
		dialogDate = Calendar.getInstance();
		dialogDate.set(Calendar.YEAR, Integer.parseInt(tfyear.getText()));
		dialogDate.set(Calendar.MONTH, Integer.parseInt(tfmonth.getText())-1);
		dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tfday.getText()));
	}

	
	/**
	 * With one colon the token is read as minutes:seconds and hours become "00". Example: "45:12"
	 * gives 00, 45 and 12, while "1:45:12" gives 1, 45 and 12. With no colon, fp is -1 and
	 * substring throws.
	 */
	public void setTm(String token)
	{
		int fp,lp;

		fp = token.indexOf(":");
		lp = token.lastIndexOf(":");
		if (fp == lp)
		{
			tftmh.setText("00");
			tftmm.setText(token.substring(0,fp));
			tftms.setText(token.substring(lp+1,token.length()));
		}
		else
		{
			tftmh.setText(token.substring(0,fp));
			tftmm.setText(token.substring(fp+1,lp));
			tftms.setText(token.substring(lp+1,token.length()));
		}
	}
	
	
	public void setHm(String h)
	{
		tfhm.setText(h);
	}

	
	public void setDst(String d)
	{
		tfdst.setText(d);
	}

	
	public void setMaxSpeed(String m)
	{
		tfmaxSpeed.setText(m);
	}

	
	public void setMaxhm(String m)
	{
		tfmaxhm.setText(m);
	}

	
	/**
	 * Needs an exact item match; otherwise it appends the localized placeholder tourDialog18 and
	 * selects it. Each miss appends another copy, and the next rebuild from ComboAction drops them
	 * all.
	 */
	public void setEquipment(String equipment)
	{
		boolean found = false;
		for (int i = 0; i < tfequipment.getItemCount(); i++)
		{
			if (equipment.equals((String) tfequipment.getItemAt(i)))
			{
				tfequipment.setSelectedIndex(i);
				found = true;
				break;
			}
		}
		if (!found)
		{
			tfequipment.addItem(local.getBundleStr("tourDialog18"));
			tfequipment.setSelectedItem(local.getBundleStr("tourDialog18"));
		}
	}

	
	/**
	 * An unknown value appends and selects "???" rather than failing; repeated misses add more
	 * "???" items.
	 */
	public void setTrainevent(String trainevent)
	{
		boolean found = false;
		for (int i = 0; i < tftrainevent.getItemCount(); i++)
		{
			if (trainevent.equals((String) tftrainevent.getItemAt(i)))
			{
				tftrainevent.setSelectedIndex(i);
				found = true;
				break;
			}
		}
		if (!found)
		{
			tftrainevent.addItem("???");
			tftrainevent.setSelectedItem("???");
		}
	}

	
	/**
	 * An unknown activity falls back to the global current activity, and no item is added. Since
	 * ComboAction is attached by now, each selection here rebuilds the equipment list.
	 */
	public void setActivity(String activity)
	{
		boolean found = false;
		for (int i = 0; i < tfactivity.getItemCount(); i++)
		{
			if (activity.equals((String) tfactivity.getItemAt(i)))
			{
				tfactivity.setSelectedIndex(i);
				found = true;
				break;
			}
		}
		if (!found)
		{
			tfactivity.setSelectedItem(MTBTouren.settings.actActivity);
		}
	}

	
	public void setHeartrate(String h)
	{
		tfheartrate.setText(h);
	}

	
	/**
	 * Float.valueOf throws NumberFormatException on text such as "12,5" or "", which getUserInput
	 * catches; this is why commas are replaced first.
	 */
	float getFloatValue(String text)
	{
		Float f = Float.valueOf(text);
		return f.floatValue();
	}

	
	/**
	 * Integer.valueOf rejects empty text, blanks and decimals, e.g. "5 " or "5.0", with
	 * NumberFormatException.
	 */
	int getIntValue(String text)
	{
		Integer i = Integer.valueOf(text);
		return i.intValue();
	}

	
	/**
	 * The same icon is used for every state, so the radio button acts as a plain icon button with
	 * no visible selection. Clicking it does not request focus, so it does not take focus from the
	 * text fields.
	 */
	public JRadioButton createButton(String img)
	{
		ImageIcon ic = new ImageIcon(local.getURL(img));
		JRadioButton button = new JRadioButton(ic);
		button.setSelectedIcon(ic);
		button.setPressedIcon(ic);
		button.setRolloverIcon(ic);
		button.setRequestFocusEnabled(false);
		return button;
	}

	
	//Focuslistener
	public void focusLost(java.awt.event.FocusEvent focusEvent)
	{
	}
		
	
	/**
	 * Compares the simple class name of the source, so a subclass of these components would not
	 * match. The combo branch only casts and does nothing more; the text branches select all text
	 * so typing replaces the old value.
	 */
	public void focusGained(java.awt.event.FocusEvent focusEvent)
	{
		JComboBox jComp;
		JTextField jTextField;
		JFormattedTextField jFormattedTextField;
		JTextArea jTextArea;
		String className = focusEvent.getSource().getClass().getName();

		// Keeps the text after the last dot: "javax.swing.JTextField" becomes "JTextField".
		className = className.substring(className.lastIndexOf(".")+1);

		if(className.equals("JComboBox"))
		{
			jComp = (JComboBox)focusEvent.getSource();
		}
		else if(className.equals("JFormattedTextField"))
		{
			jFormattedTextField = (JFormattedTextField)focusEvent.getSource();
			jFormattedTextField.selectAll();
		}
		else if(className.equals("JTextField"))
		{
			jTextField = (JTextField)focusEvent.getSource();
			jTextField.selectAll();
		}
		else if(className.equals("JTextArea"))
		{
			jTextArea = (JTextArea)focusEvent.getSource();
			jTextArea.selectAll();
		}
	}
	
	//**********************************************************************************
	// Buttonaction
	static class ButtonAction extends AbstractAction
	{
		private static final long serialVersionUID = -3848034310146362853L;
		/**
		 * Chosen by getUserInput per button; it selects the branch in actionPerformed.
		 */
		private int no;
		final TourEntryDialog dialog;
		
		 ButtonAction(TourEntryDialog dialog, int number)
		{
			super("Button");
			this.dialog = dialog;
			no = number;
		}

		 public void actionPerformed(ActionEvent e)
		{
			switch (no)
			{
				case 0:
				{
					// The chooser opens on dialogDate. Its selection goes through setDate, which
					// updates both the read-only fields and dialogDate for the next opening.
					JDateChooser cc = new JDateChooser(dialog.dialogDate, local);
					JDateChooser.showDialog(cc);
					dialog.setDate(cc.getSelection());
					break;
				}
				case 1:
				case 3:
				case 5:
				case 7:
				{
					String error = "";
					// Starts in the last used directory; the filter kind 1, 2 or 3 depends on
					// which open button was pressed. The "new" button (7) behaves like open (5)
					// here.
					JFileChooser chooser = new JFileChooser(Settings.hacdir);

					if (no == 1)
						BxpUtils.createExtChooser(chooser, 1);
					else if (no == 3)
						BxpUtils.createExtChooser(chooser, 2);
					else
						BxpUtils.createExtChooser(chooser, 3);
					
					try
					{
						// This break, inside try, leaves the switch, so cancelling the chooser
						// leaves the field unchanged.
						if (chooser.showOpenDialog(dialog.parent) != JFileChooser.APPROVE_OPTION)
							break;
						String userdir = System.getProperties().getProperty("user.dir");
						String result = chooser.getSelectedFile().getCanonicalPath();
						if (result != null)
						{
							// The full canonical path is stored as the next start directory before
							// it is shortened below.
							MTBTouren.settings.setHacdir(result);
							// If the path starts with user.dir followed by a separator, the first
							// user.dir.length()+1 characters are dropped. Example: user.dir
							// "/home/u/bx" and "/home/u/bx/tracks/a.gpx" give "tracks/a.gpx".
							int pos = result.indexOf(userdir);
							if (pos == 0 && userdir.length() < result.length()
									&& result.charAt(userdir.length()) == java.io.File.separatorChar)
							{
								// put only relative path to file
								result = result.substring(userdir.length()+1, result.length());
							}
							if (no == 1)
								dialog.profilename.setText(result);
							else if (no == 3)
								dialog.gpsname.setText(result);
							else
								dialog.textname.setText(result);
						}
						else
							break;
					}
					catch (IOException ex)
					{
						// getCanonicalPath can throw IOException; the message names the chosen
						// file and the field keeps its old text.
						error = local.getBundleStr("errorNotFound")
							+ chooser.getSelectedFile().getName();
						JOptionPane.showMessageDialog(dialog.parent, error, "Error", JOptionPane.ERROR_MESSAGE);
					}
					break;
				}
				// Clearing leaves an empty string, which getUserInput copies into the entry as is.
				case 2:
					dialog.profilename.setText("");
					break;
				case 4:
					dialog.gpsname.setText("");
					break;
				case 6:
					dialog.textname.setText("");
					break;
			}
		}
	}
	
	// activity combo box
	static class ComboAction extends AbstractAction
	{
		private static final long serialVersionUID = -4375105658406592273L;
		final TourEntryDialog dialog;

		 ComboAction(TourEntryDialog dialog)
		{
			super("Combo");
			this.dialog = dialog;
		}

		 public void actionPerformed(ActionEvent e)
		{
			// The index is -1 when nothing is selected; the list is rebuilt only for a real
			// activity, and updateUI refreshes the equipment combo's look.
			if (dialog.tfactivity.getSelectedIndex() >= 0)
			{
				dialog.createEquipCombo();
				dialog.tfequipment.updateUI();
			}
		}
	}

}
