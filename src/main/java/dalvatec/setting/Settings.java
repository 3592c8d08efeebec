/*
 * Keeps the program's settings in memory and syncs them with an INI file whose path is given to
 * the constructor. The constructor first makes sure the file exists, writing a default one if it
 * is missing, and then loads the Settings, Colors, Activity, History and Trace sections in that
 * order into hashtables and fields. Missing keys are filled with the field defaults, so a later
 * save writes a complete section. Setters mostly change memory only, and the matching save method
 * must be called to persist them. The window geometry and last-directory setters are the
 * exception: they call saveHistory at once. The history fields are static, so every instance
 * shares them.
 */
package dalvatec.setting;

import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.graphic.UIColors;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class takes care for all the settings inside a ini settingsfile. The
 * Settings are loaded on startup from the settingsfile.
 * 
 */
public class Settings {

	// --- Constants
	/** The key of the Main Activity */
	private final String MAIN_ACTIVITY = "Bike";
	/** separator of the values of an activity */
	private final String ACTIVITY_SEP = ",";
	/** separator of the colors */
	private final String COLOR_SEP = ",";
	/** name of the color keys */
	private final String COLOR_KEY = "color";

	// --- Variables for IO

	/** screen size of the actual screen */
	private static final int screenWidth = Toolkit.getDefaultToolkit()
			.getScreenSize().width;
	/**
	 * Both screen dimensions are read once, when the class loads. The static window positions
	 * below use them to center a 799x599 window. For example, on a 1920x1080 screen the default
	 * location is (1920/2-399, 1080/2-299) = (561, 241).
	 */
	private static final int screenHeight = Toolkit.getDefaultToolkit()
			.getScreenSize().height;

	/** ccDevice, the logical name of the cc device. */
	public String device = "HAC4";
	/** port for the serial connection */
	public String serialPort = "COM1";
	/** Settings file holds the CCDevice for progress and device handling */
	private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList()
			.get(device);
	/** satus if the file should be created */
	private boolean createHac2bXpLog = false;
	/** satus if subdirectorys per year should be created */
	private boolean createDataYearDir = true;
	/** default directory for data import and export */
	public String dataDirectory = ".";
	/** current directory for the user information */
	private String userDirectory;
	/** proxy server */
	public String proxy = "";
	/** Vector of all Activityies */
	public Vector activity = new Vector();
	/** Vector of all colors for the colorer */
	public Vector colors = new Vector();
	/** the actual activity of the user */
	public String actActivity = MAIN_ACTIVITY;
	/** trace level, 0 = nontracing */
	public int traceLevel = 0;
	/** actual avs type of the actual activity */
	public int avsType = 0;
	/** last viewed area for the training environment */
	public String defaultTrainArea = "GA2";

	// --- last directorys
	/** last import directorys for hacformat */
	public static String hacdir = ".";
	/** last import directorys for all formats */
	public static String impdir = ".";
	/** last import file extension for all formats */
	public static String impext = "tur";
	/** last location of the CD-Manager */
	private static Point cdmLocation = new Point(screenWidth / 2 - 399,
			screenHeight / 2 - 299);
	/** last size of the CD-Manager */
	private static Dimension cdmSize = new Dimension(799, 599);
	/** last directory of the CD-Manager for import */
	private static String cdmImpDir = ".";
	/** last directory of the CD-Manager for export */
	private static String cdmExpDir = ".";
	/** last directory of the CD-Manager for raw data */
	private static String cdmRawDir = ".";
	/** last used extension of the CD-Manager for import */
	private static String cdmImpExt = "cdm";
	/** last used extension of the CD-Manager for export */
	private static String cdmExpExt = "cdm";
	/** last location of the Course-Editor */
	private static Point cteLocation = new Point(screenWidth / 2 - 399,
			screenHeight / 2 - 299);
	/** last size of the Course-Editor */
	private static Dimension cteSize = new Dimension(799, 599);
	/** last location of the bxp window */
	private static Point bxpLocation = new Point(screenWidth / 2 - 399,
			screenHeight / 2 - 299);
	/** last size of the bxp window */
	private static Dimension bxpSize = new Dimension(799, 599);

	// ---- Constants
	/** The number of pie colors allowed */
	private final int colorNum = 16;

	/** should the default ini file been created? */
	private boolean createDefaultIni = false;

	/**
	 * Path passed to the constructor. Every read, every write and every error message uses it.
	 */
	private String settingsfile;

	/** settings data store */
	private Hashtable settingsData = new Hashtable();
	/** activity data store */
	private Hashtable activityData = new Hashtable();
	/** color data store */
	private Hashtable colorsData = new Hashtable();

	/**
	 * Created in readSettings. Every load and save method reads or writes its sections through
	 * this handler.
	 */
	private IniFileHandler iniFile;

  /**
   * migration must run before readSettings, so that a default file exists when the INI handler
   * opens it.
   */
  public Settings(String argFile) {
    settingsfile = argFile;
    migration();
    readSettings();
    userDirectory = System.getProperties().getProperty("user.dir");
  }

	/**
	 * Checks if the settings file is available. If it is not available, a
	 * default settings file is created.
	 */
	public void migration() {
		// The file is opened and closed only to test that it exists. Nothing is read here.
		try {
			FileInputStream in = new FileInputStream(settingsfile);
			in.close();
		} catch (FileNotFoundException f) {
			System.err.println(settingsfile + " not available yet...");
			// The flag is set after the default file is written, so isCreateDefaultIni reports
			// true for this session even if writing failed.
			createDefaultSettingsFile();
			createDefaultIni = true;
		} catch (Exception e) {
			System.err.println(settingsfile + " migration error...");
		}
	} // migration

	/**
	 * Reads all settings from the saved ini settingsfile.
	 */
	public void readSettings() {
    try {
      // Any exception from here on ends loading, and the later sections keep their field defaults.
      iniFile = new IniFileHandler(settingsfile);
      // The order matters. loadSettings sets device and ccDevice first. loadActivity reads
      // actActivity as its starting value. A parse error in loadHistory skips loadTrace.
      loadSettings();
      loadColors();
      loadActivity();
      loadHistory();
      loadTrace();
    } catch (FileNotFoundException f) {
      System.err.println(settingsfile + " not available yet...");
    } catch (Exception exc) {
      exc.printStackTrace();
      String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\n"
          + "Error while reading: " + settingsfile;
      System.err.println(msg);
    }
  } // readSettings

	/**
	 * Loads all defined Activities of the user
	 */
	private void loadActivity() {
		String actVal;
		boolean isAvail = false;
		// Both the vector and the table are rebuilt from the file each call, so repeated reads do
		// not duplicate entries.
		activity.removeAllElements();
		activityData.clear();
		try {
			// If loading fails, the method continues with an empty table. That leads to the
			// single-default-activity branch below.
			activityData = iniFile.loadSection("Activity");
		} catch (Exception e) {
			System.err.println("Error while reading Activity from: "
					+ settingsfile);
			activityData = new Hashtable();
		}
		Enumeration keys = activityData.keys();
		while (keys.hasMoreElements()) {
			actVal = (String) keys.nextElement();
			// Only an entry whose first value is 1 becomes the current activity. If several are
			// flagged, the last one enumerated wins. If none is flagged, actActivity keeps its
			// previous value, "Bike" at first.
			if (isDefaultActivity(actVal) == 1) {
				actActivity = actVal;
				avsType = getActivityAVSType(actActivity);
			}
			activity.addElement(actVal);
			isAvail = true;
		}
		// This branch runs only when the section yielded no keys. The current activity is then
		// added as default with AVS type 0, so the vector is never empty after loading.
		if (!isAvail) {
			// The value format is "defaultFlag,avsType", the same format that
			// createDefaultSettingsFile writes and getActivityValueByNum parses.
			activityData.put(actActivity, "1,0");
			activity.addElement(actActivity);
		}
	} // loadActivity

	/**
	 * Writes all settings of the actual activity to the settings file.
	 * Therefore the activities of the actual user will be remembered between
	 * several sessions.
	 */
	public void saveActivity() {
		try {
			// Writes activityData, not the activity vector. Changes made through changeActivity or
			// deleteActivity therefore reach the file, while setActivity affects only the
			// in-memory list.
			iniFile.saveSection("Activity", activityData);
		} catch (Exception e) {
			System.err.println("Error while writing Activities to: "
					+ settingsfile);
		}
	} // saveActivity

	/**
	 * Returns the value of an activity for an number in the ini file, which is
	 * separated like: 0,1
	 */
	private int getActivityValueByNum(String argActivityName, int argNo) {
		// Returns the argNo-th comma-separated integer of the named activity's value. It returns 0
		// for a null or empty name, an unknown name, an index past the last token, or a token that
		// is not a number.
		int periodNo;
		StringTokenizer strTok;

		// checks if we have a activity
		if (argActivityName == null) {
			return 0;
		}
		if (argActivityName.length() == 0) {
			return 0;
		}

		try {
			// look if we find the right activity
			if (activityData.containsKey(argActivityName)) {
				strTok = new StringTokenizer(activityData.get(argActivityName)
						.toString(), ACTIVITY_SEP);
				periodNo = 0;
				while (strTok.hasMoreTokens()) {
					String tmpTok = strTok.nextToken();
					// The post-increment compares before counting. With "Run=0,1", argNo 0 returns
					// 0 and argNo 1 returns 1. Tokens are trimmed, so "0, 1" parses the same way.
					if (periodNo++ == argNo) {
						tmpTok = tmpTok.trim();
						return Integer.parseInt(tmpTok);
					}
				}
			}
		} catch (Exception e) {
			System.err.println("Error while reading activity: "
					+ argActivityName);
		}
		// 0 also means "not default" and "AVS type 0", so callers cannot tell a missing activity
		// from one stored as 0.
		return 0;
	} // getActivityValueByNum

	/**
	 * The AVS type is the second field. For the default "Run=0,1" it is 1.
	 */
	public int getActivityAVSType(String argActivityName) {
		return getActivityValueByNum(argActivityName, 1);
	} // getActivityAVSType

	/**
	 * Returns the first name that loadActivity added, not necessarily the one flagged 1, because
	 * Hashtable enumeration order is unspecified. Returns "Bike" when the vector is empty.
	 */
	public String getDefaultActivity() {
		String result = MAIN_ACTIVITY;
		if (activity.size() > 0) {
			result = (String) activity.elementAt(0);
		}
		return result;
	} // getDefaultActivity

	/**
	 * Returns the first field as an int, 1 for the default activity, rather than a boolean. An
	 * unknown name gives 0.
	 */
	public int isDefaultActivity(String argActivityName) {
		return getActivityValueByNum(argActivityName, 0);
	} // isDefaultActivity

	/**
	 * Changes an activity. The method only changes the activity data; to
	 * write the change to the ini file, saveActivity has to be called
	 * afterwards.
	 */
	public void changeActivity(String argNewName, String argOldName, int mode) {
		// The default flag is carried over from the old name. Renaming "Bike" (1,0) to "Cycling"
		// with mode 2 stores "Cycling=1,2" and removes "Bike". An unknown old name gets flag 0.
		int isDef = isDefaultActivity(argOldName);
		String newValue = "";
		newValue = newValue + isDef;
		newValue = newValue + ",";
		newValue = newValue + mode;
		// When the names are equal, put overwrites the existing value in place, which keeps the
		// entry while changing the mode.
		if (!argOldName.equals(argNewName)) {
			// Delete old activity
			activityData.remove(argOldName);
		}
		activityData.put(argNewName, newValue);
	}

	/**
	 * Deletes an activity by the name
	 * 
	 * @param argName
	 *            Name of the deleted activity
	 * @return was the deletion successfully
	 */
	public boolean deleteActivity(String argName) {
		// Default activity -> return false
		if (isDefaultActivity(argName) == 1) {
			// Refusing the default activity means a successful delete never removes the entry
			// flagged 1.
			return false;
		}

		// Only the hashtable changes. The activity vector still lists the name until the next
		// loadActivity or setActivity.
		activityData.remove(argName);

		return true;
	} // deleteActivity

	/**
	 * Returns if an activity should appear in a list. The actual activity
	 * always appears; an activity already contained in the activity vector
	 * does not.
	 * 
	 * @param argActivity
	 *            The name of the activity to be displayed
	 * @return boolean value, if the activity can be visible
	 */
	public boolean showActivity(String argActivity) {
		int i;

		// The current activity is always shown, even when it is already in the vector.
		if (actActivity.equals(argActivity)) {
			return true;
		}

		for (i = 0; i < activity.size(); i++) {
			if (argActivity.equals((String) activity.elementAt(i))) {
				return false;
			}
		}

		return true;
	} // showActivity

	/**
	 * Loads all defined colors for the pie diagram
	 */
	private void loadColors() {
		int i;
		String key;
		// Built-in pie colors fill any of the 16 slots that the file does not define.
		Color[] iniColors = UIColors.getPieColors();
		boolean isAvail = true;

		colors.removeAllElements();

		colorsData.clear();

		try {

			colorsData = iniFile.loadSection("Colors");
		} catch (Exception e) {
			System.err.println("Error while reading Colors from: "
					+ settingsfile);
			colorsData = new Hashtable();
			// A failed read sets this flag, which is the only case that writes the defaults back
			// below.
			isAvail = false;
		}

		// read the colors from the colorsData hashtable
		for (i = 1; i <= colorNum; i++) {
			// Keys run color1 to color16. Each slot is always added to the vector, so it ends up
			// with exactly 16 entries.
			key = COLOR_KEY + i;
			if (colorsData.containsKey(key)) {
				colors.add(Utils.getColor((String) colorsData.get(key)));
			} else {
				// Slot i uses the (i-1)th built-in color. With 10 built-in colors, color11 to
				// color16 fall to the black default.
				if (i <= iniColors.length) {
					colorsData.put(key, Utils.getColorStr(iniColors[i - 1]));
				} else {
					// The default is black, stored as "0,0,0" with COLOR_SEP between the three
					// parts.
					colorsData.put(key, "0" + COLOR_SEP + "0" + COLOR_SEP + "0");
				}
				colors.add(Utils.getColor((String) colorsData.get(key)));
			}
		}

		// if the colors could not be read, write the defaults
		if (isAvail == false) {
			// When the section loads but lacks some keys, the filled-in values stay in memory
			// only. They are written by the next saveColors.
			try {
				iniFile.saveSection("Colors", colorsData);
			} catch (Exception e) {
				System.err.println("Error while writing Colors to: "
						+ settingsfile);
			}
		} // if
	} // loadColors

	/**
	 * Saves all colors of the pie chart to the config file.
	 */
	public void saveColors() {
		// write each single color
		for (int d = 1; d <= colors.size(); d++) {
			// Keys follow vector order, so colors.elementAt(0) becomes color1. Keys for slots
			// beyond the vector size keep their old values in colorsData.
			String key = COLOR_KEY + d;
			colorsData.put(key, Utils.getColorStr((Color) colors.elementAt(d - 1)));
		}
		// write the color date in the settings file
		try {
			iniFile.saveSection("Colors", colorsData);
		} catch (Exception e) {
			System.err.println("Error while writing Colors to: " + settingsfile);
		}
	} // saveColors

	/**
	 * Loads data from the settings file
	 */
	private void loadSettings() {
		// Each key is read the same way: a missing key first gets the current field value put into
		// the table, then the field is read back. This ensures that saveSettings writes every key.
		settingsData.clear();
		try {
			settingsData = iniFile.loadSection("Settings");
		} catch (Exception e) {
			System.err.println("Error while reading Settings from: "
					+ settingsfile);
			settingsData = new Hashtable();
		}

		// ccDevName
		if (!settingsData.containsKey("ccDevName")) {
			// The field default "HAC4" is used when the file names no device.
			settingsData.put("ccDevName", device);
		}
		device = settingsData.get("ccDevName").toString();
		// The stored device name is rewritten to "CM4XXM" in both the field and the table, so the
		// new name is persisted on the next saveSettings.
		if (device.equals("CM414M") | device.equals("CM414M")) {
			device = "CM4XXM";
			settingsData.put("ccDevName", device);
		}

		// ccDevice is refreshed here because the field initializer looked it up with the default
		// name before the file was read.
		ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);

		// ccDevSerialPort
		if (!settingsData.containsKey("ccDevSerialPort")) {
			settingsData.put("ccDevSerialPort", serialPort);
		}
		serialPort = settingsData.get("ccDevSerialPort").toString();

		// dataDirectory
		if (!settingsData.containsKey("dataDirectory")) {
			settingsData.put("dataDirectory", dataDirectory);
		}
		dataDirectory = settingsData.get("dataDirectory").toString();

		// createHac2bXpLog
		if (!settingsData.containsKey("createHac2bXpLog")) {
			settingsData.put("createHac2bXpLog", "true");
		}
		// Only the exact string "false" disables the option. Any other value, such as "FALSE" or
		// "no", counts as true.
		if (settingsData.get("createHac2bXpLog").toString().equals("false")) {
			createHac2bXpLog = false;
		} else {
			createHac2bXpLog = true;
		}

		// createDataYearDir
		if (!settingsData.containsKey("createDataYearDir")) {
			settingsData.put("createDataYearDir", "true");
		}
		if (settingsData.get("createDataYearDir").toString().equals("false")) {
			createDataYearDir = false;
		} else {
			createDataYearDir = true;
		}

		// Missing proxy and training area keys get the field defaults, an empty string and "GA2".
		if (!settingsData.containsKey("proxy")) {
			settingsData.put("proxy", "");
		}
		proxy = settingsData.get("proxy").toString();

		if (!settingsData.containsKey("defaultTrainArea")) {
			settingsData.put("defaultTrainArea", defaultTrainArea);
		}
		defaultTrainArea = settingsData.get("defaultTrainArea").toString();
	} // loadSettings

	/**
	 * Saves all Settings to the settings file
	 */
	public void saveSettings() {

		// All values present in settingsData are written, including keys loaded from the file that
		// are not refreshed here.
		settingsData.put("ccDevName", device);
		settingsData.put("ccDevSerialPort", serialPort);
		settingsData.put("dataDirectory", dataDirectory);
		if (createHac2bXpLog) {
			settingsData.put("createHac2bXpLog", "true");
		} else {
			settingsData.put("createHac2bXpLog", "false");
		}
		if (createDataYearDir) {
			settingsData.put("createDataYearDir", "true");
		} else {
			settingsData.put("createDataYearDir", "false");
		}
		settingsData.put("proxy", proxy);
		settingsData.put("defaultTrainArea", defaultTrainArea);

		try {
			iniFile.saveSection("Settings", settingsData);
		} catch (Exception e) {
			System.err.println("Error while writing Settings to: "
					+ settingsfile);
		}
	} // saveSettings

	/**
	 * Loads all defined paths of the user from history
	 */
	private void loadHistory() {
		// saveIt records whether any default was filled in. The section is written back only in
		// that case.
		boolean saveIt = false;

		Hashtable historyData = new Hashtable();
		try {
			// On failure historyData stays an empty table, so every key below is defaulted and the
			// section is rewritten.
			historyData = iniFile.loadSection("History");
		} catch (Exception e) {
			System.err
					.println("Error while reading History from: " + settingsfile);
		}

		if (!historyData.containsKey("hacdir")) {
			historyData.put("hacdir", hacdir);
			saveIt = true;
		}
		// Each path or extension key follows the same pattern: insert the static default if
		// missing, then read the value back into the static field.
		hacdir = historyData.get("hacdir").toString();

		if (!historyData.containsKey("impdir")) {
			historyData.put("impdir", impdir);
			saveIt = true;
		}
		impdir = historyData.get("impdir").toString();

		if (!historyData.containsKey("impext")) {
			historyData.put("impext", impext);
			saveIt = true;
		}
		impext = historyData.get("impext").toString();

		if (!historyData.containsKey("cdmImpDir")) {
			historyData.put("cdmImpDir", cdmImpDir);
			saveIt = true;
		}
		cdmImpDir = historyData.get("cdmImpDir").toString();

		if (!historyData.containsKey("cdmExpDir")) {
			historyData.put("cdmExpDir", cdmExpDir);
			saveIt = true;
		}
		cdmExpDir = historyData.get("cdmExpDir").toString();

		if (!historyData.containsKey("cdmRawDir")) {
			historyData.put("cdmRawDir", cdmRawDir);
			saveIt = true;
		}
		cdmRawDir = historyData.get("cdmRawDir").toString();

		if (!historyData.containsKey("cdmImpExt")) {
			historyData.put("cdmImpExt", cdmImpExt);
			saveIt = true;
		}
		cdmImpExt = historyData.get("cdmImpExt").toString();

		if (!historyData.containsKey("cdmExpExt")) {
			historyData.put("cdmExpExt", cdmExpExt);
			saveIt = true;
		}
		cdmExpExt = historyData.get("cdmExpExt").toString();

		if (!historyData.containsKey("cdmLocation")) {
			historyData.put("cdmLocation", String.valueOf((int) cdmLocation
					.getX())
					+ "," + String.valueOf((int) cdmLocation.getY()));
			saveIt = true;
		}
		// Positions and sizes are stored as "x,y" or "width,height" integer pairs. A value without
		// a comma or with non-numbers throws here, and the exception reaches readSettings and
		// skips loadTrace.
		cdmLocation.setLocation(Integer.parseInt(historyData
				.get("cdmLocation").toString().split(",")[0]), Integer
				.parseInt(historyData.get("cdmLocation").toString().split(",")[1]));

		if (!historyData.containsKey("cdmSize")) {
			historyData.put("cdmSize", String.valueOf((int) cdmSize.getWidth())
					+ "," + String.valueOf((int) cdmSize.getHeight()));
			saveIt = true;
		}
		cdmSize.setSize(Integer.parseInt(historyData.get("cdmSize").toString()
				.split(",")[0]), Integer.parseInt(historyData.get("cdmSize")
				.toString().split(",")[1]));

		if (!historyData.containsKey("cteLocation")) {
			historyData.put("cteLocation", String.valueOf((int) cteLocation
					.getX())
					+ "," + String.valueOf((int) cteLocation.getY()));
			saveIt = true;
		}
		cteLocation.setLocation(Integer.parseInt(historyData
				.get("cteLocation").toString().split(",")[0]), Integer
				.parseInt(historyData.get("cteLocation").toString().split(",")[1]));

		if (!historyData.containsKey("cteSize")) {
			historyData.put("cteSize", String.valueOf((int) cteSize.getWidth())
					+ "," + String.valueOf((int) cteSize.getHeight()));
			saveIt = true;
		}
		cteSize.setSize(Integer.parseInt(historyData.get("cteSize").toString()
				.split(",")[0]), Integer.parseInt(historyData.get("cteSize")
				.toString().split(",")[1]));

		if (!historyData.containsKey("bxpLocation")) {
			historyData.put("bxpLocation", String.valueOf((int) bxpLocation
					.getX())
					+ "," + String.valueOf((int) bxpLocation.getY()));
			saveIt = true;
		}
		bxpLocation.setLocation(Integer.parseInt(historyData
				.get("bxpLocation").toString().split(",")[0]), Integer
				.parseInt(historyData.get("bxpLocation").toString().split(",")[1]));

		if (!historyData.containsKey("bxpSize")) {
			historyData.put("bxpSize", String.valueOf((int) bxpSize.getWidth())
					+ "," + String.valueOf((int) bxpSize.getHeight()));
			saveIt = true;
		}
		bxpSize.setSize(Integer.parseInt(historyData.get("bxpSize").toString()
				.split(",")[0]), Integer.parseInt(historyData.get("bxpSize")
				.toString().split(",")[1]));

		// The write happens only when a key was missing, so an unchanged file is not rewritten on
		// every start.
		if (saveIt) {
			try {
				iniFile.saveSection("History", historyData);
			} catch (Exception e) {
				System.err.println("Error while writing History to: "
						+ settingsfile);
			}
		}
	}

	/**
	 * Saves all path of the actual session to the Settingsfile
	 */
	public void saveHistory() {
		// The existing section is reloaded first, so keys not listed below survive the write. If
		// the read fails, an empty table is used instead.
		Hashtable historyData = new Hashtable();
		try {
			historyData = iniFile.loadSection("History");
		} catch (Exception e) {
			System.err
					.println("Error while reading History from: " + settingsfile);
		}

		historyData.put("hacdir", hacdir);
		historyData.put("impdir", impdir);
		historyData.put("impext", impext);
		historyData.put("cdmImpDir", cdmImpDir);
		historyData.put("cdmExpDir", cdmExpDir);
		historyData.put("cdmRawDir", cdmRawDir);
		historyData.put("cdmImpExt", cdmImpExt);
		historyData.put("cdmExpExt", cdmExpExt);
		historyData.put("cdmLocation", String.valueOf((int) cdmLocation.getX())
				+ "," + String.valueOf((int) cdmLocation.getY()));
		historyData.put("cdmSize", String.valueOf((int) cdmSize.getWidth())
				+ "," + String.valueOf((int) cdmSize.getHeight()));
		historyData.put("cteLocation", String.valueOf((int) cteLocation.getX())
				+ "," + String.valueOf((int) cteLocation.getY()));
		historyData.put("cteSize", String.valueOf((int) cteSize.getWidth())
				+ "," + String.valueOf((int) cteSize.getHeight()));
		historyData.put("bxpLocation", String.valueOf((int) bxpLocation.getX())
				+ "," + String.valueOf((int) bxpLocation.getY()));
		historyData.put("bxpSize", String.valueOf((int) bxpSize.getWidth())
				+ "," + String.valueOf((int) bxpSize.getHeight()));
		try {
			iniFile.saveSection("History", historyData);
		} catch (Exception e) {
			System.err
					.println("Error while writing History to: " + settingsfile);
		}
	}

	public void setHacdir(String name) {
		int p;

		// Keeps only the directory part. For "/data/tour.hac" with "/" as separator, p is 5 and
		// hacdir becomes "/data". A name without a separator, or with one only at index 0, leaves
		// hacdir unchanged.
		p = name.lastIndexOf(System.getProperty("file.separator"));
		if (p > 0) {
			hacdir = name.substring(0, p);
		}
		saveHistory();
	}

	public void setImpdir(String name) {
		int p;

		// The directory is taken the same way as in setHacdir.
		p = name.lastIndexOf(System.getProperty("file.separator"));
		if (p > 0) {
			impdir = name.substring(0, p);
		}
		// For "/data/tour.hrm" the last dot is at 10, so impext becomes "hrm". A name without a
		// dot keeps the previous extension.
		p = name.lastIndexOf(".");
		if (p > 0) {
			impext = name.substring(p + 1, name.length());
		}

		// History is persisted on every call. Each call therefore reads and rewrites the History
		// section.
		saveHistory();
	}

	/**
	 * Loads the trace level from the settings file
	 */
	private void loadTrace() {
		// isAvail tracks whether the section could be read. Defaults are saved only when it could
		// not.
		Hashtable traceData = new Hashtable();
		boolean isAvail = true;

		try {
			traceData = iniFile.loadSection("Trace");
		} catch (Exception e) {
			System.err
					.println("Error while reading Trace from: " + settingsfile);
			traceData = new Hashtable();
			isAvail = false;
		}

		// traceLevel
		if (!traceData.containsKey("traceLevel")) {
			traceData.put("traceLevel", String.valueOf(traceLevel));
		}
		// A non-numeric traceLevel throws here, and readSettings reports it.
		traceLevel = Integer.parseInt(traceData.get("traceLevel").toString());

		// When the section loads but lacks traceLevel, the default 0 is used in memory and not
		// written to the file.
		if (!isAvail) {
			try {
				iniFile.saveSection("Trace", traceData);
			} catch (Exception e) {
				System.err
						.println("Error while writing Trace to: " + settingsfile);
			}
		}
	} // loadTrace

	public void createDefaultSettingsFile() {
		BufferedWriter out = null;

		// Writes only the Settings and Activity sections. Colors, History and Trace are filled in
		// by their load methods on the first read.
		System.out.println("automatic creation of " + settingsfile + " ...");

		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					settingsfile)));
			out.write("# ccDevName = devicename of the default CycleComputer");
			out.newLine();
			out.write("# ccDevSerialPort = serial port for the CycleComputer");
			out.newLine();
			out.write("# dataDirectory = Directory for the data");
			out.newLine();
			out.write("# createDataYearDir = Create subdirectory in the datadir for each year");
			out.newLine();
			out.write("# createHac2bXpLog = Create a log file for the exported tours");
			out.newLine();
			out.newLine();
			out.write("[Settings]");
			out.newLine();
			out.write("ccDevName=HAC4");
			out.newLine();
			String osName = System.getProperties().getProperty("os.name")
					.toLowerCase();
			String serialPortPrefix;
			// The serial port default depends on the os.name system property, lower-cased, so that
			// "Windows 10" matches "windows".
			if (osName.startsWith("windows")) {
				// assume Windows
				serialPortPrefix = "COM1";
			} else if (osName.startsWith("solaris") | osName.startsWith("sunos")) {
				// assume Solaris Unix
				serialPortPrefix = "/dev/term/";
			} else if (osName.startsWith("mac")) {
				// assume Mac OS
				serialPortPrefix = "/dev/tty.usb0";
			} else {
				// assume Linux Unix
				serialPortPrefix = "/dev/ttyS0";
			}
			out.write("ccDevSerialPort=" + serialPortPrefix);
			out.newLine();
			out.write("dataDirectory=" + ".");
			out.newLine();
			out.write("createDataYearDir=true");
			out.newLine();
			out.write("createHac2bXpLog=true");
			out.newLine();

			out.newLine();

			// "Bike=1,0" marks Bike as the default with AVS type 0. "Run=0,1" is not the default
			// and has AVS type 1.
			out.write("[Activity]");
			out.newLine();
			out.write("Bike=1,0");
			out.newLine();
			out.write("Run=0,1");
			out.newLine();

			out.newLine();

			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n"
					+ "Error: Writing of default program ini file  "
					+ settingsfile;
			System.err.println(msg);
		} finally {
			Utils.closeQuietly(out);
		}
	}

	/**
	 * Changes the create status of the hac2b export log file
	 * 
	 * @param createHac2bXpLog
	 */
	public void setCreateHac2bXpLog(boolean createHac2bXpLog) {
		this.createHac2bXpLog = createHac2bXpLog;
	}

	/**
	 * Changes the status of create the data year directory
	 * 
	 * @param createDataYearDir
	 */
	public void setCreateDataYearDir(boolean createDataYearDir) {
		this.createDataYearDir = createDataYearDir;
	}

	/**
	 * Overwrites the default data directory
	 * 
	 * @param dataDirectory
	 */
	public void setDataDirectory(String dataDirectory) {
		this.dataDirectory = dataDirectory;
	}

	/**
	 * Overwrites the internal reference to the actual directory
	 * 
	 * @param userDirectory
	 */
	public void setUserDirectory(String userDirectory) {
		this.userDirectory = userDirectory;
	}

	/**
	 * Setter of the Proxy
	 * 
	 * @param proxy
	 */
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	/**
	 * Set the activity vector
	 * 
	 * @param activity
	 */
	public void setActivity(Vector activity) {
		// Copies the caller's elements into a new Vector, so later changes to the argument do not
		// affect this list. The elements themselves are shared.
		this.activity = new Vector(activity.subList(0, activity.size()));
	}

	/**
	 * Set the colors vector
	 * 
	 * @param colors
	 */
	public void setColors(Vector colors) {
		// Copies the elements as setActivity does. saveColors must be called to persist the new
		// colors.
		this.colors = new Vector(colors.subList(0, colors.size()));
	}

	/**
	 * Set the actActivity string
	 * 
	 * @param actActivity
	 */
	public void setActActivity(String actActivity) {
		this.actActivity = actActivity;
	}

	/**
	 * Set the trace level
	 * 
	 * @param traceLevel
	 */
	public void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}

	/**
	 * Set the avs level
	 * 
	 * @param avsType
	 */
	public void setAvsType(int avsType) {
		this.avsType = avsType;
	}

	/**
	 * Sets the default training environment area
	 * 
	 * @param defaultTrainArea
	 */
	public void setDefaultTrainArea(String defaultTrainArea) {
		this.defaultTrainArea = defaultTrainArea;
	}

	public void setCdmLocation(Point cdmLocation) {
		// The field is static, so the new Point replaces the location for every Settings instance
		// before History is written. The caller's object is stored and later mutated by
		// loadHistory.
		this.cdmLocation = cdmLocation;
		saveHistory();
	}

	public void setCdmSize(Dimension cdmSize) {
		this.cdmSize = cdmSize;
		saveHistory();
	}

	public void setCteLocation(Point cteLocation) {
		this.cteLocation = cteLocation;
		saveHistory();
	}

	public void setCteSize(Dimension cteSize) {
		this.cteSize = cteSize;
		saveHistory();
	}

	public void setBxpLocation(Point bxpLocation) {
		this.bxpLocation = bxpLocation;
		saveHistory();
	}

	public void setBxpSize(Dimension bxpSize) {
		this.bxpSize = bxpSize;
		saveHistory();
	}

	public void setCdmImpDir(String cdmImpDir) {
		this.cdmImpDir = cdmImpDir;
		saveHistory();
	}

	public void setCdmExpDir(String cdmExpDir) {
		this.cdmExpDir = cdmExpDir;
		saveHistory();
	}

	public void setCdmExpExt(String cdmExpExt) {
		this.cdmExpExt = cdmExpExt;
		saveHistory();
	}

	public void setCdmImpExt(String cdmImpExt) {
		this.cdmImpExt = cdmImpExt;
		saveHistory();
	}

	public void setCdmRawDir(String cdmRawDir) {
		this.cdmRawDir = cdmRawDir;
		saveHistory();
	}

	/**
	 * Set the serial port of the cc device
	 * 
	 * @param serialPort
	 */
	public void setCcDevSerialPort(String serialPort) {
		this.serialPort = serialPort;
	}

	/**
	 * Set the cc device name and the matching cc device
	 * 
	 * @param device
	 */
	public void setCcDevName(String device) {
		this.device = device;
		// Keeps ccDevice in step with the name. setCcDevice, by contrast, changes only the device
		// object and not the name that saveSettings writes.
		this.ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
	}

	/**
	 * Getter for the Cc device name
	 * 
	 * @return device, name of the device
	 */
	public String getCcDevName() {
		return device;
	}

	/**
	 * Getter of the cc device class for cycle computer access
	 * 
	 * @return ccDevice, cycle computer device specific information
	 */
	public CCDevice getCcDevice() {
		return ccDevice;
	}

	/**
	 * Setter for cc device specific information
	 * 
	 * @param ccDevice
	 */
	public void setCcDevice(CCDevice ccDevice) {
		this.ccDevice = ccDevice;
	}

	/**
	 * Getter for the serial port of the cc device
	 * 
	 * @return serialPort
	 */
	public String getCcDevSerialPort() {
		return serialPort;
	}

	/**
	 * Getter for the createHac2bXpLog status
	 * 
	 * @return createHac2bXpLog
	 */
	public boolean isCreateHac2bXpLog() {
		return createHac2bXpLog;
	}

	/**
	 * Getter for the createDataYearDir status
	 * 
	 * @return createDataYearDir
	 */
	public boolean isCreateDataYearDir() {
		return createDataYearDir;
	}

	/**
	 * returns the default data directory
	 * 
	 * @return dataDirectory
	 */
	public String getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * returns the directory of the user
	 * 
	 * @return user_dir
	 */
	public String getUserDirectory() {
		return userDirectory;
	}

	/**
	 * Returns the proxy server
	 * 
	 * @return proxy
	 */
	public String getProxy() {
		return proxy;
	}

	/**
	 * Return the vector of all available activity
	 * 
	 * @return activity
	 */
	public Vector getActivity() {
		// Returns the live vector, not a copy, so caller changes are visible here. Those changes
		// do not reach the file, which saveActivity writes from activityData.
		return activity;
	}

	/**
	 * Return the vector of all available pie colors
	 * 
	 * @return colors
	 */
	public Vector getColors() {
		return colors;
	}

	/**
	 * Return the actual activity
	 * 
	 * @return actActivity
	 */
	public String getActActivity() {
		return actActivity;
	}

	/**
	 * Return the actual trace level
	 * 
	 * @return traceLevel
	 */
	public int getTraceLevel() {
		return traceLevel;
	}

	/**
	 * Return the avs level
	 * 
	 * @return avsType
	 */
	public int getAvsType() {
		return avsType;
	}

	/**
	 * Return the default training environment area
	 * 
	 * @return defaultTrainArea
	 */
	public String getDefaultTrainArea() {
		return defaultTrainArea;
	}

	/**
	 * Should a default ini been created by the actual ini
	 * 
	 * @return createDefaultIni
	 */
	public boolean isCreateDefaultIni() {
		// True only when migration found no settings file and wrote the default one during
		// construction.
		return createDefaultIni;
	}

	public Point getCdmLocation() {
		return cdmLocation;
	}

	public Dimension getCdmSize() {
		return cdmSize;
	}

	public Point getCteLocation() {
		return cteLocation;
	}

	public Dimension getCteSize() {
		return cteSize;
	}

	public Point getBxpLocation() {
		return bxpLocation;
	}

	public Dimension getBxpSize() {
		return bxpSize;
	}

	public String getCdmImpDir() {
		return cdmImpDir;
	}

	public String getCdmExpDir() {
		return cdmExpDir;
	}

	public String getCdmExpExt() {
		return cdmExpExt;
	}

	public String getCdmImpExt() {
		return cdmImpExt;
	}

	public String getCdmRawDir() {
		return cdmRawDir;
	}

}
