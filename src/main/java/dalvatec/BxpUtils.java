/*
 * Static helpers for the Swing front end. They fill a JFileChooser with extension filters for
 * open, export, save and import dialogs, import a tour file and open it in CdmTourEdit, and show a
 * height profile or GPS tracks in a new centred frame. They also parse dd.mm.yyyy dates into
 * Calendar values and format minute counts as days, hours and minutes. The class holds no state of
 * its own: the viewers read the shared MTBTouren.options and take resource URLs from the
 * Localizer. showGPSTracks also changes JOptionPane's root frame for the whole program.
 */
package dalvatec;

import dalvatec.cdm.CdmTourEdit;
import dalvatec.filter.ImportTours;
import dalvatec.gpsviewer.GPSViewer;
import dalvatec.profil2d.Profil2D;
import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.util.PgmFileFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class BxpUtils {

  /******************************
   * Create a File Chooser
   *
   * @param   chooser   JFileChooser
   * @param   mode      int
   *                    <ul>
   *                    <li> <code>1</code> -- open tour
   *                    <li> <code>2</code> -- export tour
   *                    <li> <code>3</code> -- enter the filename
   *                    <li> <code>0</code> -- import tour
   *                    </ul>
   ******************************/
  public static void createExtChooser(JFileChooser chooser, int mode) {
    // Passes an empty preferred extension, so in import mode (0 or any mode other than 1 to 3) the
    // default filter order is used.
    createExtChooser(chooser, mode, new String());
  }

  /*******************************
   * Create a File Chooser
   *
   * @param   (JFileChooser) chooser
   * @param   mode
   *          <ul>
   *          <li> <code>1</code> -- open tour
   *          <li> <code>2</code> -- export tour
   *          <li> <code>3</code> -- enter the filename
   *          <li> <code>0</code> -- import tour
   *          </ul>
   * @param   impext
   *          Set the next extension first
   ******************************/
  public static void createExtChooser(JFileChooser chooser, int mode, String impext) {

    // Every branch only adds filters and nothing removes those already on the chooser, so the list
    // grows on each call with the same chooser.
    if (mode == 1) {
    	PgmFileFilter turFilter = new PgmFileFilter();
    	turFilter.addExtension("tur");
    	turFilter.setDescription("CicloSport" + "\u00ae" + " Tour");
    	chooser.addChoosableFileFilter(turFilter);
    }
    else if (mode == 2) {
      PgmFileFilter txtFilter = new PgmFileFilter();
      txtFilter.addExtension("txt");
      txtFilter.setDescription("Fugawi Text");
      PgmFileFilter ovlFilter = new PgmFileFilter();
      ovlFilter.addExtension("ovl");
      ovlFilter.setDescription("MagicMaps Overlay");
      PgmFileFilter gpxFilter = new PgmFileFilter();
      gpxFilter.addExtension("gpx");
      gpxFilter.setDescription("GPX");
      PgmFileFilter crsFilter = new PgmFileFilter();
      crsFilter.addExtension("crs");
      crsFilter.setDescription("Garmin Course");

      chooser.addChoosableFileFilter(crsFilter);
      chooser.addChoosableFileFilter(gpxFilter);
      chooser.addChoosableFileFilter(ovlFilter);
      chooser.addChoosableFileFilter(txtFilter);
    }
    else if (mode == 3) {
      PgmFileFilter txtFilter = new PgmFileFilter();
      txtFilter.addExtension("txt");
      txtFilter.setDescription("Text");
      PgmFileFilter htmlFilter = new PgmFileFilter();
      htmlFilter.addExtension("htm");
      htmlFilter.addExtension("html");
      htmlFilter.setDescription("HTML");

      chooser.addChoosableFileFilter(txtFilter);
      chooser.addChoosableFileFilter(htmlFilter);
    }
    else {
      PgmFileFilter txtFilter = new PgmFileFilter();
      txtFilter.addExtension("txt");
      txtFilter.setDescription("Text");
      PgmFileFilter datFilter = new PgmFileFilter();
      datFilter.addExtension("dat");
      datFilter.setDescription("CicloSport" + "\u00ae" + " HAC5/HAC4(Pro)/CM4xxM Rawdata");
      PgmFileFilter turFilter = new PgmFileFilter();
      turFilter.addExtension("tur");
      turFilter.setDescription("CicloSport" + "\u00ae" + " Tour");
      PgmFileFilter cdmFilter = new PgmFileFilter();
      cdmFilter.addExtension("cdm");
      cdmFilter.setDescription("CDM Tour");
      PgmFileFilter hrmFilter = new PgmFileFilter();
      hrmFilter.addExtension("hrm");
      hrmFilter.setDescription("HRM Tour");
      PgmFileFilter crpFilter = new PgmFileFilter();
      crpFilter.addExtension("crp");
      crpFilter.setDescription("CRP Tour");
      PgmFileFilter pdbFilter = new PgmFileFilter();
      pdbFilter.addExtension("pdb");
      pdbFilter.setDescription("PalmOS" + "\u00ae" + " CyclistsLogDB");
      PgmFileFilter gpxFilter = new PgmFileFilter();
      gpxFilter.addExtension("gpx");
      gpxFilter.setDescription("GPX");
      PgmFileFilter crsFilter = new PgmFileFilter();
      crsFilter.addExtension("crs");
      crsFilter.setDescription("Garmin Course");

        /*
         * Build the File Chooser
         *
         * We set the order in which the file types were displayed
         */
    if ((impext.indexOf("pdb") < 0) && (impext.indexOf("PDB") < 0)) {
      if ((impext.indexOf("tur") < 0) && (impext.indexOf("TUR") < 0)) {
        if ((impext.indexOf("dat") < 0) && (impext.indexOf("DAT") < 0)) {
          if ((impext.indexOf("cdm") < 0) && (impext.indexOf("CDM") < 0)) {
            if ((impext.indexOf("hrm") < 0) && (impext.indexOf("HRM") < 0)) {
              if ((impext.indexOf("crp") < 0) && (impext.indexOf("CRP") < 0)) {
                if ((impext.indexOf("txt") < 0) && (impext.indexOf("TXT") < 0)) {
                  if ((impext.indexOf("gpx") < 0) && (impext.indexOf("GPX") < 0)) {
                    /**
                     * default: PDB,CDM,HRM,CRP,TUR,DAT,TXT,GPX,CRS
                     */
                    chooser.addChoosableFileFilter(pdbFilter);
                    chooser.addChoosableFileFilter(cdmFilter);
                    chooser.addChoosableFileFilter(hrmFilter);
                    chooser.addChoosableFileFilter(crpFilter);
                    chooser.addChoosableFileFilter(turFilter);
                    chooser.addChoosableFileFilter(datFilter);
                    chooser.addChoosableFileFilter(txtFilter);
                    chooser.addChoosableFileFilter(gpxFilter);
                    chooser.addChoosableFileFilter(crsFilter);
                  }
                  else {
                    /**
                     * impext=gpx or GPX:
                     * prefered: GPX
                     * further: CRS,PDB,CDM,HRM,TUR,DAT,CRP,TXT
                     */
                    chooser.addChoosableFileFilter(crsFilter);
                    chooser.addChoosableFileFilter(pdbFilter);
                    chooser.addChoosableFileFilter(cdmFilter);
                    chooser.addChoosableFileFilter(hrmFilter);
                    chooser.addChoosableFileFilter(turFilter);
                    chooser.addChoosableFileFilter(datFilter);
                    chooser.addChoosableFileFilter(crpFilter);
                    chooser.addChoosableFileFilter(txtFilter);
                    chooser.addChoosableFileFilter(gpxFilter);
                  }
                }
                else {
                  /**
                   * impext=txt or TXT:
                   * prefered: TXT
                   * further: GPX,CRS,PDB,CDM,HRM,TUR,DAT,CRP
                   */
                  chooser.addChoosableFileFilter(gpxFilter);
                  chooser.addChoosableFileFilter(crsFilter);
                  chooser.addChoosableFileFilter(pdbFilter);
                  chooser.addChoosableFileFilter(cdmFilter);
                  chooser.addChoosableFileFilter(hrmFilter);
                  chooser.addChoosableFileFilter(turFilter);
                  chooser.addChoosableFileFilter(datFilter);
                  chooser.addChoosableFileFilter(crpFilter);
                  chooser.addChoosableFileFilter(txtFilter);
                }
              }
              else {
                /**
                 * impext=crp or CRP:
                 * prefered: CRP
                 * further: GPX,CRS,TXT,PDB,CDM,HRM,TUR,DAT
                 */
                chooser.addChoosableFileFilter(gpxFilter);
                chooser.addChoosableFileFilter(crsFilter);
                chooser.addChoosableFileFilter(txtFilter);
                chooser.addChoosableFileFilter(pdbFilter);
                chooser.addChoosableFileFilter(cdmFilter);
                chooser.addChoosableFileFilter(hrmFilter);
                chooser.addChoosableFileFilter(turFilter);
                chooser.addChoosableFileFilter(datFilter);
                chooser.addChoosableFileFilter(crpFilter);
              }
            }
            else {
              /**
               * impext=hrm or HRM:
               * prefered: HRM
               * further: GPX,CRS,TXT,PDB,CDM,CRP,TUR,DAT
               */
              chooser.addChoosableFileFilter(gpxFilter);
              chooser.addChoosableFileFilter(crsFilter);
              chooser.addChoosableFileFilter(txtFilter);
              chooser.addChoosableFileFilter(pdbFilter);
              chooser.addChoosableFileFilter(cdmFilter);
              chooser.addChoosableFileFilter(crpFilter);
              chooser.addChoosableFileFilter(turFilter);
              chooser.addChoosableFileFilter(datFilter);
              chooser.addChoosableFileFilter(hrmFilter);
            }
          }
          else {
            /**
             * impext=cdm or CDM:
             * prefered: CDM
             * further: GPX,CRS,TXT,PDB,HRM,CRP,TUR,DAT
             */
            chooser.addChoosableFileFilter(gpxFilter);
            chooser.addChoosableFileFilter(crsFilter);
            chooser.addChoosableFileFilter(txtFilter);
            chooser.addChoosableFileFilter(pdbFilter);
            chooser.addChoosableFileFilter(hrmFilter);
            chooser.addChoosableFileFilter(crpFilter);
            chooser.addChoosableFileFilter(turFilter);
            chooser.addChoosableFileFilter(datFilter);
            chooser.addChoosableFileFilter(cdmFilter);
          }
        }
        else {
          /**
           * impext=dat or DAT:
           * prefered: DAT
           * further: GPX,CRS,TXT,PDB,CDM,HRM,CRP,TUR
           */
          chooser.addChoosableFileFilter(gpxFilter);
          chooser.addChoosableFileFilter(crsFilter);
          chooser.addChoosableFileFilter(txtFilter);
          chooser.addChoosableFileFilter(pdbFilter);
          chooser.addChoosableFileFilter(cdmFilter);
          chooser.addChoosableFileFilter(hrmFilter);
          chooser.addChoosableFileFilter(crpFilter);
          chooser.addChoosableFileFilter(turFilter);
          chooser.addChoosableFileFilter(datFilter);
        }
      }
      else {
        /**
         * impext=tur or TUR:
         * prefered: TUR
         * further: GPX,CRS,TXT,PDB,DAT,CDM,HRM,CRP
         */
        chooser.addChoosableFileFilter(gpxFilter);
        chooser.addChoosableFileFilter(crsFilter);
        chooser.addChoosableFileFilter(txtFilter);
        chooser.addChoosableFileFilter(pdbFilter);
        chooser.addChoosableFileFilter(datFilter);
        chooser.addChoosableFileFilter(cdmFilter);
        chooser.addChoosableFileFilter(hrmFilter);
        chooser.addChoosableFileFilter(crpFilter);
        chooser.addChoosableFileFilter(turFilter);
      }
    }
    else {
      /**
       * impext=pdb or PDB:
       * prefered: PDB
       * further: GPX,CRS,TXT,DAT,TUR,CDM,HRM,CRP
       */
      chooser.addChoosableFileFilter(gpxFilter);
      chooser.addChoosableFileFilter(crsFilter);
      chooser.addChoosableFileFilter(txtFilter);
      chooser.addChoosableFileFilter(datFilter);
      chooser.addChoosableFileFilter(turFilter);
      chooser.addChoosableFileFilter(cdmFilter);
      chooser.addChoosableFileFilter(hrmFilter);
      chooser.addChoosableFileFilter(crpFilter);
      chooser.addChoosableFileFilter(pdbFilter);
    }
    }

  }

	/**
	 * Chooses a reader from the file name, loads the tour through ImportTours, opens it in
	 * CdmTourEdit with mode 2 and returns the tour's key. It returns null if creating or showing
	 * the editor throws. filename must be non-null, because the name checks run outside the try.
	 * Each test uses lastIndexOf(...) > 0, so the extension may appear anywhere after the first
	 * character; for example, "a.cdm.bak" is read as CDM. Mixed case such as ".Cdm" matches no
	 * test and falls through to readFugawi.
	 */
	public static String editProfile(Component parent, String filename, Localizer local, Options opts, Settings sett) {
		ImportTours tur = new ImportTours(local, opts, sett);

		//Hier wird der Import der Tour veranlasst
		if ((filename.lastIndexOf(".cdm") > 0) || (filename.lastIndexOf(".CDM") > 0))
			tur.readCdm(filename);
		else if ((filename.lastIndexOf(".hrm") > 0) || (filename.lastIndexOf(".HRM") > 0))
			tur.readHrm(filename);
		else if ((filename.lastIndexOf(".crp") > 0) || (filename.lastIndexOf(".CRP") > 0))
			tur.readCrp(filename);
		else if ((filename.lastIndexOf(".tur") > 0) || (filename.lastIndexOf(".TUR") > 0)) { //$NON-NLS-1$
			tur.readTur(filename);
		}
		else
			tur.readFugawi(filename);

		// Only building and showing the editor are guarded by the try; exceptions from the read
		// calls or from getImportAsTour are not caught in this method.
		Tour tour = tur.getImportAsTour();
		int mode = 2;
		try {
			CdmTourEdit mainWindow = new CdmTourEdit(tour, parent,
					mode, local.getLoc(), UIManager.getLookAndFeel().getClass().getName());
			mainWindow.setVisible(true);
		} catch (Exception e) {
			System.err.println("Exception in CdmTourEdit: " + e);
			return null;
		}
		return tour.getKey();
	}

	/**
	 * Builds a frame titled from the "profileName" bundle entry, puts a Profil2D for filename in
	 * it with the hfMin, hfMax and showHF settings, and shows it centred at 800x600. Any exception
	 * while building or showing the frame is printed to stderr and reported in an error dialog
	 * over parent.
	 */
	public static void showProfile(Component parent, String filename, Localizer local) {
		try {
			JFrame f = new JFrame(local.getBundleStr("profileName"));
			Profil2D prof = new Profil2D(filename, f, MTBTouren.PROGNAME, MTBTouren.options.hfMin,
					MTBTouren.options.hfMax, MTBTouren.options.showHF, local);
			String os = System.getProperty("os.name");
			URL url;
			// A missing os.name takes the non-Windows branch; Windows uses bxpIcon24.gif, and
			// every other or unknown system uses bxpSmall.gif.
			if (os != null && os.startsWith("Windows")) {
				url = local.getURL("resources/bxpIcon24.gif");
			} else {
				url = local.getURL("resources/bxpSmall.gif");
			}
			ImageIcon logo = new ImageIcon(url);
			f.setIconImage(logo.getImage());
			f.getContentPane().removeAll();
			f.getContentPane().setLayout(new BorderLayout());
			f.getContentPane().add(prof, BorderLayout.CENTER);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int w = 800;
			int h = 600;
			// Centres the window: on a 1920x1080 screen the top-left corner is (960-400, 540-300)
			// = (560, 240). A screen smaller than 800x600 gives negative coordinates.
			f.setLocation(screenSize.width/2-w/2, screenSize.height/2-h/2);
			f.setSize(w, h);
			f.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			String msg = ex.getClass().getName() + ": " + ex.getMessage() + "\nERROR: Initialise of the program!";
			System.err.println(msg);
			JOptionPane.showMessageDialog(parent, local.getBundleStr("errorRead") + ": " + filename + ": " + ex, "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Opens GPSViewer in its own 600x600 frame centred on the screen, first loading tracks from
	 * name unless name is null or empty. Unlike showProfile, nothing here catches exceptions, so
	 * they reach the caller.
	 */
	public static void showGPSTracks(Component parent, String name, Localizer local) {
		String fName = (name != null && name.length() > 0) ? name : null;
		
		final JFrame frame = new JFrame();
		// A JFrame only hides itself on close by default; disposing it releases the frame that
		// each call creates.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}
		};
		frame.addWindowListener(l);
		// This is a static setting: from now on, JOptionPane dialogs shown with a null parent use
		// this frame everywhere in the program, not only in the viewer.
		JOptionPane.setRootFrame(frame);
		// The wait cursor covers building the viewer and reading the tracks, and is reset just
		// before the frame is shown.
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		GPSViewer mainProg = new GPSViewer(frame, "GPSViewer", local);
		if (fName != null) mainProg.initTracks(fName);
		
		String os = System.getProperty("os.name");
		URL url;
		if (os != null && os.startsWith("Windows")) {
			url = local.getURL("resources/bxpIcon24.gif");
		} else {
			url = local.getURL("resources/bxpSmall.gif");
		}
		ImageIcon logo = new ImageIcon(url);
		frame.setIconImage(logo.getImage());
		
		frame.setTitle(GPSViewer.PROGNAME);
		frame.getContentPane().removeAll();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(mainProg,BorderLayout.CENTER);
		// Centring uses the fixed 600x600 size: on a 1920x1080 screen the corner is (660, 240).
		frame.setLocation(screen.width/2 - 600/2, screen.height/2 - 600/2);
		frame.setSize(600,600);
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		frame.setVisible(true);
	}

	/*****
	 * Returns a Calendar-Date (date and time) from the given String
	 * The String must have the format:
	 * dd.mm.yyyy 16:12:45
	 * rsp.
	 * dd.mm.yyyy 4:12:45
	 * *****/
	public static Calendar getCalendarFromString(String datestr, String DAT_SEP) {
		// Starts from the current time in the German locale; if parsing is skipped or fails, that
		// time is returned as it is. Monday as the first day and at least four days in week one
		// give ISO 8601 week numbers.
		Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);  
		// DAT_SEP is a regular expression for String.split and must occur in datestr. With no
		// match, dateandtime has a single element, and dateandtime[1] throws before the try, so
		// the exception reaches the caller.
		String[] dateandtime = datestr.split(DAT_SEP);
		int pos1 = dateandtime[0].indexOf(".");
		int pos2 = dateandtime[0].lastIndexOf(".");
		int pos3 = dateandtime[1].indexOf(":");
		int pos4 = dateandtime[1].lastIndexOf(":");
		// Example: "24.12.2008 16:12:45" split on " " gives pos1=2, pos2=5, pos3=2, pos4=5, hence
		// dd=24, mm=12, yy=2008, hh=16, mi=12, ss=45. A part with only one dot or colon makes both
		// positions equal, so the middle substring throws inside the try. A part with none fails
		// this test.
		if ((pos1 > 0) && (pos2 > 0) && (pos3 > 0) && (pos4 > 0)) {
			try {
				String dd = dateandtime[0].substring(0, pos1);
				String mm = dateandtime[0].substring(pos1+1, pos2);
				String yy = dateandtime[0].substring(pos2+1, dateandtime[0].length());
				String hh = dateandtime[1].substring(0, pos3);
				String mi = dateandtime[1].substring(pos3+1, pos4);
				String ss = dateandtime[1].substring(pos4+1, dateandtime[1].length());
				// Calendar months start at 0, hence mm - 1. All six values are parsed before set
				// runs, so a bad field leaves the calendar untouched. The calendar is lenient by
				// default, so 31.02.2008 rolls into March. Milliseconds keep the current time's
				// value.
				result
				.set(Integer.parseInt(yy), Integer.parseInt(mm) - 1, Integer.parseInt(dd),
						Integer.parseInt(hh), Integer.parseInt(mi), Integer.parseInt(ss));
			} catch (Exception e) {
				System.out.println("Exception in getCalendarFromString: " + e);
			}
		}
		return result;
	}

	/*****
	 * Returns a Calendar-Date (date only) from the given String
	 * The String must have the format:
	 * dd.mm.yyyy
	 * *****/
	public static Calendar getCalendarFromString(String datestr) {
		// Uses the same setup as the two-argument version, but only the date fields are set, so
		// hour, minute, second and millisecond stay at the current time. Example: "05.03.2009"
		// gives set(2009, 2, 5).
		Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);  
		int pos1 = datestr.indexOf(".");
		int pos2 = datestr.lastIndexOf(".");
		// With a single dot the month substring throws inside the try; with no dot nothing is
		// parsed. Either way the current date and time are returned.
		if ((pos1 > 0) && (pos2 > 0)) {
			try {
				String dd = datestr.substring(0, pos1);
				String mm = datestr.substring(pos1+1, pos2);
				String yy = datestr.substring(pos2+1, datestr.length());
				result
				.set(Integer.parseInt(yy), Integer.parseInt(mm) - 1, Integer.parseInt(dd));
			} catch (Exception e) {
				System.out.println("Exception in getCalendarFromString: " + e);
			}
		}
		return result;
	}


  /**
   * Umwandlung Minuten in XXT HH:MM
   *
   * @param value value
   */
  public static String transformHHMM(String value) {
    // Without showDay, a day prefix appears only once the minutes reach a full day.
    return transformHHMM(value, false);
  }

  /**
   * Umwandlung Minuten in XXT HH:MM
   *
   * @param value value
   * @param showDay showDay
   */
  public static String transformHHMM(String value, boolean showDay) {
    // value must be a whole number of minutes as text; otherwise parseInt throws
    // NumberFormatException to the caller. Example: "1505" gives hrs=25 and min=5, so the result
    // is "1T 01:05", or " 1T 01:05" with showDay. "75" gives "01:15".
    String result = "";
    int valueI = Integer.parseInt(value);
    int hrs = valueI/60;
    int min = valueI % 60;
    if (showDay) {
      // With showDay the day count is always printed, with a leading space below 10 so one- and
      // two-digit counts line up; 75 minutes gives " 0T 01:15".
      if ((hrs/24) < 10) result = " "; //$NON-NLS-1$
      result = result+ String.valueOf(hrs/24) + "T "; //$NON-NLS-1$
      hrs  = hrs % 24;
    }
    else if (hrs >= 24) {
      result = String.valueOf(hrs/24) + "T "; //$NON-NLS-1$
      hrs = hrs % 24;
    }
    // Hours and minutes are padded to two digits; once days are split off, hours are at most 23.
    if (hrs < 10) result = result + "0"; //$NON-NLS-1$
    result = result + String.valueOf(hrs) + ":"; //$NON-NLS-1$
    if (min < 10) result = result + "0"; //$NON-NLS-1$
    result = result + String.valueOf(min);
    return result;
  }

}
