/*
 * Starts the application by reading the command line into a language and a look-and-feel mode,
 * mapping the language to a locale, and then building the user interface. The static fields mode
 * and loc carry these choices from main to createAndShowUI, so main must set them before the build
 * is scheduled. The interface is created on the event dispatch thread, and if its constructor
 * throws, the error is printed and the process exits with status 1.
 */
package dalvatec.cdm;

import java.util.Locale;

import javax.swing.SwingUtilities;

public class CyclingDataManager {

	/**
	 * Look-and-feel mode handed to the UI; the default 2 is the value -aqua sets, while -metal,
	 * -local and -motif set 0, 1 and 3.
	 */
	private static int mode = 2;
	/**
	 * Set once by main before the UI is scheduled and read only in createAndShowUI.
	 */
	private static Locale loc;

	/**
	 * Create the application's GUI.
	 */

	private static void createAndShowUI() {
		try {
			new CyclingDataManagerUI(null, mode, loc, null);
		} catch (Exception x) {
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage() + "\n"
					+ "Error while initialize the CyclingDataManager userinterface!";
			System.err.println(msg);
			System.exit(1);
		}
	}

	/**
	 * Command line arguments are used to determine the program language and to
	 * override the default look and feel.
	 * 
	 */
	public static void main(String[] args) {
		// The version strings are compared lexicographically, so "1.5.0" passes because '5' sorts
		// after '4', while "1.4.0" stops the program with status -1.
		if (System.getProperty("java.version").compareTo("1.4.1") < 0) {
			System.out.println("This program must be run with a 1.4.1 or higher version VM");
			System.exit(-1);
		}

		// German is the default unless an argument selects English.
		String lang = "de";

		// Standard Look and Feel ist Aqua Look and Feel ( Mac Compat: -aqua)
		for (int i = 0; i < args.length; i++) {
			// Options match case-insensitively, unknown arguments are skipped, and when options
			// conflict the last one wins, for example -en -de gives German.
			if (args[i].toLowerCase().equals("-en"))
				lang = "en";
			else if (args[i].toLowerCase().equals("-de"))
				lang = "de";
			else if (args[i].toLowerCase().equals("-metal"))
				mode = 0;
			else if (args[i].toLowerCase().equals("-local"))
				mode = 1;
			else if (args[i].toLowerCase().equals("-aqua"))
				mode = 2;
			else if (args[i].toLowerCase().equals("-motif"))
				mode = 3;
			else if (args[i].equals("-?") | args[i].toLowerCase().equals("-help")) {
				System.out.println();
				System.out.println("Usage: CyclingDataManager [args...]");
				System.out.println();
				System.out.println("where args include:");
				System.out.println("   -de             Program in German (default)");
				System.out.println("   -en             Program in English");
				System.out.println("   -metal          Cross Platform Look & Feel");
				System.out.println("   -local          System Platform Look & Feel");
				System.out.println("   -aqua           Aqua Skin (Mac) Look & Feel (default)");
				System.out.println("   -motif          Unix Look & Feel");
				System.out.println("   -? -help        print this help message");
				System.exit(0);
			}
		}
		System.out.println("lang: " + lang);
		System.out.println("mode: " + mode);
		// Select locale
		if (lang.equals("en"))
			loc = Locale.UK;
		else if (lang.equals("de"))
			loc = Locale.GERMANY;
		else
			// default
			loc = Locale.getDefault();

		System.out.println("loc: " + loc.getCountry());

		// The UI is built later on the event dispatch thread, after mode and loc have their final
		// values.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowUI();
			}
		});
	}
}
