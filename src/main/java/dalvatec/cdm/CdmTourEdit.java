/*
 * Edits a single tour in a Swing frame. The frame works on a clone of the given Tour and shows it
 * on four tabs: header fields with statistics, a track-point table, pie-chart evaluations and a
 * chart. Small adapter classes at the end of the file forward menu, popup, table-mouse, field
 * action and focus, diagram button and window events to handler methods on the frame. Each handler
 * changes the clone, calls the Tour recalculation methods, then refreshes the tabs through the
 * updateTab methods and sets the changed flag. A static table keyed by tour key allows one open
 * frame per tour, while the static localizer, options and settings are shared by all frames and
 * replaced by each new one. Closing offers to save through the export dialog, stores window size
 * and position, and exits the JVM when the frame has no parent component.
 */
package dalvatec.cdm;

import dalvatec.filter.ExportTours;
import dalvatec.filter.ImportTours;
import dalvatec.graphic.ImageWriter;
import dalvatec.graphic.PieChart;
import dalvatec.graphic.PieData;
import dalvatec.graphic.TourChart2D;
import dalvatec.numeric.Spline;
import dalvatec.resource.Localizer;
import dalvatec.graphic.UIColors;
import dalvatec.setting.Options;
import dalvatec.setting.OptionsDialog;
import dalvatec.setting.Settings;
import dalvatec.setting.SettingsDialog;
import dalvatec.tour.Marker;
import dalvatec.tour.StatisticData;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.AboutBox;
import dalvatec.ui.CreateMessages;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventService;
import dalvatec.util.ColoredSquare;
import dalvatec.util.EquipData;
import dalvatec.util.IntegerCellEditor;
import dalvatec.util.RedirectSystemOutput;
import dalvatec.util.SimpleHTMLViewer;
import dalvatec.util.Utils;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Tour editor for displaying and changing tour data.
 */
public class CdmTourEdit extends JFrame 
                         implements ListSelectionListener, TableModelListener {
	
	/*##############################################################################################
	 * Attributes
	 *##############################################################################################*/
	private static final long serialVersionUID = 923854426383109018L;
	
	/**
	 * Working copy of the tour. The constructor replaces it with a clone of the caller's tour, and
	 * the "replace" branch of file open swaps in an imported tour. Every table, field and chart
	 * reads from this object, and getTour hands out only clones of it.
	 */
	private Tour tour = new Tour();
	/**
	 * Drives the save prompt in file open, merge and close. setTourChanged sets it, and it is
	 * reset to false after a successful export and at the end of construction.
	 */
	private boolean tourChanged = false;;
	/**
	 * Table model behind jTableTP. jbInitTableTP creates it once and registers this frame as its
	 * listener. Code that writes back into it passes false as the fourth setValueAt argument,
	 * which the inline comments describe as the way to avoid recursive table-change events.
	 */
	private TourTPDataModel tpdm; 
    
    // static variables
    private static Hashtable openCteInstances = new Hashtable();
    /**
     * Static, yet set through this.loc in the constructor. Every new editor frame therefore
     * replaces the locale used by all open frames for dates, times and number formats.
     */
    private static Locale loc;
    /**
     * Shared localizer. It is rebuilt by each constructor call and supplies every bundle string,
     * resource URL and dialog text in this class.
     */
    private static Localizer local;
	/**
	 * Loaded in the constructor from the file named by the bundle key "optionsfile". It supplies
	 * equipment lists, pulse limits and the limit bands that the evaluation tab reads.
	 */
	private static Options options;
	/**
	 * Loaded from the bundle-named extensions file. It supplies the window size and location, the
	 * trace level that gates debug output, and the export directory. windowPerformed writes the
	 * frame geometry back into it.
	 */
	private static Settings settings;
	
	// Hashtable - key: Bike Name (String) - value: Changed Activity (boolean)
	private Hashtable activityChanges = new Hashtable();
	/**
	 * Created only when the frame has no parent component. The "show log" check box shows and
	 * hides it, and windowPerformed disposes it before exiting the JVM.
	 */
	private static RedirectSystemOutput rso;
	
	/**
	 * Parent component, or null when the editor runs on its own. Null enables the log redirect,
	 * picks the look and feel from the numeric mode and exits the JVM on close. Non-null shows the
	 * carry-over menu item and lets that item fire an event to the parent.
	 */
	private Component comp;
	private URL urlPgmLogo;
	private ImageIcon pgmLogo;
	private String osName;
	/**
	 * Row indices captured at the moment of a right-click in the table. The popup handlers use [0]
	 * as the first row and the last element as the last row. The selection mode allows one
	 * contiguous interval, so these indices form an ascending run.
	 */
	private int[] selectedTPRows;
	private int clickedTPRow;
	
	// Gui elements
	private JMenuBar  jMenuBarStd = new JMenuBar();
	private JMenu     jMenuFile = new JMenu();
	private JMenu     jMenuHelp = new JMenu();
	private JMenu     jMenuSettings = new JMenu();
    private JMenuItem jMenuItemHelpAbout = new JMenuItem();
    private JMenuItem jMenuItemHelpForum = new JMenuItem();
    private JMenuItem jMenuItemHelpTA = new JMenuItem();
    private JMenuItem jMenuItemHelpShort = new JMenuItem();
    private JMenuItem jMenuItemFileOpen = new JMenuItem();
    private JMenuItem jMenuItemFileMerge = new JMenuItem();
    private JMenuItem jMenuItemExit = new JMenuItem();
    private JMenuItem jMenuItemCarryOverTour = new JMenuItem();
    private JMenuItem jMenuItemSaveTour = new JMenuItem();
    private JMenuItem jMenuItemPgmSettings = new JMenuItem();
    private JMenuItem jMenuItemOptions = new JMenuItem();
    private JCheckBoxMenuItem jCheckBoxMenuItemShowLog = new JCheckBoxMenuItem();
	private JMenu jMenuLaF = new JMenu();
    private JRadioButtonMenuItem jRBMenuItemCrossLaF = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem jRBMenuItemMotifLaF = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem jRBMenuItemSystemLaF = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem jRBMenuItemAquaLaF = new JRadioButtonMenuItem();
	
    private JPopupMenu jPMenuTP = new JPopupMenu();
    private JMenuItem jPMenuItemTPdelMark = new JMenuItem();
    private JMenuItem jPMenuItemTPdelEndOf = new JMenuItem();
    private JMenuItem jPMenuItemTPdelSelected = new JMenuItem();
    private JMenuItem jPMenuItemTPadjustAlt = new JMenuItem();
    private JMenuItem jPMenuItemTPadjustTemp = new JMenuItem();
    
	private JTabbedPane jTabbedPane1 = new JTabbedPane();

	private JPanel      jtpTourHeader = new JPanel();
	private JScrollPane jSPTourTP = new JScrollPane();
	/**
	 * Created in the constructor after the localizer exists. Its model and column editors are
	 * attached later by jbInitTableTP.
	 */
	private JTableTrackPoints jTableTP;
	
	private JPanel      jtpTourTrackPoints = new JPanel();
	private JPanel      jtpTourEval = new JPanel();
	private JPanel      jtpTourDiagram = new JPanel();
	
	private JPanel      jPanelStatAlt = new JPanel();
	private JPanel      jPanelStatTemp = new JPanel();
	private JPanel      jPanelStatPulse = new JPanel();
	private JPanel      jPanelStatGradUp = new JPanel();
	private JPanel      jPanelStatGradDown = new JPanel();
	private JPanel      jPanelStatSpeed = new JPanel();
	private JPanel      jPanelStatPower = new JPanel();
	private JPanel      jPanelStatCad = new JPanel();
	private JPanel      jPanelStatAltPulseTemp = new JPanel();
	private JPanel      jPanelStatSpeedGradPowerCad = new JPanel();
	
	private JPanel      jPanelInfo = new JPanel();
	private JPanel      jPanelBiker = new JPanel();
	private JPanel      jPanelStat = new JPanel();
	
	private JPanel      jPanelEvalPulse = new JPanel();
	private JPanel      jPanelEvalGrad = new JPanel();
	private JPanel      jPanelEvalSpeed = new JPanel();
	private JPanel      jPanelEvalPower = new JPanel();
	
	private JFormattedTextField jTFBikerLastname = new JFormattedTextField();
    private JFormattedTextField jTFBikerFirstname = new JFormattedTextField();
    private JFormattedTextField jTFBikerBirthday = new JFormattedTextField();
    private JFormattedTextField jTFBikerLocation = new JFormattedTextField();
    private JFormattedTextField jTFBikerOrg = new JFormattedTextField();
    /**
     * The biker and odometer fields left null here are built in jbInit with integer, one-decimal
     * or two-decimal formatters. Their getValue therefore returns numbers that
     * actionPerformedOnJFTF parses back.
     */
    private JFormattedTextField jTFBikerPulseUpper1;
	private JFormattedTextField jTFBikerPulseLower1;
    private JFormattedTextField jTFBikerWeight;
    private JFormattedTextField jTFBikerHeight;
    private JComboBox jCBBikeType = new JComboBox();
	
	private JPanel      jPTourInfoValues = new JPanel();
    private JFormattedTextField jTFTourKey = new JFormattedTextField();
    private JFormattedTextField jTFTourMode = new JFormattedTextField();
    private JFormattedTextField jTFTourName = new JFormattedTextField();
    private JComboBox jCBTourTrainArea = new JComboBox(); 
    private JFormattedTextField jTFTourStartDate = new JFormattedTextField();
    private JFormattedTextField jTFTourStartTime = new JFormattedTextField();
    private JFormattedTextField jTFTourStartPoint = new JFormattedTextField();
    private JFormattedTextField jTFTourEndPoint = new JFormattedTextField();
    private JFormattedTextField jTFTourStartOdometer;
    private JFormattedTextField jTFTourTimeRecorded = new JFormattedTextField();
    private JFormattedTextField jTFTourLengthOfTrip = new JFormattedTextField();
    private JFormattedTextField jTFTourDistance = new JFormattedTextField();

	private JFormattedTextField jTFTourAltStart = new JFormattedTextField();
	private JFormattedTextField jTFTourAltMax = new JFormattedTextField();
	private JFormattedTextField jTFTourAltMin = new JFormattedTextField();
	private JFormattedTextField jTFTourAltDiff = new JFormattedTextField();
	private JFormattedTextField jTFTourAltUp = new JFormattedTextField();
	private JFormattedTextField jTFTourAltDown = new JFormattedTextField();
	private JFormattedTextField jTFTourTempMax = new JFormattedTextField();
	private JFormattedTextField jTFTourTempMin = new JFormattedTextField();
	private JFormattedTextField jTFTourTempAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourPulseMax = new JFormattedTextField();
	private JFormattedTextField jTFTourPulseMin = new JFormattedTextField();
	private JFormattedTextField jTFTourPulseAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourSpeedMax = new JFormattedTextField();
	private JFormattedTextField jTFTourSpeedAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourGradUpMax = new JFormattedTextField();
	private JFormattedTextField jTFTourGradUpAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourGradDownMax = new JFormattedTextField();
	private JFormattedTextField jTFTourGradDownAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourPowerMax = new JFormattedTextField();
	private JFormattedTextField jTFTourPowerAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourCadMax = new JFormattedTextField();
	private JFormattedTextField jTFTourCadAvg = new JFormattedTextField();

    private JScrollPane jSPTourInfoNote = new JScrollPane();
    private JTextArea   jTATourNote = new JTextArea();

	private ImageIcon logoDst;
	private ImageIcon logoTime;
	private ImageIcon logoPulse;
	private ImageIcon logoPulseArea;
	private ImageIcon logoPrint;
	private ImageIcon logoComp;
	private ImageIcon logoMark;
	private ImageIcon logoExport;
	private JPanel    jPanelDiagramButtons = new JPanel();
	private JToggleButton jTBDiagramPulse = new JToggleButton();
	private JToggleButton jTBDiagramDistTime = new JToggleButton();
	private JToggleButton jTBDiagramMarks = new JToggleButton();
	private JToggleButton jTBDiagramPulseArea = new JToggleButton();
	private JToggleButton jTBDiagramComp = new JToggleButton();
	private JButton jBDiagramPrint = new JButton();
	private JButton jBDiagramExport = new JButton();
	/**
	 * Replaced by a new chart on every updateTabTourDiagram call. The print, export and toggle
	 * handlers always act on the chart assigned most recently.
	 */
	private TourChart2D jPanelTourDiagram;

	/*##############################################################################################
	 * Constructor
	 *##############################################################################################*/
	public CdmTourEdit(Tour tour, Component comp, int mode, 
			           Locale loc, String lookAndFeel) throws Exception {
		// A second editor for a tour key already on screen only brings the existing frame forward
		// and disposes itself, so the else branch with all initialisation never runs for it.
		if (openCteInstances.containsKey(tour.getKey())) {
			CdmTourEdit openCte = (CdmTourEdit)openCteInstances.get(tour.getKey());
			openCte.toFront();
			this.dispose();
		}
		else {
			// The frame registers under the tour key before any initialisation. If initialisation
			// fails, the catch block removes the entry again.
			openCteInstances.put(tour.getKey(), this);

			try {
				// The clone keeps the caller's tour untouched. Edits reach the caller only through
				// getTour or the carry-over event.
				this.tour = (Tour)tour.clone();
				this.comp = comp;
				
				this.loc = loc;
				local = new Localizer(loc);

				// Lowercased so the startsWith checks for "windows" and "mac" below match however
				// the platform spells its name.
				this.osName = System.getProperties().getProperty("os.name").toLowerCase();
				
				// load theme pack and look and feel
				try {
					// The theme pack is loaded in both modes so the skin look and feel is
					// available later from the menu. A failure here is only printed, and
					// construction continues with whatever look and feel is active.
					URL urlTheme = local.getURL("resources/themepack.zip");
					SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(urlTheme));
					// A standalone frame picks its look and feel from the numeric mode, while an
					// embedded frame uses the class name handed over by the parent.
					if (comp == null) {
						Utils.setupLookAndFeel(mode);
					}
					else {
						UIManager.setLookAndFeel(lookAndFeel);
					}
				}
				catch (Exception exc) {
					exc.printStackTrace();
					String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\n" + "Error loading L&F: !";
					System.err.println(msg);
				}
				// Options and settings must exist before jbInit, which reads the window size from
				// settings and the bike list from options.
				options = new Options(local.getBundleStr("optionsfile"), local);
				settings = new Settings(local.getBundleStr("extensionsfile"));
				this.jTableTP = new JTableTrackPoints(local);
				
				// load program logo
				if (osName != null && osName.startsWith("windows")) {
					urlPgmLogo = local.getURL("resources/cdmIcon16.gif");
				}
				else {
					urlPgmLogo = local.getURL("resources/cdm_k.gif");
				}
				pgmLogo = new ImageIcon(urlPgmLogo);

				// base component - create redirector for stdout to new window
				if (comp == null) {
					// Redirect System.out and System.err
					rso = new RedirectSystemOutput(local.getBundleStr("logPaneTitle"));
					jCheckBoxMenuItemShowLog.setVisible(true);
					jMenuItemCarryOverTour.setVisible(false);
				}
				else {
					jCheckBoxMenuItemShowLog.setVisible(false);
					jMenuItemCarryOverTour.setVisible(true);
					// The parent shows a wait cursor while this frame builds itself, and it is
					// reset to the default cursor once the radio items are chosen.
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}

				// jbInit creates and lays out the components. updateComponentTreeUI then applies
				// the look and feel set above to all of them.
				jbInit();
				SwingUtilities.updateComponentTreeUI(this);
				
				// The header bundle string lists the columns separated by ';', with each width
				// after the last ':'. jbInitTableTP reads these widths and attaches the table
				// model before any tab is filled.
				jbInitTableTP(local.getBundleStr("tourDataSetTableHeader").split(";"));
				// Listeners are attached before the tabs are filled, so filling the bike and
				// training-area combo boxes can already fire their action handlers.
				jbInitTourHeader();

				// Init pane Tour Header
				updateTabTourHeader();
				
				// Init pane Evaluation
				updateTabTourEvaluation();

				// init Diagram
				updateTabTourDiagram();

				// Reset after filling the tabs because setSelectedItem on the combo boxes fires
				// action events. The bike-type handler those events reach recalculates power and
				// marks the tour as changed even though the user has edited nothing.
				tourChanged = false;
				if (tour == null) {
					jMenuItemSaveTour.setEnabled(false);
				}
				
				// hide the skin L&F item on MacOS
				if (this.osName != null) {
					if (this.osName.startsWith("mac")) {
						jRBMenuItemAquaLaF.setVisible(false);
					}
				}
				
				// The system radio item is labelled with the system look-and-feel name, so when
				// that name is already Metal the separate Metal item would appear twice and is
				// hidden.
				if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal")) {
					jRBMenuItemCrossLaF.setVisible(false);
				}
				
				// Standalone: the constructor's mode selects the matching radio item. The text
				// "null" and the hidden state keep carry-over unusable without a parent.
				if (comp == null) {
					jMenuItemCarryOverTour.setText("null");
					jMenuItemCarryOverTour.setVisible(false);

					// With mode 0 and a Metal system look and feel, the Metal item is hidden, so
					// the system item is ticked instead.
					if (mode == 0) {  // cross platform L&F
						if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal")) {
							jRBMenuItemSystemLaF.setSelected(true);
						}
						else {
							jRBMenuItemCrossLaF.setSelected(true);
						}
					}
					else if (mode == 1) {  // system L&F
						jRBMenuItemSystemLaF.setSelected(true);
					}
					else if (mode == 2) {  // Aqua / skin L&F
						// When the system look and feel is itself Aqua, the system item stands for
						// it and is the one ticked.
						if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Aqua")) {
							jRBMenuItemSystemLaF.setSelected(true);
						}
						else {
							jRBMenuItemAquaLaF.setSelected(true);
						}
					}
					else if (mode == 3) {  // Motif L&F
						jRBMenuItemMotifLaF.setSelected(true);
					}
				}
				else {
					// The item text gets the parent's component name in place of "@pgm". The item
					// stays disabled until setTourChanged reports an edit.
					jMenuItemCarryOverTour.setText(local.getBundleStr("menuCarryOverTour").replaceFirst("@pgm",comp.getName()));
					jMenuItemCarryOverTour.setEnabled(false);

					// Embedded: the radio item is chosen from the parent's look-and-feel class
					// name, mapped to a short name by Utils.getLookAndFeelName, with the same
					// Metal and Aqua duplicates resolved as in standalone mode.
					if (Utils.getLookAndFeelName(lookAndFeel).equals("Metal")) {
						if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal")) {
							jRBMenuItemSystemLaF.setSelected(true);
						}
						else {
							jRBMenuItemCrossLaF.setSelected(true);
						}
					}
					else if (Utils.getLookAndFeelName(lookAndFeel).equals("Windows")) {
						jRBMenuItemSystemLaF.setSelected(true);
					}
					else if ((Utils.getLookAndFeelName(lookAndFeel).equals("Skin") | Utils.getLookAndFeelName(lookAndFeel).equals("Aqua"))) {
						if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Aqua")) {
							jRBMenuItemSystemLaF.setSelected(true);
						}
						else {
							jRBMenuItemAquaLaF.setSelected(true);
						}
					}
					else if (Utils.getLookAndFeelName(lookAndFeel).equals("Motif")) {
						jRBMenuItemMotifLaF.setSelected(true);
					}
					
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
			catch (Exception e) {
				// Any failure during setup is printed, shown to the user in a message titled with
				// the program name and version, and the frame leaves the open-editors table.
				e.printStackTrace();
				String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "ERROR: Initialise of the program!";
				System.err.println(msg);
				CreateMessages.createMessage(comp, 
						                     local.getBundleStr("cdm.progname") + " - " +
				                             local.getBundleStr("version") + " - Failed", 
				                             msg);
				openCteInstances.remove(this.tour.getKey());
				this.dispose();
				return;
			}
			this.setVisible(true);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/*##############################################################################################
	 * Listener for Table changes
	 *##############################################################################################*/
	/*----------------------------------------------------------------------------------------------
	 * Listener for row selections
	 *--------------------------------------------------------------------------------------------*/ 
	public void valueChanged(ListSelectionEvent e) {
	    // Selection changes are reported while the user drags as well; only the final event is
	    // handled, and it only prints the selected row.
	    if (e.getValueIsAdjusting())
	        return;

	    System.out.println("Aktuell selektierte Zeile: " + jTableTP.getSelectedRow());
	} 

	/*----------------------------------------------------------------------------------------------
	 * Listener for table changes
	 *--------------------------------------------------------------------------------------------*/ 
	public void tableChanged(TableModelEvent e) {
	    // For an UPDATE event these give the model cell that was edited. The column number is a
	    // model index, which matches the view index because reordering is disabled and only the
	    // last column is removed from the view.
	    int row = e.getFirstRow();
	    int col = e.getColumn();

		
		if (settings.getTraceLevel() > 0) {
			String type = "?";
			if (e.getType() == TableModelEvent.DELETE)
				type = "DELETE";
			else if (e.getType() == TableModelEvent.INSERT)
				type = "INSERT";
			else if (e.getType() == TableModelEvent.UPDATE)
				type = "UPDATE";
			String className = e.getSource().getClass().getName();
			className = className.substring(className.lastIndexOf(".") + 1);
		}
		
		// Only edits are handled; inserts and deletes come from this class's own code, which
		// updates the tour itself.
		if (e.getType() == TableModelEvent.UPDATE) {
			TourTPDataModel model = (TourTPDataModel)e.getSource();
			// The row index addresses the tour's data set directly. This relies on table rows and
			// data-set entries staying in the same order, which updateTabTourTrackPoints, the
			// append code and the delete handlers keep.
			TrackPoint tp = (TrackPoint)tour.getDataSet().get(row);
			Object data = model.getValueAt(row,col);
			try {
				switch (col) {
					case 0:  // Pos
						// NO Action
						break;
					case 1:  // Biker
						// NO Action
						break;
					case 2:  // Total time
						// NO Action
						break;
					case 3:  // absolute altitude
						// change the altitude, which trackpoints?
						NumberFormat nf = NumberFormat.getNumberInstance(java.util.Locale.US);
						nf.setMinimumFractionDigits(1);
						nf.setMaximumFractionDigits(1);
						int gapAlt = 0;
						// The column's IntegerCellEditor limits input to the range -100 to 6000.
						// The gap is the difference to the old altitude: if the old altitude is
						// 250 and 280 is entered, the gap is 30. That gap is what the range
						// choices below add to each point.
						int newIntValue = Integer.parseInt(data.toString());
						
						gapAlt = newIntValue - tp.getAlt();
						if (newIntValue != tp.getAlt()) {
							// click on Table cell, Dialog appears
							CreateMessages chm = new CreateMessages(local);
							// The dialog result chooses which points take the change: 0 cancel, 1
							// this point only, 2 all points, 3 this and earlier points, 4 this and
							// later points.
							switch (chm.createChangeDepEntryDialog(this)) {
								case 0:  // cancel
									// Cancel restores the old altitude in the cell. Passing false
									// keeps this write from arriving here as a new edit.
									model.setValueAt(new Integer(tp.getAlt()), row, col, false);
									break;
								// Only this point moves. Its own gradient and power change, and so
								// do those of the following row, whose gradient depends on this
								// point's altitude, so both rows are rewritten in the table.
								case 1: {  // only the changed entry
									tp.setAlt(Integer.parseInt(data.toString()));
									if (row == 0) {
										tour.setStartAlt(tp.getAlt());
									}
									tour.getDataSet().set(row, tp);
									tour.recalcAltGradPower();
									tour.updateAltMarker();
									
									// update the changed calculations
									// grad
									model.setValueAt(nf.format(tp.getGrad() * 100), row, 4, false);
									// power
									model.setValueAt(String.valueOf(tp.getPower()), row, 7, false);
									
									// also update next row for gradient calculation
									if (row < tour.getDataSet().size() - 1) {
										TrackPoint tmpTp = (TrackPoint)tour.getDataSet().get(row + 1);
										// grad
										model.setValueAt(nf.format(tmpTp.getGrad() * 100), row + 1, 4, false);
										// power
										model.setValueAt(String.valueOf(tmpTp.getPower()), row + 1, 7, false);
									}
									updateTabTourHeaderStat();
									updateTabTourEvaluation();
									setTourChanged(true);
									break;
								}
								// Every point moves by the gap, so all altitude cells are
								// rewritten. The start altitude is taken from the new first point
								// before the recalculation.
								case 2: {  // all entries
									// offset all entries
									for (int i=0; i < tour.getDataSet().size(); i++) {
										TrackPoint tmpTp = (TrackPoint)tour.getDataSet().get(i);
										tmpTp.setAlt(tmpTp.getAlt() + gapAlt);
										tour.getDataSet().set(i, tmpTp);

										// update the changed calculations
										// alt
										model.setValueAt(new Integer(tmpTp.getAlt()), i, col, false);
									}
									TrackPoint tmpTp = (TrackPoint)tour.getDataSet().get(0);
									tour.setStartAlt(tmpTp.getAlt());
									tour.recalcAltGradPower();
									tour.updateAltMarker();
									
									updateTabTourHeaderStat();
									setTourChanged(true);
									break;
								}
								// Rows 0 through the edited row move by the gap. The row after
								// them keeps its altitude while its predecessor moved, so its
								// gradient and power change and are rewritten. The first point
								// always moves in this case, so the start altitude follows it.
								case 3: {  // changed and previous entries
									// offset the changed entry and all previous entries
									for (int i=0; i <= row; i++) {
										TrackPoint tmpTp = (TrackPoint)tour.getDataSet().get(i);
										tmpTp.setAlt(tmpTp.getAlt() + gapAlt);
										tour.getDataSet().set(i, tmpTp);

										// update the changed calculations
										// alt
										model.setValueAt(new Integer(tmpTp.getAlt()), i, col, false);
									}
									TrackPoint tmpTp = (TrackPoint)tour.getDataSet().get(0);
									tour.setStartAlt(tmpTp.getAlt());
									tour.recalcAltGradPower();
									tour.updateAltMarker();

									// also update next row for gradient calculation
									if (row < tour.getDataSet().size() - 1) {
										tmpTp = (TrackPoint)tour.getDataSet().get(row + 1);
										// grad
										model.setValueAt(nf.format(tmpTp.getGrad() * 100), row + 1, 4, false);
										// power
										model.setValueAt(String.valueOf(tmpTp.getPower()), row + 1, 7, false);
									}

									updateTabTourHeaderStat();
									updateTabTourEvaluation();
									setTourChanged(true);
									break;
								}
								// The edited row and all later rows move by the gap. Later rows
								// keep their differences to each other, and only the edited row's
								// gradient against its unchanged predecessor changes, so that one
								// row's gradient and power are rewritten.
								case 4:  // changed and next entries
									if (row == 0) {
										tour.setStartAlt(tp.getAlt() + gapAlt);
									}
									// offset the changed entry and all next entries
									for (int i=row; i < tour.getDataSet().size(); i++) {
										TrackPoint tmpTp = (TrackPoint)tour.getDataSet().get(i);
										tmpTp.setAlt(tmpTp.getAlt() + gapAlt);
										tour.getDataSet().set(i, tmpTp);

										// update the changed calculations
										// alt
										model.setValueAt(new Integer(tmpTp.getAlt()), i, col, false);
									}
									tour.recalcAltGradPower();
									tour.updateAltMarker();
									
									// update the changed calculations
									// grad
									model.setValueAt(nf.format(tp.getGrad() * 100), row, 4, false);
									// power
									model.setValueAt(String.valueOf(tp.getPower()), row, 7, false);

									updateTabTourHeaderStat();
									updateTabTourEvaluation();
									setTourChanged(true);
									break;
							}  // end switch
							// Repaints the table so cells set with events suppressed show their
							// new values.
							jTableTP.updateUI();
						}
						break;
					case 4:  // gradient
						// NO Action
						break;
					case 5:  // pulse
						// NO Action
						break;
					case 6:  // punctual speed
						// NO Action
						break;
					case 7:  // power
						// NO Action
						break;
					case 8:  // cadence
						// The editor allows cadence values from 0 to 200. After the point is
						// stored, only the cadence statistics are recalculated and the header is
						// refreshed.
						tp.setCadence(Integer.parseInt(data.toString()));
						tour.getDataSet().set(row, tp);
						tour.recalcCadence();
						updateTabTourHeaderStat();
						setTourChanged(true);
						break;
					case 9:  // temperature
						// The editor allows temperatures from -30 to 50. Only the temperature
						// statistics are recalculated.
						tp.setTemp(Integer.parseInt(data.toString()));
						tour.getDataSet().set(row, tp);
						tour.recalcTemperature();
						updateTabTourHeaderStat();
						setTourChanged(true);
						break;
					case 10:  // distance
						// NO Action
						break;
					case 11:  // interval
						// NO Action
						break;
					case 12: {  // mark type
						// A marker's time is the row's recording time plus the value in model
						// column 14, which jbInitTableTP removed from the view but kept in the
						// model. Markers are matched to the row by exact equality of these second
						// counts.
						int tpTime = tp.getRecTime() + Integer.parseInt(model.getValueAt(row, 14).toString());
						// The chosen combo-box text is converted into the numeric mark type stored
						// in the Marker.
						int markType = Utils.getMarkType(data.toString());
						
						boolean markFound = false;
						ArrayList marker = tour.getMarker();
						// An existing marker at this time only gets its type changed, and the loop
						// stops at the first match.
						for (int i=0; i<marker.size(); i++) {
							Marker mark = (Marker)marker.get(i);
							if (mark.getTime() == tpTime) {
								markFound = true;
								mark.setType(markType);
	
								// update the changed calculations
								// statement to avoid recursive events at table change
								model.setValueAt(data.toString(), row, col, false);
								setTourChanged(true);
								break;
							}
						}
						// insert a new marker?
						if (!markFound) {
							// A new marker is inserted before the first marker with a later time,
							// so the list stays sorted by time. For example, with markers at 60
							// and 300 s and a row at 120 s, the new marker goes to index 1. If
							// none is later, it is appended.
							boolean insertMark = false;
							for (int i=0; i<marker.size(); i++) {
								Marker mark = (Marker)marker.get(i);
								if (tpTime < mark.getTime()) {
									insertMark = true;
									marker.add(i, new Marker(tpTime, tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + tpTime), 
											                     local.getBundleStr("markerDefaultDesc"), tp.getDist(), tp.getPulse(), 
											                     tp.getAlt(), tp.getTemp(), markType));
									break;
								}
							}
							if (!insertMark) {
								marker.add(new Marker(tpTime, tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + tpTime), 
                                                          local.getBundleStr("markerDefaultDesc"), tp.getDist(), tp.getPulse(), 
                                                          tp.getAlt(), tp.getTemp(), markType));
							}
							// statement to avoid recursive events at table change
							model.setValueAt(data.toString(), row, col, false);
							// A new marker gets the default description from the bundle, which is
							// also written into the description column next to the type.
							model.setValueAt(local.getBundleStr("markerDefaultDesc"), row, col+1, false);
							setTourChanged(true);
							jTableTP.updateUI();
						}
						break;
					}
					// A description edit uses the same lookup by time. A new marker created here
					// gets type 0, and the type column shows that type's text.
					case 13:
						// mark description
						if (data != null) {
							int tpTime = tp.getRecTime() + Integer.parseInt(model.getValueAt(row, 14).toString());
							String markDesc = (data == null)? "" : data.toString();
							
							boolean markFound = false;
							ArrayList marker = tour.getMarker();
							for (int i=0; i<marker.size(); i++) {
								Marker mark = (Marker)marker.get(i);
								if (mark.getTime() == tpTime) {
									markFound = true;
									mark.setDesc(markDesc);
		
									// update the changed calculations
									// statement to avoid recursive events at table change
									model.setValueAt(data.toString(), row, col, false);
									setTourChanged(true);
									break;
								}
							}
							// insert a new marker?
							if (!markFound) {
								boolean insertMark = false;
								for (int i=0; i<marker.size(); i++) {
									Marker mark = (Marker)marker.get(i);
									if (tpTime < mark.getTime()) {
										insertMark = true;
										marker.add(i, new Marker(tpTime, tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + tpTime), 
												                 markDesc, tp.getDist(), tp.getPulse(), 
				                                                 tp.getAlt(), tp.getTemp(), 0));
										break;
									}
								}
								if (!insertMark) {
									marker.add(new Marker(tpTime, tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + tpTime), 
                                                          markDesc, tp.getDist(), tp.getPulse(), 
                                                          tp.getAlt(), tp.getTemp(), 0));
								}
								// statement to avoid recursive events at table change
								model.setValueAt(data.toString(), row, col, false);
								model.setValueAt(Utils.getMarkTypeDesc(0), row, col-1, false);
								setTourChanged(true);
								jTableTP.updateUI();
							}
						}
						break;
					case 14:  // recTime format 5 only
						// NO Action
						break;
				}
			}
			catch(Exception ex1) {
				// A parse or model error is only printed. The table cell keeps what was typed even
				// though the tour was not updated.
				ex1.printStackTrace();
				String msg = e.getClass().getName() + ": " + ex1.getMessage() + "\n" + "ERROR: Change table!";
				System.err.println(msg);
			}
		}
	}


	/*##############################################################################################
	 * Initalisation
	 *##############################################################################################*/ 
	private void jbInit() throws Exception {
		// Size and location come from settings, where windowPerformed stores them on close, so the
		// next editor opens where the last one was.
		this.setSize(settings.getCteSize());
		this.setLocation(settings.getCteLocation());
		// The window is not closed automatically. windowClosing reaches windowPerformed, which can
		// ask to save and can be cancelled.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);  // disable Close, make own reaction to do
        this.setName(local.getBundleStr("subProgNameTE"));
        this.setIconImage(pgmLogo.getImage());
		this.setState(Frame.NORMAL);
		this.setJMenuBar(jMenuBarStd);
		this.setTitle(local.getBundleStr("cdm.progname") + " - " + 
				      local.getBundleStr("subProgNameTE") + " " + local.getBundleStr("version") + " - " +
				      tour.getName() + " " + tour.getStartDate(loc) + " " + tour.getStartTime(loc));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
		this.addWindowListener(new CdmTourEdit_windowAdapter(this));
		
		String defFontName = Utils.getDefaultFontName();
		// Integer, one-decimal and two-decimal formats in the frame's locale serve as formatters
		// for the odometer, pulse limits, weight and height fields created below.
		NumberFormat nfi = NumberFormat.getIntegerInstance();
		NumberFormat nf1 = NumberFormat.getNumberInstance(loc);
		nf1.setMinimumFractionDigits(1);
		nf1.setMaximumFractionDigits(1);
		NumberFormat nf2 = NumberFormat.getNumberInstance(loc);
		nf2.setMinimumFractionDigits(2);
		nf2.setMaximumFractionDigits(2);

		// Diagram
		logoDst = new ImageIcon(local.getURL("resources/dst.gif"));
		logoTime = new ImageIcon(local.getURL("resources/watch.gif"));
		logoPulse = new ImageIcon(local.getURL("resources/heartrate.gif"));
		logoPulseArea = new ImageIcon(local.getURL("resources/heartratearea.gif"));
		logoPrint = new ImageIcon(local.getURL("resources/print.gif"));
		logoComp = new ImageIcon(local.getURL("resources/compare.gif"));
		logoMark = new ImageIcon(local.getURL("resources/mark.gif"));
		logoExport = new ImageIcon(local.getURL("resources/export16.gif"));
		
		jTBDiagramPulse.setIcon(logoPulse);
		jTBDiagramDistTime.setIcon(logoDst);
		jTBDiagramMarks.setIcon(logoMark);
		jTBDiagramPulseArea.setIcon(logoPulseArea);
		jTBDiagramComp.setIcon(logoComp);
		jBDiagramPrint.setIcon(logoPrint);
		jBDiagramExport.setIcon(logoExport);

		// Menu elements
		jMenuFile.setText(local.getBundleStr("menuFile"));
		jMenuHelp.setText(local.getBundleStr("menuHelp"));
		jMenuSettings.setText(local.getBundleStr("menuSettings"));
		
		jMenuItemHelpTA.setText(local.getBundleStr("menuHelpTrainArea"));
		// Each menu item gets its own adapter, but all of them call menuActionPerformed, which
		// tells the items apart only by action command. A command string set here must match the
		// string tested there.
		jMenuItemHelpTA.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpTA.setActionCommand("miHelpTA");

		jMenuItemHelpShort.setText(local.getBundleStr("menuHelpShort"));
		jMenuItemHelpShort.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpShort.setActionCommand("miHelpShort");
		
		jMenuItemHelpForum.setText(local.getBundleStr("menuHelpForum"));
	    jMenuItemHelpForum.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpForum.setActionCommand("miHelpForum");

		jMenuItemHelpAbout.setText(local.getBundleStr("menuHelpAbout"));
		jMenuItemHelpAbout.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpAbout.setActionCommand("miHelpAbout");

		jMenuItemFileOpen.setText(local.getBundleStr("menuFileOpen"));
	    jMenuItemFileOpen.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemFileOpen.setActionCommand("miFileOpen");

		jMenuItemFileMerge.setText(local.getBundleStr("menuFileMerge"));
	    jMenuItemFileMerge.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemFileMerge.setActionCommand("miFileMerge");

		jMenuItemExit.setText(local.getBundleStr("menuExit"));
		jMenuItemExit.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemExit.setActionCommand("miFileExit");

		jMenuItemPgmSettings.setText(local.getBundleStr("menuProgram"));
	    jMenuItemPgmSettings.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemPgmSettings.setActionCommand("miFilePgmSettings");

		jMenuItemOptions.setText(local.getBundleStr("menuOptions"));
	    jMenuItemOptions.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemOptions.setActionCommand("miFileOptions");

	    // The carry-over item gets its text in the constructor, where the parent's name is known.
	    jMenuItemCarryOverTour.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemCarryOverTour.setActionCommand("miCarryOverTour");

		jMenuItemSaveTour.setText(local.getBundleStr("menuSaveTour"));
	    jMenuItemSaveTour.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemSaveTour.setActionCommand("miFileSaveTour");

		// show log window
		jCheckBoxMenuItemShowLog.setText(local.getBundleStr("menuShowLog"));
	    jCheckBoxMenuItemShowLog.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jCheckBoxMenuItemShowLog.setActionCommand("cbmiFileShowLog");

		// Look and Feel
		jRBMenuItemCrossLaF.setText("Metal");
	    jRBMenuItemCrossLaF.addActionListener(new CdmTourEdit_menuLafActionAdapter(this));
	    jRBMenuItemCrossLaF.setSelected(false);
		jRBMenuItemCrossLaF.setActionCommand("miFileCrossLaf");

		// Labelled with the short name of the platform's look and feel rather than a fixed text.
		jRBMenuItemSystemLaF.setText(Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()));
		jRBMenuItemSystemLaF.addActionListener(new CdmTourEdit_menuLafActionAdapter(this));
	    jRBMenuItemSystemLaF.setSelected(false);
		jRBMenuItemSystemLaF.setActionCommand("miFileSystemLaf");

		jRBMenuItemMotifLaF.setText("Motif");
	    jRBMenuItemMotifLaF.addActionListener(new CdmTourEdit_menuLafActionAdapter(this));
	    jRBMenuItemMotifLaF.setSelected(false);
		jRBMenuItemMotifLaF.setActionCommand("miFileMotifLaf");

		jRBMenuItemAquaLaF.setText("Aqua");
	    jRBMenuItemAquaLaF.addActionListener(new CdmTourEdit_menuLafActionAdapter(this));
	    jRBMenuItemAquaLaF.setSelected(false);
		jRBMenuItemAquaLaF.setActionCommand("miFileAquaLaf");

		jMenuLaF.setText("Look and Feel");

		jMenuLaF.add(jRBMenuItemCrossLaF);
		jMenuLaF.add(jRBMenuItemMotifLaF);
		jMenuLaF.add(jRBMenuItemSystemLaF);
		jMenuLaF.add(jRBMenuItemAquaLaF);
		jMenuBarStd.add(jMenuFile);
		jMenuBarStd.add(jMenuHelp);

		jMenuHelp.add(jMenuItemHelpTA);
		jMenuHelp.add(jMenuItemHelpShort);
		jMenuHelp.addSeparator();
		jMenuHelp.add(jMenuItemHelpForum);
		jMenuHelp.add(jMenuItemHelpAbout);

		jMenuFile.add(jMenuItemFileOpen);
		jMenuFile.add(jMenuItemFileMerge);
		jMenuFile.add(jMenuItemSaveTour);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuSettings);
		jMenuFile.add(jCheckBoxMenuItemShowLog);
		jMenuFile.add(jMenuLaF);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuItemCarryOverTour);
		jMenuFile.add(jMenuItemExit);
		
		jMenuSettings.add(jMenuItemPgmSettings);
		jMenuSettings.add(jMenuItemOptions);
		

		// PopupMenu Menu elements
		jPMenuItemTPdelMark.setText(local.getBundleStr("menuTPdelMark"));
		jPMenuItemTPdelMark.setName("delMark");
		jPMenuItemTPdelMark.addActionListener(new CdmTourEdit_popupMenuActionAdapter(this));

		jPMenuItemTPdelEndOf.setText(local.getBundleStr("menuTPdelEndOf"));
		jPMenuItemTPdelEndOf.setName("delEndOf");
		jPMenuItemTPdelEndOf.addActionListener(new CdmTourEdit_popupMenuActionAdapter(this));

		jPMenuItemTPdelSelected.setText(local.getBundleStr("menuTPdelSelected"));
		jPMenuItemTPdelSelected.setName("delSelected");
		jPMenuItemTPdelSelected.addActionListener(new CdmTourEdit_popupMenuActionAdapter(this));

		jPMenuItemTPadjustAlt.setText(local.getBundleStr("menuTPadjustAlt"));
		jPMenuItemTPadjustAlt.setName("adjustAlt");
		jPMenuItemTPadjustAlt.addActionListener(new CdmTourEdit_popupMenuActionAdapter(this));

		jPMenuItemTPadjustTemp.setText(local.getBundleStr("menuTPadjustTemp"));
		jPMenuItemTPadjustTemp.setName("adjustTemp");
		jPMenuItemTPadjustTemp.addActionListener(new CdmTourEdit_popupMenuActionAdapter(this));
		
		jPMenuTP.add(jPMenuItemTPdelMark);
		jPMenuTP.add(jPMenuItemTPdelEndOf);
		jPMenuTP.add(jPMenuItemTPdelSelected);
		jPMenuTP.add(jPMenuItemTPadjustAlt);
		jPMenuTP.add(jPMenuItemTPadjustTemp);
		// Everything starts hidden; jTableTP_mouseClicked decides on each right-click which items
		// are visible before showing the menu.
		jPMenuTP.setVisible(false);
		jPMenuItemTPdelMark.setVisible(false);
		jPMenuItemTPdelEndOf.setVisible(false);
		jPMenuItemTPdelSelected.setVisible(false);
		jPMenuItemTPadjustAlt.setVisible(false);
		jPMenuItemTPadjustTemp.setVisible(false);


		/*##########################################################################
		 * Tour Header
		 *##########################################################################*/ 
		jPTourInfoValues.setLayout(new GridLayout(4,0,10,5));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourName") + ":", jTFTourName, true));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourStartDate") + ":", jTFTourStartDate, false));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourStartTime") + ":", jTFTourStartTime, false));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourMode") + ":", jTFTourMode, false));
		jPTourInfoValues.add(Utils.createEntryComboBox(" " + local.getBundleStr("cteTourTrainArea") + ":", jCBTourTrainArea, local.getBundleStr("trainAreas").split(";")));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourKey") + ":", jTFTourKey, false));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourStartPoint") + ":", jTFTourStartPoint, true));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourEndPoint") + ":", jTFTourEndPoint, true));
		// Created with the integer format so that getValue yields a number that
		// actionPerformedOnJFTF parses as int.
		jTFTourStartOdometer = new JFormattedTextField(nfi);
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourStartOdometer") + ":", jTFTourStartOdometer, true));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourDistance") + ":", jTFTourDistance, false));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourTimeRecorded") + ":", jTFTourTimeRecorded, false));
		jPTourInfoValues.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourLengthOfTrip") + ":", jTFTourLengthOfTrip, false));

        jTATourNote.setFont(new Font(defFontName, Font.PLAIN, 11));
        jTATourNote.setBackground(UIColors.ColorEdit);
		jSPTourInfoNote.getViewport().add(jTATourNote, null);

		JPanel jPTourInfoNote = new JPanel();
        jPTourInfoNote.setLayout(new BoxLayout(jPTourInfoNote, BoxLayout.X_AXIS));
		jPTourInfoNote.add(new JLabel(" "));
        jPTourInfoNote.add(jSPTourInfoNote);
        jPTourInfoNote.add(new JLabel(" "));

		jPanelInfo.setLayout(new BorderLayout(0,5));
		jPanelInfo.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleTourInfo")));
		jPanelInfo.add(jPTourInfoValues, BorderLayout.NORTH);
		jPanelInfo.add(jPTourInfoNote, BorderLayout.CENTER);

		// The 10 biker entries in 4 rows give 3 columns.
		jPanelBiker.setLayout(new GridLayout(4,0,10,5));
        jPanelBiker.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleTourBiker")));
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerLastname") + ":", jTFBikerLastname, true));
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerFirstname") + ":", jTFBikerFirstname, true));
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerBirthday") + ":", jTFBikerBirthday, true));
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerLocation") + ":", jTFBikerLocation, true));
		jTFBikerPulseUpper1 = new JFormattedTextField(nfi);
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerPulseUpper1") + ":", jTFBikerPulseUpper1, true));
		jTFBikerPulseLower1 = new JFormattedTextField(nfi);
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerPulseLower1") + ":", jTFBikerPulseLower1, true));
		jTFBikerWeight = new JFormattedTextField(nf1);
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerWeight") + ":", jTFBikerWeight, true));
		jTFBikerHeight = new JFormattedTextField(nf2);
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerHeight") + ":", jTFBikerHeight, true));
		jPanelBiker.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteBikerOrg") + ":", jTFBikerOrg, true));
		// The bike combo box lists the equipment names from options; picking one runs the
		// bike-type branch of actionPerformed.
		jPanelBiker.add(Utils.createEntryComboBox(" " + local.getBundleStr("cteBikeType") + ":", jCBBikeType, options.getEquipsAsArray()));

		jPanelStat.setLayout(new BoxLayout(jPanelStat, BoxLayout.Y_AXIS));
		jPanelStat.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleTourValues")));

		jPanelStatAlt.setLayout(new GridLayout(3,2,10,5));
		jPanelStatAlt.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValueAlt")));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueStart") + ":", jTFTourAltStart, false));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourAltMax, false));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueUp") + ":", jTFTourAltUp, false));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMin") + ":", jTFTourAltMin, false));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueDown") + ":", jTFTourAltDown, false));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueDiff") + ":", jTFTourAltDiff, false));
		
		jPanelStatPulse.setLayout(new GridLayout(3,1,10,5));
		jPanelStatPulse.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValuePulse")));
		jPanelStatPulse.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourPulseMax, false));
		jPanelStatPulse.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMin") + ":", jTFTourPulseMin, false));
		jPanelStatPulse.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueAvg") + ":", jTFTourPulseAvg, false));

		jPanelStatTemp.setLayout(new GridLayout(3,1,10,5));
		jPanelStatTemp.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValueTemp")));
		jPanelStatTemp.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourTempMax, false));
		jPanelStatTemp.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMin") + ":", jTFTourTempMin, false));
		jPanelStatTemp.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueAvg") + ":", jTFTourTempAvg, false));
		
		jPanelStatAltPulseTemp.setLayout(new BoxLayout(jPanelStatAltPulseTemp, BoxLayout.X_AXIS));
		jPanelStatAltPulseTemp.add(jPanelStatAlt);
		jPanelStatAltPulseTemp.add(jPanelStatPulse);
		jPanelStatAltPulseTemp.add(jPanelStatTemp);

		jPanelStatSpeed.setLayout(new GridLayout(2,1,10,5));
		jPanelStatSpeed.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValueSpeed")));
		jPanelStatSpeed.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourSpeedMax, false));
		jPanelStatSpeed.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueAvg") + ":", jTFTourSpeedAvg, false));

		jPanelStatGradUp.setLayout(new GridLayout(2,1,10,5));
		jPanelStatGradUp.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValueGradUp")));
		jPanelStatGradUp.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourGradUpMax, false));
		jPanelStatGradUp.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueAvg") + ":", jTFTourGradUpAvg, false));

		jPanelStatGradDown.setLayout(new GridLayout(2,1,10,5));
		jPanelStatGradDown.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValueGradDown")));
		jPanelStatGradDown.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourGradDownMax, false));
		jPanelStatGradDown.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueAvg") + ":", jTFTourGradDownAvg, false));

		jPanelStatPower.setLayout(new GridLayout(2,1,10,5));
		jPanelStatPower.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValuePower")));
		jPanelStatPower.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourPowerMax, false));
		jPanelStatPower.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueAvg") + ":", jTFTourPowerAvg, false));

		jPanelStatCad.setLayout(new GridLayout(2,1,10,5));
		jPanelStatCad.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("cteBorderTitleTourValueCad")));
		jPanelStatCad.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueMax") + ":", jTFTourCadMax, false));
		jPanelStatCad.add(Utils.createEntryFormattedTextField(" " + local.getBundleStr("cteTourValueAvg") + ":", jTFTourCadAvg, false));

		jPanelStatSpeedGradPowerCad.setLayout(new BoxLayout(jPanelStatSpeedGradPowerCad, BoxLayout.X_AXIS));
		jPanelStatSpeedGradPowerCad.add(jPanelStatSpeed);
		jPanelStatSpeedGradPowerCad.add(jPanelStatGradUp);
		jPanelStatSpeedGradPowerCad.add(jPanelStatGradDown);
		jPanelStatSpeedGradPowerCad.add(jPanelStatPower);
		jPanelStatSpeedGradPowerCad.add(jPanelStatCad);
		
		jPanelStat.add(jPanelStatAltPulseTemp);
		jPanelStat.add(jPanelStatSpeedGradPowerCad);
		
		jtpTourHeader.setLayout(new GridBagLayout());
		// All three header panels have equal weights and a 400-pixel horizontal pad. They differ
		// only in vertical pad: 60 for info, 40 for biker and 50 for statistics.
		jtpTourHeader.add(jPanelInfo, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                                                             GridBagConstraints.BOTH, new Insets(1, 0, 1, 0), 400, 60));
		jtpTourHeader.add(jPanelBiker, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                                                              GridBagConstraints.BOTH, new Insets(1, 0, 1, 0), 400, 40));
		jtpTourHeader.add(jPanelStat, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                                                             GridBagConstraints.BOTH, new Insets(1, 0, 1, 0), 400, 50));


		/*##########################################################################
		 * Tour Track points
		 *##########################################################################*/ 
		jTableTP.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Right-clicks reach jTableTP_mouseClicked, which builds and shows the popup menu.
		jTableTP.addMouseListener(new CdmTourEdit_jTableTP_mouseAdapter(this));
	
		// define highlighting colours
		jTableTP.setSelectionForeground(Color.darkGray);
		jTableTP.setSelectionBackground(UIColors.ColorTableSelectionBackground);
		// A single interval is required because the popup "delete selected" removes every row from
		// the first to the last selected index.
		jTableTP.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);  // one contiguous range of rows
		jTableTP.setColumnSelectionAllowed(false);
		jTableTP.setRowSelectionAllowed(true);
		// This frame's valueChanged receives every selection change.
		jTableTP.getSelectionModel().addListSelectionListener(this);
		// With reordering off, view column numbers equal model numbers. The right-click handler
		// compares columnAtPoint results directly with 12 and 13.
		jTableTP.getTableHeader().setReorderingAllowed(false);

		
		jSPTourTP.getViewport().add(jTableTP, null);

		jtpTourTrackPoints.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleTourListTrackPoints")));
		jtpTourTrackPoints.setLayout(new BorderLayout(0,5));
		jtpTourTrackPoints.add(jSPTourTP, BorderLayout.CENTER);

		
		/*##########################################################################
		 * Tour Evaluation
		 *##########################################################################*/
		jtpTourEval.setLayout(new GridLayout(2,2,10,5));
		jtpTourEval.add(jPanelEvalPulse);
		jtpTourEval.add(jPanelEvalSpeed);
		jtpTourEval.add(jPanelEvalGrad);
		jtpTourEval.add(jPanelEvalPower);

		
		/*##########################################################################
		 * Tour Diagram
		 *##########################################################################*/ 
		jtpTourDiagram.setLayout(new BorderLayout(0,0));
		jtpTourDiagram.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleTourDiagram")));

		// All toggles share one item-listener method, which tells them apart by the names set
		// below.
		jTBDiagramComp.addItemListener(new CdmTourEdit_jDiagramToggleButton_itemAdapter(this));
		jTBDiagramComp.setToolTipText(local.getBundleStr("cteTourDiagramToolTipComp"));
		jTBDiagramComp.setName("Comp");

		jBDiagramPrint.addActionListener(new CdmTourEdit_jDiagramButton_actionAdapter(this));
		jBDiagramPrint.setToolTipText(local.getBundleStr("cteTourDiagramToolTipPrint"));
		jBDiagramPrint.setName("Print");

		jBDiagramExport.addActionListener(new CdmTourEdit_jDiagramButton_actionAdapter(this));
		jBDiagramExport.setToolTipText(local.getBundleStr("cteTourDiagramToolTipExport"));
		jBDiagramExport.setName("Export");

		jTBDiagramPulse.addItemListener(new CdmTourEdit_jDiagramToggleButton_itemAdapter(this));
		jTBDiagramPulse.setToolTipText(local.getBundleStr("cteTourDiagramToolTipPulse"));
		jTBDiagramPulse.setName("Pulse");

		jTBDiagramDistTime.addItemListener(new CdmTourEdit_jDiagramToggleButton_itemAdapter(this));
		jTBDiagramDistTime.setToolTipText(local.getBundleStr("cteTourDiagramToolTipDistTime"));
		jTBDiagramDistTime.setName("DistTime");

		jTBDiagramMarks.addItemListener(new CdmTourEdit_jDiagramToggleButton_itemAdapter(this));
		jTBDiagramMarks.setToolTipText(local.getBundleStr("cteTourDiagramToolTipMarks"));
		jTBDiagramMarks.setName("Marks");

		jTBDiagramPulseArea.addItemListener(new CdmTourEdit_jDiagramToggleButton_itemAdapter(this));
		jTBDiagramPulseArea.setToolTipText(local.getBundleStr("cteTourDiagramToolTipPulseArea"));
		jTBDiagramPulseArea.setName("PulseArea");
		
		jPanelDiagramButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelDiagramButtons.add(jBDiagramPrint);
		jPanelDiagramButtons.add(jBDiagramExport);
		jPanelDiagramButtons.add(new JLabel(" "));
		jPanelDiagramButtons.add(jTBDiagramDistTime);
		jPanelDiagramButtons.add(jTBDiagramComp);
		jPanelDiagramButtons.add(new JLabel(" "));
		jPanelDiagramButtons.add(jTBDiagramPulse);
		jPanelDiagramButtons.add(jTBDiagramMarks);
		jPanelDiagramButtons.add(new JLabel(" "));
		jPanelDiagramButtons.add(jTBDiagramPulseArea);
		
		// The tab order is header, track points, evaluation, diagram, and the header tab is shown
		// first.
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourHeader"), null, jtpTourHeader);
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourTP"), null, jtpTourTrackPoints);
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourEval"), null, jtpTourEval);
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourDiagram"), null, jtpTourDiagram);
		jTabbedPane1.setBorder(BorderFactory.createEtchedBorder());
		jTabbedPane1.setSelectedIndex(0);
		
	}  // end jbInit
	
	/*----------------------------------------------------------------------------------------------
	 * Header ########################################################################################
	 *--------------------------------------------------------------------------------------------*/ 
	public void updateTabTourHeader() {
		// Editable fields get values through setValue so their formatters hold a value that
		// actionPerformedOnJFTF can read. Read-only fields get plain text.
		jTFTourName.setValue(tour.getName());
		
		jTFTourStartDate.setText(tour.getStartDate(loc));
		jTFTourStartTime.setText(tour.getStartTime(loc));
		jTFTourMode.setText(tour.getMode());
		// Selecting the stored training area fires the combo box action, whose handler stores the
		// same value again and marks the tour as changed.
		jCBTourTrainArea.setSelectedItem(tour.getTrainArea());
		jTFTourKey.setText(tour.getKey());
		jTFTourStartPoint.setValue(tour.getStartPoint());
		jTFTourEndPoint.setValue(tour.getEndPoint());
		jTFTourStartOdometer.setValue(new Integer(tour.getOdo()));
		jTFTourDistance.setText(String.valueOf(tour.getDist()));
		jTFTourTimeRecorded.setText(tour.getRecTime(loc));
		jTFTourLengthOfTrip.setText(tour.getLengthOfTrip(loc));
		jTATourNote.setText(tour.getDesc());
		
		jTFBikerLastname.setValue(tour.getBikerLastname());
		jTFBikerFirstname.setValue(tour.getBikerFirstname());
		jTFBikerBirthday.setValue(tour.getBikerBirthday());
		jTFBikerLocation.setValue(tour.getBikerHomelocation());
		jTFBikerPulseUpper1.setValue(new Integer(tour.getBikerPulseMax()));
		jTFBikerPulseLower1.setValue(new Integer(tour.getBikerPulseMin()));
		jTFBikerWeight.setValue(new Double(tour.getBikerWeight()));
		jTFBikerHeight.setValue(new Double(tour.getBikerHeight()));
		jTFBikerOrg.setValue(tour.getBikerOrg());
		// Selecting the stored equipment fires the bike-type action, which reloads that equipment,
		// recalculates power and marks the tour as changed.
		jCBBikeType.setSelectedItem(tour.getEquip());

		updateTabTourHeaderStat();
	}

	public void updateTabTourHeaderStat() {
		// Speed and gradient use US format with one decimal. For example, an average speed of
		// 23.456 shows as "23.5". All other values are printed as they come from the tour.
		NumberFormat nf = NumberFormat.getNumberInstance(java.util.Locale.US);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);

		jTFTourAltStart.setText(String.valueOf(tour.getStartAlt()));
		jTFTourAltMax.setText(String.valueOf(tour.getAltMax()));
		jTFTourAltUp.setText(String.valueOf(tour.getAltUp()));
		jTFTourAltMin.setText(String.valueOf(tour.getAltMin()));
		jTFTourAltDown.setText(String.valueOf(tour.getAltDown()));
		// The difference is computed here from maximum and minimum. For example, a maximum of 820
		// and a minimum of 310 show as 510.
		jTFTourAltDiff.setText(String.valueOf(tour.getAltMax() - tour.getAltMin()));
		
		jTFTourPulseMax.setText(String.valueOf(tour.getPulseMax()));
		jTFTourPulseMin.setText(String.valueOf(tour.getPulseMin()));
		jTFTourPulseAvg.setText(String.valueOf(tour.getPulseAvg()));
		
		jTFTourTempMax.setText(String.valueOf(tour.getTempMax()));
		jTFTourTempMin.setText(String.valueOf(tour.getTempMin()));
		jTFTourTempAvg.setText(String.valueOf(tour.getTempAvg()));
		
		jTFTourSpeedMax.setText(nf.format(tour.getSpeedMax()));
		jTFTourSpeedAvg.setText(nf.format(tour.getSpeedAvg()));

		jTFTourGradUpMax.setText(nf.format(tour.getRiseMax()));
		jTFTourGradUpAvg.setText(nf.format(tour.getRiseAvg()));

		jTFTourGradDownMax.setText(nf.format(tour.getFallMax()));
		jTFTourGradDownAvg.setText(nf.format(tour.getFallAvg()));

		jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
		jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));

		jTFTourCadMax.setText(String.valueOf(tour.getCadenceMax()));
		jTFTourCadAvg.setText(String.valueOf(tour.getCadenceAvg()));
	}

	/*----------------------------------------------------------------------------------------------
	 * Track points tab ##############################################################################
	 *--------------------------------------------------------------------------------------------*/ 
	public void updateTabTourTrackPoints() {
		TrackPoint tp;
		TrackPoint tpNext;
		int tpNextTime;

		// The model is cleared and filled again with one row per point, so it mirrors the data set
		// exactly.
		tpdm.clear();
		for (int i=0; i < tour.getDataSet().size(); i++) {
			tp = (TrackPoint)tour.getDataSet().get(i);
			
			// Each row receives the next point's recording time; the last point uses its own time
			// plus one. For example, times 0, 5 and 10 get next times 5, 10 and 11.
			if (i < tour.getDataSet().size() - 1) {
				tpNext = (TrackPoint)tour.getDataSet().get(i + 1);
				tpNextTime = tpNext.getRecTime();
			}
			else {
				TrackPoint tmpTp;
				tmpTp = (TrackPoint)tour.getDataSet().get(i);
				tpNextTime = tmpTp.getRecTime() + 1;
			}

			tpdm.addRowToTPDataModel(tp, tpNextTime);
		}
	}


	/*----------------------------------------------------------------------------------------------
	 * Evaluation tab ################################################################################
	 *--------------------------------------------------------------------------------------------*/ 
	public void updateTabTourEvaluation() {
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);

		// Each category's limits are named bands from options. calcStatDistri turns them into one
		// StatisticData per band with the time spent in it.
		Vector limitsPulse = options.loadLimitsData("LimitsPulseStat");
		Vector limitsSpeed = options.loadLimitsData("LimitsSpeed");
		Vector limitsGrad  = options.loadLimitsData("LimitsGrad");
		Vector limitsPower = options.loadLimitsData("LimitsPower");
		

		// Pulse
		ArrayList pulseStat = tour.calcStatDistri("Pulse", limitsPulse);
		
		// The bundle title contains "@avg", which is replaced by the tour's average pulse.
		jPanelEvalPulse.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleEvalPulse").
				                                                 replaceFirst("@avg", String.valueOf(tour.getPulseAvg()))));
		jPanelEvalPulse.setLayout(new BorderLayout());
		// removeAll drops the previous chart so repeated calls after edits replace the chart
		// instead of stacking a new one beside it.
		jPanelEvalPulse.removeAll();
		// The total recording time in seconds is the reference, so each legend percentage is the
		// band time divided by it.
		jPanelEvalPulse.add(createPieChart(pulseStat, limitsPulse, tour.getRecTimeInSec()));
		
		// Speed
		ArrayList speedStat = tour.calcStatDistri("Speed", limitsSpeed);
		
		jPanelEvalSpeed.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleEvalSpeed").replaceFirst("@avg", nf.format(tour.getSpeedAvg()))));
		jPanelEvalSpeed.setLayout(new BorderLayout());
		jPanelEvalSpeed.removeAll();
		jPanelEvalSpeed.add(createPieChart(speedStat, limitsSpeed, tour.getRecTimeInSec()));

		// Grad
		ArrayList gradStat = tour.calcStatDistri("Grad", limitsGrad);
		
		jPanelEvalGrad.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleEvalGrad").replaceFirst("@avg", nf.format(tour.getRiseAvg()))));
		jPanelEvalGrad.setLayout(new BorderLayout());
		jPanelEvalGrad.removeAll();
		jPanelEvalGrad.add(createPieChart(gradStat, limitsGrad, tour.getRecTimeInSec()));

		// Power
		ArrayList powerStat = tour.calcStatDistri("Power", limitsPower);
		
		jPanelEvalPower.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ctePaneTitleEvalPower").replaceFirst("@avg", String.valueOf(tour.getPowerAvg()))));
		jPanelEvalPower.setLayout(new BorderLayout());
		jPanelEvalPower.removeAll();
		jPanelEvalPower.add(createPieChart(powerStat, limitsPower, tour.getRecTimeInSec()));
	}

	/*----------------------------------------------------------------------------------------------
	 * Diagram tab ###################################################################################
	 *--------------------------------------------------------------------------------------------*/ 
	public void updateTabTourDiagram() {

		// The status label is passed to the chart, which writes into it; it sits in the panel's
		// south border.
		JLabel jLStatusbar = new JLabel(" ");
		// A new chart is built on every call and assigned before the toggles below are set.
		// setSelected fires the item listener, which acts on whatever chart this field holds.
		jPanelTourDiagram = new TourChart2D(tour, local.getBundleStr("cdm.progname"), jLStatusbar, 
				                            loc, false, options.getHfMin(), options.getHfMax());
		jPanelTourDiagram.setPreferredSize(new Dimension(800,500));

		jTBDiagramMarks.setSelected(true);
		
		// For tours whose length is under 60 seconds, the toggle is forced to time display and
		// disabled.
		if (tour.getLengthOfTripInSec() < 60) {
			// adapt and disable diagram button for distance view
			jTBDiagramDistTime.setSelected(true);
			jTBDiagramDistTime.setEnabled(false);
		}
		
		JPanel jPDiagram = new JPanel();
		jPDiagram.setLayout(new GridLayout(1, 1));
		jPDiagram.setPreferredSize(new Dimension(800,500));
		jPDiagram.add(jPanelTourDiagram);

		JPanel jPDiagramStatus = new JPanel();
		jPDiagramStatus.setLayout(new GridLayout(1, 1));
		jPDiagramStatus.add(jLStatusbar);
		jPDiagramStatus.setBorder(BorderFactory.createLoweredBevelBorder());

		// Previous content is removed first, because this method runs again after a file is
		// opened.
		jtpTourDiagram.removeAll();
		jtpTourDiagram.add(jPanelDiagramButtons, BorderLayout.NORTH);
		jtpTourDiagram.add(jPDiagram, BorderLayout.CENTER);
		jtpTourDiagram.add(jPDiagramStatus, BorderLayout.SOUTH);
	}

	public void jbInitTourHeader() {
		// Each editable field reports both Enter (action) and focus loss. Both paths end in
		// actionPerformedOnJFTF, which finds the field by the name set here.
		jTFTourName.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFTourName.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourName.setName("TourName");
		
		// Computed or fixed fields take no focus, so the focus handlers never run for them.
		jTFTourStartDate.setFocusable(false);
		jTFTourStartTime.setFocusable(false);

		jTFTourMode.setFocusable(false);

		jCBTourTrainArea.addActionListener(new CdmTourEdit_actionAdapter(this));
		jCBTourTrainArea.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jCBTourTrainArea.setName("TourTrainArea");
		
		jTFTourKey.setFocusable(false);
		
		jTFTourStartPoint.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFTourStartPoint.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourStartPoint.setName("TourStartPoint");
		
		jTFTourEndPoint.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFTourEndPoint.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourEndPoint.setName("TourEndPoint");
		
		jTFTourStartOdometer.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFTourStartOdometer.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourStartOdometer.setName("TourStartOdometer");
		
		jTFTourDistance.setFocusable(false);
		
		jTFTourTimeRecorded.setFocusable(false);
		
		jTFTourLengthOfTrip.setFocusable(false);
		
        // The note has no action event, so only focus loss stores its text in the tour.
        jTATourNote.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTATourNote.setName("TourDesc");
		
		jTFBikerLastname.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerLastname.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerLastname.setName("BikerLastname");
		
		jTFBikerFirstname.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerFirstname.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerFirstname.setName("BikerFirstname");
		
		jTFBikerBirthday.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerBirthday.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerBirthday.setName("BikerBirthday");
		
		jTFBikerLocation.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerLocation.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerLocation.setName("BikerHomelocation");
		
		jTFBikerPulseUpper1.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerPulseUpper1.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerPulseUpper1.setName("BikerPulseUpper1");
		
		jTFBikerPulseLower1.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerPulseLower1.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerPulseLower1.setName("BikerPulseLower1");
		
		jTFBikerWeight.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerWeight.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerWeight.setName("BikerWeight");
		
		jTFBikerHeight.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerHeight.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerHeight.setName("BikerHeight");
		
		jTFBikerOrg.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerOrg.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerOrg.setName("BikerOrg");
		
		jCBBikeType.addActionListener(new CdmTourEdit_actionAdapter(this));
		jCBBikeType.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jCBBikeType.setName("BikeType");
		
		jTFTourAltStart.setFocusable(false);
		jTFTourAltMax.setFocusable(false);
		jTFTourAltUp.setFocusable(false);
		jTFTourAltMin.setFocusable(false);
		jTFTourAltDown.setFocusable(false);
		jTFTourAltDiff.setFocusable(false);

		jTFTourPulseMax.setFocusable(false);
		jTFTourPulseMin.setFocusable(false);
		jTFTourPulseAvg.setFocusable(false);

		jTFTourTempMax.setFocusable(false);
		jTFTourTempMin.setFocusable(false);
		jTFTourTempAvg.setFocusable(false);
		
		jTFTourSpeedMax.setFocusable(false);
		jTFTourSpeedAvg.setFocusable(false);

		jTFTourGradUpMax.setFocusable(false);
		jTFTourGradUpAvg.setFocusable(false);

		jTFTourGradDownMax.setFocusable(false);
		jTFTourGradDownAvg.setFocusable(false);

		jTFTourPowerMax.setFocusable(false);
		jTFTourPowerAvg.setFocusable(false);
		
		jTFTourCadMax.setFocusable(false);
		jTFTourCadAvg.setFocusable(false);
	}
	
	public void jbInitTableTP(String columnName[]) {
		// The mark-type names become the choices of the combo-box editor in column 12.
		Object[] listMarkTypes = Utils.getListTypes().values().toArray();

		// The model and its listener are created only once, so calling this method again only
		// resets widths, renderers and editors.
		if (tpdm == null) {
			tpdm = new TourTPDataModel(tour, local.getBundleStr("tourDataSetTableHeader").split(";"));
			jTableTP.setModel(tpdm);
			jTableTP.getModel().addTableModelListener(this);
		}
		
		// The column count is read before the loop, and column 14 is removed only on the last
		// pass, so the indices 0 to 13 stay valid throughout.
		int colCount = jTableTP.getColumnCount();
		for (int i=0; i < colCount; i++) {
			TableColumn col = jTableTP.getColumn(jTableTP.getColumnName(i));
			// The width is the number after the last ':' in the header entry. For example, an
			// entry of "Alt:60" gives a preferred width of 60 pixels.
			int colWidth = Integer.parseInt(columnName[i].substring(columnName[i].lastIndexOf(":") + 1));
			col.setPreferredWidth(colWidth);
			col.setCellRenderer(new JTableTPCellRenderer(tour));

			// The ranges here are enforced by the editors: altitude -100 to 6000, cadence 0 to
			// 200, temperature -30 to 50. tableChanged parses the edited values as integers.
			if (i == 3) {
				col.setCellEditor(new IntegerCellEditor(local, -100, 6000));
			}
			if (i == 8) {
				col.setCellEditor(new IntegerCellEditor(local, 0, 200));
			}
			if (i == 9) {
				col.setCellEditor(new IntegerCellEditor(local, -30, 50));
			}
			if (i == 12) {
				JComboBox comboBoxMarkTypes = new JComboBox();
				for (int e=0; e<listMarkTypes.length; e++) {
					comboBoxMarkTypes.addItem(listMarkTypes[e]);
				}
				col.setCellEditor(new DefaultCellEditor(comboBoxMarkTypes));
			}
			// Column 14 leaves the view but stays in the model. Marker lookups read it through the
			// model at column index 14.
			if (i == 14) {
				jTableTP.removeColumn(col);
			}
		} 
	}

	/**
	 * Builds a pie chart of time per band with a legend. listStatData holds the bands and
	 * limitData the limit rows of the same category, and refValue is the total time used for the
	 * percentages.
	 */
	public JPanel createPieChart(ArrayList listStatData, Vector limitData, float refValue) {
		NumberFormat pf = NumberFormat.getPercentInstance(loc);
		pf.setMinimumFractionDigits(1);
		pf.setMaximumFractionDigits(1);

		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);

		NumberFormat intf = NumberFormat.getIntegerInstance(loc);

		// build pieData
		Vector pieData = new Vector(listStatData.size());
		Color[] colors = new Color[listStatData.size()];

		// The colour of band i comes from the third ';'-separated field of limit row i, so limit
		// rows and statistic bands are matched by position.
		for (int i=0; i<limitData.size(); i++) {
			String[] rowData = limitData.get(i).toString().split(";");

			colors[i] = Utils.getColor(rowData[2]);
		}			

		JPanel jPanelLegend = new JPanel();
		jPanelLegend.setLayout(new GridLayout(0, 1, 0, 5));
		
		for (int i=0; i<listStatData.size(); i++) {
			StatisticData statData = (StatisticData)listStatData.get(i);
			pieData.addElement(new PieData(statData.getTime(), colors[i]));

			String compOp = "";
			// The last band has no upper limit and is labelled "> " with the previous band's
			// limit; every other band is labelled "≤ " with its own limit. For example, limits
			// 120, 140 and 160 give labels "≤ 120", "≤ 140", "≤ 160" and "> 160".
			if (i == listStatData.size() - 1) {
				StatisticData lastStatData = (StatisticData)listStatData.get(i-1);

				if (statData.getType().equals("Grad")) {
					compOp = "&gt;&nbsp;" + nf.format(lastStatData.getLimit()) + "%";
				}
				else if (statData.getType().equals("Power")) {
					compOp = "&gt;&nbsp;" + intf.format(lastStatData.getLimit()) + "W";
				}
				else if (statData.getType().equals("Speed")) {
					compOp = "&gt;&nbsp;" + nf.format(lastStatData.getLimit()) + "km/h";
				}
				else if (statData.getType().equals("Pulse")) {
					compOp = "&gt;&nbsp;" + intf.format(lastStatData.getLimit()) + "bpm";
				}
			}
			else {
				if (statData.getType().equals("Grad")) {
					compOp = "\u2264&nbsp;" + nf.format(statData.getLimit()) + "%";
				}
				else if (statData.getType().equals("Power")) {
					compOp = "\u2264&nbsp;" + intf.format(statData.getLimit()) + "W";
				}
				else if (statData.getType().equals("Speed")) {
					compOp = "\u2264&nbsp;" + nf.format(statData.getLimit()) + "km/h";
				}
				else if (statData.getType().equals("Pulse")) {
					compOp = "\u2264&nbsp;" + intf.format(statData.getLimit()) + "bpm";
				}
			}

			// The legend is HTML with the band name and, in smaller type, the limit and share. For
			// example, 900 s in a band of a 3600 s tour shows 25.0%.
			String legendDesc = "<html><body>" + statData.getDesc() + "<br><small><small>" +
			                    compOp + "&nbsp;&nbsp;&nbsp;" + pf.format(statData.getTime()/refValue) + "</small></small></body></html>";
			jPanelLegend.add(createLegendEntry(colors[i], legendDesc, 11));
		} 
		
		// The pie is drawn from the time and colour of each band; 200 is passed as the chart's
		// size.
		PieChart jPanelPie = new PieChart(pieData, 200);
		JPanel jPanelEval = new JPanel();
		jPanelEval.setLayout(new BorderLayout(0,5));
		jPanelEval.add(jPanelPie, BorderLayout.CENTER);
		jPanelEval.add(jPanelLegend, BorderLayout.EAST);
		
		return jPanelEval;
	}

	private JPanel createLegendEntry(Color color, String label, int size) {
		// The square icon uses the font size as its edge length, so icon and text line up. For
		// example, size 11 gives an 11-by-11 pixel square.
		ColoredSquare icon = new ColoredSquare(size, size, color);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JLabel jLabel = Utils.createLabel(label, Color.darkGray, Font.BOLD, size);
		jLabel.setIcon(icon);
		jLabel.setIconTextGap(6);
		jLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jLabel);
		return panel;
	}

	/*----------------------------------------------------------------------------------------------
	 * Action for table trackpoints
	 *--------------------------------------------------------------------------------------------*/ 
	void jTableTP_mouseClicked(MouseEvent e) {
		// if DoubleClick
		if ((e.getButton() == MouseEvent.BUTTON1) & (e.getClickCount() > 1)) {
			// A double left click only logs the cell when tracing is on.
			Point p = e.getPoint();
			int row = jTableTP.rowAtPoint(p);
			int col = jTableTP.columnAtPoint(p);

			if (settings.getTraceLevel() > 0) {
				System.out.println("Doubleclick mouse at: row " + row + " col " + col);
			}
		}
        
		// if RightClick
		if (e.getButton() == MouseEvent.BUTTON3) {
			Point p = e.getPoint();
			// On a right-click the popup and the altitude adjustment are always made visible. The
			// remaining items depend on the column and on how many rows are selected.
			jPMenuTP.setVisible(true);
			jPMenuItemTPadjustAlt.setVisible(true);
			int row = jTableTP.rowAtPoint(p);
			int col = jTableTP.columnAtPoint(p);
			
			// in Column MarkType and MarkDescription
			if (col == 12 | col == 13) {
				String markType = jTableTP.getValueAt(row,col).toString();
				if (markType.length() > 0) {
					jPMenuItemTPdelMark.setVisible(true);
					
					if (jTableTP.getSelectedRows().length == 1) {
						jPMenuItemTPdelEndOf.setVisible(true);
						jPMenuItemTPadjustTemp.setVisible(true);
						jPMenuItemTPdelSelected.setVisible(true);
					}
					else if (jTableTP.getSelectedRows().length > 1) {
						jPMenuItemTPdelEndOf.setVisible(false);
						jPMenuItemTPadjustTemp.setVisible(false);
						jPMenuItemTPdelSelected.setVisible(true);
					}
					else {
						jPMenuItemTPdelEndOf.setVisible(false);
						jPMenuItemTPadjustTemp.setVisible(false);
						jPMenuItemTPdelSelected.setVisible(false);
					}
				}
			}
			// out of Column MarkType and MarkDescription
			else {
				// Outside the mark columns, with no selection only the altitude adjustment
				// remains. One row offers delete-to-end, temperature and delete-selected, while
				// several rows offer only delete-selected.
				if (jTableTP.getSelectedRows().length == 0) {
					jPMenuTP.setVisible(false);
					jPMenuItemTPdelMark.setVisible(false);
					jPMenuItemTPdelEndOf.setVisible(false);
					jPMenuItemTPadjustTemp.setVisible(false);
					jPMenuItemTPdelSelected.setVisible(false);
				}
				
				else if (jTableTP.getSelectedRows().length == 1) {
					jPMenuTP.setVisible(true);
					jPMenuItemTPdelMark.setVisible(false);
					jPMenuItemTPdelEndOf.setVisible(true);
					jPMenuItemTPadjustTemp.setVisible(true);
					jPMenuItemTPdelSelected.setVisible(true);
				}
				else {
					jPMenuTP.setVisible(true);
					jPMenuItemTPdelMark.setVisible(false);
					jPMenuItemTPdelEndOf.setVisible(false);
					jPMenuItemTPadjustTemp.setVisible(false);
					jPMenuItemTPdelSelected.setVisible(true);
				}
			}
			// The selection is stored at this moment, because the popup handlers run later and
			// must act on the rows chosen at the time of the click.
			selectedTPRows = jTableTP.getSelectedRows();
			clickedTPRow = row;
			jPMenuTP.show(e.getComponent(), e.getX(), e.getY());
			
			if (settings.getTraceLevel() > 0) {
				System.out.println("Right mouse at: row " + row + " col " + col);
			}
		}
	}

	/*##############################################################################################
	 * Listener for component actions
	 *##############################################################################################*/ 
	/*----------------------------------------------------------------------------------------------
	 * Listener for combo box and text field actions
	 *--------------------------------------------------------------------------------------------*/ 
	public void actionPerformed(ActionEvent actionEvent) {
		// Components are told apart by their simple class name, so only plain JComboBox and
		// JFormattedTextField instances are handled; subclasses would not match.
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);

		if (className.equals("JComboBox")) {
			JComboBox jComp = (JComboBox)actionEvent.getSource();

			if (jComp.getName().equals("TourTrainArea")) {
				// The training area is stored as the selected item's text.
				tour.setTrainArea(jComp.getSelectedItem().toString());
				setTourChanged(true);
			}

			if (jComp.getName().equals("BikeType")) {
				// get equip with hashmap
				EquipData bike = options.loadEquipment(jComp.getSelectedItem().toString());

				// update Tour with that Bike
				double bikerWeight = tour.getBikerWeight();
				double bikerHeight = tour.getBikerHeight();
				tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerWeight, bikerHeight);
				tour.setEquip(bike.getType());

				// update and recalc anything
				tour.recalcPower();

				// update Table
				for (int i=0; i<tour.getDataSet().size(); i++) {
					TrackPoint tp = (TrackPoint)tour.getDataSet().get(i);
					tpdm.setValueAt(String.valueOf(tp.getPower()), i, 7, false);
				}

				// update Fields
				jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
				jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));

				// update Evaluation
				updateTabTourEvaluation();
				setTourChanged(true);

				return;
			}
		}
		else if (className.equals("JFormattedTextField")) {
			JFormattedTextField jComp = (JFormattedTextField)actionEvent.getSource();
			actionPerformedOnJFTF(jComp);
		}
	}

	/**
	 * Shared by Enter and focus loss. Each branch compares the field with the tour first, so
	 * leaving a field unchanged does not mark the tour as changed.
	 */
	private void actionPerformedOnJFTF(JFormattedTextField jFTFtmp) {
		if (jFTFtmp.getName().equals("TourName")) {
			if (!tour.getName().equals(jFTFtmp.getValue().toString())) {
				tour.setName(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
		else if (jFTFtmp.getName().equals("TourStartPoint")) {
			if (!tour.getStartPoint().equals(jFTFtmp.getValue().toString())) {
				tour.setStartPoint(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
		else if (jFTFtmp.getName().equals("TourEndPoint")) {
			if (!tour.getEndPoint().equals(jFTFtmp.getValue().toString())) {
				tour.setEndPoint(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
		else if (jFTFtmp.getName().equals("TourStartOdometer")) {
			try {
				// getValue returns the formatter's Number, whose text is parsed again. An
				// unparsable value is ignored and the tour keeps its old odometer reading.
				int odoTmp = Integer.parseInt(jFTFtmp.getValue().toString());
				if (tour.getOdo() != odoTmp) {
					tour.setOdo(odoTmp);
					setTourChanged(true);
				}
			}
			catch(NumberFormatException e) {
				
			}
		}
		else if (jFTFtmp.getName().equals("BikerLastname")) {
			if (!tour.getBikerLastname().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerLastname(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
		else if (jFTFtmp.getName().equals("BikerFirstname")) {
			if (!tour.getBikerFirstname().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerFirstname(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
		else if (jFTFtmp.getName().equals("BikerBirthday")) {
			if (!tour.getBikerBirthday().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerBirthday(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
		else if (jFTFtmp.getName().equals("BikerHomelocation")) {
			if (!tour.getBikerHomelocation().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerHomelocation(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
		else if (jFTFtmp.getName().equals("BikerPulseUpper1")) {
			try {
				int intTmp = Integer.parseInt(jFTFtmp.getValue().toString());
				if (tour.getBikerPulseMax() != intTmp) {
					tour.setBikerPulseMax(intTmp);
					setTourChanged(true);
				}
			}
			catch(NumberFormatException e) {
				
			}
		}
		else if (jFTFtmp.getName().equals("BikerPulseLower1")) {
			try {
				int intTmp = Integer.parseInt(jFTFtmp.getValue().toString());
				if (tour.getBikerPulseMin() != intTmp) {
					tour.setBikerPulseMin(intTmp);
					setTourChanged(true);
				}
			}
			catch(NumberFormatException e) {
				
			}
		}
		else if (jFTFtmp.getName().equals("BikerWeight")) {
			try {
				// A whole number typed into the weight field may come back as a Long, whose text
				// "72" still parses as 72.0 here.
				double dblTmp = Double.parseDouble(jFTFtmp.getValue().toString());
				if (tour.getBikerWeight() != dblTmp) {
					tour.setBikerWeight(dblTmp);

					// recalc Power and changed impacts
					tour.recalcPower();

					// update Table
					for (int i=0; i<tour.getDataSet().size(); i++) {
						TrackPoint tp = (TrackPoint)tour.getDataSet().get(i);
						tpdm.setValueAt(String.valueOf(tp.getPower()), i, 7, false);
					}

					// update Fields
					jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
					jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));
					
					// update Evaluation
					updateTabTourEvaluation();
					setTourChanged(true);
					return;
				}
			}
			catch(NumberFormatException e) {
				
			}
		}
		else if (jFTFtmp.getName().equals("BikerHeight")) {
			try {
				double dblTmp = Double.parseDouble(jFTFtmp.getValue().toString());
				if (tour.getBikerHeight() != dblTmp) {
					// Height also enters the power calculation, so the same refresh as for weight
					// follows.
					tour.setBikerHeight(dblTmp);

					// recalc Power
					tour.recalcPower();

					// update Table
					for (int i=0; i<tour.getDataSet().size(); i++) {
						TrackPoint tp = (TrackPoint)tour.getDataSet().get(i);
						tpdm.setValueAt(String.valueOf(tp.getPower()), i, 7, false);
					}

					// update Fields
					jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
					jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));
					
					// update Evaluation
					updateTabTourEvaluation();
					setTourChanged(true);
					return;
				}
			}
			catch(NumberFormatException e) {
				
			}
		}
		else if (jFTFtmp.getName().equals("BikerOrg")) {
			if (!tour.getBikerOrg().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerOrg(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		}
	}
	
	
	/*##############################################################################################
	 * Listener for popup menu
	 *##############################################################################################*/ 
	public void popupMenuActionPerformed(ActionEvent actionEvent) {
		// Popup items are plain JMenuItems and are told apart by the names set in jbInit.
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		
		if (className.equals("JMenuItem")) {
			JMenuItem jMItmp = (JMenuItem)actionEvent.getSource();

			if (jMItmp.getName().equals("delMark")) {
				jPMenuTP.setVisible(false);
				jPMenuItemTPdelMark.setVisible(false);
				// The marker to delete is found by the same time key as in tableChanged: the row's
				// recording time plus hidden column 14. Its type, description and the hidden value
				// are then cleared.
				TrackPoint tp = (TrackPoint)tour.getDataSet().get(clickedTPRow);
				int tpTime = tp.getRecTime() + Integer.parseInt(tpdm.getValueAt(clickedTPRow,14).toString());
				
				ArrayList marker = tour.getMarker();
				for (int i = 0; i < marker.size(); i++) {
					Marker mark = (Marker)marker.get(i);
					if (mark.getTime() == tpTime) {
						marker.remove(i);
						tpdm.setValueAt("" , clickedTPRow, 12, false);
						tpdm.setValueAt("" , clickedTPRow, 13, false);
						tpdm.setValueAt(new Integer(0), clickedTPRow, 14, false);
						jTableTP.updateUI();
						setTourChanged(true);
						return;
					}
				}
			}
			else if (jMItmp.getName().equals("delEndOf")) {
				TrackPoint tp = (TrackPoint)tour.getDataSet().get(selectedTPRows[0]);
				int recTimeDel = tp.getRecTime();

				// delete all markers which are later than selection
				ArrayList marker = tour.getMarker();
				// Deleting to the end removes every marker at or after the selected row's time.
				// The loop runs backwards so removals do not shift entries still to be visited.
				for (int i = marker.size() - 1; i >= 0; i--) {
					Marker mark = (Marker)marker.get(i);
					if (mark.getTime() >= recTimeDel) {
						marker.remove(i);
					}
				}

				// delete all trackpoints which are later or in selected row
				for (int i = tour.getDataSet().size() - 1; i >= selectedTPRows[0]; i--) {
					tour.getDataSet().remove(i);
					tpdm.removeRow(i);
				}
				
				// After shortening, all statistics are recalculated and the whole header is
				// refreshed, since distance and times change too.
				tour.recalcStatistics();
				updateTabTourHeader();
				updateTabTourEvaluation();
				setTourChanged(true);
				return;
			}
			else if (jMItmp.getName().equals("delSelected")) {
				// Each selected row removes the markers at or after its own time. The first row
				// has the smallest time, so all markers from the start of the selection onward are
				// gone.
				for (int sr = 0; sr < selectedTPRows.length; sr ++) {
					TrackPoint tp = (TrackPoint)tour.getDataSet().get(selectedTPRows[sr]);
					int recTimeDel = tp.getRecTime();

					// delete all markers which are later than selection
					ArrayList marker = tour.getMarker();
					for (int i = marker.size() - 1; i >= 0; i--) {
						Marker mark = (Marker)marker.get(i);
						if (mark.getTime() >= recTimeDel) {
							marker.remove(i);
						}
					}
				}

				// delete all selected trackpoints
				for (int i = selectedTPRows[selectedTPRows.length - 1]; i >= selectedTPRows[0]; i--) {
					System.out.println("selectedRow: " + i);
					tour.getDataSet().remove(i);
					tpdm.removeRow(i);
				}

				// rewrite pos numbers 
				for (int i = selectedTPRows[0]; i < tpdm.getRowCount(); i++) {
					tpdm.setValueAt(new Integer(i + 1), i, 0, false);
				}
				
				tour.recalcStatistics();
				updateTabTourHeader();
				updateTabTourEvaluation();
				setTourChanged(true);
				return;
			}
			else if (jMItmp.getName().equals("adjustAlt")) {
				TrackPoint tmpTp = (TrackPoint)tour.getDataSet().firstElement();
				TrackPoint lastTp = (TrackPoint)tour.getDataSet().lastElement();

				CreateMessages chm = new CreateMessages(local);
				// The dialog gets the first and last altitude and returns the desired end
				// altitude. If the current value comes back, nothing changes.
				int newEndAlt = chm.createTargetAltDialog(this, tmpTp.getAlt(), lastTp.getAlt());
				
				if (newEndAlt != lastTp.getAlt()) {
					// altitude correction per distance unit
					float coeff = (float)(lastTp.getAlt() - newEndAlt) / lastTp.getDist();
					
					for (int i=0; i<tour.getDataSet().size(); i++) {
						tmpTp = (TrackPoint)tour.getDataSet().get(i);
						tmpTp.setAlt(tmpTp.getAlt() - Math.round(tmpTp.getDist()*coeff));
						tour.getDataSet().set(i, tmpTp);
						tpdm.setValueAt(new Integer(tmpTp.getAlt()), i, 3, false);
					}
					tour.recalcAltGradPower();
					tour.updateAltMarker();
					updateTabTourHeaderStat();
					updateTabTourEvaluation();
					jTableTP.updateUI();
					setTourChanged(true);
					return;
				}
			}
			else if (jMItmp.getName().equals("adjustTemp")) {
				TrackPoint tp = (TrackPoint)tour.getDataSet().get(selectedTPRows[0]);
				// The temperature of the selected row is copied to every row from the start up to
				// and including it.
				int temp = tp.getTemp();
				
				for (int i=0; i<=selectedTPRows[0]; i++) {
					tp = (TrackPoint)tour.getDataSet().get(i);
					tp.setTemp(temp);
					tour.getDataSet().set(i, tp);
					tpdm.setValueAt(new Integer(temp), i, 9, false);
				}
				tour.recalcTemperature();
				updateTabTourHeader();
				jTableTP.updateUI();
				setTourChanged(true);
				return;
			}			
		}
	}  // end popupMenu


	/*----------------------------------------------------------------------------------------------
	 * Listener for menu actions
	 *--------------------------------------------------------------------------------------------*/ 
	public void menuActionPerformed(ActionEvent actionEvent) {
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);

		if (className.equals("JMenuItem")) {
			JMenuItem jMItmp = (JMenuItem)actionEvent.getSource();
			
			// Menu items are told apart by the action commands set in jbInit.
			if (jMItmp.getActionCommand().equals("miHelpTA")) {
				CreateMessages.createTrainAreaMessage(this, 
						                              local.getBundleStr("cdm.progname") + " " + local.getBundleStr("version") +
						                              " - " + local.getBundleStr("trainPlan"), local);
			}
			else if (jMItmp.getActionCommand().equals("miHelpShort")) {
				String strURL = "helpfiles/" + local.getBundleStr("indexHelpFile");
				URL url = local.getURL(strURL);
				new SimpleHTMLViewer(local.getBundleStr("cdm.progname") + " " + local.getBundleStr("version") +
                                     " - " + local.getBundleStr("menuHelpShort"), url, local);
			}
			else if (jMItmp.getActionCommand().equals("miHelpForum")) {
				URL url;
				try {
					url = new URL(local.getBundleStr("link2forum"));
					new SimpleHTMLViewer(local.getBundleStr("cdm.progname") + " " + local.getBundleStr("version") +
                                         " - " + local.getBundleStr("menuHelpForum"), url, local);

				} catch (MalformedURLException e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "ERROR: Wrong URL format!";
					System.err.println(msg);
				}
				
			}
			else if (jMItmp.getActionCommand().equals("miHelpAbout")) {
				new AboutBox(this, local.getBundleStr("Title"),
                             "<b>" + local.getBundleStr("subProgNameTE") + "</b> - <br>" + 
                             local.getBundleStr("noticeDesc1"), local);
			}
			else if (jMItmp.getActionCommand().equals("miFileOpen")) {
				int ret = -1;
				// The result -1 means no prompt was needed. Of the dialog results, 0 saves through
				// the export dialog, 2 cancels the whole command and any other value continues
				// without saving.
				if (tourChanged) {
					// is tour changed, ask to save 
					CreateMessages chm = new CreateMessages(local);
					ret = chm.createSaveConfirmDialog(this);
				} 
				if (ret != 2) {  // not cancelled
					if (ret == 0) {  // save
						try {
							ExportTours exportTour = new ExportTours(local, options, settings);
							// open exportDialog
							exportTour.exportTour(this, tour);
							// An export that failed or was cancelled saved nothing: the edits stay in this window.
							if (exportTour.getLastFormat() == 0) return;
							tourChanged = false;
						}
						catch(Exception x) {
							x.printStackTrace();
							String msg = x.getClass().getName() + ": " + x.getMessage();
							System.err.println(msg);
						}
					}
					
					ImportTours tur = new ImportTours(local, options, settings);
					// open Dialog for import
					if (tur.getTourFromFileDialog(this, false)) {
						// get the imported tour
						Tour newTour = tur.getImportAsTour();
						CreateMessages chm = new CreateMessages(local);
						// The import dialog result selects the action: 0 replace, 10 append
						// relative, 11 append absolute, 2 cancel.
						ret = chm.createRepAppTourDialog(this);
						if (ret != 2) {  // not cancelled
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							if (ret == 0) {  // replace
								// The imported tour replaces the working copy, the open-editors
								// table moves to its key, and the table model and renderers are
								// built anew for it.
								openCteInstances.remove(tour.getKey());
								tour = newTour;
								openCteInstances.put(tour.getKey(), this);
								tpdm = null;
								jbInitTableTP(local.getBundleStr("tourDataSetTableHeader").split(";"));
							} 
							else if (ret == 10) {  // append relative
								// A relative append continues the new tour directly after the
								// current one. Time and distance of the new tour are offset by the
								// current recording time and distance, without any gap.
								int tourDistMeter = tour.getDistMeter();
								int tourRecTimeInSec = tour.getRecTimeInSec();
								
								// The new tour's first point is not appended; appending starts at
								// its second point, which also marks the link.
								TrackPoint secondTp = (TrackPoint)newTour.getDataSet().get(1);

								// insert tourlink marker
								if (newTour.getMarker().size() > 0) {
									Marker firstMark = (Marker)newTour.getMarker().get(0);
									// A link marker is added only when the new tour's first marker
									// is not already at the linked point's time.
									if (firstMark.getTime() != secondTp.getRecTime()) {
										// later than first marker, insert at position 0
										newTour.getMarker().add(0, new Marker(secondTp.getRecTime(), 
												                              newTour.getDateTimeSinceStart(newTour.getStartDateTimeInSec()), 
												                              "Tourlink relative", secondTp.getDist(), secondTp.getPulse(), 
												                              secondTp.getAlt(), secondTp.getTemp(), 
												                              2097152));
									}
								}
								else {
									newTour.setMarker(secondTp.getRecTime(), "Tourlink relative", 
											          secondTp.getDist(), secondTp.getPulse(), secondTp.getAlt(), 
											          secondTp.getTemp(), 2097152);	
								}

								// update and append markers
								ArrayList marker = newTour.getMarker();
								// Each marker of the new tour is shifted by the current distance
								// and recording time, gets a date computed from the current tour's
								// start, and is added to the current tour.
								for (int i = 0; i < marker.size(); i++) {
									Marker newMark = (Marker)marker.get(i);
									// modify marker for appending into existing marker
									// distance 
									newMark.setDist(newMark.getDist() + tourDistMeter);

									// Time 
									newMark.setTime(newMark.getTime() + tourRecTimeInSec);
									// date changes too
									newMark.setDate(tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + newMark.getTime()));

									// write to tour
						    		tour.setMarker(newMark);
								}
								
								int tpNextTime;
								for (int i=1; i<newTour.getDataSet().size(); i++) {
									TrackPoint tp = (TrackPoint)newTour.getDataSet().get(i);
									
									if (i < newTour.getDataSet().size() - 1) {
										// The next time is read before this point is shifted and
										// gets the same offset. For example, with 3600 s and 30000
										// m already recorded, a new point at 10 s and 85 m becomes
										// 3610 s and 30085 m.
										tpNextTime = ((TrackPoint)newTour.getDataSet().get(i + 1)).getRecTime() + tourRecTimeInSec;
									}
									else {
										tpNextTime = ((TrackPoint)newTour.getDataSet().get(i)).getRecTime() + 1 + tourRecTimeInSec;
									}
						    		// Time 
									tp.setRecTime(tp.getRecTime() + tourRecTimeInSec);

						    		// distance 
									tp.setDist(tp.getDist() + tourDistMeter);

									tpdm.addRowToTPDataModel(tp, tpNextTime);
									tour.addAbsRecord(tp);
								}
								setTourChanged(true);
							}
							else if (ret == 11) {  // append absolute
								// An absolute append needs the new tour to start no earlier than
								// the current tour ends; otherwise the message below is shown and
								// nothing is appended.
								if (tour.getStartDateTimeInSec() + tour.getRecTimeInSec() <= newTour.getStartDateTimeInSec()) {
									int tourDistMeter = tour.getDistMeter();
									int tourRecTimeInSec = tour.getRecTimeInSec();
									// The gap is measured from start to start. For example, a
									// start at 36000 s with a new start at 43200 s gives 7200 s,
									// which offsets the new tour's times.
									int tourGapInSec = (int)(newTour.getStartDateTimeInSec() - tour.getStartDateTimeInSec());

									if (settings.getTraceLevel() > 0) {
										System.out.println("tour.getStartDateTimeInSec(): " + tour.getStartDateTimeInSec() +
												           "  tourRecTimeInSec: " + tourRecTimeInSec +
												           "  tourGapInSec: " + tourGapInSec +
												           "  newTour.getStartDateTimeInSec():" + newTour.getStartDateTimeInSec());
									}

									// insert tourlink marker
									TrackPoint firstTp = (TrackPoint)newTour.getDataSet().firstElement();
									if (newTour.getMarker().size() > 0) {
										Marker firstMark = (Marker)newTour.getMarker().get(0);
										if (firstMark.getTime() != firstTp.getRecTime()) {
											// later than first marker, insert at position 0
											newTour.getMarker().add(0, new Marker(firstTp.getRecTime(), 
													                              newTour.getDateTimeSinceStart(newTour.getStartDateTimeInSec()), 
													                              "Tourlink absolute", firstTp.getDist(), firstTp.getPulse(), 
													                              firstTp.getAlt(), firstTp.getTemp(), 
													                              2097152));
										}
										
									}
									else {
										newTour.setMarker(firstTp.getRecTime(), "Tourlink absolute", firstTp.getDist(), 
												          firstTp.getPulse(), firstTp.getAlt(), 
												          firstTp.getTemp(), 2097152);	
									}
									
									// update and append markers
									ArrayList marker = newTour.getMarker();
									for (int i = 0; i < marker.size(); i++) {
										Marker newMark = (Marker)marker.get(i);
										// modify marker for appending into existing marker
										// distance 
										newMark.setDist(newMark.getDist() + tourDistMeter);

										// Time 
										newMark.setTime(newMark.getTime() + tourGapInSec);
										// date changes too
										newMark.setDate(tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + newMark.getTime()));

										// write to tour
							    		tour.setMarker(newMark);
									}

									int tpNextTime;
									// fill the gap between both tours with copies of the last tp of the selected tour
									TrackPoint lastTp = (TrackPoint)((TrackPoint)tour.getDataSet().lastElement()).clone();
									// The pause is filled only when both tours record at the same
									// interval and that interval is not -1. The last point is
									// repeated with cadence, pulse and gradient set to zero.
									if (tour.getInterval() == newTour.getInterval() & tour.getInterval() != -1) {
										int i = tourRecTimeInSec % tour.getInterval();
										lastTp.setCadence(0);
										lastTp.setPulse(0);
										lastTp.setGrad(0);

										// Filler times run from the current recording time plus
										// one interval up to, but not including, the gap. For
										// example, with 3600 s recorded, an interval of 5 and a
										// gap of 7200, they are 3605, 3610 and so on up to 7195.
										for (i=tourRecTimeInSec + tour.getInterval(); i<tourGapInSec; i+=tour.getInterval()) {
											lastTp.setRecTime(i);
											
											// set the table entrie for last TP 
											int interval = (tourGapInSec - i > tour.getInterval())? tour.getInterval() : tourGapInSec - i;
											System.out.println("TP: " + lastTp.toString() + "  interval: " + interval);

											tpdm.addRowToTPDataModel(lastTp, i + interval);

								    		tour.addAbsRecord(lastTp);
										}
									}
									
									// update and append the trackpoints
									for (int i=0; i<newTour.getDataSet().size(); i++) {
										TrackPoint tp = (TrackPoint)newTour.getDataSet().get(i);
										
										if (i < newTour.getDataSet().size() - 1) {
											tpNextTime = ((TrackPoint)newTour.getDataSet().get(i + 1)).getRecTime() + tourGapInSec;
										}
										else {
											tpNextTime = ((TrackPoint)newTour.getDataSet().get(i)).getRecTime() + 1 + tourGapInSec;
										}
							    		// Time 
										tp.setRecTime(tp.getRecTime() + tourGapInSec);

							    		// distance 
										tp.setDist(tp.getDist() + tourDistMeter);

										tpdm.addRowToTPDataModel(tp, tpNextTime);
										tour.addAbsRecord(tp);
									}
									setTourChanged(true);
								}
								else {
									CreateMessages.createMessage(this, 
											                     local.getBundleStr("cdm.progname") + " - " + 
											                     local.getBundleStr("version") + " - " + 
											                     local.getBundleStr("absAppTourTitle"), 
											                     local.getBundleStr("absAppTourMessage"));
								}
							}
							
							// After any accepted import, the title shows the working tour's name
							// and start date and time. All tabs are then refreshed, and saving is
							// enabled.
							setTitle(local.getBundleStr("cdm.progname") + " - " + 
						             local.getBundleStr("version") + " - " + 
						             local.getBundleStr("subProgNameTE") + " - " +
						             "Tour: " + tour.getName() + " " + tour.getStartDate(loc) + " " + tour.getStartTime(loc));
							
							// update Tour Header
							updateTabTourHeader();
							// Init pane Evaluation
							updateTabTourEvaluation();
							// update Diagram
							updateTabTourDiagram();
							jPanelTourDiagram.repaint();
							
							jMenuItemSaveTour.setEnabled(true);
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}
				}
			}
			else if (jMItmp.getActionCommand().equals("miFileMerge")) {
				int ret = -1;
				CreateMessages chm = new CreateMessages(local);
				if (tourChanged) {
					// is tour changed, ask to save 
					ret = chm.createSaveConfirmDialog(this);
				} 
				if (ret != 2) {  // not cancelled
					if (ret == 0) {  // save
						try {
							ExportTours exportTour = new ExportTours(local, options, settings);
							// open exportDialog
							exportTour.exportTour(this, tour);
							// An export that failed or was cancelled saved nothing: the edits stay in this window.
							if (exportTour.getLastFormat() == 0) return;
							tourChanged = false;
						}
						catch(Exception x) {
							x.printStackTrace();
							String msg = x.getClass().getName() + ": " + x.getMessage();
							System.err.println(msg);
						}
					}
					
					ImportTours tur = new ImportTours(local, options, settings);
					// open Dialog for import
					if (tur.getTourFromFileDialog(this, false)) {
						// get the imported tour
						Tour newTour = tur.getImportAsTour();
						
						// calculate differnece between selected tour and merge tour, if > +/-10%: alert
						float ratio = Math.abs((float)(tour.getRecTimeInSec() - newTour.getRecTimeInSec()) / tour.getRecTimeInSec());
						
						ret = 0;
						if (ratio > 0.1f) {
							ret = chm.createMergeConfirmDialog(this, Math.round(ratio*100));
						}
						if (ret == 0) {  // ok
							// A result of 1 from the merge dialog cancels. Otherwise the result's
							// last decimal digit carries flags: 1 merges pulse, 2 altitude and 4
							// temperature.
							ret = chm.createMergeTourDialog(this);
							if (ret != 1) {  // not cancelled
								int recTime = 0;
								int dist = 0;
								int alt = 0;
								int pulse = 0;
								int cad = 0;
								int temp = 0;
								
								int anz = 0;
								
								double[] xRecTime = new double[newTour.getDataSet().size()];
								double[] yDist = new double[newTour.getDataSet().size()];
								double[] yAlt = new double[newTour.getDataSet().size()];
								double[] yCad = new double[newTour.getDataSet().size()];
								double[] yTemp = new double[newTour.getDataSet().size()];
								double[] yPulse = new double[newTour.getDataSet().size()];
								
								// fill the data data
								for (int i=0; i <newTour.getDataSet().size(); i++) {
									TrackPoint tp4s = (TrackPoint)newTour.getDataSet().get(i);

									xRecTime[i] = tp4s.getRecTime();
									yDist[i] = tp4s.getDist();
									yAlt[i] = tp4s.getAlt();
									yCad[i] = tp4s.getCadence();
									yTemp[i] = tp4s.getTemp();
									yPulse[i] = tp4s.getPulse();
								}
								// Interpolating curves are built over the imported tour's
								// recording times, so values can be read at the current tour's own
								// times.
								Spline sDist = new Spline(xRecTime, yDist);
								Spline sAlt = new Spline(xRecTime, yAlt);
								Spline sCad = new Spline(xRecTime, yCad);
								Spline sTemp = new Spline(xRecTime, yTemp);
								Spline sPulse = new Spline(xRecTime, yPulse);
								
								ret %= 10;
								for (int i=0; i < tour.getDataSet().size(); i++) {
									TrackPoint tp =	(TrackPoint)tour.getDataSet().get(i);

									// Each flagged value is read from its curve at the current
									// point's time and rounded. Only points up to the imported
									// tour's recording time are changed.
									if ((ret & 1) == 1 & tp.getRecTime() <= newTour.getRecTimeInSec()) {  // merge pulse
										pulse = Math.round((float)sPulse.splintx(tp.getRecTime()));
										tp.setPulse(pulse);
										tour.getDataSet().set(i, tp);
										tpdm.setValueAt(new Integer(pulse), i, 5, false);
									}
									if ((ret & 2) == 2 & tp.getRecTime() <= newTour.getRecTimeInSec()) {  // merge altitude
										alt = Math.round((float)sAlt.splintx(tp.getRecTime()));
										tp.setAlt(alt);
										tour.getDataSet().set(i, tp);
										tpdm.setValueAt(new Integer(alt), i, 3, false);
									}
									if ((ret & 4) == 4 & tp.getRecTime() <= newTour.getRecTimeInSec()) {  // merge temperature
										temp = Math.round((float)sTemp.splintx(tp.getRecTime()));
										tp.setTemp(temp);
										tour.getDataSet().set(i, tp);
										tpdm.setValueAt(new Integer(temp), i, 9, false);
									}
								}
								// All statistics and the altitude markers are recalculated after
								// the merge, since any of the three values may have changed.
								tour.recalcStatistics();
								tour.updateAltMarker();
								updateTabTourHeaderStat();
								updateTabTourEvaluation();
								jTableTP.updateUI();
								setTourChanged(true);
							}
						}
					}
				}
			}
			else if (jMItmp.getActionCommand().equals("miFileExit")) {
				// Exit takes the same path as closing the window, including the save prompt.
				windowPerformed(null);
			}
			else if (jMItmp.getActionCommand().equals("miFilePgmSettings")) {
				SettingsDialog dialog = new SettingsDialog(this, local);
				// The settings dialog fills activityChanges with bike name and activity. Each
				// entry is written to options and the map is emptied, so later dialogs start from
				// an empty map.
				dialog.getUserInput(settings, this.activityChanges);
				// update activity in options
				if (this.activityChanges != null) {
					Enumeration keys = this.activityChanges.keys();
				    while (keys.hasMoreElements()) {
				    	String key = (String)keys.nextElement();
				    	options.updateEquipmentActivity(key, this.activityChanges.get(key).toString());
				    }
					this.activityChanges.clear();
				}
			}
			else if (jMItmp.getActionCommand().equals("miFileOptions")) {
				OptionsDialog dialog = new OptionsDialog(this, local);
				Hashtable equipChanges = new Hashtable();
				Hashtable activityChanges = new Hashtable();
				dialog.getUserInput(options, settings, equipChanges, activityChanges);
			}
			else if (jMItmp.getActionCommand().equals("miFileSaveTour")) {
				try {
					ExportTours exportTour = new ExportTours(local, options, settings);
					// open exportDialog
					exportTour.exportTour(this, tour);
					// An export that failed or was cancelled saved nothing: the edits stay in this window.
					if (exportTour.getLastFormat() == 0) return;
					
					// For export format 5, the export directory is created when missing, an .htm
					// name is stored on the tour, and exportImages then writes the statistics and
					// chart images.
					if (exportTour.getLastFormat() == 5) {  // HTML export
						// create the export filename
						String tmpSaveDir = settings.getCdmExpDir();
						File tmpDir = new File(tmpSaveDir);
						if (!tmpDir.exists()) {
							tmpDir.mkdirs();
						}
						tour.setExportStatImgFileName(tmpSaveDir + File.separator + tour.getName() + ".htm");
						exportImages();
					}
					tourChanged = false;
				}
				catch(Exception x) {
					x.printStackTrace();
					String msg = x.getClass().getName() + ": " + x.getMessage();
					System.err.println(msg);
				}
			}
			else if (jMItmp.getActionCommand().equals("miCarryOverTour")) {
				try {
					// The carry-over event names the parent as source and this frame as the
					// carrier, and it is fired only when a parent exists.
					BxpCdmEvent event = new BxpCdmEvent(comp, 1001, this, "CarryOver");

					if (comp != null) {
						BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
					}
				}
				catch(Exception x) {
					x.printStackTrace();
					String msg = x.getClass().getName() + ": " + x.getMessage();
					System.err.println(msg);
				}
			}
		}
		else if (className.equals("JCheckBoxMenuItem")) {
			JCheckBoxMenuItem jMItmp = (JCheckBoxMenuItem)actionEvent.getSource();
			
			if (jMItmp.getActionCommand().equals("cbmiFileShowLog")) {
				if (jCheckBoxMenuItemShowLog.getState()) {
					// The editor is brought back to the front because the log window may open over
					// it.
					rso.show();
					this.toFront();
				}
				else {
					rso.hide();
				}
			}
		}
	}
	
	public void menuLafActionPerformed(ActionEvent actionEvent) {
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);

		String newLookAndFeel = "";
		if (className.equals("JRadioButtonMenuItem")) {
			JRadioButtonMenuItem jMItmp = (JRadioButtonMenuItem)actionEvent.getSource();
			
			// The four items are not in a ButtonGroup, so all are cleared and the clicked one is
			// ticked again.
			jRBMenuItemCrossLaF.setSelected(false);
			jRBMenuItemMotifLaF.setSelected(false);
			jRBMenuItemSystemLaF.setSelected(false);
			jRBMenuItemAquaLaF.setSelected(false);

			try {
				// change Look and Feel in Java Swing
				if (jMItmp.getActionCommand().equals("miFileCrossLaf")) {
					jRBMenuItemCrossLaF.setSelected(true);
					newLookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
				}
				else if (jMItmp.getActionCommand().equals("miFileSystemLaf")) {
					jRBMenuItemSystemLaF.setSelected(true);
					newLookAndFeel = UIManager.getSystemLookAndFeelClassName();
				}
				else if (jMItmp.getActionCommand().equals("miFileMotifLaf")) {
					jRBMenuItemMotifLaF.setSelected(true);
					newLookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
				}
				else if (jMItmp.getActionCommand().equals("miFileAquaLaf")) {
					jRBMenuItemAquaLaF.setSelected(true);
					newLookAndFeel = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";
				}
				
				// The new look and feel is set globally, but only this frame's component tree is
				// updated here.
				UIManager.setLookAndFeel(newLookAndFeel);
				SwingUtilities.updateComponentTreeUI(this);
			} catch (Exception exc) {
				exc.printStackTrace();
				String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\n" + "Error loading L&F: !";
				System.err.println(msg);
			}
		}
	}

	/*----------------------------------------------------------------------------------------------
	 * Listener for diagram actions
	 *--------------------------------------------------------------------------------------------*/ 
	public void jDiagramButton_actionPerformed(ActionEvent actionEvent) {
		JButton jBtmp = (JButton)actionEvent.getSource();

		if (jBtmp.getName().equals("Print")) {
			PrinterJob printJob = PrinterJob.getPrinterJob();
			// The chart on screen at this moment is printed, and printing starts only after the
			// user confirms the dialog. Print errors are only logged.
			PageFormat pf = printJob.defaultPage();
			pf.setOrientation(PageFormat.LANDSCAPE);
			printJob.setPrintable(jPanelTourDiagram, pf);
			boolean pDialogState = printJob.printDialog();
			if (pDialogState) {
				try {
					printJob.print();
				} catch (Exception e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "ERROR: Printing of the tour diagram!";
					System.err.println(msg);
				}
			}
		}
		else if (jBtmp.getName().equals("Export")) {
			exportImages();
		}
	}

	private void exportImages() throws HeadlessException {
		// create the export filename
		String tmpSaveDir = settings.getCdmExpDir();
		File tmpDir = new File(tmpSaveDir);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		String exportFileName = tmpSaveDir + File.separator + tour.getName();
		tour.setExportStatImgFileName(exportFileName + "_stat.png");
		tour.setExportDiagImgFileName(exportFileName + "_diag.png");
		
		File fDiag = new File(tour.getExportDiagImgFileName());
		File fStat = new File(tour.getExportStatImgFileName());
		try {
			// Each panel is written at its current on-screen width and height.
			ImageWriter.writePNG(fStat, jtpTourEval, jtpTourEval.getWidth(), jtpTourEval.getHeight());
			ImageWriter.writePNG(fDiag, jPanelTourDiagram, jPanelTourDiagram.getWidth(), jPanelTourDiagram.getHeight());
		}
		catch(IOException e1) {
			e1.printStackTrace();
			String msg = e1.getClass().getName() + ": " + e1.getMessage() + "\n" + "ERROR: Saving of the tour diagram!";
			System.err.println(msg);
		}
	}

	public void jDiagramToggleButton_itemStateChanged(ItemEvent itemEvent) {
		JToggleButton jTBtmp = (JToggleButton)itemEvent.getSource();

		// DistTime
		if (jTBtmp.getName().equals("DistTime")) {
			// Selected switches the chart to the time axis and shows the watch icon; deselected
			// goes back to distance and the distance icon.
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setDisplayDist(false);
				jTBDiagramDistTime.setIcon(logoTime);
			}
			else {
				jPanelTourDiagram.setDisplayDist(true);
				jTBDiagramDistTime.setIcon(logoDst);
			}
		}
		
		// Pulse diagram
		else if (jTBtmp.getName().equals("Pulse")) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setDisplayPulse(true);
			}
			else {
				jPanelTourDiagram.setDisplayPulse(false);
			}
		}

		// Marks visible
		else if (jTBtmp.getName().equals("Marks")) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setDisplayMarks(true);
			}
			else {
				jPanelTourDiagram.setDisplayMarks(false);
			}
		}

		// Compare diagram
		else if (jTBtmp.getName().equals("Comp")) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				// Any previous comparison is cleared before the file dialog. If the user cancels,
				// the toggle is deselected, which runs this method again and clears it once more.
				jPanelTourDiagram.setCmpTour(null);
				ImportTours tur = new ImportTours(local, options, settings);
				// open Dialog for import
				if (tur.getTourFromFileDialog(this, false)) {
					// get the imported tour
					Tour cmpTour = tur.getImportAsTour();
					jPanelTourDiagram.setCmpTour(cmpTour);
				}
				else {
					// no import tour selected from dialog by the user
					jTBDiagramComp.setSelected(false);
				}
			}
			else {
				jPanelTourDiagram.setCmpTour(null);
			}
		}
		
		// Pulse area
		else if (jTBtmp.getName().equals("PulseArea")) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setShowHFarea(true);
			}
			else {
				jPanelTourDiagram.setShowHFarea(false);
			}
		}
		
		// Training area
		else if (jTBtmp.getName().equals("TrainArea")) {
			itemEvent.getStateChange();
		}
		
		// Every toggle change ends with a repaint so the chart shows the new display flags.
		jPanelTourDiagram.repaint();
	}
	

	/*----------------------------------------------------------------------------------------------
	 * Listener for focus changes
	 *--------------------------------------------------------------------------------------------*/ 
	public void focusLost(FocusEvent focusEvent) {
		String className = focusEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		System.out.println("FocusEvent FOCUS_LOST Source Class: " + className);

		if (className.equals("JComboBox")) {
			JComboBox jComp = (JComboBox)focusEvent.getSource();
			System.out.println("FocusEvent ComboBox: " + jComp.getName());
		}
		else if (className.equals("JFormattedTextField")) {
			JFormattedTextField jComp = (JFormattedTextField)focusEvent.getSource();
			System.out.println("FocusEvent FormattedTextField: " + jComp.getName());
			// Leaving a formatted field applies its value exactly as pressing Enter would.
			try {
				jComp.commitEdit();
			}
			catch (ParseException pe) {
				
			}
			actionPerformedOnJFTF(jComp);
		}
		else if (className.equals("JTextArea")) {
			JTextArea jComp = (JTextArea)focusEvent.getSource();
			System.out.println("FocusEvent JTextArea: " + jComp.getName());
			if (jComp.getName().equals("TourDesc")) {
				try {
					System.out.println("TourDesc: " + jComp.getText());
					// The note is stored only when its text differs from the tour's description,
					// so tabbing through it leaves the tour unchanged.
					if (!jComp.getText().equals(tour.getDesc())) {
						tour.setDesc(jComp.getText());
						setTourChanged(true);
					}
				}
				catch(Exception e) {
					
				}
			}
		}
	}

	public void focusGained(FocusEvent focusEvent) {
		String className = focusEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		System.out.println("FocusEvent FOCUS_GAIN Source Class: " + className);

		if (className.equals("JComboBox")) {
			JComboBox jComp = (JComboBox)focusEvent.getSource();
			System.out.println("FocusEvent ComboBox: " + jComp.getName());
		}
		else if (className.equals("JFormattedTextField")) {
			JFormattedTextField jComp = (JFormattedTextField)focusEvent.getSource();
			System.out.println("FocusEvent FormattedTextField: " + jComp.getName());
			// Entering a field selects its whole text, so typing replaces the old value.
			jComp.selectAll();
		}
		else if (className.equals("JTextArea")) {
			JTextArea jComp = (JTextArea)focusEvent.getSource();
			System.out.println("FocusEvent JTextArea: " + jComp.getName());
			jComp.selectAll();
		}
	}


	/*----------------------------------------------------------------------------------------------
	 * Action CLOSE
	 *--------------------------------------------------------------------------------------------*/ 
	public void windowPerformed(WindowEvent e) {
		// The same prompt as in file open: -1 means no unsaved edits, 0 saves, 2 cancels, and the
		// window then stays open.
		int ret = -1;
		if (tourChanged) {
			// is tour changed, ask to save 
			CreateMessages chm = new CreateMessages(local);
			ret = chm.createSaveConfirmDialog(this);
		} 
		if (ret != 2) {  // not cancelled
			if (ret == 0) {  // save
				try {
					ExportTours exportTour = new ExportTours(local, options, settings);
					// open exportDialog
					exportTour.exportTour(this, tour);
					// An export that failed or was cancelled saved nothing: the edits stay in this window.
					if (exportTour.getLastFormat() == 0) return;
					tourChanged = false;
				}
				catch(Exception x) {
					x.printStackTrace();
					String msg = x.getClass().getName() + ": " + x.getMessage();
					System.err.println(msg);
				}
			}
			
			// save the new position & size
			settings.setCteSize(this.getSize());
			settings.setCteLocation(this.getLocation());

			openCteInstances.remove(tour.getKey());
			
			this.dispose();
			// Without a parent, this frame is the whole program, so the log window is disposed and
			// the JVM exits.
			if (comp == null) {  // last frame remaining, stop redirector and exit programm
				rso.dispose();
				System.exit(0);
			}
		}
	}

	
	/*##############################################################################################
	 * Getter und Setter
	 *##############################################################################################*/
	public Tour getTour() {
		// Returns a clone, so callers cannot change the tour this frame is editing.
		return (Tour)tour.clone();
	}

	public boolean isTourChanged() {
		return tourChanged;
	}

	public Hashtable getActivityChanges() {
		return this.activityChanges;
	}

	/**
	 * Any change enables the carry-over item when a parent exists. Passing false clears the flag
	 * but leaves the item enabled.
	 */
	public void setTourChanged(boolean tourChanged) {
		this.tourChanged = tourChanged;
		if (comp != null) {
			jMenuItemCarryOverTour.setEnabled(true);
		}
	}

} // end class



/**
 * Forwards table clicks to jTableTP_mouseClicked on the frame.
 */
final class CdmTourEdit_jTableTP_mouseAdapter extends java.awt.event.MouseAdapter {
  CdmTourEdit adaptee;

  CdmTourEdit_jTableTP_mouseAdapter(CdmTourEdit adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.jTableTP_mouseClicked(e);
  }
}

/**
 * Forwards menu item actions to menuActionPerformed; one instance is created per item.
 */
final class CdmTourEdit_menuActionAdapter implements java.awt.event.ActionListener {
	CdmTourEdit adaptee;

	CdmTourEdit_menuActionAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.menuActionPerformed(actionEvent);
	}
}

/**
 * Forwards look-and-feel radio item actions to menuLafActionPerformed.
 */
final class CdmTourEdit_menuLafActionAdapter implements java.awt.event.ActionListener {
    CdmTourEdit adaptee;

    CdmTourEdit_menuLafActionAdapter(CdmTourEdit adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent actionEvent) {
        adaptee.menuLafActionPerformed(actionEvent);
    }
}

/**
 * Forwards Enter in text fields and combo box selections to the frame's actionPerformed.
 */
final class CdmTourEdit_actionAdapter implements java.awt.event.ActionListener {
	CdmTourEdit adaptee;

	CdmTourEdit_actionAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.actionPerformed(actionEvent);
	}
}

/**
 * Forwards popup menu item actions to popupMenuActionPerformed.
 */
final class CdmTourEdit_popupMenuActionAdapter implements java.awt.event.ActionListener {
	CdmTourEdit adaptee;

	CdmTourEdit_popupMenuActionAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.popupMenuActionPerformed(actionEvent);
	}
}

/**
 * Forwards selection changes of the diagram toggles to jDiagramToggleButton_itemStateChanged.
 */
final class CdmTourEdit_jDiagramToggleButton_itemAdapter implements java.awt.event.ItemListener {
	CdmTourEdit adaptee;
	
	CdmTourEdit_jDiagramToggleButton_itemAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void itemStateChanged(ItemEvent itemEvent) {
		adaptee.jDiagramToggleButton_itemStateChanged(itemEvent);
	}
}

/**
 * Forwards clicks of the print and export buttons to jDiagramButton_actionPerformed.
 */
final class CdmTourEdit_jDiagramButton_actionAdapter implements java.awt.event.ActionListener {
	CdmTourEdit adaptee;

	CdmTourEdit_jDiagramButton_actionAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.jDiagramButton_actionPerformed(actionEvent);
	}
}

/**
 * Forwards focus gain and loss of the header fields to the frame's focus methods, where leaving a
 * field applies its value.
 */
final class CdmTourEdit_focusAdapter implements java.awt.event.FocusListener {
    CdmTourEdit adaptee;

    CdmTourEdit_focusAdapter(CdmTourEdit adaptee) {
        this.adaptee = adaptee;
    }
    public void focusGained(FocusEvent focusEvent) {
        adaptee.focusGained(focusEvent);
    }
    public void focusLost(FocusEvent focusEvent) {
        adaptee.focusLost(focusEvent);
    }
}

/**
 * Routes the window close request to windowPerformed, which can cancel it because the frame does
 * nothing on close by itself.
 */
final class CdmTourEdit_windowAdapter extends java.awt.event.WindowAdapter {
	CdmTourEdit adaptee;

	CdmTourEdit_windowAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void windowClosing(WindowEvent e) {
		adaptee.windowPerformed(e);
	}
}
