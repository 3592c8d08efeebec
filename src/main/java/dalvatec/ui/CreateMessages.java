/*
 * Builds and shows the program's modal Swing dialogs: option pickers, confirmations, a
 * target-altitude input, plain and error messages, a training legend and the content of an About
 * box. Each dialog reads its texts from the Localizer, splitting ';'-separated resource strings
 * into one radio button, check box or button label per entry, so the resource text decides how
 * many choices appear. The instance methods depend on the static Localizer set by the constructor,
 * so one CreateMessages must be built before they are called. Each method turns the JOptionPane
 * result into an int code whose meaning is described at the method.
 */
package dalvatec.ui;

import dalvatec.resource.Localizer;
import dalvatec.graphic.UIColors;
import dalvatec.util.IntegerInputVerifier;
import dalvatec.util.LinkLabel;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CreateMessages {
    /**
     * Static and shared by all instances, so the most recently constructed object's Localizer is
     * used everywhere; the static message methods do not touch it.
     */
    private static Localizer local;

    // Create a new object
    public CreateMessages(Localizer local) {
	CreateMessages.local = local;
    }
    
    // Dialog for changing the departure / entry point
    public int createChangeDepEntryDialog(Component comp) throws Exception
    {
       // Stays 0 unless OK is pressed with a selection, so 0 means the dialog was cancelled or
       // closed.
       int retVal = 0;
       Object[] message = new Object[2];
       message[0] = Utils.createLabel(local.getBundleStr("chgDepEntryMsg")+"   ", Color.black, 0, 11);
 
       // One radio button is created per ';'-separated entry, so adding an entry to the resource
       // adds a choice without code changes.
       String[] listChgOptions = local.getBundleStr("chgDepEntryOptions").split(";");
       JRadioButton[] rbChgOptions = new JRadioButton[listChgOptions.length];
       ButtonGroup groupChgOptions = new ButtonGroup();
       Box boxChgOptions = Box.createVerticalBox();
       boxChgOptions.add(Box.createVerticalGlue());
       for (int e=0; e<listChgOptions.length; e++) {
        rbChgOptions[e] = new JRadioButton(listChgOptions[e]);
        groupChgOptions.add(rbChgOptions[e]);
        boxChgOptions.add(rbChgOptions[e]);
       }
       // Preselecting the first button means that after OK one button is always selected and the
       // result is at least 1.
       rbChgOptions[0].setSelected(true);

       JPanel panel = new JPanel();
       panel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("chgDepEntryPaneTitel")));
       panel.setLayout(new GridLayout(1,1));
       panel.add(boxChgOptions);
        
       message[1] = panel;
       
       int ret = JOptionPane.showConfirmDialog(comp, message, local.getBundleStr("cdm.progname")+" "+local.getBundleStr("version")+
    	   		" - "+local.getBundleStr("chgDepEntryTitle"),
               JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
       
       // showConfirmDialog returns OK_OPTION for the OK button, which has the same value as
       // YES_OPTION.
       if (ret == JOptionPane.YES_OPTION ) {
	   // Selection for option to change the departure or entry
           for (int e=0; e<listChgOptions.length; e++) {
	       // Converts the zero-based button index to a 1-based result, e.g. the second option
	       // yields 2, keeping 0 free for cancel.
	       if (rbChgOptions[e].isSelected()) retVal=e+1;
	   }

       } else {
           retVal = 0;
       }
       return retVal;
    }

    /*
     * Dialog to select which option you would like report about the cycle tour.
     */
    public int createRepAppTourDialog(Component comp)
    {
       Object[] message = new Object[2];
       message[0] = Utils.createLabel(local.getBundleStr("repAppTourMessage"), Color.black, 0, 11);
 
       // The mode names, one radio button each, are laid out horizontally between glue so the row
       // is centred.
       String[] listOptions = local.getBundleStr("repAppTourMode").split(";");
       JRadioButton[] rbOptions = new JRadioButton[listOptions.length];
       ButtonGroup groupOptions = new ButtonGroup();
       Box boxOptions = Box.createHorizontalBox();
       boxOptions.add(Box.createHorizontalGlue());
       for (int e=0; e<listOptions.length; e++) {
        rbOptions[e] = new JRadioButton(listOptions[e]);
        groupOptions.add(rbOptions[e]);
        boxOptions.add(rbOptions[e]);
       }
       boxOptions.add(Box.createHorizontalGlue());
       rbOptions[0].setSelected(true);
       
       JPanel panel = new JPanel();
       panel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("repAppTourModeTitle")));
       panel.setLayout(new GridLayout(1,1));
       panel.add(boxOptions);
        
       message[1] = panel;
       
       // Button labels for the three answers of the YES_NO_CANCEL dialog come from one
       // ';'-separated resource string, so it needs at least three entries to fill the buttons.
       String[] options = local.getBundleStr("repAppTourOptions").split(";");
       
       int ret = JOptionPane.showOptionDialog(comp, message, local.getBundleStr("cdm.progname")+" "+local.getBundleStr("version")+
    	   		" - "+local.getBundleStr("repAppTourTitle"), JOptionPane.YES_NO_CANCEL_OPTION,
               JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
       // Closing the window counts as cancel, so the result is 0 (first button), 2 (cancel or
       // closed) or a mode code from the second button.
       if ( ret == JOptionPane.CLOSED_OPTION ) ret = JOptionPane.CANCEL_OPTION;
       
       // Only the second button reads the selected mode and replaces ret with 10 plus its index,
       // e.g. the third mode gives 12; the first button returns 0 unchanged and ignores the radio
       // selection.
       if (ret == JOptionPane.NO_OPTION ) {
	   // Selected report mode, encoded as 10 + index
           for (int e=0; e<listOptions.length; e++) {
	       if (rbOptions[e].isSelected()) 
		   ret=e+(int)10;
	   }

       }
       return ret;
    }

    /*
     * Dialog to select the datasets to merge into a single tour
     */
    public int createMergeTourDialog(Component comp)
    {
       Object[] message = new Object[2];
       message[0] = Utils.createLabel(local.getBundleStr("mergeTourMessage"), Color.black, 0, 11);
 
       // Check boxes rather than radio buttons, so any number of datasets, including none, can be
       // chosen.
       String[] listOptions = local.getBundleStr("mergeTourDatasets").split(";");
       JCheckBox[] cbOptions = new JCheckBox[listOptions.length];
       Box boxOptions = Box.createVerticalBox();
       boxOptions.add(Box.createVerticalGlue());
       for (int e=0; e<listOptions.length; e++) {
        cbOptions[e] = new JCheckBox(listOptions[e]);
        boxOptions.add(cbOptions[e]);
       }
       boxOptions.add(Box.createVerticalGlue());
       
       JPanel panel = new JPanel();
       panel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("mergeTourDatasetsTitle")));
       panel.setLayout(new GridLayout(1,1));
       panel.add(boxOptions);
        
       message[1] = panel;
       
       String[] options = local.getBundleStr("mergeTourOptions").split(";");
       
       int ret = JOptionPane.showOptionDialog(comp, message, local.getBundleStr("cdm.progname")+" "+local.getBundleStr("version")+
    	   		" - "+local.getBundleStr("mergeTourTitle"), JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
       // Closing the window is treated like the second button, so the result is 1 in every
       // non-confirm case.
       if ( ret == JOptionPane.CLOSED_OPTION ) ret = JOptionPane.NO_OPTION;
       
       // On confirm the result is 10 plus a bit for each checked dataset: with the first and third
       // checked it is 10 + 1 + 4 = 15, and with none checked it is exactly 10, so every confirm
       // result is at least 10.
       if (ret == JOptionPane.YES_OPTION ) {
	   // 10 plus one bit per selected dataset
	   ret = 10;
           for (int e=0; e<listOptions.length; e++) {
	       if (cbOptions[e].isSelected()) 
		   ret+=1<<e;
	   }

       }
       return ret;
    }


    // Dialog for a message ...
    static public void createMessage(Component comp, String title, String msg) {
       Object[] message = new Object[1];
       message[0] = Utils.createLabel(msg+"   ", Color.black, 0, 11);
       JOptionPane.showMessageDialog(comp, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    // Dialog for a Error-message ...
    static public void createErrorMessage(Component comp, String title, String msg) {
       Object[] message = new Object[1];
       message[0] = Utils.createLabel(msg+"   ", Color.black, 0, 11);
       JOptionPane.showMessageDialog(comp, message, title, JOptionPane.ERROR_MESSAGE);
    }

    // Dialog for changing the target altitude ...
    public int createTargetAltDialog(Component comp, int startAlt, int endAlt) {
       Object[] message = new Object[3];
       // replaceFirst takes a regular expression, but the placeholders and the digits of the
       // numbers have no special meaning, so both values are inserted as written.
       String tmpStr = local.getBundleStr("inputTargetAltMsg").replaceFirst("@start",String.valueOf(startAlt));
       tmpStr = tmpStr.replaceFirst("@end", String.valueOf(endAlt));
       message[0] = Utils.createLabel(tmpStr+"   ", Color.black, 0, 11);
       // The field starts with startAlt and its verifier is also given startAlt.
       JTextField	jtf = new JTextField(String.valueOf(startAlt));
       jtf.setColumns(15);
       jtf.setEditable(true);
       jtf.setBackground(UIColors.ColorEdit);
       jtf.setForeground(Color.black);
       jtf.setBorder(BorderFactory.createLoweredBevelBorder());
       jtf.setInputVerifier(new IntegerInputVerifier(local, startAlt));

       JPanel  panel = new JPanel();
       panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
       panel.add(Utils.createLabel(local.getBundleStr("inputTargetAltLabel"), Color.darkGray, 1, 11));
       panel.add(new JLabel(" "));
       panel.add(jtf);
       panel.add(new JLabel("                  "));
       message[1] = panel;
       message[2] = new JLabel(" ");
       
       String[] options = local.getBundleStr("inputTargetAltOptions").split(";");
       
       int ret = JOptionPane.showOptionDialog(comp, message, local.getBundleStr("cdm.progname")+" "+local.getBundleStr("version")+
    	   		" - "+local.getBundleStr("inputTargetAltTitle"), JOptionPane.OK_CANCEL_OPTION,
               JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
       // Closing the window is treated as the second button so that only an explicit OK reads the
       // field.
       if ( ret == JOptionPane.CLOSED_OPTION ) ret = JOptionPane.NO_OPTION;
       // endAlt is the fallback result: with startAlt 250 and endAlt 900, cancelling returns 900,
       // while OK with "1200" returns 1200.
       int retAlt = endAlt;
       
       if ( ret == JOptionPane.YES_OPTION ) {
	   try {
	       retAlt = Integer.parseInt(jtf.getText());
	   } catch ( NumberFormatException ex ) {
	       // Text that Integer.parseInt rejects also falls back to endAlt.
	       retAlt = endAlt;
	   }
       }
       return retAlt;
    }

    // Dialog to read in a dat or a profile File
    public int createDatOrProfilDialog(Component comp) {
        Object[] message = new Object[1];
        message[0] = Utils.createLabel(local.getBundleStr("confDatOrProfilMessage")+"   ", Color.black, 0, 11);
 
        String[] options = local.getBundleStr("confDatOrProfilOptions").split(";");
        int ret = JOptionPane.showOptionDialog(comp, message, local.getBundleStr("cdm.progname")+" "+local.getBundleStr("version")+
         		    " - "+local.getBundleStr("confDatOrProfilTitle"), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // Closing the window maps to CANCEL_OPTION, so the result is always 0, 1 or 2 for the
        // three buttons in order.
        if ( ret == JOptionPane.CLOSED_OPTION ) ret = JOptionPane.CANCEL_OPTION;
        return ret;
     }

    // Confirm dialog to solve the save tour / save to profile issue
    public int createSaveConfirmDialog(Component comp) {
	Object[] message = new Object[1];
	message[0] = Utils.createLabel(local.getBundleStr("confSaveTourMessage")+"   ", Color.black, 0, 11);
 
	String[] options = local.getBundleStr("confSaveTourOptions").split(";");
	int ret = JOptionPane.showOptionDialog(comp, message, local.getBundleStr("cdm.progname")+" "+local.getBundleStr("version")+
			" - "+local.getBundleStr("confSaveTourTitle"), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	// Same mapping as the dat/profile dialog: 0 and 1 are the first two buttons, 2 is cancel or a
	// closed window.
	if ( ret == JOptionPane.CLOSED_OPTION ) ret = JOptionPane.CANCEL_OPTION;
	return ret;
    }

    // Confirm dialog to solve the "File already exists" - issue
    public int createReplaceConfirmDialog(Component comp, String fileName) {
	// fileName becomes the replacement argument of replaceFirst below, where a backslash escapes
	// the next character and a dollar sign starts a group reference; both are escaped here so the
	// inserted path shows as written.
	String fs2=File.separator+File.separator;
	// quoteReplacement escapes every backslash and dollar sign, whatever the separator is.
	fileName = Matcher.quoteReplacement(fileName);
	Object[] message = new Object[1];
	message[0] = Utils.createLabel(local.getBundleStr("confReplaceFileMessage").replaceFirst("@file",fileName)+"   ", 
					Color.black, 0, 11);
                                                  
	String[] options = local.getBundleStr("confReplaceFileOptions").split(";");
 
	int ret = JOptionPane.showOptionDialog(comp, message, local.getBundleStr("cdm.progname")+" "+
		   local.getBundleStr("version")+" - "+local.getBundleStr("confReplaceFileTitle"),
		      JOptionPane.YES_NO_OPTION,
		          JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	// A closed window counts as the second button (NO_OPTION), so only an explicit first-button
	// click returns YES_OPTION.
	if ( ret == JOptionPane.CLOSED_OPTION ) ret = JOptionPane.NO_OPTION;
	return ret;
    }

    // Confirm dialog to solve the "Do you really want to do that"-issue when merging two tours
    public int createMergeConfirmDialog(Component comp, int ratio) {
	Object[] message = new Object[1];
	message[0] = Utils.createLabel(local.getBundleStr("confMergeFileMessage").replaceFirst("@ratio",String.valueOf(ratio))+
		    					"   ",  Color.black, 0, 11);
                                                  
	String[] options = local.getBundleStr("confMergeFileOptions").split(";");
 
	int ret = JOptionPane.showOptionDialog(comp, message, local.getBundleStr("cdm.progname")+" "+
		   local.getBundleStr("version")+" - "+local.getBundleStr("confMergeFileTitle"),
		      JOptionPane.YES_NO_OPTION,
		          JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	// As with the replace dialog, anything but the first button, including closing the window,
	// returns NO_OPTION.
	if ( ret == JOptionPane.CLOSED_OPTION ) ret = JOptionPane.NO_OPTION;
	return ret;
    }

    // build a large message on training areas and methods   
    static public void createTrainAreaMessage(Component comp, String title, Localizer local) {
       Object[] message = new Object[3];
       JPanel panel = new JPanel();
       panel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainLegend")));
       panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
       // Each ';'-separated area name yields a two-column row whose keys are built from it: an
       // area "X" reads "trainX" for the name and "trainXdesc" for its description.
       String[] areaVal = local.getBundleStr("trainAreas").split(";");
       for (int i=0; i<areaVal.length; i++) {
           JPanel ipanel = new JPanel();
       	   ipanel.setLayout(new GridLayout(1,2));
       	   ipanel.add(Utils.createLabel(local.getBundleStr(new StringBuffer("train").append(areaVal[i]).toString()),
       		   Color.black));
       	   ipanel.add(Utils.createLabel(
		   local.getBundleStr(new StringBuffer("train").append(areaVal[i]).append("desc").toString()), Color.black));
       	   panel.add(ipanel);
       }
       message[0] = panel;
      
       JPanel panel2 = new JPanel();
       panel2.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainSW")));
       panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
       panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc1"), Color.black));
       panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc2"), Color.black));
       
       JPanel panel3 = new JPanel();
       panel3.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("trainMethod")));
       panel3.setLayout(new BoxLayout(panel3,BoxLayout.Y_AXIS));
       panel3.add(Utils.createLabel(local.getBundleStr("trainMethod1"), Color.black));
       panel3.add(Utils.createLabel(local.getBundleStr("trainMethod2"), Color.black));
       panel3.add(Utils.createLabel(local.getBundleStr("trainMethod3"), Color.black));
       panel3.add(Utils.createLabel(local.getBundleStr("trainMethod4"), Color.black));
      
       message[1] = panel2;
       message[2] = panel3;
      
       JOptionPane.showMessageDialog(comp, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    // build the 'About' - Message
    public Object[] createAboutMessage() {
	// The caller receives the rows as an array, for example to pass as the message of a dialog;
	// the fixed size of 20 must match the highest index filled below.
	Object[] about = new Object[20];
	about[0] = Utils.createLargeLabel(local.getBundleStr("cdm.progname")+" "+local.getBundleStr("version"), Color.blue);
	about[1] = Utils.createLabel(local.getBundleStr("noticeDesc1"), Color.black);
	about[2] = Utils.createLabel("JAVA Version "+System.getProperty("java.version")+" "+
                                  System.getProperty("os.name")+"/"+System.getProperty("os.version")+ " ("+
                                  local.getBundleStr("buildDate")+") ", Color.black);
	// A label of spaces acts as an empty spacer row between groups.
	about[3] = Utils.createLabel("                         ", Color.black);
	about[4] = Utils.createLabel(local.getBundleStr("copyright")+" "+local.getBundleStr("author")+" ", Color.black);
	// LinkLabel is given the same bundle value twice, once after a visible prefix as the text and
	// once on its own.
	about[5] = new LinkLabel("Homepage: "+local.getBundleStr("link2homeSite"), local.getBundleStr("link2homeSite"), Color.blue);
	about[6] = new LinkLabel("Forum: "+local.getBundleStr("link2forum"), local.getBundleStr("link2forum"), Color.blue);
	about[7] = Utils.createLabel("                         ", Color.black);
	about[8] = Utils.createLabel(local.getBundleStr("noticeDesc2")+"   ", Color.black);
	about[9] = Utils.createLabel(local.getBundleStr("author")+"   ", Color.black);
	about[10] = Utils.createLabel(local.getBundleStr("author2")+"   ", Color.black);
	about[11] = Utils.createLabel("                         ", Color.black);
	about[12] = Utils.createLabel(local.getBundleStr("noticeLicence")+"   ", Color.black);
	about[13] = Utils.createLabel("                         ", Color.black);
	about[14] = Utils.createLabel("This product includes software developed by RXTX.org", Color.black);
	about[15] = new LinkLabel(local.getBundleStr("link2rxtx"), local.getBundleStr("link2rxtx"), Color.blue);
	about[16] = Utils.createLabel("                         ", Color.black);
	about[17] = Utils.createLabel("This product includes software developed by L2FProd.com", Color.black);
	about[18] = new LinkLabel(local.getBundleStr("link2l2fprod"), local.getBundleStr("link2l2fprod"), Color.blue);
	about[19] = Utils.createLabel("                         ", Color.black);
	return about;
    }
}
