/*
 * Shows a tour's altitude profile as a Swing panel: a TourChart2D in the center, a title and
 * toggle-button toolbar above it, and a status bar below it. The tour is either read from a file,
 * with the reader chosen by extension, or passed in directly. Both constructors then call
 * initProfil, which must run before any button handler because it creates dp, tr and the buttons.
 * Each button carries a ButtonAction code that calls back into one method here. That method flips
 * a chart flag and repaints, or opens the info, print, compare or export step. The heart-rate zone
 * bounds, their labels and the area checkbox are static, so all panels share them.
 */
package dalvatec.profil2d;

import dalvatec.filter.ImportTours;
import dalvatec.graphic.ImageWriter;
import dalvatec.graphic.TourChart2D;
import dalvatec.resource.Localizer;
import dalvatec.tour.Tour;
import dalvatec.util.TurFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implementierung eines zweidimensionalen Prols basierend auf den
 * Entfernungs-Erfassungsdaten eines Bike-Computer 
 * */
public class Profil2D extends JPanel {

	private static final long serialVersionUID = -3821670926008427972L;
	/**
	 * Null when the panel is embedded without a frame; in that case the heart-rate and exit
	 * buttons are never added, and EXIT disposes this frame.
	 */
	public JFrame parent;
	
	/**
	 * The chart that every toolbar action works on; it is also the Printable for printing and the
	 * component drawn into the PNG export.
	 */
	public TourChart2D dp;
	/**
	 * Set by initProfil and read by all display and info methods; the tour field below holds the
	 * same object and is only read by exportImg.
	 */
	private Tour tr;
	
	/**
	 * Toggle buttons used as push buttons: most handlers reset their selected state. displayMode
	 * and displayFlags stay pressed to mirror the chart's mode.
	 */
	private JToggleButton displayMode;
	private JToggleButton displayHF;
	private JToggleButton displayFlags;
	private JToggleButton compareBut;
	
	private JToggleButton printBut;
	private JToggleButton exitBut;
	private JToggleButton infoBut;
	private JToggleButton exportBut;
	/**
	 * Handed to the chart; the single space gives the label a text line's height while it is
	 * otherwise empty.
	 */
	private JLabel statusbar = new JLabel(" ");
	/**
	 * Static and replaced by every initProfil, so the last panel built decides the Localizer that
	 * all panels' dialogs use.
	 */
	private static Localizer local;
	
	//Herzfrequenzzone
	private static int hfMin = 120;
	/**
	 * Defaults only; initProfil overwrites both bounds and showHF with its arguments.
	 */
	private static int hfMax = 160;
	private static boolean showHF = false;
	
	// Optionen
	public static JLabel slFromLabel = new JLabel();
	/**
	 * Hold the zone bounds as text; showInfos parses them back with Integer.parseInt, so they must
	 * always contain an integer. The sliders' 0..210 range means the value must also lie in that
	 * range.
	 */
	public static JLabel slToLabel = new JLabel();
	/**
	 * Recreated by each initProfil but kept static, so the info dialog of every panel uses the
	 * most recently created checkbox.
	 */
	public static JCheckBox showHFarea;
	
	// Icon's
	ImageIcon logoDst;
	ImageIcon logoTM;
	ImageIcon logoHF;
	ImageIcon logoNoHF;

	Tour tour;
	
    /**
     * Chooses the reader by extension. lastIndexOf > 0 matches the extension anywhere after the
     * first character, and the checks run in order: "a.cdm.tur" is read as CDM. A mixed-case
     * ".Tur" or any other name falls through to readFugawi.
     */
    public Profil2D(String name, JFrame frame, String progname, int argHFmin, int argHFmax, 
   		boolean argShowHF, Localizer local) {
    	
    	ImportTours tur = new ImportTours(local);
    	
       	if(name.lastIndexOf(".cdm") > 0 || name.lastIndexOf(".CDM") > 0) {
    		tur.readCdm(name);
    	}else if(name.lastIndexOf(".hrm") > 0 || name.lastIndexOf(".HRM") > 0){
    		tur.readHrm(name);
    	}else if(name.lastIndexOf(".crp") > 0 || name.lastIndexOf(".CRP") > 0) {
    		tur.readCrp(name);
    	}else if(name.lastIndexOf(".tur") > 0 || name.lastIndexOf(".TUR") > 0 ) {
    		tur.readTur(name);
    	}else { 	
    		tur.readFugawi(name);
    	}
       	tour = tur.getImportAsTour();
    	
    	initProfil(tour, frame, progname, argHFmin, argHFmax, argShowHF, local);
    }
    
    /**
     * Uses an already loaded tour, so no file is read.
     */
    public Profil2D(Tour tour, JFrame frame, String progname, int argHFmin,
    	int argHFmax, boolean argShowHF, Localizer local) {
    	
    	this.tour = tour;
    	
    	initProfil(tour, frame, progname, argHFmin, argHFmax, argShowHF, local);
    }

    /**
     * Sets the shared static zone state, builds the chart from it, then the toolbar and layout.
     * The chart must exist before its marker and distance flags are set below.
     */
    public void initProfil(Tour tour, JFrame frame, String progname, int argHFmin,
    	int argHFmax, boolean argShowHF, Localizer local) {
        setLayout(new BorderLayout());
		 
		logoDst = new ImageIcon(local.getURL("resources/dst.gif"));
		logoTM = new ImageIcon(local.getURL("resources/watch.gif"));
		logoHF = new ImageIcon(local.getURL("resources/heartrate.gif"));
		logoNoHF = new ImageIcon(local.getURL("resources/noheartrate.gif"));

		parent = frame;

		tr = tour;
		Profil2D.local = local;
		
		hfMin = argHFmin;
		hfMax = argHFmax;
		showHF = argShowHF;
		
		slFromLabel.setText(String.valueOf(hfMin));
		slToLabel.setText(String.valueOf(hfMax));
		showHFarea = new JCheckBox(local.getBundleStr("showArea"));
		showHFarea.setSelected(showHF);
		
		
		// Gives the info dialog a non-null start text; an empty string stays as it is, so only
		// null is actually changed.
		if(tr.getStartPoint() == null || tr.getStartPoint().length() == 0) {
			tr.setStartPoint("");
		}

		if(tr.getEndPoint() == null || tr.getEndPoint().length() == 0) {
			tr.setEndPoint("");
		}

        // The chart receives the zone and area setting as they stand now. Later changes reach it
        // only through showInfos.
        dp = new TourChart2D(tr, progname, statusbar, local.getLoc(),
        		showHFarea.isSelected(), hfMin, hfMax);

        TitledBorder border = new TitledBorder(new EtchedBorder(), "");
        border.setTitleColor(Color.black);

        JLabel label1 = new JLabel(progname);
        label1.setFont(new Font(label1.getFont().getFontName(),Font.BOLD, 18));
        label1.setForeground(Color.black);

        JLabel label2 = new JLabel("- " + local.getBundleStr("altitudeDia") + " -"); 
        label2.setFont(new Font(label1.getFont().getFontName(),Font.BOLD, 14));
        label2.setForeground(Color.black);
        
        ImageIcon logoExt = new ImageIcon(local.getURL( "resources/exit16.gif"));
        ImageIcon logoInf = new ImageIcon(local.getURL("resources/infos.gif" ));
        ImageIcon logoPrn = new ImageIcon(local.getURL("resources/print.gif" ));
        ImageIcon logoCom = new ImageIcon(local.getURL("resources/compare.gif" ));
        ImageIcon logoExp = new ImageIcon(local.getURL("resources/export16.gif" ));
        ImageIcon logoFlags = new ImageIcon(local.getURL("resources/mark.gif"));
        Insets margin = new Insets(5, 10, 3, 10);

        infoBut = new JToggleButton(logoInf);
        infoBut.addActionListener(new ButtonAction(this, ButtonAction.SHOW_INFO));
        infoBut.setToolTipText(local.getBundleStr("tooltipInfo"));
        infoBut.setMargin(margin);

        printBut = new JToggleButton(logoPrn);
        printBut.addActionListener(new ButtonAction(this, ButtonAction.PRINT));
        printBut.setToolTipText(local.getBundleStr("tooltipPrint"));
        printBut.setMargin(margin);

        exportBut = new JToggleButton(logoExp);
        exportBut.setToolTipText(local.getBundleStr("tooltipExport"));
        exportBut.addActionListener(new ButtonAction(this, ButtonAction.EXPORT));
        exportBut.setMargin(margin);
        
        //Nur bei hostet greifbar
        displayHF = new JToggleButton(logoHF);
        displayHF.addActionListener(new ButtonAction(this, ButtonAction.DISPLAY_HF));
        displayHF.setToolTipText(local.getBundleStr("tooltipHF"));
        displayHF.setMargin(margin);

        displayMode = new JToggleButton(logoTM);
        displayMode.addActionListener(new ButtonAction(this, ButtonAction.DISPLAY_DISTANCE));
        displayMode.setToolTipText(local.getBundleStr("tooltipMode"));
        displayMode.setMargin(margin);
        
        displayFlags = new JToggleButton(logoFlags);
        displayFlags.addActionListener(new ButtonAction(this, ButtonAction.DISPLAY_MARKERS));
        displayFlags.setToolTipText(local.getBundleStr("tooltipFlags"));
        displayFlags.setMargin(margin);
        
        // Markers start visible, and the flags button is pre-selected to match.
        dp.setDisplayMarks(true);
        displayFlags.setSelected(true);
         
        // A trip under 60 s switches the chart off distance mode and keeps the mode button
        // pressed. For exactly 60 s this branch is skipped, yet changeDisplayMode (which needs
        // more than 60) will not toggle either.
        if(tr.getLengthOfTripInSec() < 60){
        	dp.setDisplayDist(false);
            displayMode.setSelected(true);
        }

        compareBut = new JToggleButton(logoCom);
        compareBut.addActionListener(new ButtonAction(this, ButtonAction.COMPARE));
        compareBut.setToolTipText(local.getBundleStr("tooltipComp"));
        compareBut.setMargin(margin);

        //Icons oben Rechts
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(infoBut);
        // The heart-rate button is only offered when a frame exists.
        if (parent != null){
            buttonPanel.add(displayHF);
        }
        buttonPanel.add(displayMode);
        buttonPanel.add(displayFlags);
        buttonPanel.add(compareBut);
        buttonPanel.add(printBut);
        buttonPanel.add(exportBut);

       // Exit only makes sense with a frame to dispose.
       if (parent != null){
           exitBut = new JToggleButton(logoExt);
           exitBut.addActionListener(new ButtonAction(this, ButtonAction.EXIT));
           exitBut.setToolTipText(local.getBundleStr("tooltipExit"));
           exitBut.setMargin(margin);
           buttonPanel.add(exitBut);
        }

        //Beschriftung Oben Links
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(1, 2));
        labelPanel.add(label1);
        labelPanel.add(label2);

        JPanel panel = new JPanel();
        panel.setBorder(border);
        panel.setForeground(Color.black);
        panel.setLayout(new GridLayout(1,2));
        panel.add(labelPanel);
        panel.add(buttonPanel);

        
        JPanel jPDiagramStatus = new JPanel();
        jPDiagramStatus.setLayout(new GridLayout(1,1));
        jPDiagramStatus.add(statusbar);
        jPDiagramStatus.setBorder(BorderFactory.createLoweredBevelBorder());
                
        // Container.add(String, Component) passes the BorderLayout region names as constraints.
        add("North", panel);
        add("Center", dp);
        add("South", jPDiagramStatus);

    }
    
    /**
     * Builds three panels (tour data, note, chart options) into one modal message dialog. It then
     * copies the option values into the chart when the dialog closes.
     */
    void showInfos(){
        int i = 0;
        Object[] message = new Object[3];

      	TitledBorder b = new TitledBorder(new EtchedBorder(), tr.getName());
        b.setTitleColor(Color.black);
        
        //Benutzer Daten
        JPanel panel = new JPanel();
        panel.setBorder(b);
        // 5 rows by 6 columns gives 30 cells for the 15 caption/value label pairs below, filled
        // row by row, so each row shows three pairs.
        panel.setLayout(new GridLayout(5, 6));
        
        //Startpunkt
        JLabel label = createBlackLabel(local.getBundleStr("infoStart"));
        panel.add(label);
        label = createBlueLabel(tr.getStartPoint());
        panel.add(label);
        
        //Fahrer
        label = createBlackLabel(local.getBundleStr("infoBiker"));
        panel.add(label);
        label = createBlueLabel(tr.getBikerFirstname() + " " + tr.getBikerLastname());
        panel.add(label);

        //Geburtsdatum
        label = createBlackLabel(local.getBundleStr("infoBirth"));
        panel.add(label);
        label = createBlueLabel(tr.getBikerBirthday());
        panel.add(label);

        //Endpunkt
        label = createBlackLabel(local.getBundleStr("infoTarget"));
        panel.add(label);
        label = createBlueLabel(tr.getEndPoint());
        panel.add(label);
        
        //Verein
        label = createBlackLabel(local.getBundleStr("infoClub"));
        panel.add(label);
        label = createBlueLabel(tr.getBikerOrg());
        panel.add(label);

        //Gewicht
        label = createBlackLabel(local.getBundleStr("infoWeight"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getBikerWeight()) + " kg");
        panel.add(label);

        //HFmin
        label = createBlackLabel(local.getBundleStr("infoHFmin"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getPulseMin()) + " bpm");
        panel.add(label);

        //RMmin
        label = createBlackLabel(local.getBundleStr("infoCCmin"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getCadenceMin()) + " rpm");
        panel.add(label);

        //Anstieg AVG
        label = createBlackLabel(local.getBundleStr("infoAccAV"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getRiseAvg()) + " %");
        panel.add(label);
            
        //HFmax
        label = createBlackLabel(local.getBundleStr("infoHFmax"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getPulseMax()) + " bpm");
        panel.add(label);

        //RMmax
        label = createBlackLabel(local.getBundleStr("infoCCmax"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getCadenceMax()) + " rpm");
        panel.add(label);

        //Anstieg MAX
        label = createBlackLabel(local.getBundleStr("infoAccMax"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getRiseMax()) + " %");
        panel.add(label);
         
       //HF AVG
        label = createBlackLabel(local.getBundleStr("infoHFAV"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getPulseAvg()) + " bpm");
        panel.add(label);

        //Rtm AVG
        label = createBlackLabel(local.getBundleStr("infoCCAV"));
        panel.add(label);
        label = createBlueLabel(String.valueOf(tr.getCadenceAvg()) + " rpm");
        panel.add(label);
        
        //Ausrüstung
        label = createBlackLabel(local.getBundleStr("infoEquip"));
        panel.add(label);
        label = createBlueLabel(tr.getEquip());
        panel.add(label);
     
        //Kommentar
        TitledBorder b2 = new TitledBorder(new EtchedBorder(), local.getBundleStr("infoNote"));
        b2.setTitleColor(Color.black);
        JPanel panel2 = new JPanel();
        panel2.setBorder(b2);
        
        // 12 rows by 60 columns; the area shares the panel's background and wraps at word
        // boundaries.
        JTextArea note = new JTextArea(tr.getDesc(),12,60);
        note.setLineWrap(true);
        note.setWrapStyleWord(true);
        note.setBackground(panel2.getBackground());
        note.setFont(new Font(panel2.getFont().getFontName(),Font.PLAIN, 10));
        
        panel2.add(note);
        
        //Optionen
        TitledBorder b3 = new TitledBorder(new EtchedBorder(), local.getBundleStr("infoDia"));
        b3.setTitleColor(Color.black);
        JPanel panel3 = new JPanel();
        panel3.setBorder(b3);
        panel3.setLayout(new GridLayout(2, 3));
        
        JLabel labelFrom = new JLabel(local.getBundleStr("infoHF")+" [bpm]:");
        panel3.add(labelFrom);
        
        // JSlider rejects an initial value outside 0..210 with IllegalArgumentException, which is
        // why the label text must stay in range.
        int slMin = 0, slMax = 210;
        JSlider slFrom = new JSlider(JSlider.HORIZONTAL, slMin, slMax, 
        		Integer.parseInt(slFromLabel.getText()));
        JSlider slTo = new JSlider(JSlider.HORIZONTAL, slMin, slMax, 
        		Integer.parseInt(slToLabel.getText()));

        // Each listener writes its slider's value into the static label while dragging. The
        // labels, not the sliders, carry the chosen bounds out of the dialog.
        HFListener fromList = new HFListener(slFromLabel, 
        		Integer.parseInt(slFromLabel.getText()));
        HFListener toList = new HFListener(slToLabel, 
        		Integer.parseInt(slToLabel.getText()));
        slFrom.addChangeListener(fromList);
        slTo.addChangeListener(toList);
        
        panel3.add(slFrom);
        panel3.add(slTo);
        
        // Adding the shared checkbox here moves it into this dialog's panel, because a Swing
        // component has only one parent.
        showHFarea.setToolTipText(local.getBundleStr("tooltipArea"));
        
        panel3.add(showHFarea);
        panel3.add(slFromLabel);
        panel3.add(slToLabel);

          
        message[i++] = panel;
        message[i++] = panel2;
        message[i++] = panel3;
        
        // Blocks until the dialog is closed; it has only an OK choice, so any way of closing
        // applies the settings below.
        JOptionPane.showMessageDialog(this, message, local.getBundleStr("infoDetails"),
            JOptionPane.INFORMATION_MESSAGE);
        
        //Nun die Einstellungen der Grafik nachziehen
        dp.setShowHFarea(showHFarea.isSelected());
        dp.setPulseMin(Integer.parseInt(slFromLabel.getText()));
        dp.setPulseMax(Integer.parseInt(slToLabel.getText()));
        
        // Releases the toggle button so it acts like a push button.
        infoBut.setSelected(false);
        updateUI();
    }
    
        
    /**
     * Caption label: black, 10 pt plain, in the current font family.
     */
    public JLabel createBlackLabel(String text){
    	JLabel label;
    	
        label = new JLabel(text);
        label.setForeground(Color.black);
        label.setFont(new Font(label.getFont().getFontName(), Font.PLAIN, 10));
        
        return label;
    }
    
    /**
     * Value label: blue, 10 pt plain, so values stand apart from their black captions.
     */
    public JLabel createBlueLabel(String text){
    	JLabel label;
    	
        label = new JLabel(text);
        label.setForeground(Color.blue);
        label.setFont(new Font(label.getFont().getFontName(), Font.PLAIN, 10));
        
        return label;
    }


    /**
     * Flips the chart's own pulse flag rather than reading the button, then repaints so the change
     * shows.
     */
    public void changeHeartrate(){
    	
        if (!dp.isDisplayPulse()){
        	dp.setDisplayPulse(true);
         }else{
             dp.setDisplayPulse(false);
         }
         dp.repaint();
    }
    
    /**
     * Switching is only allowed for trips longer than 60 s. Otherwise the button is forced back to
     * pressed, so it keeps showing the non-distance mode chosen in initProfil.
     */
    public void changeDisplayMode(){
    	
        if(tr.getLengthOfTripInSec() > 60){	
            if (dp.isDisplayDist()){
                dp.setDisplayDist(false);
            }else{
                dp.setDisplayDist(true);
            }
            dp.repaint();
        }else
            displayMode.setSelected(true);
    }
    
    /**
     * Flips marker visibility on the chart and repaints.
     */
    public void changeDisplayFlags(){
        if (dp.isDisplayMarks()){
            dp.setDisplayMarks(false);
        }else{
            dp.setDisplayMarks(true);
        }
        dp.repaint();
    }
   
    /**
     * Prints only if the user confirms the print dialog. Print failures are written to the stack
     * trace and shown in an error dialog, and the button is released in every case.
     */
    void printProfil(){
    	PrinterJob printJob = PrinterJob.getPrinterJob();
    	PageFormat pf = printJob.defaultPage();
    	pf.setOrientation(PageFormat.LANDSCAPE);
    	printJob.setPrintable(dp, pf);
    	boolean pDialogState = printJob.printDialog();
    	if (pDialogState){
    		try {
    			printJob.print(); 
    		} catch (Exception ex) {
    			ex.printStackTrace();
    			JOptionPane.showMessageDialog(this, ex.toString(), "Error",
    					JOptionPane.ERROR_MESSAGE);
    		}
    	}
        printBut.setSelected(false);
    }
    
    //neue Profildatei vergleichen
    public static String lastFile = new StringBuffer(String.valueOf(System.getProperty("user.dir")))
		.append("/empty.tur").toString();
    /**
     * Clears any earlier comparison tour first, so cancelling the chooser leaves the chart with no
     * comparison. profilname then stays empty and nothing is read.
     */
    void compare(){
    	dp.setCmpTour(null);
        compareBut.setSelected(false);
        String profilname = "";
        
        String actDir = System.getProperty("user.dir");
        // Folder of the last chosen file. With "/data/a.tur" and separator "/" it gives "/data";
        // an index of 0 or -1 keeps the working directory.
        int sepIndex = lastFile.lastIndexOf(System.getProperty("file.separator"));
        if (sepIndex > 0)
            actDir = lastFile.substring(0, sepIndex); 	
        JFileChooser chooser = new JFileChooser(actDir);
        chooser.addChoosableFileFilter(new TurFilter()); 
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
        	try{
        	    // If resolving the canonical path fails, an error dialog is shown and the method
        	    // returns before anything is loaded.
        	    profilname = chooser.getSelectedFile().getCanonicalPath();
        	}catch(IOException e){
        		JOptionPane.showMessageDialog(this, 
        			local.getBundleStr("errorNotFound") + ": " + 
        			      chooser.getSelectedFile().getName(), "Error", 
				      JOptionPane.ERROR_MESSAGE);
        		//..und zurückspringen..
        		dp.repaint();
        		return;
            }
        }
        // Same extension dispatch as the file constructor, with the same substring matching and
        // the Fugawi fallback.
        if(profilname != null && profilname.length() > 0){
            
        	//Datei Einlesen -- CodeDublette von oben 
            ImportTours tur = new ImportTours(local);
        	if(profilname.lastIndexOf(".cdm") > 0 ||
                    profilname.lastIndexOf(".CDM") > 0) {
        		tur.readCdm(profilname);
        	}else if(profilname.lastIndexOf(".hrm") > 0 ||
                    profilname.lastIndexOf(".HRM") > 0) {
        		tur.readHrm(profilname);
        	}else if(profilname.lastIndexOf(".crp") > 0 ||
                    profilname.lastIndexOf(".CRP") > 0) {
        		tur.readCrp(profilname);
        	}else if(profilname.lastIndexOf(".tur") > 0 || 
        	        profilname.lastIndexOf(".TUR") > 0){
            	tur.readTur(profilname);
        	}else { 	
        		tur.readFugawi(profilname);
        	}
        	//...und zuweisen
        	dp.setCmpTour(tur.getImportAsTour());
            lastFile = profilname;
        }        
        dp.repaint();
    }

    /**
     * Writes the chart as "<tour name>.png". The relative File resolves against the working
     * directory, and the image size is the chart's current on-screen width and height.
     */
    private void exportImg(){
        exportBut.setSelected(false);
    	String filename = new StringBuffer(String.valueOf(tour.getName()))
    		.append(".png").toString();

    	// Stores the export name on the tour before building the File from it.
    	tour.setExportFileName(filename);
    	File file = new File(tour.getExportFileName());
    	
		try {
			// Success is confirmed in a dialog. A failure is reported on the stack trace, on
			// standard error and in an error dialog.
			ImageWriter.writePNG(file, dp, dp.getWidth(), dp.getHeight());
			JOptionPane.showMessageDialog(this, 
					local.getBundleStr("exportConfirm") +
	      		    	filename, "ImageWriter", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			e.printStackTrace();
			String msg = new StringBuffer(e.getClass().getName()).append(": ")
			.append(e.getMessage()).append("\n")
			.append("ERROR: Saving of the tour diagram!").toString();
	        System.err.println(msg);
	        JOptionPane.showMessageDialog(this, msg, "ImageWriter", JOptionPane.ERROR_MESSAGE);
		}
    }

    
    //Klassen für die Aktionen in den Menüs und Buttons
    static class ButtonAction extends AbstractAction
    {
		private static final long serialVersionUID = -7222939556294890516L;
		final static int SHOW_INFO = 1;
        /**
         * EXIT shares the switch's default branch, so any code not listed here also disposes the
         * owner's frame.
         */
        final static int EXIT = 2;
        final static int PRINT = 3;
        final static int DISPLAY_HF = 4;
        final static int DISPLAY_DISTANCE = 5;
        final static int COMPARE = 6;
        final static int EXPORT = 7;
        final static int DISPLAY_MARKERS = 8;
        /**
         * Fixed at construction; one instance is registered per button.
         */
        int action;
        final Profil2D owner;

        ButtonAction(Profil2D profil, int actionNo){
        	// The name is never displayed, because the action is added as a listener rather than
        	// set as the button's action.
        	super("Button");
        	owner = profil;
        	action = actionNo;
        }

        public void actionPerformed(ActionEvent e)
        {
        	// Runs on the event thread, so the dialogs opened by these methods block further
        	// button handling until they close.
        	switch(action){
        	case SHOW_INFO:
        		owner.showInfos();
        		break;
        	case PRINT:
        		owner.printProfil();
        		break;
    		case DISPLAY_HF:
    			owner.changeHeartrate();
    			break;
    		case DISPLAY_DISTANCE:
    			owner.changeDisplayMode();
    			break;
    		case COMPARE:
    			owner.compare();
    			break;
    		case EXPORT:
    			owner.exportImg();
    			break;
        	case DISPLAY_MARKERS:
        		owner.changeDisplayFlags();
        		break;
        	case EXIT:
        	default:
        		//Fenster schließen
        		owner.parent.dispose();
        	}
        }
    }

    
    /**
     * Inner class that mirrors a slider's value into a label as the slider moves.
     */
    class HFListener implements ChangeListener
    {
    	/**
    	 * One of the static bound labels, so the value survives after the dialog is gone.
    	 */
    	JLabel label;
    	/**
    	 * The slider's value when the listener was created.
    	 */
    	int start;
    	
    	public HFListener(JLabel l, int value){
    		label = l;
    		start = value;
    	}

    	public void stateChanged(ChangeEvent e)
    	{
    		JSlider s = (JSlider)e.getSource();
    		
    		// Sets the label to the value after each change event, including every step while the
    		// knob is dragged.
    		label.setText(String.valueOf(s.getValue()));
    		label.updateUI();
    		
    	}
    }
}
