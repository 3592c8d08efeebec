/*
 * Gathers static helpers used across the application: serial-port discovery for the rxtx library,
 * tour key generation, Swing form-row and label builders, mark-type lookup, colour and number
 * conversions, time and date string normalisation, look-and-feel setup and a remote version check.
 * Everything is static, but serialPorts reads its messages from the shared Localizer, which is
 * only set by constructing a Utils instance. Because of that, the constructor has to run before
 * serialPorts is called. The mark-type lookups all rebuild the same ordered map from getListTypes,
 * and the form builders all delegate their label styling to createLabel.
 */
package dalvatec.util;

import dalvatec.graphic.UIColors;
import dalvatec.resource.Localizer;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 *
 * This class provides some utility methods needed in different classes.
 *
 */
public class Utils
{
	/**
	 * Shared by every static call; it stays null until the constructor runs, and each new Utils
	 * instance replaces the Localizer set by the previous one.
	 */
	private static Localizer local = null;

	/**
	 * Exists only to set the static Localizer; the instance itself holds no state.
	 */
	public Utils(Localizer localizer) {
		Utils.local = localizer;
	}

	/**
	* Get a vector of all available serial (COM) ports for employ
	* in Combo boxes ...
	* @return available serial COM ports
	*/
	public static Vector serialPorts()
		throws Exception
	{
		CommPortIdentifier portId;
		Vector serialPortNames = new Vector();
		boolean commAPIInstalled = false;

		// Probing the library path first keeps CommPortIdentifier from being touched when the rxtx
		// native library is absent.
		commAPIInstalled = Utils.commApiInstalled();

		if (commAPIInstalled) {
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();

			// Both status suffixes are fetched once, outside the loop, and appended to every port
			// name.
			String spInUse = local.getBundleStr("serialPortInUse");
			String spFree = local.getBundleStr("serialPortFree");
			while (portList.hasMoreElements()) {
				portId = (CommPortIdentifier) portList.nextElement();
				// Parallel and other non-serial port types are skipped.
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					try {
						// A trial open with a 100 ms timeout tells free ports from busy ones; a
						// successful open must be closed right away, or the port would stay held
						// by this process.
						SerialPort serialPort = (SerialPort)portId.open("de.dalvatec.device.ComControl", 100);
						serialPortNames.add(portId.getName() + "    -  " + spFree);
						serialPort.close();
					} catch (PortInUseException e) {
						// Only PortInUseException marks a port as busy; any other failure from
						// open propagates out of serialPorts.
						serialPortNames.add(portId.getName() + "    -  " + spInUse);
					}
				}
			}
			// no serial port available, e.g. the system has no serial port
			if (serialPortNames.size() == 0) {
				// Ensures the returned list is never empty, so a combo box built from it always
				// has an entry to show.
				serialPortNames.add(local.getBundleStr("serialPortNotFound"));
			}
		}
		else {
			serialPortNames.add(local.getBundleStr("serialPortNoCommAPI"));	
        }

		return serialPortNames;
	}
	/**
	 * create a key (as a serial number) for a tour
	 */
	public static String createTourKey(String firstName, String lastName, String tourStartDate, String tourLengthOfTrip) {
		// Layout: four name letters, a dash, then six characters coded from the start date and the
		// trip length.
		char[] key = new char[11];
		// Maps 0 to 'A', up to 25 to 'Z', and 26 to 35 to '0'..'9'; an index outside 0..35 throws
		// and lands in the catch.
		char[] trans={'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
		'P','Q','R','S','T','U','V','W','X','Y','Z','0','1','2','3','4','5','6','7','8','9'};

		// 4 chars first and last name
		key[0] =  firstName.length() != 0 ? firstName.toUpperCase().charAt(0) : 'A';
		// Empty names fall back to fixed letters. A null name throws before the try block, so that
		// failure is not turned into the error suffix.
		key[1] =  lastName.length() != 0 ? lastName.toUpperCase().charAt(0) : 'A';
		key[2] =  lastName.length() > 1 ? lastName.toUpperCase().charAt(1) : 'B';
		key[3] =  lastName.length() != 0 ? lastName.toUpperCase().charAt(lastName.length()-1) : 'Z';

		// 1 char separator
		key[4]='-';

		// 6 chars date and time
		try {
			// Day, month and the trip-length hours are used without modulo, so any of them above
			// 35 causes the error suffix. Example: day 07 maps to trans[7], which is 'H', and 31
			// maps to trans[31], which is '5'.
			key[5] =  trans[Integer.parseInt(tourStartDate.substring(0,2))];		// 31
			key[6] =  trans[Integer.parseInt(tourStartDate.substring(3,5))];		// 12
			// The part from index 8 to the end is reduced modulo 36. Example: 40 % 36 = 4, which
			// gives 'E'.
			key[7] =  trans[Integer.parseInt(tourStartDate.substring(8)) % 36];	// 2102
			key[8] =  trans[Integer.parseInt(tourLengthOfTrip.substring(0,2))];				// 24
			key[9] =  trans[Integer.parseInt(tourLengthOfTrip.substring(3,5)) % 36];			// 59
			key[10] = trans[Integer.parseInt(tourLengthOfTrip.substring(6)) % 36];			// 59
		} catch (Exception ex)
		{
			// All six positions are overwritten, so a failure after key[5] or key[6] was filled
			// still leaves a clean "ERROR!" suffix. Both parse and index errors end here.
			key[5] = 'E';
			key[6] = 'R';
			key[7] = 'R';
			key[8] = 'O';
			key[9] = 'R';
			key[10] = '!';
		}

		return new String(key);
	}
	/**
	 * Create a subpanel containing the label for the entryfield
	 * and the entryfield itself.
	 *
	 * The panel is meant to be used in 1 row of a grid with total
	 * 8 to 20 panels (rows)
	 *
	 * @param label		the label (atual text) for the entry field
	 * @param jtf		the text field
	 * @param editable	boolean, if true then the textfield can be edited by the user
	 * @return JPanel		a panel containing label and entry field
	 */
	public static JPanel createEntryFormattedTextField(
		String label,
		JFormattedTextField jtf,
		boolean editable) {

		jtf.setColumns(15);

		if (editable) {
			jtf.setEditable(true);
			// When focus is lost, a valid edit is committed to the field value and an invalid one
			// reverts to the last committed value.
			jtf.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			jtf.setBackground(UIColors.ColorEdit);
		}
		else {
			jtf.setEditable(false);
			jtf.setBackground(SystemColor.control);
		}
		// Any text already in the caller's field is cleared; the caller fills it in after building
		// the row.
		jtf.setText("");
		jtf.setForeground(Color.black);
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());
		jtf.setMargin(new Insets(1, 10, 2, 4));	
		jtf.setPreferredSize(new Dimension(80, 20));
		
		// create the panel to hold the label and the entry field
		JPanel panel = new JPanel();

		// A 1x2 grid gives the label and the field equal widths, with a 1-pixel horizontal gap
		// between them.
		panel.setLayout(new GridLayout(1, 2,1, 0));
		panel.add(createLabel(label, Color.darkGray,Font.BOLD, 11));
		panel.add(jtf);

		// and add the subpanel to the superpanel
		
		JPanel superpanel = new JPanel();
		// The row is wrapped in a horizontal box, with a one-space label trailing it as padding on
		// the right.
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);	// use entire space
		superpanel.add(new JLabel(" "));

		return superpanel;
	}

	/**
	 * Create a subpanel containing the label for the entryfield
	 * and the entryfield itself.
	 *
	 * The panel is meant to be used in 1 row of a grid with total
	 * 8 to 20 panels (rows)
	 *
	 * @param label		the label (atual text) for the entry field
	 * @param jtf		the text field (never editable by the user)
	 * @return JPanel		a panel containing label and entry field
	 */
	public static JPanel createEntryTextField(String label, JTextField jtf) {

		// Same row layout as the formatted-field variant, but the field is always read-only and
		// uses the system control colour.
		jtf.setColumns(15);
		jtf.setEditable(false);
		jtf.setBackground(SystemColor.control);
		jtf.setText("");
		jtf.setForeground(Color.black);
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// create the panel to hold the label and the entry field
		JPanel panel = new JPanel();

		panel.setLayout(new GridLayout(1, 2,1, 0));
		panel.add(createLabel(label, Color.darkGray,Font.BOLD, 11));
		panel.add(jtf);

		// and add the subpanel to the superpanel
		JPanel superpanel = new JPanel();
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);	// use entire space
		superpanel.add(new JLabel(" "));
		
		return superpanel;
		
	}

	/**
	 * Create a subpanel containing the label for the entryfield
	 * and the entryfield itself.
	 *
	 * The panel is meant to be used in 1 row of a grid with total
	 * 8 to 20 panels (rows)
	 *
	 * @param label		the label (atual text) for the entry field
	 * @param fText		the field Text
	 * @return JPanel		a panel containing label and entry field
	 */
	public static JPanel createEntryTextField(String label, String fText) {

		// Unlike the other builders, this one creates its own field with its text preset, and uses
		// a smaller 10-point font for both the label and the field.
		JTextField jtf = new JTextField(fText);	// create field with fText as value

		jtf.setColumns(15);					// set width to 15
		jtf.setEditable(false);				// never editable by user
		jtf.setBackground(SystemColor.control);
		jtf.setFont(new Font(jtf.getFont().getName(),Font.PLAIN, 10));
		jtf.setForeground(Color.black);
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// create the panel to hold the label and the entry field
		JPanel panel = new JPanel();

		panel.setLayout(new GridLayout(1, 2,1, 0));
		panel.add(createLabel(label, Color.darkGray, Font.BOLD, 10));
		panel.add(jtf);

		// and add the subpanel to the superpanel
		JPanel superpanel = new JPanel();
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);	// use entire space
		superpanel.add(new JLabel(" "));
		
		return superpanel;
	}
	

	/**
	 * Create a subpanel containing the label for the entryfield
	 * and the entryfield itself.
	 *
	 * The panel is meant to be used in 1 row of a grid with total
	 * 8 to 20 panels (rows)
	 *
	 * @param label			the label (atual text) for the entry field
	 * @param jcb			the ComboBox
	 * @param initValues	the values
	 * @return JPanel		a panel containing label and entry field
	 */
	public static JPanel createEntryComboBox(String label
											,JComboBox jcb
											,String[] initValues)
	{
		// Items are appended after any the combo box already holds, so calling this twice on one
		// box duplicates them.
		for (int i=0; i<initValues.length; i++) {
			jcb.addItem(initValues[i]);
		}
		jcb.setEditable(true);
		jcb.setBackground(UIColors.ColorEdit);
		// An empty initValues array leaves the box with no items; setSelectedIndex(0) then throws
		// IllegalArgumentException.
		jcb.setSelectedIndex(0);
		jcb.setForeground(Color.black);
		jcb.setBorder(BorderFactory.createLoweredBevelBorder());
		jcb.setPreferredSize(new Dimension(80, 20));
		
		// create the panel to hold the label and the entry field
		JPanel panel = new JPanel();

		panel.setLayout(new GridLayout(1, 2,1, 0));
		panel.add(createLabel(label, Color.darkGray,Font.BOLD, 11));
		panel.add(jcb);

		// and add the subpanel to the superpanel
		JPanel superpanel = new JPanel();
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);	// use entire space
		superpanel.add(new JLabel(" "));
		
		return superpanel;
	}

	/**
	 * Create label with text text an color col
	 */
	public static JLabel createLabel(String text, Color col) {
		JLabel label = new JLabel(text);
		label.setForeground(col);
		return label;
	}
	/**
	 * Create label with text text an color col
	 */
	public static JLabel createLabel(String text, Color col, int style, int size) {
		JLabel label = new JLabel(text);
		label.setForeground(col);
		// Keeps the family of the label's current look-and-feel font and changes only its style
		// and size.
		label.setFont(new Font(label.getFont().getName(),style, size));
		return label;
	}
	
	/**
	 * Create large label with text text an color col
	 */
	public static JLabel createLargeLabel(String text, Color col) {
		return createLabel(text, col, Font.BOLD, 18);
	}
	
	/**
	 * get the default font used in the application
	 */
	public static String getDefaultFontName() {
		// The name comes from the installed look and feel, so call this after setupLookAndFeel if
		// it should reflect that choice.
		return UIManager.getFont("Label.font").getName();
	}

	/**
	 * Creates a TitledBorder with text to display
	 * make it the most beautiful as we can
	 */
	public static TitledBorder createTitledEtchedBorder(String title) {
		// The spaces around the title keep the etched line from touching its text.
		return new TitledBorder(
			BorderFactory.createEtchedBorder(
												Color.white
												,UIColors.ColorBorderShadow)
			," "+title+" "
			,TitledBorder.DEFAULT_JUSTIFICATION
			,TitledBorder.DEFAULT_POSITION
			,new Font(Utils.getDefaultFontName(),Font.BOLD,11)
			,UIColors.ColorAqua);
	}


	/**
	 * get the list of available mark types
	 *
	 * @return	LinkedHashMap
	 */
	public static LinkedHashMap getListTypes() {

		// The map holds 23 entries, in insertion order, which is also ascending key order. It is
		// rebuilt on every call, so callers may change the returned map freely.
		LinkedHashMap listTypes = new LinkedHashMap(23);
		listTypes.put(new Integer(MARK_NORMAL), "normal");
		listTypes.put(new Integer(MARK_INTERVAL), "interval");
		listTypes.put(new Integer(MARK_START_OF_EXERCISE), "start of exercise");
		listTypes.put(new Integer(MARK_FINISHING_LINE), "finishing line");
		listTypes.put(new Integer(MARK_UPHILL), "uphill");
		listTypes.put(new Integer(MARK_DOWNHILL), "downhill");
		listTypes.put(new Integer(MARK_SERVICE), "service");
		listTypes.put(new Integer(MARK_STOPPED), "stopped");
		listTypes.put(new Integer(MARK_ORIENTEERING), "orienteering point");
		listTypes.put(new Integer(MARK_U_TURN), "u-turn");
		listTypes.put(new Integer(MARK_SUMMIT), "summit / peak");
		listTypes.put(new Integer(MARK_SPRINT), "sprint");
		listTypes.put(new Integer(MARK_CRASH), "crash");
		listTypes.put(new Integer(MARK_TIMEOUT), "timeout");
		listTypes.put(new Integer(MARK_END_OF_EXERCISE), "end of exercise");
		listTypes.put(new Integer(MARK_OFF_ROAD), "off road");
		listTypes.put(new Integer(MARK_ROAD), "road");
		listTypes.put(new Integer(MARK_HEAD_WIND), "head wind");
		listTypes.put(new Integer(MARK_TAIL_WIND), "tail wind");
		listTypes.put(new Integer(MARK_SCORE), "Score / goal");
		listTypes.put(new Integer(MARK_PENALTY), "penalty");
		listTypes.put(new Integer(MARK_CICLO), "HACtronic marker");
		listTypes.put(new Integer(MARK_TOURLINK), "Tourlink marker");
		return listTypes;
	}

	/**
	 * get the mark type (by the desc)
	 *
	 * @param value	the mark description
	 * @return the mark type (-1 if illegal)
	 */
	public static int getMarkType(String value) {
		// Does a reverse lookup by scanning the map. Example: "uphill" returns 8, and an unknown
		// description returns -1. Matching is exact and case-sensitive.
		LinkedHashMap listTypes = Utils.getListTypes();
		int ret = -1;
		if (listTypes.containsValue(value)) {
			for (Iterator it = listTypes.keySet().iterator();it.hasNext();) {
				// Each key is turned back into an int through its string form, so ret is both the
				// lookup key and the result.
				ret = Integer.parseInt(it.next().toString());
				if (listTypes.get(new Integer(ret)).toString().equals(value))
					return ret;
			}
		}
		return ret;
	}
	/**
	 * get the desc for a mark type
	 *
	 * @param type	the mark type
	 * @return the mark description
	 */
	public static String getMarkTypeDesc(int type) {
		// An unknown type gives a null from get, and null is what is returned.
		LinkedHashMap listTypes = Utils.getListTypes();
		try {
			return (String)listTypes.get(new Integer(type));
		}
		catch(Exception ex) {
			return "?"+String.valueOf(type);
		}
	}
	/**
	 * print Info: pad name to lenngth 22, value, and unit
	 */
	public static void printInfo(String name, String value, String unit) {
		// The name is padded with spaces to 22 characters and never truncated. Example: "speed",
		// "12", "km/h" prints "speed", then 17 spaces, then ": 12km/h". A null value prints the
		// name alone.
		StringBuffer b = new StringBuffer(name);
		if (value != null) {
			while (b.length() < 22)
				b.append(' ');
			b.append(": ");
			b.append(value);
			if (unit != null)
				b.append(unit);
		}
		System.out.println(b);
	}
	
	/**
	 * Apart from 0 for the normal mark, each value is a distinct power of two; getListTypes
	 * depends on every value being unique.
	 */
	public static final int MARK_NORMAL			= 0;		// normal mark with time/dist/.... values
	public static final int MARK_INTERVAL		= 1;		// marker and split times are independant
	public static final int MARK_START_OF_EXERCISE	= 2;
	public static final int MARK_FINISHING_LINE	= 4;

	public static final int MARK_UPHILL			= 8;		// uphill
	public static final int MARK_DOWNHILL		= 16;		// downhill
	public static final int MARK_SERVICE		= 32;		// stop for assistence
	public static final int MARK_STOPPED		= 64;		// normal stop
	public static final int MARK_ORIENTEERING	= 128;		// need to search / select a new direction
	public static final int MARK_U_TURN			= 256;		// U-Turn
	public static final int MARK_SUMMIT			= 512;		// Summit / Peak
	public static final int MARK_SPRINT			= 1024;	// Sprint
	public static final int MARK_CRASH			= 2048;	// Crash
	public static final int MARK_TIMEOUT		= 4096;	// Timeout
	public static final int MARK_END_OF_EXERCISE= 8192;	// end of exercise
	public static final int MARK_OFF_ROAD		= 16384;	// off road
	public static final int MARK_ROAD			= 32768;	// road
	public static final int MARK_HEAD_WIND		= 65536;	// head wind
	public static final int MARK_TAIL_WIND		= 131072;	// tail wind
	public static final int MARK_SCORE			= 262144;	// goal / score / heim punkt
	public static final int MARK_PENALTY		= 524288;	// penalty (Strafpunkt)
	public static final int MARK_CICLO			= 1048576;	// HACtronic marker
	public static final int MARK_TOURLINK		= 2097152;	// Orientieren (Tourlink style)


	/** 
	 * a string that separates the r,g,b colors
	 */
	public final static String COLOR_SEP = ",";

	/** 
	 * get a Color object from a "r,g,b" string of decimal values
	 */
	public static Color getColor(String argValue) {
		// Splits on a literal comma, the same value as COLOR_SEP. Example: "255,128,0" becomes
		// Color(255,128,0). Fewer than three parts throws ArrayIndexOutOfBoundsException, and
		// components outside 0..255 make the Color constructor throw.
		String[] colValue = argValue.split(",");

		return new Color(Integer.parseInt(colValue[0]),Integer.parseInt(colValue[1]),Integer.parseInt(colValue[2]));		
	}
	
	/** 
	 * get a "r,g,b" string of decimal values for a Color
	 */
	public static String getColorStr(Color argValue) {
		// The inverse of getColor; alpha is dropped.
		return new StringBuffer().append(String.valueOf(argValue.getRed()))
							.append(COLOR_SEP)
							.append(String.valueOf(argValue.getGreen()))
							.append(COLOR_SEP)
							.append(String.valueOf(argValue.getBlue())).toString();
	}

	/**
	 * convert an integer to an upper case hex string, padded to length with leading 0's
	 */
	public static String pad(int value,int length) {

		// Example: pad(255, 4) gives "FF", two short of 4, so the loop adds two zeros and returns
		// "00FF". A string already at or above the length is returned unchanged.
		String h = Integer.toString(value,16).toUpperCase();
		if (h.length() >= length)
			return h;

		StringBuffer r = new StringBuffer();

		length -= h.length();
		// Pre-decrementing runs the loop exactly length times, where length now holds the number
		// of missing digits.
		while (--length >= 0)
			r.append('0');

		r.append(h);

		return r.toString();
	}

	/**
	 * convert an integer to an upper case string in the given radix, padded to length with leading 0's
	 */
	public static String pad(int value,int length,int radix) {

		// Same padding as the hex version, in any radix Integer.toString accepts. Example: pad(5,
		// 4, 2) gives "101", which becomes "0101".
		String h = Integer.toString(value,radix).toUpperCase();
		if (h.length() >= length)
			return h;

		StringBuffer r = new StringBuffer();

		length -= h.length();
		while (--length >= 0)
			r.append('0');

		r.append(h);

		return r.toString();
	}

	/**
	 * convert an hex integer to dec integer ...
	 */
	public static int hexstr2int(int value) {
		// Reads the hex digits as a decimal number. Example: 0x25 (37) becomes "25", which returns
		// 25. A value whose hex form contains a letter, such as 0x1A, throws
		// NumberFormatException.
		String h = Integer.toString(value,16);
		return Integer.parseInt(h);
	}

	/**
	 * unsign a byte (make it 0 .. 255 not -128 ... 127)
	 */
	public static int unsign(byte b) {
		int val = (int)b;
		if (val < 0) {
			// For a negative byte, 128 - |b| + 128 equals b + 256. Example: -1 gives 255, and -128
			// gives 128.
			val*=-1;
			val = 128 - val + 128;
		}
		return val;
	}

	/**
	 * sign a value (make it -128 ... 127 not 0 .. 255)
	 */
	public static int sign(int b) {
		// The cast keeps only the low 8 bits. Example: 200 gives -56, and 300 gives 44.
		int val = (byte)b;
		return val;
	}

	/**
	 * format a number of seconds as time: hh:mm:ss (with a day prefix "dT " from 24 hours on)
	 *
	 * @param	secds	time in seconds
	 * @return		formated time
	 */
	public static String formatTmSec(int secds) {
		// Splits the seconds into hours, minutes and seconds, then lets formatTm add zero padding.
		// Example: 3725 gives 1, 2 and 5, so "1:2:5" becomes "01:02:05".
		int hrs = secds/3600;
		int min=(secds-hrs*3600)/60;
		int sec=(secds-hrs*3600-min*60);
		if (hrs >= 24)
			return formatTm(String.valueOf(hrs/24)+"T "+String.valueOf(hrs%24)+":"+String.valueOf(min)+":"+String.valueOf(sec));
		else
			return formatTm(String.valueOf(hrs)+":"+String.valueOf(min)+":"+String.valueOf(sec));

	}

	/**
	 * format the tm strings according to iso: hh:mm:ss
	 *
	 * @param	t	time in format hh:mm:ss or h:m:s
	 * @return		formated time in format hh:mm:ss
	 */
	public static String formatTm(String t) {

		// Any 8-character string is assumed to be in hh:mm:ss already and is returned untouched.
		if (t.length() == 8)
			return t;

		int pos1 = t.indexOf(":");
		int pos2 = t.lastIndexOf(":");

		String h = "00";
		String m;
		String s;
		// With one colon both indexes are equal, so the input is read as mm:ss and the hours stay
		// "00". Example: "5:7" becomes "00:05:07". With no colon both are -1, and substring throws
		// StringIndexOutOfBoundsException.
		if (pos1 == pos2) {	
			// only mm:ss
			m = t.substring(0,pos1);
			s = t.substring(pos1+1,t.length());
		}
		else {
			// hh:mm:ss
			h = t.substring(0,pos1);
			m = t.substring(pos1+1,pos2);
			s = t.substring(pos2+1,t.length());
		}

		// Only one-digit parts are padded; longer parts pass through as they are.
		if (s.length() == 1)
			s = "0"+s;

		if (m.length() == 1)
			m = "0"+m;

		if (h.length() == 1)
			h = "0"+h;

		return new StringBuffer().append(h)
									.append(":")
									.append(m)
									.append(":")
									.append(s).toString();
	}

	/**
	 * format the date strings according to gc
	 *
	 * @param	d	date in format dd.mm.yy or d.m.yy
	 * @return		formated date in format dd.mm.yyyy
	 */
	public static String formatDate(String d) {

		// Any 10-character string is returned unchanged as already being in dd.mm.yyyy form.
		if (d.length() == 10)
			return d;

		// The first and last dots delimit the three parts, so the input needs at least two dots.
		String day = d.substring(0,d.indexOf("."));
		String mon = d.substring(d.indexOf(".")+1,d.lastIndexOf("."));
		String year = d.substring(d.lastIndexOf(".")+1,d.length());

		if (day.length() == 1)
			day = "0"+day;

		if (mon.length() == 1)
			mon = "0"+mon;

		if (year.length() == 2) {
			// Two-digit years are windowed: "39" becomes "2039" and "40" becomes "1940".
			// Four-digit years are kept as given.
			if (Integer.parseInt(year) < 40)
				year = "20"+year;
			else
			 	year = "19"+year;
		}

		return new StringBuffer().append(day)
									.append(".")
									.append(mon)
									.append(".")
									.append(year).toString();
	}


	/**
	 * format the time strings according to gc
	 *
	 * @param	t	time in format hh:mm or h:m
	 * @return		formated time in format hh:mm
	 */
	public static String formatTime(String t) {

		// Any 5-character string is returned unchanged; otherwise the text is split at the first
		// colon. Example: "9:5" becomes "09:05".
		if (t.length() == 5)
			return t;

		String hrs = t.substring(0,t.indexOf(":"));
		String min = t.substring(t.indexOf(":")+1,t.length());

		if (hrs.length() == 1)
			hrs = "0"+hrs;

		if (min.length() == 1)
			min = "0"+min;

		return new StringBuffer().append(hrs)
									.append(":")
									.append(min)
									.toString();
	}

    /**
     * get the Look & Feel Name
     *
     * @param lookAndFeelClassName
     * @return the simple class name without package and the "LookAndFeel" suffix
     */
    public static String getLookAndFeelName(String lookAndFeelClassName)
    {
        // Takes the text between the last dot and the last "Look". Example:
        // "javax.swing.plaf.metal.MetalLookAndFeel" gives "Metal". A name without "Look" makes
        // substring throw.
        String lnfName = lookAndFeelClassName.substring(lookAndFeelClassName.lastIndexOf('.')+1
                                                        ,lookAndFeelClassName.lastIndexOf("Look"));
        return(lnfName);
    }
	/**
	 * set the LookAndFeel
	 *
	 * mode 0: system L&F if it is metal, else cross platform L&F
	 * mode 1: system L&F
	 * mode 2: aqua if it is the system L&F, else skin L&F
	 * mode 3: motif
	 */
	public static void setupLookAndFeel(int mode)
	{
		// Modes other than 0 to 3 change nothing. Components that already exist keep their old UI
		// delegates, so this belongs before any window is built.
		try {	
			if (mode == 0) {	
				// metal as system L&F, else the cross platform one
				if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName())
						.equals("Metal"))
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());	// metal
				else
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
			// native look
			else if (mode == 1){
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			// L&F: aqua or skin
			else if (mode == 2){	
				if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName())
						.equals("Aqua"))
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());	// aqua
				else
					UIManager.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
			}
			// L&F: motif
			else if (mode == 3){
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
			}
		} catch (Exception exc) {
			// Failures are only reported; the caller is not told and gets no exception.
			exc.printStackTrace();
			String msg = new StringBuffer()
				.append(exc.getClass().getName())
				.append(": ").append(exc.getMessage()).append("\n")
				.append("Error loading L&F: !").toString();
			System.err.println(msg);
		}
	}

	/**
	 * Check if the rxtx communications API is installed
	 */
	public static boolean commApiInstalled()
		throws Exception
	{
		// the return value default to NOT installed
		boolean isInstalled = false;

		// the library's name to search for
		String libWin32 = "rxtxSerial.dll";
		String libOSX = "librxtxSerial.jnilib";
		String libLinux = "librxtxSerial.so";
		String libSolaris = "librxtxSerial.so";
		String libDefault = "librxtxSerial.so";

		// the operating system the program is running on
		String osName = System.getProperties().getProperty("os.name")
			.toLowerCase();
		String rxtxLibName = "";		// name of the library found

		// get the directories used to load libraries from
		if (osName != null) {
			// java.library.path uses ';' to separate entries on Windows and ':' everywhere else.
			String osPathSep = (osName.startsWith("windows") ? ";" : ":");

			String[] jlp = System.getProperty("java.library.path").split(osPathSep);

			// check for every directory containing a native library if it contains the rxtx library 
			for(int i = 0; i < jlp.length; i++) {
				// The file name depends on the OS prefix; every OS that is not Windows or Mac
				// looks for the same .so name.
				if (osName.startsWith("windows"))	// Windows
					rxtxLibName = jlp[i] + File.separator + libWin32;
				else if (osName.startsWith("mac"))	// Max OSX
					rxtxLibName = jlp[i] + File.separator + libOSX;
				else if (osName.startsWith("linux"))	// Linux
					rxtxLibName = jlp[i] + File.separator + libLinux;
				else if (osName.startsWith("sun"))	// Sun
					rxtxLibName = jlp[i] + File.separator + libSolaris;
				else	// try default for all other systems (hope for the best...)
					rxtxLibName = jlp[i] + File.separator + libDefault;

				try {
					File testFile = new File(rxtxLibName);
					// There is no break here, so every directory is checked; a single hit is
					// enough to return true.
					if (testFile.exists())
						isInstalled = true; // got it
				}
				catch (SecurityException ex) {
					// A SecurityException is passed on to the caller, so serialPorts also throws
					// it rather than reporting the API as missing.
					throw ex;	// rethrow if we don't have permission to see if the rxtx library exists...
				}

			}	// end for all directories containing native libs
		}
		else
			isInstalled = false; // can't get the OS variable...so return NOT installed

		return (isInstalled);
	}
	/*
	 * get the version properties of the server to compare with the version of this client
	 */
	public static Properties getVersionOnServer(String serverURL) {
		Properties version = new Properties();
		try {
			// Only URLs beginning with "http:" are fetched; anything else, including "https:",
			// gets an empty Properties.
			if (!serverURL.startsWith("http:")) return(version);
			URL url = new URL(serverURL);
			URLConnection conn = url.openConnection();
			// Loads key/value lines from the response body. On failure the object keeps whatever
			// was read before the error, possibly nothing.
			try (InputStream in = conn.getInputStream()) {
				version.load(in);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so callers should treat missing keys as an unknown
			// server version.
			e.printStackTrace();
			String msg = new StringBuffer(e.getClass().getName())
				.append(": ").append(e.getMessage()).toString();
			System.err.println(msg);
		}
		return version;
	}

	/**
	 * Closes c when it is not null and ignores any IOException.
	 */
	public static void closeQuietly(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
		}
	}
}
