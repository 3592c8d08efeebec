/*
 * Runs a desktop tour log: main reads command-line switches and either puts this panel in a frame
 * or opens only the cycling data manager window. The constructor loads localized strings, the look
 * and feel, options and settings, reads the tour file into the shared static TourLogsData and
 * computes statistics before it builds the menu bar, toolbar and five tabs. Each import path (text
 * files, PDB, GPX, CRS, tour formats, device reads and edit events) turns records into TourEntry
 * objects, adds them through data.newEntry and ends with update(), which saves the file,
 * recomputes statistics and refreshes the views. The static fields local, data, options, settings
 * and bestperf are shared with the nested Action classes, so the constructor must have run before
 * any action fires.
 */
package dalvatec;

import dalvatec.cdm.CdmTourEdit;
import dalvatec.cdm.CyclingDataManagerUI;
import dalvatec.device.CCDeviceHandler;
import dalvatec.device.CCSetting;
import dalvatec.filter.ImportTours;
import dalvatec.gps.CRSReader;
import dalvatec.gps.GPXReader;
import dalvatec.gps.Track;
import dalvatec.gps.XML;
import dalvatec.resource.Localizer;
import dalvatec.rxtx.JOptionPaneSerialPort;
import dalvatec.rxtx.ReadCCDevice;
import dalvatec.setting.Options;
import dalvatec.setting.OptionsDialog;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.ui.AboutBox;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventListener;
import dalvatec.util.BxpCdmEventService;
import dalvatec.util.EquipData;
import dalvatec.util.RedirectSystemOutput;
import dalvatec.util.SimpleHTMLViewer;
import dalvatec.util.TurFilter;
import dalvatec.util.Utils;

import com.l2fprod.gui.plaf.skin.Skin;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;


/**
 * Root panel that owns the menu bar, toolbar and tabs; it registers itself with the global
 * BxpCdmEventService so tours edited in, or read through, other components come back through
 * bXpCdmEventOccurred.
 */
public class MTBTouren extends JPanel implements BxpCdmEventListener {

	private static final long serialVersionUID = -7658736344020504809L;

    /**
     * Set by the constructor from the bundle key "progname"; main reads it for the frame title
     * after the constructor has run, and it is null before then.
     */
    public static String PROGNAME ;

    Applet applet ;

	private static final int byteDataMaxLength = 81930;
	/**
	 * Raw device buffer. importHACDat replaces it with an array sized for the configured device
	 * and hands it to ReadCCDevice, and importCCDevice later passes the same array to
	 * CCDeviceHandler, so both calls must see the same instance.
	 */
	private byte[] byteData = new byte[byteDataMaxLength];

	/**
	 * Both are set in the constructor from the language argument; every label, file name and
	 * resource URL in this class goes through local.
	 */
	public static Localizer local;
	public static Locale locale;

	/**
	 * Maps each action's Action.NAME to the action; DynMenuBar and DynToolBar are built from this
	 * table, so menu and toolbar entries are bound by name.
	 */
	private Hashtable   commands;
	private DynMenuBar  menubar;
	private DynToolBar  toolbar;
	public  JTabbedPane tabbedPane;

	public Overview overview;
	public Train    train;
	public Statistic statistic;
	public Diagram  diagram;
	public MTBTable mtbTable;

	/**
	 * Log window; isLogOn tracks whether LogAction last showed it, and the "log" menu item is kept
	 * in step with it.
	 */
	public RedirectSystemOutput rso;
	public boolean isLogOn = false;

	/**
	 * Splash window with a bar that readTour advances once per tour line; it exists only while the
	 * constructor runs.
	 */
	private JProgressBar      progressBar;
	private JWindow           progressWin;

	/**
	 * Scale maxima and record values, reset and refilled by createStatistic and getKWDST on every
	 * recompute.
	 */
	public static BestPerfData bestperf = new BestPerfData();
	/**
	 * Holds the tour list, the year list and the per-year monthly vectors; readTour replaces its
	 * tour and year vectors.
	 */
	public static TourLogsData data;

	public static Options   options    ;
	public static Settings  settings   ;
	public static Maintenance maintenance;

	public static   CyclingDataManagerUI  cdm;

	/**
	 * Tour file and backup file names come from the bundle; lookNfeel keeps the start mode (0, 1
	 * or 2), which callCDM passes on.
	 */
	String filename, backupname;
	int lookNfeel = 0 ;

	/**
	 * Maps a tour key to the TourEntry as it was when it was handed out for editing; filled by
	 * editTour and read by getEditKey when an edit event returns.
	 */
	private Hashtable cdmedit ;

	/**
	 * Action names double as menu and toolbar keys; the literals "java", "local", "skin" and "log"
	 * used with setItemSelected must match them.
	 */
	public static final String importAction  = "import";
	public static final String syncAction    = "sync";
	public static final String profilAction  = "profil";
	public static final String hacAction     = "hac";
	public static final String deleteAction  = "delete";
	public static final String optionsAction = "options";
	public static final String jlookAction   = "java";
	public static final String mlookAction   = "local";
	public static final String slookAction   = "skin";
	public static final String report1Action = "report1";
	public static final String report2Action = "report2";	
	public static final String report3Action = "report3";
	public static final String report4Action = "report4";
	public static final String report5Action = "report5";
	public static final String report6Action = "report6";
	public static final String report7Action = "report7";
	public static final String report8Action = "report8";
	public static final String report9Action = "report9";
	public static final String report10Action = "report10";
	public static final String report11Action = "report11";
	public static final String report12Action = "report12";
	public static final String report13Action = "report13";
	public static final String report14Action = "report14";
	public static final String report15Action = "report15";
	public static final String report16Action = "report16";
	public static final String trainAction   = "train";
	public static final String helpAction    = "hilfe";
	public static final String htmlAction    = "html";
	public static final String formatAction  = "format";
	public static final String aboutAction   = "about";
	public static final String powerAction   = "power";
	public static final String logAction     = "log";
	public static final String exitAction    = "exit";
	public static final String nextAction    = "next";
	public static final String prevAction    = "prev";
	public static final String maintenanceAction    = "maintenance";
	public static final String gpsAction     = "gps";

	/**
	 * Switches: -metal, -local and -skin choose look-and-feel mode 0, 1 or 2 (default 2), -en and
	 * -dk choose the language (default "de"), and -cdm opens only the data manager window; unknown
	 * switches are ignored and a later switch overrides an earlier one.
	 */
	public static void main(String[] args) {

		// Compares version strings character by character; an older VM only gets a printed warning
		// and the program still starts.
		if(System.getProperty("java.version").compareTo("1.4.1") < 0) {
			System.out.println("Swing must be run with a 1.4.1 or higher version VM");
		}

		// Closing the frame ends the whole JVM.
		WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {System.exit(0);}
			};

		int mode = 2;
		int lafMode = 0;
		boolean directCdm = false;
		String lang = "de";
		for (int i=0; i < args.length; i++) {
			if (args[i].equals("-metal"))     mode = 0;
			else if (args[i].equals("-local")) mode = 1;
			else if (args[i].equals("-skin"))  mode = 2;
			else if (args[i].equals("-en"))    lang = "en";
			else if (args[i].equals("-dk"))    lang = "dk";
			else if (args[i].equals("-cdm"))   directCdm = true;
		}

		JFrame frame = new JFrame();
		frame.addWindowListener(l);
		// Dialogs shown with a null parent use this frame as their owner.
		JOptionPane.setRootFrame(frame);
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (directCdm==false) {

			// Must come first: the constructor sets local and PROGNAME, which the icon lookup and
			// title below rely on.
			final MTBTouren mainProg = new MTBTouren(mode, lang);
			String os = System.getProperty("os.name");
	        URL url;
	        // Picks the icon resource by operating system name; a missing os.name takes the
	        // non-Windows icon.
	        if (os != null && os.startsWith("Windows")) {
	        	url = local.getURL("resources/bxpIcon24.gif");
	        } else {
	        	url = local.getURL("resources/bxpSmall.gif");
	        }
	        ImageIcon logo  = new ImageIcon(url);
	        frame.setIconImage(logo.getImage());
	        frame.setTitle(PROGNAME);
	        frame.getContentPane().removeAll();
	        frame.getContentPane().setLayout(new BorderLayout());
	        frame.getContentPane().add(mainProg, BorderLayout.CENTER);
		    // Location and size stored by ExitAction; the defaults centre a 799x599 window.
		    frame.setLocation(settings.getBxpLocation());
		    frame.setSize(settings.getBxpSize());
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        frame.setVisible(true);
	        frame.show();

		} else {

			// Data-manager-only path: mode and locale are copied into finals for the runnable;
			// "en" gives the UK locale, "de" Germany and "dk" the JVM default.
			lafMode = mode;
			final int lafModeF = lafMode;
			final Locale loc;
			if (lang.equals("en")) {
				loc = Locale.UK;

			} else if (lang.equals("de")) {
				loc = Locale.GERMANY;

			} else {
				loc = Locale.getDefault();
			}

			// Builds the data manager window on the event thread with no parent panel; any failure
			// during construction ends the JVM with status 1.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						try {
							new CyclingDataManagerUI(null, lafModeF, loc, null);
						} catch(Exception x) {
							x.printStackTrace();
							String msg = x.getClass().getName() + ": " + x.getMessage() + "\n"
										  + "Error while initialize the CyclingDataManager Userinterface!";
							System.err.println(msg);
							System.exit(1);
						}
					}
				});
		}
	}

	public MTBTouren(int argMode, String argLang)
	{
		this(null, argMode, argLang);
	}
	/**
	 * Order matters: the locale and Localizer come first because everything below reads local, the
	 * progress bar must exist before readTour advances it, and settings must be loaded before
	 * readTour and createStatistic, whose weekly pass asks settings which activities to show.
	 */
	public MTBTouren(Applet anApplet, int argMode, String argLang)
	{
		super(true);

		try {

			// "en" selects the UK locale, "dk" the JVM default, and anything else Germany.
			if (argLang == "en") locale = Locale.UK;
			else if (argLang == "dk") locale = Locale.getDefault();
			else locale = Locale.GERMANY;

			local = new Localizer(locale);

		} catch (RuntimeException mre) {

			System.err.println("resources/dalvatec.properties not found");
			System.exit(1);
		} 

		data = new TourLogsData(this);

		try {

			// The skin theme pack is always loaded, then Utils.setupLookAndFeel applies the chosen
			// mode; a failure is only logged and the current look and feel stays.
			URL url = local.getURL("resources/themepack.zip");
			Skin theSkinToUse = SkinLookAndFeel.loadThemePack(url);
			SkinLookAndFeel.setSkin(theSkinToUse);
			Utils.setupLookAndFeel(argMode);

		} catch(Exception exc) {

			System.err.println("Error loading L&F: " + exc);
		}

		PROGNAME = local.getBundleStr("progname");
	    filename = local.getBundleStr("toursfile");
	    backupname = local.getBundleStr("backupfile");

		createProgressBar();

		options = new Options(local.getBundleStr("optionsfile"), local);
	    settings = new Settings(local.getBundleStr("extensionsfile"));
	    // Size and location come from settings, where ExitAction stores them on exit.
	    setSize(settings.getBxpSize());
	    setLocation(settings.getBxpLocation());

	    maintenance = new Maintenance();
	    // TourEntry.mainactivity is static and must hold the current activity before tours are
	    // read and statistics computed.
	    TourEntry.mainactivity = settings.actActivity;
	    readTour();
	    createStatistic();

	    applet = anApplet;
		setName("dalvaTec");

		// Registers for the events handled in bXpCdmEventOccurred, including the ones that trigger
		// the device import.
		BxpCdmEventService.getEventService().addBxpCdmEventListener(this);
		cdmedit = new Hashtable();

		setLayout(new BorderLayout());

		// The views are created after the data has been read because each receives this panel, and
		// Train gets the tour vector itself.
		overview = new Overview(this);
		mtbTable = new MTBTable(this);
		train = new Train(this, data.tours);
		diagram = new Diagram(this);
		statistic = new Statistic(this);
		commands = new Hashtable();

		// defaultActions is an instance field initializer, so it is already filled when the
		// constructor body runs; each action is stored under its name.
		for (int i = 0;  i < defaultActions.length;  i++) {
		    Action action = defaultActions[i];
		    commands.put(action.getValue(Action.NAME), action);
		}
		menubar = new DynMenuBar(local, "menubar", commands);
		add(menubar, BorderLayout.NORTH);

		rso = new RedirectSystemOutput("Log");

		lookNfeel = argMode;
		// Marks the look-and-feel item that matches the start mode; in mode 2 an Aqua system look
		// and feel marks "local" rather than "skin".
		if (argMode == 0) {
		    menubar.setItemSelected("java", true);
		    menubar.setItemSelected("local", false);
		    menubar.setItemSelected("skin", false);
		} else if (argMode == 1) {
		    menubar.setItemSelected("java", false);
		    menubar.setItemSelected("local", true);
		    menubar.setItemSelected("skin", false);
		} else {
		    String str = UIManager.getSystemLookAndFeelClassName();
		    if (Utils.getLookAndFeelName(str).equals("Aqua")) {
		    	menubar.setItemSelected("java", false);
		    	menubar.setItemSelected("local", true);
		    	menubar.setItemSelected("skin", false);
		    } else {
		    	menubar.setItemSelected("java", false);
		    	menubar.setItemSelected("local", false);
		    	menubar.setItemSelected("skin", true);
		    }
		}
		menubar.setItemSelected("log", false);

		tabbedPane = new JTabbedPane();

		// Tab indices 0 to 4 (overview, table, diagram, statistic, train) are hard-coded in
		// NextAction, PrevAction and PaneAction.
		tabbedPane.addTab(local.getBundleStr("tab1Label"), null, overview);
		tabbedPane.setSelectedIndex(0);
		tabbedPane.addTab(local.getBundleStr("tab2Label"), null, mtbTable);
		tabbedPane.addTab(local.getBundleStr("tab3Label"), null, diagram);
		tabbedPane.addTab(local.getBundleStr("tab4Label"), null, statistic);
		tabbedPane.addTab(local.getBundleStr("tab5Label"), null, train);

		tabbedPane.setFont(new Font(this.getFont().getFontName(), Font.BOLD, 12));
		// Attached after the tabs are added, so the selection event from the first addTab never
		// reaches PaneAction while toolbar is still null.
		tabbedPane.addChangeListener(new PaneAction());

	    JPanel controls  = new JPanel(new BorderLayout());
		toolbar = new DynToolBar(local, "toolbar", commands);
		toolbar.toolbarText.setText(data.todayYear);

		// The activity combo starts with the "all activities" entry, followed by the configured
		// activities in settings order.
		toolbar.toolbarCombo.addItem(local.getBundleStr("reportAllActivities"));
		for (Enumeration e = settings.activity.elements() ; e.hasMoreElements() ;) {
			toolbar.toolbarCombo.addItem( (String)e.nextElement() ) ;
		}

		// The year combo starts with "all years", then the years in the order readTour found them;
		// it selects today's year before its listener is attached, so filling it does not trigger
		// a recompute.
		toolbar.toolbarCombo2.addItem(local.getBundleStr("reportAllYears"));
		for (int i=0; i<data.years.size(); i++) {
            toolbar.toolbarCombo2.addItem(data.years.elementAt(i));
        }
		toolbar.toolbarCombo2.setSelectedItem(data.todayYear);
		toolbar.toolbarCombo2.addActionListener( new ComboAction(this, 2) );
		// Stays disabled until PaneAction enables it on the table or diagram tab.
		toolbar.toolbarCombo2.setEnabled(false);

		// Selected before the listener is added, so startup does not recompute statistics a second
		// time.
		toolbar.toolbarCombo.setSelectedItem(settings.actActivity);
		toolbar.toolbarCombo.addActionListener( new ComboAction(this, 1) );


		controls.add(toolbar,  BorderLayout.NORTH);
		controls.add(tabbedPane,  BorderLayout.CENTER);

		add(controls,  BorderLayout.CENTER);

		// The splash closes only once every view is built; the table then shows its last row.
		disposeProgressBar();
		mtbTable.moveSelectionToBottom();
	}
	/**
	 * Saves first so the file matches memory, recomputes statistics with graphBarrier raised, then
	 * refreshes statistic, diagram and overview; the table is not refreshed here, so callers
	 * follow with mtbTable.update().
	 */
	public void update() {

		data.graphBarrier = true;
		saveTour();
		createStatistic();
		data.graphBarrier = false;
		statistic.update();
		diagram.update();
		overview.update();
	}
	/**
	 * Appends the year as a new combo entry; it neither selects it nor checks whether the year is
	 * already listed.
	 */
	public void setSelectedYear(String year) {

		toolbar.toolbarCombo2.addItem(year);
	}
        /**
         * Shows the table tab and selects the year and activity by exact text match; a value with
         * no match leaves that combo unchanged. A changed selection fires the combo's ComboAction,
         * which recomputes statistics before the table moves to the entry with the given key.
         */
        public void changeViewByKey (String year, String argActivity, int key) {

		tabbedPane.setSelectedIndex(1);
		toolbar.toolbarCombo2.setEnabled(true);

		for (int i=0; i<toolbar.toolbarCombo2.getItemCount(); i++) {
			if ( ((String)toolbar.toolbarCombo2.getItemAt(i)).equals(year)) {
				toolbar.toolbarCombo2.setSelectedItem(toolbar.toolbarCombo2.getItemAt(i));
				break;
			}
		}
		for (int i=0; i<toolbar.toolbarCombo.getItemCount(); i++) {
			if ( ((String)toolbar.toolbarCombo.getItemAt(i)).equals(argActivity)) {
				toolbar.toolbarCombo.setSelectedItem(toolbar.toolbarCombo.getItemAt(i));
				break;
			}
		}
		mtbTable.moveToSelection(key);
	}
	/**
	 * Shows the tour with the given persid in the table, in its year and activity.
	 */
	public void changeEntry(int persid) {
		TourEntry entry = data.getEntryById(persid);
		changeViewByKey(entry.getYear(), entry.activity, persid);
	}
        /**
         * Same as changeViewByKey but only for the year, which is trimmed first; a null or empty
         * cmd moves the table selection to the last row instead of to an entry.
         */
        public void changeView(String year, String cmd) {

		tabbedPane.setSelectedIndex(1);
		year = year.trim();
		toolbar.toolbarCombo2.setEnabled(true);

		for (int i=0; i<toolbar.toolbarCombo2.getItemCount(); i++) {
			if ( ((String)toolbar.toolbarCombo2.getItemAt(i)).equals(year)) {
				toolbar.toolbarCombo2.setSelectedItem(toolbar.toolbarCombo2.getItemAt(i));
				break;
			}
		}
		if (cmd!=null && cmd.length() > 0) {
			mtbTable.moveToSelection(cmd);
		} else {
			mtbTable.moveSelectionToBottom();
		}
	}

	/**
	 * Falls back to today's year while the toolbar or its year combo does not exist yet, as during
	 * construction.
	 */
	public String getSelectedYear() {

		if (toolbar != null && toolbar.toolbarCombo2 != null ) {
			return (String)toolbar.toolbarCombo2.getSelectedItem();
		} else {
			return data.todayYear;
		}

	}
	void saveTour() {

		saveTour(filename);
	}
	/**
	 * File format: the first line holds the tour count, then each entry writes itself via
	 * entry.out followed by a newline. A negative result from out aborts with an error dialog and
	 * returns before saveCollateral, leaving a partly written file; after an IOException
	 * saveCollateral still runs.
	 */
	void saveTour(String destname) {

		BufferedWriter   out  = null;

	    try {
	    	FileOutputStream dest = new FileOutputStream(destname);
			out = new BufferedWriter(new OutputStreamWriter(dest));

			out.write(String.valueOf(data.tours.size()));
	    	out.newLine();

			for (Enumeration e = data.tours.elements() ; e.hasMoreElements() ;) {

				TourEntry entry = (TourEntry)e.nextElement();

				if (entry.out(out) < 0) {

					JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite") + ": " + destname, "Error", JOptionPane.ERROR_MESSAGE);
					out.close();
	    			return;
				}

				out.newLine();
	    	}
	    	out.close();

	    } catch(IOException e) {

			JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite") + ": " + destname, "Error", JOptionPane.ERROR_MESSAGE);
			Utils.closeQuietly(out);
	    }

		data.saveCollateral();
	}
	/**
	 * Rebuilds the tour and year vectors from the tour file; collateral data is read before the
	 * tours so it is already loaded when assignExtensions runs on each entry.
	 */
	void readTour() {

		String str;
		boolean today = false;

		data.tours = new Vector(5000);
		data.years = new Vector(10);
		data.readCollateral();

	    try {
		    BufferedReader br ;
			// A name starting with "http:" is read from that URL; anything else is read as a local
			// file.
			if (filename.startsWith("http:")) {

				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				br = new BufferedReader(new InputStreamReader( conn.getInputStream() ));
			} else {
				FileInputStream  source = new FileInputStream(filename);
				br = new BufferedReader(new InputStreamReader(source));
			}
			String actYear = "";
			String tmpYear;

			// The first line is the count and sets the progress maximum; an empty file skips this
			// and the loop below reads nothing.
			if ((str = br.readLine()) != null) {

				int number = Integer.parseInt(str);
				progressBar.setMaximum(number);
				progressBar.setValue(0);
			}
	    	int num = 1;

			// A year is added whenever it differs from the previous line's year, so the year list
			// expects a file grouped by year: lines from 2022, 2022 and 2023 give [2022, 2023].
			while ((str = br.readLine()) != null) {

				progressBar.setValue(num++);
				TourEntry tour = new TourEntry(str);

				data.assignExtensions(tour);
				tour.persistent();
				data.tours.addElement(tour);
				tmpYear  = tour.getYear();

				if (!actYear.equals(tmpYear)) {

					actYear = tmpYear;
					if (today == false && actYear.equals(data.todayYear)) {
						today = true;
					}
					data.years.addElement(actYear);
				}
	    	}
	    	br.close();
			// Today's year is always selectable: a file that ends in 2023, read in 2024, gives
			// [..., 2023, 2024].
			if (today == false) {
				data.years.addElement(data.todayYear);
			}

	    } catch(FileNotFoundException f) {

     		saveTour();
			if (today == false) {
				data.years.addElement(data.todayYear);
			}

	    } catch(IOException e) {

			System.err.println(local.getBundleStr("errorRead") + ": " + filename);
			System.err.println(e);
			System.exit(1);
		}
	}
	/**
	 * Lets the user pick several files and dispatches each by extension to a format-specific
	 * import, which shows its own message and calls update. Files with no recognized extension, or
	 * paths of four characters or fewer, are read as one tour per text line, and the imported and
	 * ignored counts from data.newEntry are reported at the end.
	 */
	void importTour()
	{
		String      str, clname;
		int numImp = 0, numIgn = 0;
	    File[] files;
	  	FileInputStream source;
	  	BufferedReader  br = null;

		JFileChooser chooser = new JFileChooser(settings.impdir);
		chooser.setMultiSelectionEnabled(true);
		BxpUtils.createExtChooser(chooser, 4, settings.impext);

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			data.graphBarrier = true;

			try {
				files = chooser.getSelectedFiles();

				for (int i=0; i<files.length; i++) {

					clname = files[i].getCanonicalPath();
					String fname = new File(clname).getName();
					// Extensions are found with indexOf > 0 on the file name, so the marker matches
					// anywhere after its first character; "/tmp/a.gpx.bak" goes to importGPX.
					if (clname.length() > 4 ) {
						if (fname.indexOf(".pdb")>0 || fname.indexOf(".PDB")>0 ) {
							importPDB(clname);
							settings.setImpdir(clname);

							// When the last selected file is a format-specific one the method
							// returns here, unless text files read earlier in the same selection
							// still need their summary dialog and update.
							if (i+1 == files.length && numImp + numIgn == 0) {
								return;
							} else {
								continue;
							}
						}
						if (fname.indexOf(".gpx")>0 || fname.indexOf(".GPX")>0 ) {
							importGPX(clname);
							settings.setImpdir(clname);

							if (i+1 == files.length && numImp + numIgn == 0) {
								return;
							} else {
								continue;
							}
						}
						if (fname.indexOf(".crs")>0 || fname.indexOf(".CRS")>0 ) {
							importCRS(clname);
							settings.setImpdir(clname);

							if (i+1 == files.length && numImp + numIgn == 0) {
								return;
							} else {
								continue;
							}
						}
						if (fname.indexOf(".tur")>0 || fname.indexOf(".TUR")>0 || 
						    fname.indexOf(".hrm")>0 || fname.indexOf(".HRM")>0 ||
						    fname.indexOf(".cdm")>0 || fname.indexOf(".CDM")>0 ||
						    fname.indexOf(".crp")>0 || fname.indexOf(".CRP")>0  ) {
							importHACTur(clname);
							settings.setImpdir(clname);

							if (i+1 == files.length && numImp + numIgn == 0) {
								return;
							} else {
								continue;
							}
						}
						if (fname.indexOf(".dat")>0 || fname.indexOf(".DAT")>0) {
							importHACDat(clname);
							settings.setImpdir(clname);

							if (i+1 == files.length && numImp + numIgn == 0) {
								return;
							} else {
								continue;
							}
						}

					}
					source = new FileInputStream(clname);
	    			br = new BufferedReader(new InputStreamReader(source));
					settings.setImpdir(clname);
					TourEntry tour ;

	    			// Each line becomes one TourEntry; newEntry returns false for entries it
	    			// refuses, which are counted as ignored.
	    			while ((str = br.readLine()) != null) {
						tour = new TourEntry();
						tour.importTour(str);

						if (data.newEntry(tour, true)) {
	    					numImp++;
						} else {
	    					numIgn++;
						}
	    			}
					br.close();
				}

			} catch(IOException e) {

				// One I/O error ends the whole loop; the summary below still reports the counts
				// reached so far.
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
				Utils.closeQuietly(br);
			}
			JOptionPane.showMessageDialog(this,
			                              numImp + " " + local.getBundleStr("noticeNew1") + "  (" + numIgn + " " + local.getBundleStr("noticeNew2") + ").",
			                              "Info", JOptionPane.INFORMATION_MESSAGE);
			update();
			mtbTable.update();
		}
	}
	/**
	 * Reads all records of a PDB file and imports each with the default activity and training
	 * area. A return of -1 from readPDB shows the errorClog message and any other negative value
	 * shows "not found"; both leave the data untouched.
	 */
	void importPDB(String name)
	{
		int numImp = 0, numIgn = 0;

		CyclistsLog clogDB = new CyclistsLog(local.getBundleStr("clogActivity"));
		int ret = clogDB.readPDB(name);

		if (ret < 0) {
			if (ret == -1) {
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorClog") + ": " + name, "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": " + name, "Error", JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		settings.setImpdir(name);

		CyclLogRecord rec;
		TourEntry tour ;
		for (int j=0; j<clogDB.entries.size(); j++) {

			rec = (CyclLogRecord)clogDB.entries.elementAt(j);
			tour = new TourEntry();
			tour.importPDB(rec, settings.getDefaultActivity(), settings.defaultTrainArea);

			if (data.newEntry(tour, true)) {
				numImp++;
			} else {
				numIgn++;
			}
		}
		JOptionPane.showMessageDialog(this,
		                              numImp + " " + local.getBundleStr("noticeNew1") + "  (" + numIgn + " " + local.getBundleStr("noticeNew2") + ").",
		                              "Info", JOptionPane.INFORMATION_MESSAGE);
		update();
		mtbTable.update();
	}
	/**
	 * Parses one GPX file with SAX, turning off external entities where the parser supports it;
	 * any parse failure shows a message and returns with no change. The track becomes a single
	 * entry whose default equipment is the first configured one, or "Mountainbike" when none is
	 * configured.
	 */
	void importGPX(String name)
	{
		int numImp = 0, numIgn = 0;

		GPXReader gpxReader = new GPXReader();

		try {
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(gpxReader);
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(SAXException fe) {
				// parser does not support switching off external entities
			}
			reader.parse(new InputSource(name));

		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorReadXML") + e, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Track track = gpxReader.getTrack();
		String equipDef = "Mountainbike";
		if (options.equipment.size() > 0 ) {
			equipDef = (String)options.equipment.elementAt(0);
		}

		TourEntry tour = new TourEntry();
		tour.importTrack(track, name, equipDef, settings.defaultTrainArea, options.equipment, data.areaVal);

		if (data.newEntry(tour, true)) {
			numImp++;
		} else {
			numIgn++;
		}
		JOptionPane.showMessageDialog(this,
		                              numImp + " " + local.getBundleStr("noticeNew1") + "  (" + numIgn + " " + local.getBundleStr("noticeNew2") + ").",
		                              "Info", JOptionPane.INFORMATION_MESSAGE);

		update();
		mtbTable.update();
	}
	/**
	 * Like importGPX, but a CRS file can hold several tracks, each imported as its own entry.
	 * Every accepted track is also written as a GPX file named after the entry's colKey in the
	 * working directory and linked through gpstrack; the update() at the end then saves that link.
	 */
	void importCRS(String name)
	{
		int numImp = 0, numIgn = 0;

		CRSReader crsReader = new CRSReader();
		String gpxfilename;

		try {
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(crsReader);
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(SAXException fe) {
				// parser does not support switching off external entities
			}
			reader.parse(new InputSource(name));

		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorReadXML") + e, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String equipDef = "Mountainbike";
		if (options.equipment.size() > 0 ) {
			equipDef = (String)options.equipment.elementAt(0);
		}
		for (int i=0; i < crsReader.getNoOfTracks(); ++i) {

			Track track = crsReader.getTrack(i);

			TourEntry tour = new TourEntry();
			tour.importTrack(track, name, equipDef, settings.defaultTrainArea, options.equipment, data.areaVal);

			if (data.newEntry(tour, true)) {
				gpxfilename = tour.colKey + ".gpx";
				exportGPX(gpxfilename, track);
				tour.gpstrack = gpxfilename;
				data.changeEntry(tour, tour);
				numImp++;
			} else {
				numIgn++;
			}
		}
		JOptionPane.showMessageDialog(this,
		                              numImp + " " + local.getBundleStr("noticeNew1") + "  (" + numIgn + " " + local.getBundleStr("noticeNew2") + ").",
		                              "Info", JOptionPane.INFORMATION_MESSAGE);

		update();
		mtbTable.update();
	}
	/**
	 * Reads one tour with the reader that matches the extension found by lastIndexOf; the last
	 * branch takes any name that matched none of the four. The source path becomes the tour's
	 * export file name, and only an accepted entry triggers update(), while the import folder and
	 * the table are updated either way.
	 */
	void importHACTur(String name)
	{
		ImportTours tur = new ImportTours(local, options, settings);
		String fname = new File(name).getName();
		if (fname.lastIndexOf(".cdm")>0 || fname.lastIndexOf(".CDM")>0 ) {

			tur.readCdm(name);

		} else if (fname.lastIndexOf(".hrm")>0 || fname.lastIndexOf(".HRM")>0 ) {

			tur.readHrm(name);

		} else if (fname.lastIndexOf(".crp")>0 || fname.lastIndexOf(".CRP")>0 ) {

			tur.readCrp(name);

		} else if (fname.lastIndexOf(".tur")>0 || fname.lastIndexOf(".TUR")>0 ) {

			tur.readTur(name);

		} else {

			tur.readFugawi(name);
		}

		Tour tr = tur.getImportAsTour();
		String defaultEquip = "";
		TourEntry tour = new TourEntry();

		if (options.equipment.size() > 0 ) {

			defaultEquip = (String)options.equipment.elementAt(0);
		}
		tr.setExportFileName(name);
		tour.importHACTur(tr, defaultEquip, settings.defaultTrainArea, options.equipment, data.areaVal);

		if (data.newEntry(tour, true)) {

			update();
			JOptionPane.showMessageDialog(this, local.getBundleStr("noticeImported") + ": " + tour.name + " (" + tour.date + ")" ,  "Info", JOptionPane.INFORMATION_MESSAGE);
		} else {

			JOptionPane.showMessageDialog(this, local.getBundleStr("errorIgnored") + ": " + tour.name + " (" + tour.date + ")" , "Error", JOptionPane.ERROR_MESSAGE);
		}
		settings.setImpdir(name);
		mtbTable.update();
	}
	/**
	 * Asks for a serial port, preselecting the stored one, and passes its name to importHACDat as
	 * the source. Any failure while creating the chooser shows the errorJavax message; cancel or
	 * an empty entry does nothing.
	 */
	void importHACDatSerial()
	{
	  	String str;
		data.graphBarrier = true;

		try {

			new JOptionPaneSerialPort(local);
			str = JOptionPaneSerialPort.showInputDialog(null, "Serial Port Chooser", settings.getCcDevSerialPort());

		} catch (Exception e) {

			JOptionPane.showMessageDialog(this, local.getBundleStr("errorJavax"), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (str == null || str.length() == 0) return;

		importHACDat(str);
	}

	/**
	 * Sizes the raw buffer for the configured device and starts a ReadCCDevice thread on it, then
	 * returns at once; the buffer is turned into tours later, when importCCDevice runs. Any
	 * failure while starting, such as no configured device, is shown and nothing is read.
	 */
	void importHACDat(String name)
	{
		data.graphBarrier = true;

		try {

			this.byteData = new byte[settings.getCcDevice().getRawDataSize()];

			ReadCCDevice reader = new ReadCCDevice(this, settings.getCcDevName(), name, this.byteData, locale);
			reader.start();

		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoCCDevice") + ": " + e, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	/**
	 * Dispatches by the short class name of the event source and by event ID. ID 1001 from this
	 * class carries a CdmTourEdit publisher whose tour either replaces the entry registered by
	 * editTour or, if no entry is registered under its key, is added as a new one. ID 1002 imports
	 * the tours selected in the publishing data manager, and any other ID with the command OK
	 * starts importCCDevice; other events are ignored; exceptions are only printed.
	 */
	public void bXpCdmEventOccurred(BxpCdmEvent e) {

		String shortClassName = e.getSource().getClass().getName();
		shortClassName = shortClassName.substring(shortClassName.lastIndexOf(".") + 1);

		try {

		    if (e.getID() == 1001 && shortClassName.equals("MTBTouren") ) {

		    	System.out.println("Event: " + e.paramString());

		    	Tour cdeTour = ((CdmTourEdit)e.getPublisher()).getTour();
				TourEntry last = getEditKey(cdeTour.getKey());
				boolean updateProfilOnly = false;

				// for this one user only the profile file names are updated
				if (options.firstname.equals("Erika") && options.lastname.equals("Mustermann")) updateProfilOnly = true;

			    if (last != null) {

			    	// Works on a copy so the stored entry is untouched until changeEntry swaps old
			    	// for new; in profile-only mode an edit with no export file name falls through
			    	// to the full refresh and message below without changing the entry.
			    	TourEntry actEntry = new TourEntry(last);

					if (updateProfilOnly) {

						if (cdeTour.getExportFileName()!=null && cdeTour.getExportFileName().length()>0) {
							JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate5") , "Info", JOptionPane.INFORMATION_MESSAGE);
							actEntry.profile = cdeTour.getExportFileName();
							data.changeEntry(last, actEntry);
							update();
							mtbTable.update();
							return;
						}
					} else {

						actEntry.updateHACTur(cdeTour);
						data.changeEntry(last, actEntry);
					}
					update();
					mtbTable.update();

			    	JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate1") + " " + actEntry.date + " " + local.getBundleStr("noticeUpdate2") , "Info", JOptionPane.INFORMATION_MESSAGE);
			    	return;

			    } else {

			    	TourEntry tour = new TourEntry();
					String equipDef = "Mountainbike";
					if (options.equipment.size() > 0 ) {
						equipDef = (String)options.equipment.elementAt(0);
					}

			    	// data.areaVal[2] serves as the default training area; a return of 0 means the
			    	// tour converted and may be added.
			    	int ret = tour.importHACDat(cdeTour, equipDef, data.areaVal[2], options.equipment, data.areaVal);
					if (updateProfilOnly) {

						if (ret == 0) {

							if (cdeTour.getExportFileName()==null || cdeTour.getExportFileName().length()==0) return;
							tour.profile = cdeTour.getExportFileName();
							data.updateProfil(tour);
			    			update();
			    			mtbTable.update();
							JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate5"), "Info", JOptionPane.INFORMATION_MESSAGE);
							return;
						}

					} else if (ret==0 && data.newEntry(tour, true)) {

			    	    update();
			    	    mtbTable.update();
			    	    JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate3"), "Info", JOptionPane.INFORMATION_MESSAGE);
			    	    return;
			    	}
			    	// Reached when the conversion failed, newEntry refused the tour, or
			    	// profile-only mode had nothing to apply.
			    	JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate4"), "Info", JOptionPane.INFORMATION_MESSAGE);
			    }
		    } else if (shortClassName.equals("MTBTouren") && e.getID() == 1002) {

		    	// tours sent by the data manager
		    	data.graphBarrier = true;
		    	transformHACDat(((CyclingDataManagerUI)e.getPublisher()).getSelectedTours());
		    } else if (shortClassName.equals("MTBTouren") && e.getEventCommand().equals("OK")) {

		    	// a read of the device that succeeded: import the data read
		    	data.graphBarrier = true;
		    	importCCDevice();
		    }

		} catch(Exception x) {

			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
		}
	}

	/**
	 * Writes one track as GPX: header and namespaces, the bounds from the track's minimum and
	 * maximum coordinates, metadata with the name and date, then one trkpt per way point with
	 * elevation and, when valid, time. A write error shows a message; the file is not removed.
	 */
	private void exportGPX(String filename, Track track) {

		BufferedWriter   out = null;

	    try {
	    	FileOutputStream dest = new FileOutputStream(filename);
			out = new BufferedWriter(new OutputStreamWriter(dest, "ISO-8859-1"));

			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
	    	out.newLine();
			out.write("<gpx version=\"1.0\" creator=\"www.bikeclub.example/dalvaTec\"");
	    	out.newLine();
			out.write("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
	    	out.newLine();
			out.write("xmlns=\"http://www.topografix.com/GPX/1/1\"");
	    	out.newLine();
			out.write("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
	    	out.newLine();
			out.write("  <author>Erika Mustermann</author>");
			out.newLine();
			out.write("  <url>http://www.dalvatec.example</url>");
			out.newLine();
			out.write("  <urlname>DalvaTec</urlname>");
	    	out.newLine();
	    	out.write("  <bounds minlat=\"" + String.valueOf(track.getMinLat()));
	    	out.write("\" minlon=\"" + String.valueOf(track.getMinLon()));
	    	out.write("\" maxlat=\"" + String.valueOf(track.getMaxLat()));
	    	out.write("\" maxlon=\"" + String.valueOf(track.getMaxLon()) + "\"/>");
	    	out.newLine();
			out.write("  <metadata> ");
	    	out.newLine();

	    	if (track.getName() != null && track.getName().length() > 0 ) {
				// "&" must be replaced first, or the "&" inside the later "&lt;" and "&gt;" would
				// be escaped again.
				out.write("    <name>" + track.getName().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</name>");
				out.newLine();
	    	}
	    	out.write("    <time>" + formatGPXTime(track.getDate()) + "</time>");
	    	out.newLine();

	    	out.write("  </metadata> ");
	    	out.newLine();
	    	out.newLine();
			out.write("  <trk>");
	    	out.newLine();
			out.write("    <trkseg>");
	    	out.newLine();

			// identical first and last time stamps mean the track has no usable times
			boolean validTime = true;
			// Empty and one-point tracks keep validTime true; a track whose first and last points
			// format to the same second gets no time elements at all.
			if (track.size() > 1) {
				String t1 = formatGPXTime(track.getWayPt(0).getDate()) ;
				String t2 = formatGPXTime(track.getWayPt(track.size()-1).getDate()) ;
				if (t1.equals(t2)) {
					validTime = false;
				}
			}

			for( int i = 0 ; i < track.size() ; i++){

				out.write("      <trkpt lat=\"");
				out.write(track.getWayPt(i).getLatStr());
				out.write("\" lon=\"");
				out.write(track.getWayPt(i).getLonStr());
				out.write("\">");
				out.newLine();
				out.write("          <ele>");
				out.write(track.getWayPt(i).getAltStr());
				out.write("</ele>");
				out.newLine();
				if (validTime) {
					out.write("          <time>");
					out.write(formatGPXTime(track.getWayPt(i).getDate()));
					out.write("</time>");
					out.newLine();
				}
				out.write("      </trkpt>");
				out.newLine();
			}
			out.write("    </trkseg>");
	    	out.newLine();
			out.write("  </trk>");
	    	out.newLine();
			out.write("</gpx>");
	    	out.newLine();
	    	out.close();
	    }

	    catch(IOException ex) {

	    	JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite") + filename, "Error", JOptionPane.ERROR_MESSAGE);
	    	Utils.closeQuietly(out);
	    }
	}
	/**
	 * Builds yyyy-MM-ddTHH:mm:ssZ from the Calendar fields as they are held; MONTH is zero-based,
	 * hence +1. 5 March 2021 07:04:09 gives "2021-03-05T07:04:09Z".
	 */
	private String formatGPXTime(Calendar date) {

		return formatStr( date.get(Calendar.YEAR)) +
				  "-" + formatStr( date.get(Calendar.MONTH) + 1) +
				  "-" + formatStr( date.get(Calendar.DAY_OF_MONTH)) +
				  "T" + formatStr( date.get(Calendar.HOUR_OF_DAY)) +
				  ":" + formatStr( date.get(Calendar.MINUTE)) +
				  ":" + formatStr( date.get(Calendar.SECOND)) + "Z";
	}
	/**
	 * Pads values below ten to two digits: 7 gives "07" and 12 stays "12".
	 */
	private String formatStr(int val) {

		if (val < 10) {
			return ( new StringBuffer("0")).append(String.valueOf(val)).toString() ;
		}
		return String.valueOf(val);
	}
        /**
         * Records the entry as it was before editing under its key; a second call with the same
         * key replaces the first.
         */
        public void editTour(TourEntry last, String key) {

		cdmedit.put(key, last);
	}

	/**
	 * Returns null when no entry was registered for the key, which bXpCdmEventOccurred treats as a
	 * new tour.
	 */
	public TourEntry getEditKey(String id) {

		return (TourEntry)cdmedit.get(id);
	}

	/**
	 * Forwards mouse clicks to hac4_mouseClicked on receiverSet.
	 */
	static class MTBTouren_mouseAdapter extends MouseAdapter {

		MTBTouren adapter;
	
		MTBTouren_mouseAdapter(MTBTouren receiver, MTBTouren receiverSet) {
			adapter = receiverSet;
		}

		public void mouseClicked (MouseEvent event) {

			adapter.hac4_mouseClicked(event);
		}
	}
	/**
	 * Only a click at exactly (0,0) of the source component starts the device import.
	 */
	void hac4_mouseClicked(MouseEvent e) {

		if (e.getX() == 0 && e.getY() == 0) {

			data.graphBarrier = true;
			importCCDevice();
		}
	}
	/**
	 * A CCDeviceHandler is set up with the first configured equipment (or an
	 * "Unknown" one), the rider's weight and height and the byteData buffer filled earlier, then
	 * scanned, and its tours are converted by transformHACDat; any error is printed and shown.
	 */
	public void importCCDevice() {

		try {

			EquipData bike=new EquipData("Unknown");

 			if (options.equipment.size() > 0 ) {
				 bike = options.loadEquipment((String)options.equipment.elementAt(0));
			}

			CCDeviceHandler devCC = new CCDeviceHandler(this, settings.device, locale);
			devCC.setBike(bike.getData());
			devCC.setBikerValues(options.bikerWeight, options.bikerHeight);

			devCC.setCCData(this.byteData);

			LinkedHashMap ccSettings = devCC.getCCSettings();

			for (Iterator sIt=ccSettings.keySet().iterator(); sIt.hasNext();) {
				String key = sIt.next().toString();
				CCSetting setting = (CCSetting)ccSettings.get(key);
			}
			devCC.scanCCData();

			transformHACDat(devCC.getCCTours());

    	} catch(Exception x) {

			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
			JOptionPane.showMessageDialog(this, "Error: " + x, "Error", JOptionPane.ERROR_MESSAGE);
    	}
	}
	/**
	 * Converts each Tour with importHACDat and counts the results. A return of 1 is counted as
	 * ignored, higher values are skipped without counting, and 0 goes to newEntry or, in
	 * profile-only mode, to updateProfil; profile-only tours without an export file name are not
	 * counted. For returns 0, 1 and 2 in normal mode the counts come to 1 imported (if newEntry
	 * accepts it), 1 ignored.
	 */
	void transformHACDat(Vector  newEntries)
	{
		TourEntry tour;
		int numImp = 0, numIgn = 0;
		Tour                t ;
		boolean updateProfilOnly = false;

		// for this one user only the profile file names are updated
		if (options.firstname.equals("Erika") && options.lastname.equals("Mustermann")) updateProfilOnly = true;

		for (int j=0; j<newEntries.size(); j++) {
			t = (Tour)newEntries.elementAt(j);
			tour = new TourEntry();
			String equipDef = "Mountainbike";

			if (options.equipment.size() > 0 ) {
				equipDef = (String)options.equipment.elementAt(0);
			}
			int ret = tour.importHACDat(t, equipDef, data.areaVal[2], options.equipment, data.areaVal);

			if (ret >= 1) {
				if (ret==1) numIgn++;
				continue;

			} else if (updateProfilOnly && ret==0) {

				if (t.getExportFileName()!=null && t.getExportFileName().length()>0) {
					tour.profile = t.getExportFileName();
					if (data.updateProfil(tour)) {
						numImp++;
					} else {
						numIgn++;
					}
				}
			} else {

				if (data.newEntry(tour, true)) {
					numImp++;
				} else {
					numIgn++;
				}
			}
		}
		// Profile-only mode reports with its own message keys.
		if (updateProfilOnly) {
			JOptionPane.showMessageDialog(this,
                                      numImp + " " + local.getBundleStr("noticeUpdate6") + "  (" + numIgn + " " + local.getBundleStr("noticeUpdate7") + ").",
			                              "Info", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this,
	                                      numImp + " " + local.getBundleStr("noticeNew1") + "  (" + numIgn + " " + local.getBundleStr("noticeNew2") + ").",
			                              "Info", JOptionPane.INFORMATION_MESSAGE);
		}
		data.graphBarrier = false;
		update();
		mtbTable.update();
	}
	/**
	 * Disposes any open data manager window so only one exists, then opens a new one with this
	 * panel as parent, the start mode and the class name of the current look and feel; the
	 * look-and-feel menu actions do not change lookNfeel. Failures are only logged.
	 */
	public void callCDM() {

	  	try {

	  		if (cdm != null) {
	  			cdm.dispose();
	  		}

	    	cdm = new CyclingDataManagerUI(this, lookNfeel, locale, UIManager.getLookAndFeel().getClass().getName());

	    } catch (Exception ex) {
	  	    System.err.println("Exception: " + ex);
		}
	}
	/**
	 * Lets the user pick a tour profile file in the stored folder, remembers the folder and shows
	 * the profile; errors in resolving the path and in showing the profile each get their own
	 * message.
	 */
	public void showProfil() {

		String profilname="";
		JFileChooser chooser = new JFileChooser(settings.hacdir);
		chooser.addChoosableFileFilter(new TurFilter());

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

			try {
				profilname = chooser.getSelectedFile().getCanonicalPath();
				settings.setHacdir(profilname);

			} catch(IOException e) {

				JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": " + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			try {

				BxpUtils.showProfile(this, profilname, local);

			} catch(Exception e) {

				JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead") + ": " + chooser.getSelectedFile().getName() + ": " + e, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void showGPSViewer() {

		BxpUtils.showGPSTracks(this, null, local);
	}
	/**
	 * Builds the centered 400x165 splash with the logo and a bar whose maximum readTour sets; on a
	 * 1280x1024 screen it sits at (440, 430).
	 */
	private void createProgressBar()
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		progressWin = new JWindow();

	    URL url = local.getURL("resources/bxpStart.gif");
	    ImageIcon logo  = new ImageIcon(url);

		progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(350, 15) );
		progressBar.setStringPainted(true);
		progressBar.setString( " " + local.getBundleStr("noticeLoad") + " ... ");

		JPanel         progressPanel = new JPanel();
		TitledBorder b = new TitledBorder( new EtchedBorder(), " " + local.getBundleStr("noticeInit") + " ... ");
		b.setTitleColor(Color.black);
		JLabel welcomeLabel = new JLabel(logo, JLabel.CENTER);
		progressPanel.setBorder(b);
		progressPanel.add(progressBar);
		int w = 400, h = 165;

		progressWin.getContentPane().setLayout(new BorderLayout());
        progressWin.getContentPane().add(welcomeLabel, BorderLayout.NORTH);
        progressWin.getContentPane().add(progressPanel, BorderLayout.CENTER);
		progressWin.setLocation(screen.width/2 -w/2, screen.height/2 -h/2);
		progressWin.setSize(w, h);
		progressWin.setVisible(true);
	}
	private void disposeProgressBar()
	{
		progressWin.dispose();
	}
	/**
	 * Refreshes data's vectors, resets all scale maxima, then fills four 12-month vectors per year
	 * at the same index as data.years and raises each axis maximum in fixed steps until the value
	 * fits below it with a margin. The yearly km scale steps by 500 with a margin of 50: 1234 km
	 * moves it 0, 500, 1000, 1500 and stops because 1234 is not above 1450. Maxima are reset once
	 * before the loop, so the scales cover every year.
	 */
	public void createStatistic() {

		data.updateVectors();

		MTBTouren.bestperf.maxYkm = MTBTouren.bestperf.maxYkmYear = 0;
		MTBTouren.bestperf.maxYhm = MTBTouren.bestperf.maxYhmYear = 0;
		MTBTouren.bestperf.maxYtm = MTBTouren.bestperf.maxYtmYear = 0;
		MTBTouren.bestperf.maxKmMon = MTBTouren.bestperf.maxKmYear = 0;
		MTBTouren.bestperf.maxHmMon = MTBTouren.bestperf.maxHmYear = 0;
		MTBTouren.bestperf.maxKmMonStr = "";
		MTBTouren.bestperf.maxKmYearStr = "";
		MTBTouren.bestperf.maxHmMonStr = "";
		MTBTouren.bestperf.maxHmYearStr = "";

		for (int i=0; i<data.years.size(); i++) {

			String actYear = (String)data.years.elementAt(i);
			data.kms[i] = new Vector(12);
			data.hms[i] = new Vector(12);
			data.tms[i] = new Vector(12);
			data.numTours[i] = new Vector(12);

			float kmYear = 0;
			int hmYear = 0;
			int tmYear = 0;
			for (int m=1; m<=12; m++) {

				int num     = data.getNumTours(m, Integer.parseInt(actYear));
				float kmMonth = data.getKM(m, Integer.parseInt(actYear));
				int hmMonth = data.getHM(m, Integer.parseInt(actYear), i);
				int tmMonth = data.getTM(m, Integer.parseInt(actYear));

				kmYear += kmMonth;
				hmYear += hmMonth;
				tmYear += tmMonth;

				// The monthly scales use the step sizes held in bestperf, keeping at least 10 km
				// and 50 m of headroom; the time scale works in hours (minutes / 60).
				while (kmMonth > MTBTouren.bestperf.maxYkm-10) {
					MTBTouren.bestperf.maxYkm += MTBTouren.bestperf.maxYkmOffs;
				}
				// Best month and best year keep the year string in which the record was set.
				if (kmMonth > MTBTouren.bestperf.maxKmMon) {
					MTBTouren.bestperf.maxKmMon = kmMonth;
					MTBTouren.bestperf.maxKmMonStr = actYear;
				}

				while (hmMonth > MTBTouren.bestperf.maxYhm-50) {
					MTBTouren.bestperf.maxYhm += MTBTouren.bestperf.maxYhmOffs;
				}
				if (hmMonth > MTBTouren.bestperf.maxHmMon) {
					MTBTouren.bestperf.maxHmMon = hmMonth;
					MTBTouren.bestperf.maxHmMonStr = actYear;
				}

				while ((tmMonth/60) > MTBTouren.bestperf.maxYtm-50) {
					MTBTouren.bestperf.maxYtm += MTBTouren.bestperf.maxYtmOffs;
				}

				data.kms[i].addElement(new Float(kmMonth));
				data.hms[i].addElement(new Integer(hmMonth));
				data.tms[i].addElement(new Integer(tmMonth));
				data.numTours[i].addElement(new Integer(num));
			}

			while (kmYear > MTBTouren.bestperf.maxYkmYear-50) {
				MTBTouren.bestperf.maxYkmYear += 500;
			}
			if (kmYear > MTBTouren.bestperf.maxKmYear) {
				MTBTouren.bestperf.maxKmYearStr = actYear;
				MTBTouren.bestperf.maxKmYear = kmYear;
			}
			// Elevation steps by 5000 with a 500 margin: 12000 m needs 15000, since 10000 - 500 is
			// below 12000.
			while (hmYear > MTBTouren.bestperf.maxYhmYear-500) {
				MTBTouren.bestperf.maxYhmYear += 5000;
			}
			if (hmYear > MTBTouren.bestperf.maxHmYear) {
				MTBTouren.bestperf.maxHmYear = hmYear;
				MTBTouren.bestperf.maxHmYearStr = actYear;
			}
			// Yearly time in hours steps by 600 with a 50 margin: 30000 minutes are 500 h, which
			// 600 covers because 550 is not below 500.
			while ((tmYear/60) > MTBTouren.bestperf.maxYtmYear-50) {
				MTBTouren.bestperf.maxYtmYear += 600;
			}
		}

		// Clears 55 weekly buckets (0 to 54); getKWDST fills buckets 0 to 53 for today's year.
		for (int i=0; i<55; i++) {
			data.kwdst[i] = new TrainData();
		}
		getKWDST();
	}
	/**
	 * Builds a read-only text field with white background, given text color and width in columns.
	 */
	public JTextField createText(String text, int cols, Color col) {

		JTextField textfield = new JTextField(text);
		textfield.setForeground(col);
		textfield.setBackground(Color.white);
		textfield.setEditable(false);
		textfield.setColumns(cols);
		return textfield;
	}
	/**
	 * Walks the tours in list order with Monday-first weeks of at least four days, skipping
	 * activities that are hidden unless "all activities" is selected. It tracks the best week in
	 * km and in elevation over all years, this week's totals, and the per-week buckets of today's
	 * year; a week's totals are flushed into the records whenever the next tour belongs to another
	 * week, so the walk relies on the tours being in date order.
	 */
	private void getKWDST() {

    	Calendar actCal ;
		int res = 0, actYear=0, lastYear=0, actMonth=0, actKW=0, lastKW=0, actHmKW=0,todayKW;
		int  saveYear = 0;
		float actKmKW=0, actVal;


		MTBTouren.bestperf.maxKWt   = 0;
		MTBTouren.bestperf.maxKmKW  = 0;
		MTBTouren.bestperf.maxHmKW  = 0;
		MTBTouren.bestperf.maxHmKWYearStr  = "";
		MTBTouren.bestperf.maxKmKWYearStr  = "";
		MTBTouren.bestperf.kmWeek   = 0;
		MTBTouren.bestperf.hmWeek   = 0;
		lastKW = -1;
		lastYear = 0;
		todayKW = data.todayDate.get(Calendar.WEEK_OF_YEAR);

		for (int i=0; i<data.tours.size(); i++) {

			TourEntry tmpEntry = (TourEntry)(data.tours.elementAt(i));

			if (!settings.showActivity(tmpEntry.activity) && !settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
				continue;
			}
			// A fresh Calendar per tour keeps week numbering independent of the default locale.
			actCal = Calendar.getInstance(Locale.GERMANY);
			actCal.setMinimalDaysInFirstWeek(4);
			actCal.setFirstDayOfWeek(Calendar.MONDAY);

			actCal.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt()-1, tmpEntry.getDayInt());
			actVal = tmpEntry.getTmValue();

			if (lastYear == 0) lastYear = actYear;
			actYear  = tmpEntry.getYearInt();
			actMonth = tmpEntry.getMonthInt();
			actKW    = actCal.get(Calendar.WEEK_OF_YEAR);

			// a new week starts, unless the January days still belong to last year's week
			if ((actYear != lastYear || actKW != lastKW) &&
			     (actKW != lastKW || actYear != lastYear+1 || actMonth != 1) ) {

				// The finished week is compared with the records under the year in which it
				// started.
				if (actKmKW > MTBTouren.bestperf.maxKmKW) {

					MTBTouren.bestperf.maxKmKW = actKmKW;
					MTBTouren.bestperf.maxKmKWYearStr = String.valueOf(saveYear);
				}
				if (actHmKW > MTBTouren.bestperf.maxHmKW) {

					MTBTouren.bestperf.maxHmKW = actHmKW;
					MTBTouren.bestperf.maxHmKWYearStr = String.valueOf(saveYear);
				}
				actKmKW = 0;
				actHmKW = 0;
				lastKW   = actKW;
				saveYear = actYear;
				lastYear = actYear;
			}
			actKmKW += tmpEntry.dst;
			actHmKW += tmpEntry.hm;

			if (actKW==todayKW &&
			   (actYear==Integer.parseInt(data.todayYear) ||  (actYear+1==Integer.parseInt(data.todayYear) && actMonth==1) ) ) {
				MTBTouren.bestperf.kmWeek += tmpEntry.dst;
				MTBTouren.bestperf.hmWeek += tmpEntry.hm;
			}

			// Bucket remap: January days in a week above 5 (1 Jan 2023, week 52) go to bucket 0,
			// and December days in week 1 (30 Dec 2024) go to bucket 53, so they stay in their own
			// year's range.
			if (tmpEntry.getMonthInt()==1  && actKW>5 ) {
				actKW=0;
			} else if(tmpEntry.getMonthInt()==12 && actKW==1) {
				actKW=53;
			}

			if (tmpEntry.getYear().equals(data.todayYear)) {

				data.kwdst[actKW].set( tmpEntry.trainevent, actVal);

				// The weekly time scale grows in 4-hour steps while a bucket's hours exceed it
				// minus 1: 500 minutes (8.33 h) move it 0, 4, 8, 12.
				while (data.kwdst[actKW].total/60.0F > (MTBTouren.bestperf.maxKWt-1)) {
					MTBTouren.bestperf.maxKWt += 4;
				}
			}
		}
		// The last week has no following tour to trigger a flush, so it is compared here.
		if (actKmKW > MTBTouren.bestperf.maxKmKW) {

			MTBTouren.bestperf.maxKmKW = actKmKW;
			MTBTouren.bestperf.maxKmKWYearStr = String.valueOf(saveYear);
		}
		if (actHmKW > MTBTouren.bestperf.maxHmKW) {

			MTBTouren.bestperf.maxHmKW = actHmKW;
			MTBTouren.bestperf.maxHmKWYearStr = String.valueOf(saveYear);
		}
		// Turns the record labels into "year: value unit"; the km value is truncated, so 312.7 km
		// in 2022 reads "2022: 312 km".
		if (MTBTouren.bestperf.maxKmKWYearStr.length() > 0) {

			MTBTouren.bestperf.maxKmKWYearStr += ": ";
			MTBTouren.bestperf.maxKmKWYearStr += String.valueOf((int)MTBTouren.bestperf.maxKmKW);
			MTBTouren.bestperf.maxKmKWYearStr += " km";
		}
		if (MTBTouren.bestperf.maxHmKWYearStr.length() > 0) {

			MTBTouren.bestperf.maxHmKWYearStr += ": ";
			MTBTouren.bestperf.maxHmKWYearStr += String.valueOf(MTBTouren.bestperf.maxHmKW);
			MTBTouren.bestperf.maxHmKWYearStr += " m";
		}
	}
	/**
	 * Every menu and toolbar action; the constructor puts them into commands under their names.
	 */
	private Action[] defaultActions = {
		new ImportAction(this),
		new SyncAction(this),
		new HacAction(this),
		new ProfilAction(this),
		new DeleteAction(this),
		new OptionsAction(this),
		new JLookAction(this),
		new MLookAction(this),
		new SLookAction(this),
		new ReportAction(this, "report1"),
		new ReportAction(this, "report2"),
		new ReportAction(this, "report3"),
		new ReportAction(this, "report4"),
		new ReportAction(this, "report5"),
		new ReportAction(this, "report6"),
		new ReportAction(this, "report7"),
		new ReportAction(this, "report8"),
		new ReportAction(this, "report9"),
		new ReportAction(this, "report10"),
		new ReportAction(this, "report11"),
		new ReportAction(this, "report12"),
		new ReportAction(this, "report13"),
		new ReportAction(this, "report14"),
		new ReportAction(this, "report15"),
		new ReportAction(this, "report16"),
		new FormatAction(this),
		new AboutAction(this),
		new HTMLAction(this),
		new PowerAction(this),
		new HelpAction(this),
		new TrainAction(this),
		new LogAction(this),
		new NextAction(this),
		new PrevAction(this),
		new MaintenanceAction(this),
		new GpsAction(this),
		new ExitAction(this)
	};
	/**
	 * Runs the options dialog, which fills options and settings and collects equipment and
	 * activity changes. These are applied to the tour data, activity changes also to the training
	 * view, and then the activity combo is rebuilt, here with the "all activities" entry last.
	 * Dependent state is refreshed, and update() saves the file.
	 */
	static class OptionsAction extends AbstractAction {

		private static final long serialVersionUID = 4056080577097654755L;

		final MTBTouren outer;

		OptionsAction(MTBTouren arg) {
			super(optionsAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent ae) {

			OptionsDialog dialog = new OptionsDialog(outer, local);
			Hashtable   equipChanges   = new Hashtable();
			Hashtable   activityChanges   = new Hashtable();
			Enumeration e ;

			dialog.getUserInput(options, settings, equipChanges, activityChanges);

			if (equipChanges.size() > 0) {
				e = equipChanges.keys();
				while (e.hasMoreElements() ){
					String key = (String)e.nextElement();
					data.updateEquip(key, (String)equipChanges.get(key));
				}
			}
			if (activityChanges.size() > 0) {
				e = activityChanges.keys();
				while (e.hasMoreElements() ){
					String key = (String)e.nextElement();
					data.updateActivity(key, (String)activityChanges.get(key));
					outer.train.updateActivity(key, (String)activityChanges.get(key));
				}
			}

			// The first addItem selects that item, and ComboAction makes it the current activity,
			// so the activity chosen before is selected again at the end.
			String actActivity = (String)outer.toolbar.toolbarCombo.getSelectedItem();
			outer.toolbar.toolbarCombo.removeAllItems();
			for (e = settings.activity.elements() ; e.hasMoreElements() ;) {
				outer.toolbar.toolbarCombo.addItem( (String)e.nextElement() ) ;
			}

			outer.toolbar.toolbarCombo.addItem(local.getBundleStr("reportAllActivities"));
			outer.toolbar.toolbarCombo.setSelectedItem(actActivity);
			// Keeps the static main activity in step after the activity list may have changed.
			TourEntry.mainactivity = settings.actActivity;
			outer.train.updateActivityList();
			outer.mtbTable.createEquipValues();
			outer.mtbTable.update();
			outer.update();
		}
	}
		static class MaintenanceAction extends AbstractAction {

		private static final long serialVersionUID = 2762882160609596902L;

		final MTBTouren outer;

		MaintenanceAction(MTBTouren arg) {
			super(maintenanceAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Opens the maintenance dialog; no tour state changes here.
			MaintenanceDialog dialog = new MaintenanceDialog();
			dialog.getUserInput();
		}
	}
	static class LogAction extends AbstractAction {

		private static final long serialVersionUID = -256172903212313064L;

		final MTBTouren outer;

		LogAction(MTBTouren arg) {
			super(logAction);
			outer = arg;
		}

		/**
		 * Toggles the log window and the "log" check item together so isLogOn always matches what
		 * the menu shows.
		 */
		public void actionPerformed(ActionEvent e) {

			if (outer.isLogOn) {
				outer.menubar.setItemSelected("log", false);
				outer.isLogOn = false;
				outer.rso.setVisible(false);

			} else {
				outer.menubar.setItemSelected("log", true);
				outer.isLogOn = true;
				outer.rso.setVisible(true);
			}
		}
	}
	static class ImportAction extends AbstractAction {

		private static final long serialVersionUID = 2928640246455004385L;

		final MTBTouren outer;

		ImportAction(MTBTouren arg) {
			super(importAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Starts the file import through the chooser.
			outer.importTour();
		}
	}
	static class SyncAction extends AbstractAction {

		private static final long serialVersionUID = -1310432651888739833L;

		final MTBTouren outer;

		SyncAction(MTBTouren arg) {
			super(syncAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Starts the device read through a serial port chosen by the user.
			outer.importHACDatSerial();
		}
	}
	static class HacAction extends AbstractAction {

		private static final long serialVersionUID = 5301928306401945789L;

		final MTBTouren outer;

		HacAction(MTBTouren arg) {
			super(hacAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Opens, or reopens, the data manager window.
			outer.callCDM();
		}
	}
	static class ProfilAction extends AbstractAction {

		private static final long serialVersionUID = -7752064139432069868L;

		final MTBTouren outer;

		ProfilAction(MTBTouren arg) {
			super(profilAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Lets the user pick and view a profile file.
			outer.showProfil();
		}
	}
	static class GpsAction extends AbstractAction {

		private static final long serialVersionUID = 8572834413516144485L;

		final MTBTouren outer;

		GpsAction(MTBTouren arg) {
			super(gpsAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Opens the GPS track view.
			outer.showGPSViewer();
		}
	}
	static class AboutAction extends AbstractAction {

		private static final long serialVersionUID = -2431753885652847294L;

		final MTBTouren outer;

		private boolean credits;

		AboutAction(MTBTouren arg) {
			super(aboutAction);
			outer = arg;
			credits = false;

		}
		AboutAction(MTBTouren arg, boolean showCredits) {
			outer = arg;
			credits = false;
			credits = showCredits;
		}

		public void actionPerformed(ActionEvent e) {
			// Shows the about box with the title and description from the bundle.
			new AboutBox(outer, local.getBundleStr("Title"), local.getBundleStr("noticeDesc"), local);
		}
	}
	static class NextAction extends AbstractAction {

		private static final long serialVersionUID = 7405893868126932809L;

		final MTBTouren outer;

		NextAction(MTBTouren arg) {
			super(nextAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Active only on the table and diagram tabs (indices 1 and 2), and not while "all
			// years" is selected.
			if (outer.tabbedPane.getSelectedIndex()==0 || 
			    outer.tabbedPane.getSelectedIndex()==3 || 
			    outer.tabbedPane.getSelectedIndex()==4 ){

				return;
			}
			String actYear = (String)outer.toolbar.toolbarCombo2.getSelectedItem();

			if (actYear.equals(local.getBundleStr("reportAllYears"))) return;

			// Selects the first year in data.years that sorts after the current one, so the list
			// must be ascending: with [2021, 2022, 2024] and 2022 selected it moves to 2024, and
			// at the last year nothing happens. Selecting fires ComboAction as well, which
			// recomputes statistics before the explicit refreshes.
			for (int i=0 ; i<data.years.size(); i++) {

				if (actYear.compareTo((String)data.years.elementAt(i)) < 0) {
					outer.toolbar.toolbarCombo2.setSelectedItem(data.years.elementAt(i));

					outer.mtbTable.update();
					outer.mtbTable.moveSelectionToBottom();
					outer.diagram.update();
					break;
				}
			}
		}
	}
	static class PrevAction extends AbstractAction {

		private static final long serialVersionUID = -8840664259877965326L;

		final MTBTouren outer;

		PrevAction(MTBTouren arg) {
			super(prevAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			if (outer.tabbedPane.getSelectedIndex()==0 || 
			    outer.tabbedPane.getSelectedIndex()==3 || 
			    outer.tabbedPane.getSelectedIndex()==4) {

				return;
			}
			String actYear = (String)outer.toolbar.toolbarCombo2.getSelectedItem();

			if (actYear.equals(local.getBundleStr("reportAllYears"))) return;

			// Mirror of NextAction, scanning backwards for the nearest smaller year; unlike
			// NextAction it does not move the table selection to the last row.
			for (int i=data.years.size() - 1; i>=0; --i) {

				if (actYear.compareTo((String)data.years.elementAt(i)) > 0) {
					outer.toolbar.toolbarCombo2.setSelectedItem(data.years.elementAt(i));

					outer.mtbTable.update();
					outer.diagram.update();
					break;
				}
			}
		}
	}
	/**
	 * On every tab switch the year combo returns to today's year, refreshing table and diagram if
	 * it changed; then navigation and the year combo are enabled only on the table and diagram
	 * tabs.
	 */
	class PaneAction implements ChangeListener  {

		public void stateChanged(ChangeEvent e) {

	  		if (!toolbar.toolbarCombo2.getSelectedItem().equals(data.todayYear)) {

		    	toolbar.toolbarCombo2.setSelectedItem(data.todayYear);
		    	mtbTable.update();
		    	mtbTable.moveSelectionToBottom();
		    	diagram.update();
		    }

			switch (((JTabbedPane)e.getSource()).getSelectedIndex()) {

			case 1:
			 	toolbar.next.setEnabled(true);
			 	toolbar.prev.setEnabled(true);
				toolbar.toolbarCombo2.setEnabled(true);
				break;

			case  2:
			 	toolbar.next.setEnabled(true);
			 	toolbar.prev.setEnabled(true);
				toolbar.toolbarCombo2.setEnabled(true);
				// Guards the diagram against the "all years" selection by falling back to today's
				// year.
				if ( getSelectedYear().equals(local.getBundleStr("reportAllYears")) ) {
		    		toolbar.toolbarCombo2.setSelectedItem(data.todayYear);
				}
				break;

			default:
				toolbar.next.setEnabled(false);
				toolbar.prev.setEnabled(false);
				toolbar.toolbarCombo2.setEnabled(false);
				break;
			}
		}
	}
	static class HelpAction extends AbstractAction {

		private static final long serialVersionUID = -7176696087003972401L;

		final MTBTouren outer;

		HelpAction(MTBTouren arg) {
			super(helpAction);
			outer = arg;
		}

		/**
		 * Shows nine localized help lines in a titled panel.
		 */
		public void actionPerformed(ActionEvent e) {

			Object[] message = new Object[1];
			JPanel   panel   = new JPanel();

			panel.setBorder( Utils.createTitledEtchedBorder(local.getBundleStr("hilfeLabel")) );
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel1") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel2") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel3") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel4") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel5") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel6") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel7") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel8") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("helpLabel9") , Color.black) );

			message[0] = panel;

			JOptionPane.showMessageDialog(outer,
			                              message,
			                              local.getBundleStr("helpLabel"),
			                              JOptionPane.INFORMATION_MESSAGE);

		}
	}
	static class HTMLAction extends AbstractAction {

		private static final long serialVersionUID = 8836950188208068669L;

		final MTBTouren outer;

		HTMLAction(MTBTouren arg) {
			super(htmlAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Opens the HTML quick guide from the localized help resources.
			SimpleHTMLViewer viewer = new SimpleHTMLViewer("Help", local.getURL("helpfiles/bXpKurzanleitung.html"), local);
			viewer.show();
		}
	}
	static class PowerAction extends AbstractAction {

		private static final long serialVersionUID = 8128878090975262964L;

		final MTBTouren outer;

		PowerAction(MTBTouren arg) {
			super(powerAction);
			outer = arg;
		}

		/**
		 * Shows the localized power explanation lines with a blank line between the two groups.
		 */
		public void actionPerformed(ActionEvent e) {

			Object[] message = new Object[1];
			JPanel   panel   = new JPanel();

			panel.setBorder( Utils.createTitledEtchedBorder(local.getBundleStr("report3Label")) );
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add( Utils.createLabel( local.getBundleStr("noticePower1") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("noticePower2") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("noticePower3") , Color.black) );
			panel.add( new JLabel(" ") );
			panel.add( Utils.createLabel( local.getBundleStr("noticePower4") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("noticePower5") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("noticePower6") , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("noticePower7") , Color.black) );

			message[0] = panel;

			JOptionPane.showMessageDialog(outer,
			                              message,
			                              local.getBundleStr("helpLabel"),
			                              JOptionPane.INFORMATION_MESSAGE);

		}
	}
	static class ReportAction extends AbstractAction {

		private static final long serialVersionUID = -5749077501376996656L;

		final MTBTouren outer;

		int no;

		/**
		 * Maps the action name to a report number; any name not matched falls through to 16.
		 */
		ReportAction(MTBTouren arg, String argAction) {

			super(argAction);
			outer = arg;
			if      (argAction.equals(report1Action))  no = 1;
			else if (argAction.equals(report2Action))  no = 2;
			else if (argAction.equals(report3Action))  no = 3;
			else if (argAction.equals(report4Action))  no = 4;
			else if (argAction.equals(report5Action))  no = 5;
			else if (argAction.equals(report6Action))  no = 6;
			else if (argAction.equals(report7Action))  no = 7;
			else if (argAction.equals(report8Action))  no = 8;
			else if (argAction.equals(report9Action))  no = 9;
			else if (argAction.equals(report10Action)) no = 10;
			else if (argAction.equals(report11Action)) no = 11;
			else if (argAction.equals(report12Action)) no = 12;
			else if (argAction.equals(report13Action)) no = 13;
			else if (argAction.equals(report14Action)) no = 14;
			else if (argAction.equals(report15Action)) no = 15;
			else                                       no = 16;

		}

		public void actionPerformed(ActionEvent e) {

			// Number 16 opens the training zone dialog instead of a report.
			if (no == 16) {

				TrainZoneDialog tzd = new TrainZoneDialog(options);
				tzd.getUserInput();
				return;
			}
			Report rep = new Report(outer);
			rep.createReport(no);
		}
	}

	static class TrainAction extends AbstractAction {

		private static final long serialVersionUID = -544336794632570573L;

		final MTBTouren outer;

		TrainAction(MTBTouren arg) {
			super(trainAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			outer.train.legendeAction(true);
		}
	}
	static class DeleteAction extends AbstractAction {

		private static final long serialVersionUID = -5245286596235261726L;

		final MTBTouren outer;

		DeleteAction(MTBTouren arg) {
			super(deleteAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// After confirmation the current tours are saved to the backup file first, since
			// saveTour writes whatever data.tours holds; only then is the list cleared and the
			// empty list written to the main file.
			int ret = JOptionPane.showConfirmDialog(outer, local.getBundleStr("noticeDeletAll"), "Warning", JOptionPane.OK_CANCEL_OPTION);
			if (ret == JOptionPane.OK_OPTION) {
				outer.saveTour(outer.backupname);
				data.deleteAllTours();
				outer.saveTour();
				outer.update();
				outer.mtbTable.update();
			}
		}
	}
	static class FormatAction extends AbstractAction {

		private static final long serialVersionUID = 2339377068148276336L;

		final MTBTouren outer;

		FormatAction(MTBTouren arg) {
			super(formatAction);
			outer = arg;
		}

		public void actionPerformed(ActionEvent e) {

			// Explains the tab-separated line format accepted by the text import, with one sample
			// line.
			Object[] message = new Object[1];
			JPanel   panel   = new JPanel();

			panel.setBorder( Utils.createTitledEtchedBorder(local.getBundleStr("formatLabel")) );
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add( Utils.createLabel( local.getBundleStr("noticeImport1") , Color.black) );
			panel.add( Utils.createLabel( "         " , Color.black) );
			panel.add( Utils.createLabel( local.getBundleStr("noticeImport2") , Color.blue) );
			panel.add( Utils.createLabel( "01.01.03<T>Feldberg<T>20.00<T>02:20:33<T>20.22<T>133<T>GA1<T>Bike1<T>66.88<T>1200<T>2380<T>120<T>90<T>18<T>190" , Color.black) );
			panel.add( Utils.createLabel( "<T> = Tabulator" , Color.red) );

			message[0] = panel;

			JOptionPane.showMessageDialog(outer,
			                              message,
			                              local.getBundleStr("helpLabel"),
			                              JOptionPane.INFORMATION_MESSAGE);

		}
	}
	static class ExitAction extends AbstractAction {

		private static final long serialVersionUID = -4130204745972178143L;

		final MTBTouren outer;

		ExitAction(MTBTouren arg) {
			super(exitAction);
			outer = arg;
		}
		public void actionPerformed(ActionEvent e) {

			// Stored settings are read back before size and location are set, then the history is
			// saved; exit happens even when settings are null.
			if (settings != null) {

				settings.readSettings();
				settings.setBxpSize(outer.getTopLevelAncestor().getSize());
				settings.setBxpLocation(outer.getTopLevelAncestor().getLocation());
				settings.saveHistory();
			}
			System.exit(0);
		}
	}
	static class JLookAction extends AbstractAction {

			private static final long serialVersionUID = 3071587929156583179L;

			final MTBTouren outer;

			JLookAction(MTBTouren arg) {
				super(jlookAction);
				outer = arg;
			}

		/**
		 * Switches to the cross-platform look and feel and repaints this panel's tree; the menu
		 * marks change only if the switch succeeded.
		 */
		public void actionPerformed(ActionEvent e) {

			try {

 		    	UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
 		    	SwingUtilities.updateComponentTreeUI(outer);

				outer.menubar.setItemSelected("java", true);
				outer.menubar.setItemSelected("local", false);
				outer.menubar.setItemSelected("skin", false);

			} catch(Exception exc) {

				System.err.println("Error loading L&F: " + exc);
			}
		}
	}
	static class MLookAction extends AbstractAction {

			private static final long serialVersionUID = -293059950669145817L;

			final MTBTouren outer;

			MLookAction(MTBTouren arg) {
				super(mlookAction);
				outer = arg;
			}

		/**
		 * Switches to the system look and feel; the menu marks change only on success.
		 */
		public void actionPerformed(ActionEvent e) {

			try {

		    	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    	SwingUtilities.updateComponentTreeUI(outer);

				outer.menubar.setItemSelected("java", false);
				outer.menubar.setItemSelected("local", true);
				outer.menubar.setItemSelected("skin", false);

			} catch(Exception exc) {

				System.err.println("Error loading L&F: " + exc);
			}
		}
	}
	static class SLookAction extends AbstractAction {

			private static final long serialVersionUID = -425663686929927474L;

			final MTBTouren outer;

			SLookAction(MTBTouren arg) {
				super(slookAction);
				outer = arg;
			}

		/**
		 * Reloads the skin theme pack on every selection before installing the skin look and feel.
		 */
		public void actionPerformed(ActionEvent e) {

			try {
		    	URL url = local.getURL("resources/themepack.zip");
		    	Skin theSkinToUse = SkinLookAndFeel.loadThemePack(url);
		    	SkinLookAndFeel.setSkin(theSkinToUse);
		    	UIManager.setLookAndFeel(new SkinLookAndFeel());
		    	SwingUtilities.updateComponentTreeUI(outer);

				outer.menubar.setItemSelected("java", false);
				outer.menubar.setItemSelected("local", false);
				outer.menubar.setItemSelected("skin", true);

			} catch(Exception exc) {

				System.err.println("Error loading L&F: " + exc);
			}
		}
	}
	/**
	 * Listener for the toolbar combos: argNo 1 is the activity combo, 2 the year combo.
	 */
	static class ComboAction extends AbstractAction {

		private static final long serialVersionUID = -967800833508192533L;

		final MTBTouren outer;

		private int no;

		ComboAction(MTBTouren arg, int argNo) {
			super("Combo");
			outer = arg;
			no = argNo;
		}
		public void actionPerformed(ActionEvent e) {

			// Index -1 (no selection, for example while the combo is emptied) leaves the current
			// activity unchanged; a valid selection updates the activity, its AVS type and the
			// static main activity.
			if (no==1 && outer.toolbar.toolbarCombo.getSelectedIndex() >= 0) {

				settings.actActivity = (String)outer.toolbar.toolbarCombo.getSelectedItem();
				settings.avsType = settings.getActivityAVSType(settings.actActivity);
				TourEntry.mainactivity = settings.actActivity;
			}
			// Both combos then recompute all statistics under graphBarrier and refresh every view;
			// the table shows its last row.
			data.graphBarrier = true;
			outer.createStatistic();
			data.graphBarrier = false;
			outer.overview.update();
			outer.mtbTable.createEquipValues();
			outer.mtbTable.update();
			outer.mtbTable.moveSelectionToBottom();
			outer.statistic.update();
			outer.diagram.update();
		}
	}
}
