/*
 * Shows a modal options dialog for the biker's profile, distance targets, equipment list and
 * heart-rate range, and writes the accepted values back into the Options object. getUserInput
 * stores the given Options, Settings and two change tables in fields, builds the panels and then
 * blocks in JOptionPane.showConfirmDialog. While the dialog is open, ButtonAction instances use
 * those fields to open the date chooser or the further dialogs, or to edit the equipment list and
 * save it at once. HFListener copies each slider value into a label, and those labels are what
 * gets saved as the heart-rate range. Renamed equipment is recorded in the option-change table as
 * old-name to new-name pairs.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.util.EquipData;
import dalvatec.util.JDateChooser;
import dalvatec.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Anzeigen der Personen und Ausrüstungsoptionen
 * Benutzt Auswahl der Ausrüstungstypen
 */
public class OptionsDialog {
    /**
     * Created anew by getUserInput and read by ButtonAction to find the selected equipment and to
     * show the list again after each change.
     */
    public JList equips;
    public JList	custom;
    private Component comp;
    private Options options;
    private Settings settings;
    private JLabel slFromLabel = new JLabel();
    private JLabel slToLabel   = new JLabel();
    /**
     * Caller-supplied table that ButtonAction fills with old-name to new-name pairs after a
     * rename; it may be null, and then no renames are recorded.
     */
    private Hashtable resultOpt;
    /**
     * Passed to SettingsDialog; if it is not null afterwards, each key/value pair is applied to
     * the equipment through updateEquipmentActivity.
     */
    private Hashtable resultAct;
    /**
     * Start date for the date chooser; both setDate methods replace it so the chooser opens at the
     * current birthday.
     */
    private Calendar dialogDate = Calendar.getInstance();
    /**
     * Assigned only in getUserInput, so both setDate methods must not run before that call.
     */
    private JTextField birthday;
    /**
     * Static, so the static ButtonAction can reach it; the localizer from the most recently built
     * dialog is used by every instance.
     */
    private static Localizer local;
    
    /**
     * Only stores references; no components exist until getUserInput is called.
     */
    public OptionsDialog(Component comp,final Localizer localizer)
    {
        this.comp = comp;
        OptionsDialog.local = localizer;
    }

    /**
     * Always returns true, whether the user confirms, cancels or enters bad numbers. Equipment
     * changes made through the buttons are already saved even if the dialog is later cancelled.
     */
    public boolean getUserInput(Options argOpt,Settings argSet,Hashtable argOptChg,Hashtable argSetChg)
    {
        options   = argOpt;
        settings  = argSet;
        resultOpt = argOptChg;
        resultAct = argSetChg;
        // Reloaded first so the fields start with the stored values and not with edits left over
        // from an earlier call.
        options.readOptions();
        Object [] message = new Object[5];
        JTextField kmtf=new JTextField(String.valueOf(options.getTargetKM()));
        JTextField hmtf=new JTextField(String.valueOf(options.getTargetHM()));
        JTextField kgtf=new JTextField(String.valueOf(options.getBikerWeight()));
        JTextField cmtf=new JTextField(String.valueOf(options.getBikerHeight()));
        JTextField fname=new JTextField(String.valueOf(options.getBikerFirstname()));
        JTextField lname=new JTextField(String.valueOf(options.getBikerLastname()));
        JTextField club=new JTextField(String.valueOf(options.getBikerOrg()));
        JTextField homelocation=new JTextField(String.valueOf(options.getBikerHomelocation()));
        JTextField bikerHfMin=new JTextField(String.valueOf(options.getBikerPulseMin()));
        JTextField bikerHfMax=new JTextField(String.valueOf(options.getBikerPulseMax()));
        birthday=new JTextField(String.valueOf(options.getBikerBirthday()));
        JCheckBox checkBoxHF=new JCheckBox(local.getBundleStr("optionsShowHF"));
        checkBoxHF.setSelected(options.isShowHF());
        //Targets-Feld
        JPanel panel1 = new JPanel();
        panel1.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("optionsTargets")));
        panel1.setLayout(new GridLayout(1, 4));
        panel1.add(new JLabel(local.getBundleStr("optionsKm")));
        panel1.add(kmtf);
        panel1.add(new JLabel(" "+ local.getBundleStr("optionsHm")));
        panel1.add(hmtf);
        //Geburtstags-Auswahl
        JRadioButton but0 = createButton("resources/Day.gif");
        but0.addActionListener(new ButtonAction(this,0));
        JPanel birthdayPanel = new JPanel();
        birthdayPanel.setLayout(new BoxLayout(birthdayPanel, BoxLayout.X_AXIS));
        birthdayPanel.add(birthday);
        birthdayPanel.add(but0);
        //Dialog init
        setDate(birthday.getText());
        // Not editable, so the date can only change through the chooser button, which always
        // writes a parseable day.month.year text.
        birthday.setEditable(false);
        //Person-Feld
        JPanel panel4 = new JPanel();
        panel4.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("optionsPers")));
        // Five rows of two label/field pairs; the last row holds only the home location, so two
        // empty labels fill the remaining cells.
        panel4.setLayout(new GridLayout(5, 4));
        panel4.add(new JLabel(local.getBundleStr("optionsFirstName")));
        panel4.add(fname);
        panel4.add(new JLabel(" "+ local.getBundleStr("optionsLastName")));
        panel4.add(lname);
        panel4.add(new JLabel(local.getBundleStr("optionsBirthday")));
        panel4.add(birthdayPanel);
        panel4.add(new JLabel(" "+ local.getBundleStr("optionsClub")));
        panel4.add(club);
        panel4.add(new JLabel(local.getBundleStr("optionsWeight")));
        panel4.add(kgtf);
        panel4.add(new JLabel(" "+ local.getBundleStr("optionsHeight")));
        panel4.add(cmtf);
        panel4.add(new JLabel(local.getBundleStr("optionsBikerHfMin")));
        panel4.add(bikerHfMin);
        panel4.add(new JLabel(" "+ local.getBundleStr("optionsBikerHfMax")));
        panel4.add(bikerHfMax);
        panel4.add(new JLabel(local.getBundleStr("optionsHomelocation")));
        panel4.add(homelocation);
        panel4.add(new JLabel());
        panel4.add(new JLabel());
        //Ausrüstungsfeld
        equips=new JList(options.getEquipment());
        equips.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JButton newEquip=new JButton(local.getBundleStr("optionsNew"),new ImageIcon(local.getURL("resources/New16.gif")));
        JButton renEquip=new JButton(local.getBundleStr("optionsWrk"),new ImageIcon(local.getURL("resources/Edit16.gif")));
        JButton delEquip=new JButton(local.getBundleStr("optionsDel"),new ImageIcon(local.getURL("resources/Delete16.gif")));
        JButton defEquip=new JButton(local.getBundleStr("optionsDef"),new ImageIcon(local.getURL("resources/Up16.gif")));
        newEquip.addActionListener(new ButtonAction(this,1));
        renEquip.addActionListener(new ButtonAction(this,2));
        delEquip.addActionListener(new ButtonAction(this,3));
        defEquip.addActionListener(new ButtonAction(this,4));
        JPanel buttonpanel=new JPanel();
        buttonpanel.setLayout(new GridLayout(1,4));
        buttonpanel.add(newEquip);
        buttonpanel.add(renEquip);
        buttonpanel.add(delEquip);
        buttonpanel.add(defEquip);
        JPanel panel2 = new JPanel();
        panel2.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("optionsEquip")));
        panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
        JScrollPane jsp = new JScrollPane(equips);
        jsp.setPreferredSize(new Dimension(200,100));
        panel2.add(jsp);
        panel2.add(buttonpanel);
        message[0] = panel1;
        message[1] = panel4;
        message[2] = panel2;
        //HF-Feld
        JPanel panel5 = new JPanel();
        panel5.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("optionsHF")));
        panel5.setLayout(new GridLayout(3, 2));
        slFromLabel.setText(String.valueOf(options.getHfMin()));
        slToLabel.setText(String.valueOf(options.getHfMax()));
        // Both sliders span 0 to 210, and their start values are parsed back from the label text;
        // a stored value outside that span makes the JSlider constructor throw
        // IllegalArgumentException.
        JSlider slFrom = new JSlider(JSlider.HORIZONTAL,
                0,210, Integer.parseInt(slFromLabel.getText()));
        JSlider slTo = new JSlider(JSlider.HORIZONTAL,
                0,210, Integer.parseInt(slToLabel.getText()));
        JPanel slFromPanel=new JPanel();
        JPanel slToPanel=new JPanel();
        slFromPanel.setLayout(new BoxLayout(slFromPanel,BoxLayout.Y_AXIS));
        slToPanel.setLayout(new BoxLayout(slToPanel,BoxLayout.Y_AXIS));
        slFromPanel.add(slFrom);
        slFromPanel.add(slFromLabel);
        slToPanel.add(slTo);
        slToPanel.add(slToLabel);
        HFListener fromList = new HFListener(slFromLabel,Integer.parseInt(slFromLabel.getText()));
        HFListener toList   = new HFListener(slToLabel,Integer.parseInt(slToLabel.getText()));
        slFrom.addChangeListener(fromList);
        slTo.addChangeListener(toList);
        checkBoxHF.setToolTipText(local.getBundleStr("optionsTooltipArea"));
        panel5.add(new JLabel(local.getBundleStr("optionsMinHF")));
        panel5.add(slFromPanel);
        panel5.add(new JLabel(local.getBundleStr("optionsMaxHF")));
        panel5.add(slToPanel);
        panel5.add(checkBoxHF);
        //Options-Button
        JPanel panel6 = new JPanel();
        panel6.setBorder(new TitledBorder(new EtchedBorder()));
        panel6.setLayout(new GridLayout(1, 3));
        //Zusatz-Option
        JButton furtherOptions = new JButton(local.getBundleStr("settingsFurther"));
        furtherOptions.addActionListener(new ButtonAction(this,5));
        //Limit-Option
        JButton limitsOptions = new JButton(local.getBundleStr("limitsTitle"));
        limitsOptions.addActionListener(new ButtonAction(this,6));
        panel6.add(furtherOptions);
        panel6.add(new JLabel());
        panel6.add(limitsOptions);
        // Gesamtoption anzeigen und pruefen
        message[3] = panel5;
        message[4] = panel6;
        // Blocks until the dialog closes; every button action runs while this call is waiting.
        int ret = JOptionPane.showConfirmDialog(comp, message,
                local.getBundleStr("optionsTitle"), JOptionPane.OK_CANCEL_OPTION);
        // Nothing is written to options unless OK was pressed.
        if(ret == JOptionPane.OK_OPTION)
            try
            {
                // The four number fields are parsed before any setter runs, so a non-numeric value
                // here leaves options unchanged and only shows the error message.
                int km=Integer.parseInt(kmtf.getText());
                int hm=Integer.parseInt(hmtf.getText());
                int kg=Integer.parseInt(kgtf.getText());
                int cm=Integer.parseInt(cmtf.getText());
                // Negative targets become 0, and a weight of zero or less becomes 75. A negative
                // height becomes 186, so entering -5 saves 186, while 0 is kept.
                if(km<0)km=0;
                if(hm<0)hm=0;
                if(kg<=0)kg=75;
                if(cm<0)cm=186;
                options.setTargetKM(km);
                options.setTargetHM(hm);
                options.setBikerWeight(kg);
                options.setBikerHeight(cm);
                options.setBikerFirstname(fname.getText());
                options.setBikerLastname(lname.getText());
                options.setBikerOrg(club.getText());
                // The labels always hold the last slider value because HFListener updates them on
                // every change.
                options.setHfMin(Integer.parseInt(slFromLabel.getText()));
                options.setHfMax(Integer.parseInt(slToLabel.getText()));
                options.setShowHF(checkBoxHF.isSelected());
                options.setBikerBirthday(birthday.getText());
                options.setBikerHomelocation(homelocation.getText());
                // These parses run after the earlier setters, so a bad pulse value leaves the
                // earlier values set in options but skips saveBiker.
                options.setBikerPulseMin(Integer.parseInt(bikerHfMin.getText()));
                options.setBikerPulseMax(Integer.parseInt(bikerHfMax.getText()));
                options.saveBiker();
            } catch (Exception ex)
            {
                JOptionPane.showMessageDialog(comp,local.getBundleStr("optionsError1"),"Error", JOptionPane.ERROR_MESSAGE);
            }
        return true;
    }

    /**
     * Mirrors a slider's value into its label as text; the label, not the slider, is what the save
     * reads.
     */
    class HFListener implements ChangeListener
    {
        JLabel label;
        int start;

        public HFListener(JLabel l,int argVal)
        {
            label=l;
            start=argVal;
        }

        public void stateChanged(ChangeEvent e) {
            JSlider s = (JSlider)e.getSource();
            label.setText(String.valueOf(s.getValue()));
            label.updateUI();
        }
    }

    /**
     * Shown when edit, delete or make-default is pressed without a valid selection.
     */
    void errorMessage()
    {
        JOptionPane.showMessageDialog(comp,local.getBundleStr("optionsError2"),"Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Makes eqName unique among the stored equipment, then copies eqd's activity to every other
     * entry with the same prefix before the last '/'. For example, with "MTB" already present, a
     * new "MTB" becomes "MTB-2", or "MTB-3" if "MTB-2" also exists. Needs options to be set, so it
     * only works after getUserInput.
     */
    public String checkEquipment(String eqName,String oldName,EquipData eqd,int no)
    {
        String uniqName=eqName;
        int cnt=2;
        boolean check;
        do
        {
            int eqCnt=0;
            for(int i=0;i<options.equipment.size();i++)
            {
                if(options.equipment.elementAt(i).toString().equals(uniqName))eqCnt++;
            }
            // For a new entry (no 1), any match is a clash. For a rename (no 2) to a different
            // name, any match clashes. If the name is unchanged, the entry matches itself once, so
            // only a second match clashes.
            check = (no == 1 && eqCnt > 0) || (no == 2 && eqCnt > 0 && oldName.equals(eqName) == false) || (no == 2 && eqCnt > 1 && oldName.equals(eqName));
            // The counter only grows, and each retry appends to the original name, never to an
            // already suffixed one.
            if(check)uniqName=eqName+"-"+String.valueOf(cnt++);
        }
        while(check);
        if(uniqName.equals(eqName) == false) eqName = uniqName;
        // The prefix is the text before the last '/', unless the slash is at index 0. "Bike/Road"
        // gives "Bike", so "Bike/MTB" counts as related. A name without a slash, such as "Bike",
        // is its own prefix and so also matches "Bike/MTB".
        String equipBase1 = eqName;
        int pos1 = equipBase1.lastIndexOf('/');
        if(pos1 > 0)equipBase1 = equipBase1.substring(0,pos1);
        for(int i=0;i<options.equipment.size();i++)
        {// Suchen aller Namensnachfahren
            String equipBase2 = options.equipment.elementAt(i).toString();
            int pos2 = equipBase2.lastIndexOf('/');
            if(pos2 > 0)equipBase2 = equipBase2.substring(0,pos2);
            // Skips the entry being saved, since the caller stores it with its new activity
            // itself.
            if(equipBase1.equals(equipBase2) && eqName.equals(options.equipment.elementAt(i).toString()) == false)
            {
                System.out.println("updateActivity = "+options.equipment.elementAt(i).toString());
                EquipData eqd2 = options.loadEquipment(options.equipment.elementAt(i).toString());
                // Entries that cannot be loaded are skipped without any message.
                if(eqd2 != null)
                {
                    eqd2.setActivity(eqd.getActivity());
                    options.saveEquipment(eqd2);
                }
            }
        }
        return eqName;
    }

    /**
     * The number picks the action: 0 date chooser, 1 new equipment, 2 edit, 3 delete, 4 move to
     * first place, 5 further settings, 6 limits.
     */
    public static class ButtonAction extends AbstractAction {

	private int no;
        final OptionsDialog owner;


        ButtonAction(OptionsDialog dialog,int argNo)
	{
            super("Button");
            owner=dialog;
            no=argNo;
        }

        public void actionPerformed(ActionEvent e) {
            String oldName="";
            String equipName="";
            if ( no == 0)
	    {
		// The chooser opens at the current birthday, and its selection is written back through
		// setDate(Calendar).
		JDateChooser cc = new JDateChooser(owner.dialogDate,local);
		JDateChooser.showDialog(cc);
		owner.setDate(cc.getSelection());
		return;
	    }

            // A fresh record is used for new equipment and replaced by the stored record when
            // editing, if that record can be loaded.
            EquipData eqd	= new EquipData("Neu");
            switch(no)
            {//Auswahl nach gedruecktem Button
                case 1:
                    break;
                case 2:
                    if(owner.equips.getSelectedIndex() >= 0)
                    {//Check noetig, denn auch Liste ist ohne Selektion vorhanden
                        equipName=(String)owner.equips.getSelectedValue();
                        oldName	= equipName;
                        EquipData loaded=owner.options.loadEquipment(equipName);
                        if(loaded != null) eqd=loaded;
                    }else
                    {//Kein Eintrag gewaehlt
                        owner.errorMessage();
                        return;
                    }
                    break;
                case 3:
                {//Check noetig, denn auch Liste ist ohne Selektion vorhanden
                    if(owner.equips.getSelectedIndex() >= 0)
                    {//Eintrag entfernen
                        String selname = (String)owner.equips.getSelectedValue();
                        // Removes the entry from the list, deletes its stored data, rewrites the
                        // index and refreshes the list, all at once and not undone by Cancel.
                        owner.options.equipment.removeElement(selname);
                        owner.options.deleteEquipment(selname);
                        owner.options.saveEquipmentIndex();
                        owner.equips.setListData(owner.options.equipment);
			owner.equips.updateUI();
                    }else
                    {// ab Beginn abbrechen, kein Eintrag gewaehlt
                    	owner.errorMessage();
                    }
                    return;
                }
                case 4:
                {//Check noetig, denn auch Liste ist ohne Selektion vorhanden
                    // Index 0 is already first, so choosing the first entry counts as no
                    // selection. With [A,B,C] and C chosen, the list becomes [C,B,A].
                    if(owner.equips.getSelectedIndex() > 0)
                    {//Werte verschieben auf das Array
                        String firstElem   = (String)owner.options.equipment.elementAt(0);
                        String changeElem  = (String)owner.equips.getSelectedValue();
                        int pos = owner.options.equipment.indexOf(changeElem);
                        owner.options.equipment.set(0,changeElem);
                        owner.options.equipment.set(pos,firstElem);
                        owner.options.saveEquipmentIndex();
                        owner.equips.setListData(owner.options.equipment);
			owner.equips.updateUI();
                    }else
                    {// ab Beginn abbrechen, kein Eintrag gewaehlt
                        owner.errorMessage();
                    }
                    return;
                }
                case 5:
		{//Setting-Dialog
		    SettingsDialog dialog = new SettingsDialog(owner.comp,local);
		    dialog.getUserInput(owner.settings,owner.resultAct);
                    if(owner.resultAct !=null)
                    {//Dann kompletter Austausch vorhandener Aktivitaeten
                        for (Enumeration e0 = owner.resultAct.keys() ; e0.hasMoreElements() ;)
                        {
                            String key = (String)e0.nextElement();
                            owner.options.updateEquipmentActivity(key,owner.resultAct.get(key).toString());
                        }
                    }
		    return;
                }
                case 6:
		{//Limit-Dialog
		    LimitDialog dialog = new LimitDialog(owner.comp,local);
		    dialog.getUserInput(owner.options);
		    return;
		}
                default:
                    return;
            }
	    String dialogName;
            if(no == 1) dialogName = local.getBundleStr("optionsInput");
	    else        dialogName = local.getBundleStr("optionsChange");
            // The equipment dialog gets the available activities and uses '/' as the name
            // separator.
            EquipmentDialog eqDialog = new EquipmentDialog(owner.settings.activity,local);
            String newName = eqDialog.getUserInput(eqd,equipName,'/',dialogName);
            // A null or empty name means the dialog was cancelled, so nothing is saved.
            if(newName !=null && newName.length() > 0)
            {//Update only without cancel
                // Uniqueness is settled before setType, so the stored record and the list entry
                // carry the same final name.
                newName=owner.checkEquipment(newName,oldName,eqd,no);
                eqd.setType(newName);
                if(no == 1)
                {//In diesem Fall ist nur Hinzufuegen
                    owner.options.equipment.addElement(newName);
                    owner.options.saveEquipment(eqd);
                    owner.options.saveEquipmentIndex();
                }else
                {//Umbenennen
                    // The new name takes the old name's place, so a renamed first entry stays
                    // first. The old record is deleted before the new one is saved, so an
                    // unchanged name is simply written again.
                    int idx=owner.options.equipment.indexOf(oldName);
                    owner.options.equipment.set(idx, newName);
                    owner.options.deleteEquipment(oldName);
                    owner.options.saveEquipment(eqd);
                    owner.options.saveEquipmentIndex();
                    if(owner.resultOpt != null && newName.equals(oldName) == false)
                    {
                        owner.resultOpt.put(oldName,newName);
                    }
                }
                owner.equips.setListData(owner.options.equipment);
		owner.equips.updateUI();
            }
        }
    }

    public JList getEquips()
    {
        return equips;
    }

    public JList getCustom()
    {
        return custom;
    }

    /**
     * Uses the same icon for every state, so the button looks like a plain image that does not
     * take focus when clicked.
     */
    public javax.swing.JRadioButton createButton(String img) {

	javax.swing.ImageIcon ic = new javax.swing.ImageIcon(local.getURL(img));
	javax.swing.JRadioButton button = new javax.swing.JRadioButton(ic);
	button.setSelectedIcon(ic);
	button.setPressedIcon(ic);
	button.setRolloverIcon(ic);
	button.setRequestFocusEnabled(false);
	return button;
    }

    /**
     * Formats as day.month.year without zero padding and adds 1 because Calendar months start at
     * 0, so 5 March 1980 becomes "5.3.1980". Clones the calendar so later changes to the chooser's
     * object don't alter dialogDate.
     */
    public void setDate(Calendar d)
    {
	birthday.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH))+"."+
	    String.valueOf(d.get(Calendar.MONTH)+1)+"."+
	    String.valueOf(d.get(Calendar.YEAR)));
	dialogDate = (java.util.Calendar)d.clone();
    }

    /**
     * Splits at the first and last dot: for "5.3.1980" the positions are 1 and 3, giving day "5",
     * month "3" and year "1980", and MONTH is set to 2. Time-of-day fields keep the values from
     * getInstance, and a non-numeric part throws NumberFormatException.
     */
    public void setDate(String argTok)
    {
	int fp = argTok.indexOf(".");
	int lp = argTok.lastIndexOf(".");

	String tfday  =argTok.substring(0,fp);
	String tfmonth=argTok.substring(fp+1,lp);
	String tfyear =argTok.substring(lp+1,argTok.length());
	birthday.setText(tfday+"."+tfmonth+"."+tfyear);

	dialogDate = Calendar.getInstance();
	dialogDate.set(Calendar.YEAR,Integer.parseInt(tfyear));
	dialogDate.set(Calendar.MONTH,Integer.parseInt(tfmonth)-1);
	dialogDate.set(Calendar.DAY_OF_MONTH,Integer.parseInt(tfday));
    }
}
