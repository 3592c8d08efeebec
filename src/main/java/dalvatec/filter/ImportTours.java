/*
 * Reads bike-tour recordings from several binary, text, INI-style and XML formats and turns each
 * one into a Tour with per-sample records, markers, rider data and bike data.
 * getTourFromFileDialog lets the user pick one or more files, getTourFromImportFilter picks a
 * reader by file ending, and each read method parses the whole file and builds the shared tour
 * field when it reaches its first record. Each read method returns 0 for success and 1 for
 * failure. Every reader clears turFileLoaded on entry and sets it only at a successful end, and
 * callers fetch the result afterwards through getImportAsTour, getImportAsTours or getFileLoaded.
 * Values a file lacks come from rider defaults captured by the constructor: from Options and
 * Settings in the desktop constructor, or from fixed literals and a supplied EquipData in
 * appletMode.
 */
package dalvatec.filter;

import dalvatec.device.CCSetting;
import dalvatec.gps.CRSReader;
import dalvatec.gps.GPXReader;
import dalvatec.gps.GeoUtils;
import dalvatec.gps.Track;
import dalvatec.gps.WayPt;
import dalvatec.gps.XML;
import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.util.EquipData;
import dalvatec.util.IniFileHandler;
import dalvatec.util.PgmFileFilter;
import dalvatec.util.Utils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds one import session: the readers write tour, turFileLoaded and lastFormat, and the dialog
 * method also fills tours, so each read replaces the previous result and that result must be
 * fetched before the next read.
 */
public class ImportTours
{
  /**
   * Format codes kept in lastFormat; getTourFromFileDialog turns the code of the last file read
   * back into the extension it stores as the next dialog's preselected filter.
   */
  public static final int FORMAT_CSV = 1;
  public static final int FORMAT_TUR = 2;
  public static final int FORMAT_DAT = 3;
  public static final int FORMAT_CDM = 4;
  public static final int FORMAT_HTM = 5;
  public static final int FORMAT_HRM = 6;
  public static final int FORMAT_CRP = 7;
  public static final int FORMAT_TXT = 8;
  public static final int FORMAT_GPX = 9;
  public static final int FORMAT_CRS = 10;
  public static final int FORMAT_SRMTXT = 11;

  /**
   * The tour built by the most recent read; each reader assigns a new Tour when it parses its
   * first record and then adds records, markers, key and description to it.
   */
  private  Tour tour;
  /**
   * Clones of every tour loaded in a multi-selection dialog, in selection order; cleared at the
   * start of each dialog and handed out by getImportAsTours without copying.
   */
  Vector tours = new Vector<Tour>();
  /**
   * Set only by the Options/Settings constructor; the applet constructor leaves both options and
   * settings null.
   */
  private  Options options;
  private  Settings settings;
  /**
   * Static although each constructor assigns it, so every instance uses the Localizer passed to
   * the most recently constructed one.
   */
  private static Localizer local;
  
  /**
   * Bike data used in appletMode where the desktop path calls options.loadEquipment; set only by
   * the applet constructor.
   */
  private EquipData setupEquip;
  /**
   * A level of 1 prints one short line per record, and 2 echoes every parsed field through assign
   * plus a long line per record; levels above 1 also print the decoded start date and time.
   */
  private  int traceLevel;
  /**
   * Code of the format last dispatched, set before its reader runs, so it holds even when that
   * read fails; a name matching no ending leaves it at its earlier value.
   */
  private  int lastFormat = 0;
  /**
   * Success flag shared by all formats: every reader clears it on entry and sets it as its last
   * step, so it is true only after a read that threw nothing and passed every header and version
   * check.
   */
  private  boolean turFileLoaded = false;
  private  boolean appletMode = false;

  private final int MAX_INT = 65536;

  /**
   * Rider and tour defaults copied into a tour whenever the file carries no value of its own;
   * readCdm also reads bikerLocation, which no constructor changes from its initial value.
   */
  private int     bikerPulseMin;
  private int     bikerPulseMax;
  private double  bikerBodyWeight;
  private double  bikerBodyHeight;
  private String  tourStartPoint;
  private String  tourEndPoint;
  private String  bikerFirstname;
  private String  bikerLastname;
  private String  bikerBirthday;
  private String  bikerOrg;
  private String  bikerLocation = "Home";
  private String  defaultBikeType;
  private String  defaultTrainArea;
  private String  ccDevice;
  private String  defaultBikerEquip;

  /**
   * Desktop constructor: captures the rider profile and import settings once, so later changes to
   * options or settings do not reach this instance's defaults.
   */
  public ImportTours(Localizer local, Options options, Settings settings)
  {
    this.options = options;
    this.settings = settings;
    // The configured height is divided by 100, so 184 becomes 1.84, the same scale readCdm derives
    // from a file's Height entry.
    bikerBodyHeight = this.options.getBikerHeight() / 100d;
    bikerBodyWeight = this.options.getBikerWeight();
    bikerPulseMax = this.options.getBikerPulseMax();
    bikerPulseMin = this.options.getBikerPulseMin();
    // The home location serves as both start and end point for the formats that carry neither.
    tourStartPoint = this.options.getBikerHomelocation();
    tourEndPoint = this.options.getBikerHomelocation();
    bikerFirstname = this.options.getBikerFirstname();
    bikerLastname = this.options.getBikerLastname();
    bikerBirthday = this.options.getBikerBirthday();
    bikerOrg = this.options.getBikerOrg();
    ccDevice = this.settings.getCcDevName();
    // The default equipment is the first configured entry; firstElement throws on an empty Vector,
    // so options must list at least one entry, and loadEquipment must find it because its type is
    // read at once on the next line.
    defaultBikerEquip = this.options.getEquipment().firstElement().toString();
    defaultBikeType = options.loadEquipment(defaultBikerEquip).getType();
    defaultTrainArea = settings.getDefaultTrainArea();
    this.local = local;
    traceLevel = this.settings.getTraceLevel();
    appletMode = false;
  }

  /**
   * Applet default: passes 80 as bikerWeight, 184 as bikerHeight and an EquipData built from the
   * string given.
   */
  public ImportTours(Localizer local)
  {
    this(80,184,new EquipData("RaceTop/Race"),local);
  }

  /**
   * Applet constructor: sets every rider default from fixed literals, disables tracing and makes
   * the readers take bike data from equip; options and settings stay null.
   */
  public ImportTours(int bikerWeight, int bikerHeight, EquipData equip, Localizer local)
  {
    bikerBodyHeight = bikerHeight / 100d;
    bikerBodyWeight = bikerWeight;
    bikerPulseMax = 180;
    bikerPulseMin = 60;
    tourStartPoint = "Startpoint";
    tourEndPoint = "Endpoint";
    bikerFirstname = "Firstname";
    bikerLastname = "Lastname";
    bikerBirthday = "01.01.1970";
    bikerOrg = "http://www.biker.org";
    ccDevice = "HACtronic";
    setupEquip = equip;
    // The default bike type is taken from the supplied equipment at once, so equip must not be
    // null.
    defaultBikeType = setupEquip.getType();
    defaultTrainArea = "GA2";
    this.local = local;
    traceLevel = 0;
    appletMode = true;
  }

  /**
   * Shows a file chooser and imports the chosen files. The return value is whether the file read
   * succeeded, or with multiSelection whether any file did; the tours read show up in tours. A
   * cancelled dialog returns false and leaves tour null.
   */
  public boolean getTourFromFileDialog(Component comp, boolean multiSelection)
  {
    // All results are reset first, so a cancelled dialog or a failed read never exposes the tours
    // of an earlier call.
    turFileLoaded = false;
    tours.clear();
    File[] inFileNames = (File[])null;

    tour = null;
    // The chooser opens in the directory remembered from the previous import.
    JFileChooser chooser = new JFileChooser(settings.getCdmImpDir());
    chooser.setDialogTitle(local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("fileChooserTitle"));

    // Create a filter for SRMTXT-Files
    PgmFileFilter srmtxtFilter = new PgmFileFilter();
    srmtxtFilter.addExtension("srmtxt");
    srmtxtFilter.setDescription(local.getBundleStr("srmtxtFileExtDesc"));
    chooser.addChoosableFileFilter(srmtxtFilter);

    // Create a filter for TXT-Files
    PgmFileFilter txtFilter = new PgmFileFilter();
    txtFilter.addExtension("txt");
    txtFilter.setDescription(local.getBundleStr("fugawiFileExtDesc"));
    chooser.addChoosableFileFilter(txtFilter);

    // Create a filter for GPX-Files
    PgmFileFilter gpxFilter = new PgmFileFilter();
    gpxFilter.addExtension("gpx");
    gpxFilter.setDescription(local.getBundleStr("gpxFileExtDesc"));
    chooser.addChoosableFileFilter(gpxFilter);

    // Create a filter for CRS-Files
    PgmFileFilter crsFilter = new PgmFileFilter();
    crsFilter.addExtension("crs");
    crsFilter.setDescription(local.getBundleStr("crsFileExtDesc"));
    chooser.addChoosableFileFilter(crsFilter);

    // Create a filter for CRP-/HRP-Files
    PgmFileFilter crpFilter = new PgmFileFilter();
    crpFilter.addExtension("crp");
    crpFilter.addExtension("hrp");
    crpFilter.setDescription(local.getBundleStr("crpFileExtDesc"));
    chooser.addChoosableFileFilter(crpFilter);

    // Create a filter for TUR-Files
    PgmFileFilter turFilter = new PgmFileFilter();
    turFilter.addExtension("tur");
    turFilter.setDescription(local.getBundleStr("turFileExtDesc"));
    chooser.addChoosableFileFilter(turFilter);

    // Create a filter for HRM-Files
    PgmFileFilter hrmFilter = new PgmFileFilter();
    hrmFilter.addExtension("hrm");
    hrmFilter.setDescription(local.getBundleStr("hrmFileExtDesc"));
    chooser.addChoosableFileFilter(hrmFilter);
    
    // Create a filter for CDM-Files
    PgmFileFilter cdmFilter = new PgmFileFilter();
    cdmFilter.addExtension("cdm");
    cdmFilter.setDescription(local.getBundleStr("cdmFileExtDesc"));
    chooser.addChoosableFileFilter(cdmFilter);
    
    // Preselects the filter for the extension remembered from the last import; any other stored
    // value, including cdm, selects the cdm filter.
    if(settings.getCdmImpExt().equals("txt"))
    {
      chooser.setFileFilter(txtFilter);
    }
    else if(settings.getCdmImpExt().equals("srmtxt"))
    {
      chooser.setFileFilter(srmtxtFilter);
    }
    else if(settings.getCdmImpExt().equals("gpx"))
    {
      chooser.setFileFilter(gpxFilter);
    }
    else if(settings.getCdmImpExt().equals("crs"))
    {
      chooser.setFileFilter(crsFilter);
    }
    else if(settings.getCdmImpExt().equals("crp"))
    {
      chooser.setFileFilter(crpFilter);
    }
    else if(settings.getCdmImpExt().equals("tur"))
    {
      chooser.setFileFilter(turFilter);
    }
    else if(settings.getCdmImpExt().equals("hrm"))
    {
      chooser.setFileFilter(hrmFilter);
    }
    else
    {
      chooser.setFileFilter(cdmFilter);
    }

    // Only the listed formats are offered, since the all-files filter is removed.
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setMultiSelectionEnabled(multiSelection);

    int ret = chooser.showOpenDialog(comp);
    if(ret == JFileChooser.APPROVE_OPTION)
    {
      comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // In multi-selection mode each file is read in turn and collected. In single mode tours
      // stays empty, so getImportAsTours returns null and only getImportAsTour gives the result.
      if(multiSelection)
      {
        inFileNames = chooser.getSelectedFiles();
        for(int i=0; i<inFileNames.length; i++)
        {
          getTourFromImportFilter(comp,inFileNames[i].getAbsolutePath());
          // Only files whose read succeeded are added, so a failed file is skipped and the loop
          // goes on. The clone keeps each entry apart from the tour field, which the next file's
          // read replaces.
          if(turFileLoaded) tours.add((Tour)tour.clone());
        }
      }
      else
      {
        getTourFromImportFilter(comp,chooser.getSelectedFile().getAbsolutePath());
      }

      // Stores the extension of the last file read so the next dialog preselects it; with several
      // files of mixed formats only the last one counts.
      switch(lastFormat)
      {
      case FORMAT_TUR:
        settings.setCdmImpExt("tur");
        break;
      case FORMAT_CDM:
        settings.setCdmImpExt("cdm");
        break;
      case FORMAT_HRM:
        settings.setCdmImpExt("hrm");
        break;
      case FORMAT_CRP:
        settings.setCdmImpExt("crp");
        break;
      case FORMAT_TXT:
        settings.setCdmImpExt("txt");
        break;
      case FORMAT_GPX:
        settings.setCdmImpExt("gpx");
        break;
      case FORMAT_CRS:
        settings.setCdmImpExt("crs");
        break;
      case FORMAT_SRMTXT:
        settings.setCdmImpExt("srmtxt");
        break;        
      }
      // Remembers the directory the chooser showed when it closed, which need not be each selected
      // file's own directory.
      settings.setCdmImpDir(chooser.getCurrentDirectory().getAbsolutePath());

      // The normal cursor is restored only on the approve path, because the wait cursor is set
      // only there.
      comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }
    return multiSelection ? !tours.isEmpty() : turFileLoaded;
  }

  /**
   * Picks the reader from the ending of the lower-cased file name, records its format code and
   * shows an error dialog for any non-zero result. The readers catch their own exceptions, so the
   * outer catch only logs failures from elsewhere, such as the dialog.
   */
  private void getTourFromImportFilter(Component comp, String inFileName)
  {
    // Starts at -1, so a name matching none of the endings still brings up the error dialog.
    int rc = -1;

    try
    {
      // The endings are tested in this order and the first match wins; tur, crp and hrp are tested
      // without a leading dot.
      if(inFileName.toLowerCase().endsWith("tur"))
      {
        lastFormat = FORMAT_TUR;
        rc = readTur(inFileName);
      }
      else if(inFileName.toLowerCase().endsWith("crp") | inFileName.toLowerCase().endsWith("hrp"))
      {
        lastFormat = FORMAT_CRP;
        rc = readCrp(inFileName);
      }
      else if(inFileName.toLowerCase().endsWith(".txt"))
      {
        // The dot in the .txt test keeps names ending in srmtxt away from readFugawi, because
        // their last four characters are mtxt and not .txt.
        lastFormat = FORMAT_TXT;
        rc = readFugawi(inFileName);
      }
      else if(inFileName.toLowerCase().endsWith("cdm"))
      {
        lastFormat = FORMAT_CDM;
        rc = readCdm(inFileName);
      }
      else if(inFileName.toLowerCase().endsWith("hrm"))
      {
        lastFormat = FORMAT_HRM;
        rc = readHrm(inFileName);
      }
      else if(inFileName.toLowerCase().endsWith("gpx"))
      {
        lastFormat = FORMAT_GPX;
        rc = readGpx(inFileName);
      }
      else if(inFileName.toLowerCase().endsWith("crs"))
      {
        lastFormat = FORMAT_CRS;
        rc = readCrs(inFileName);
      }
      else if(inFileName.toLowerCase().endsWith("srmtxt"))
      {
        lastFormat = FORMAT_SRMTXT;
        rc = readSrmTxt(inFileName);
      }
      
      if(rc != 0)
      {
        // The cursor is set to default while the modal dialog shows and back to wait afterwards,
        // the state the dialog method keeps during its import loop.
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        JOptionPane.showMessageDialog(comp,local.getBundleStr("importWrongFileformat") + inFileName, local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("importImport"), JOptionPane.ERROR_MESSAGE);
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
    } catch (Exception x)
    {
      x.printStackTrace();
      String msg = x.getClass().getName() + ": " + x.getMessage();
      System.err.println(msg);
    }
  }

  /**
   * Reads a binary TUR file from a local path or an http: URL. Text tokens ended by line feeds or
   * zero bytes carry the header, the tour and rider fields and the odometer totals; fixed-size
   * binary records and a marker list follow. Returns 0 after building tour, or 1 when the header
   * does not match or any parse or read step throws.
   */
  public  int readTur(String filename)
  {
    turFileLoaded = false;
    InputStream in=null;
    String reserve      = null;
    // Odometer totals read from the file are stored under these four keys and attached to the
    // tour.
    LinkedHashMap ccSettings = new LinkedHashMap<String,CCSetting>(4);

    try
    {
      // Only the http: prefix opens a URL connection; every other name is opened with
      // FileInputStream as a local path.
      if(filename.startsWith("http:"))
      {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = conn.getInputStream();
      }
      else
      {
        in = new FileInputStream(filename);
      }

      assign("\nImport Filter for CicloSport® TUR file",filename);
      // The first token must begin with a fixed device string; otherwise the file is rejected with
      // 1 before anything else is parsed.
      String fileHeader= assign("File header",getText(in));
      if(!fileHeader.startsWith("HACtronic")) {
        System.err.println("Error: TUR File seams not a valid file!");
        Utils.closeQuietly(in);
        turFileLoaded = false;
        return 1;
      }
      
      // The major version decides the record layout below: from version 3 on, each record starts
      // with four extra bytes.
      int turVersion = Integer.parseInt(getText(in));
      // Two more tokens complete the version for the log only, so 3, 1 and 0 are logged as 3.1.0.
      assign("File version",turVersion+"."+getText(in)+"."+getText(in));

      // Read tour properties
      String tourName      = assign("Name of tour",getText(in));
      // These locals shadow the fields with the same names, so the tour receives the file's start
      // point, end point and rider names and not the configured defaults.
      String tourStartPoint= assign("Start of tour",getText(in));
      String tourEndPoint  = assign("End of tour",getText(in));
      // A blank or single-space end point falls back to the start point.
      if(tourEndPoint.length() == 0 | tourEndPoint.equals(" ")) tourEndPoint = tourStartPoint;
      String tourStartDate = assign("Start Date",getText(in));
      // The start date is expected as dd.mm.yyyy. For 24.06.2007 the year is read from index 6 on
      // (2007), the month from index 3 to 5 (6) and the day from index 0 to 2 (24).
      int tsdYear  = Integer.parseInt(tourStartDate.substring(6));
      int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
      int tsdDay   = Integer.parseInt(tourStartDate.substring(0, 2));
      if(traceLevel > 1) System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
      String tourStartTime = assign("Start Time",getText(in));
      int tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
      // Start times of up to five characters take the minutes from index 3 to the end, and longer
      // ones only the two digits at index 3 and 4. Both 08:05 and 08:05:30 give 8 hours and 5
      // minutes.
      int tstMin   = tourStartTime.length() > 5 ? Integer.parseInt(tourStartTime.substring(3,5)) : Integer.parseInt(tourStartTime.substring(3));
      if(traceLevel > 1) System.out.println("Hour: " + tstHour + "  Min: " + tstMin);
      // The number of text tokens that make up the description; getNotiz joins that many tokens.
      String blklen        = assign("Description Blocklength",getText(in));
      String tourDesc      = assign("Description",getNotiz(in, blklen));
      // These summary values are read only to move the stream past them and are logged at trace
      // level 2; none of them reaches the tour.
      assign("Distance km",getText(in));
      assign("Time sec",getText(in));
      assign("Unknown",getText(in));
      assign("Max altitude",getText(in));
      assign("Difference altitude",getText(in));
      assign("Avarage gradient hm/min",getText(in));
      assign("Average gradient %",getText(in));
      assign("Average Speed",getText(in));
      assign("Average Temp",getText(in));
      assign("Average Pulse",getText(in));
      // Discards one token. The tour mode follows it, and two more discarded tokens follow the
      // mode.
      skip  (in,1);
      int tourMode  = Integer.parseInt(assign("Tour mode",getText(in)));
      skip  (in,2);

      // Reads past any number of tokens equal to Reserve and returns the first other token, which
      // is the rider's last name.
      reserve        = skip(in,"Reserve");
      String bikerLastname  = assign("Lastname",reserve);
      String bikerFirstname = assign("Firstname",getText(in));
      String bikerBirthday = assign("Birthday",getText(in));
      String bikerOrg = assign("Organisation",getText(in));
      // A weight that fails to parse stays 0 and is replaced by the configured body weight when
      // the tour is built.
      double bikerWeight = 0;
      try {
        bikerWeight  = Double.parseDouble(assign("Gewicht",getText(in)));
      } catch (NumberFormatException nfe) {}
      
      // Pulse limits that fail to parse fall back to the instance's configured limits.
      int pulseMax = 0;
      try {
        pulseMax    = Integer.parseInt(assign("Pulse max",getText(in)));
      } catch (NumberFormatException nfe) {
        pulseMax = bikerPulseMax;
      }
      int pulseMin = 0;
      try {
        pulseMin    = Integer.parseInt(assign("Pulse min",getText(in)));
      } catch (NumberFormatException nfe) {
        pulseMin = bikerPulseMin;
      }
      
      String bikerEquip = assign("Equipment",getText(in));
      // A bike mass that fails to parse stays 0 and is replaced later by the chosen bike's own
      // mass.
      double bikeMass   = 0;
      try {
        bikeMass  = Double.parseDouble(assign("Mass of bike",getText(in)));
      } catch (NumberFormatException nfe) {}

      int tourStartOdoMeter = 0;
      try {
        // The odometer from the file is multiplied by 1000, matching the m unit of the setting, so
        // 12345 becomes 12345000. On a parse error it stays 0, and that 0 also becomes the tour's
        // starting odometer.
        tourStartOdoMeter = (int)Integer.parseInt(assign("CC Odo km",getText(in))) * 1000;
      }catch(NumberFormatException nfe) {}
      // The total is stored both as a number and as text, with its unit.
      ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tourStartOdoMeter,String.valueOf(tourStartOdoMeter),"m"));

      int tourStartOdoSec = 0;
      try {
        tourStartOdoSec = Integer.parseInt(assign("CC Odo time in sec",getText(in)));
      }catch(NumberFormatException nfe) {}

      // Splits the odometer seconds into hours, minutes and seconds with no 24-hour limit: 90061
      // seconds give 25 hours, 1 minute and 1 second. The raw seconds are kept as the setting's
      // numeric value.
      int tourStartOdoHours    = (int)(tourStartOdoSec / 3600);
      int tourStartOdoMinutes  = (int)((tourStartOdoSec - tourStartOdoHours * 3600) / 60);
      int tourStartOdoSecs     = (int)(tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
      ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tourStartOdoSec,tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10),"[hhh:mm:ss]"));

      int tourStartOdoUp = 0;
      try {
        tourStartOdoUp = Integer.parseInt(assign("CC Odo altitude up",getText(in)));
      }catch(NumberFormatException nfe) {}
      ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tourStartOdoUp,String.valueOf(tourStartOdoUp),"m"));
      
      int tourStartOdoDown = 0;
      try {
        tourStartOdoDown = Integer.parseInt(assign("CC Odo altitude down",getText(in)));
      }catch(NumberFormatException nfe) {}
      ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tourStartOdoDown,String.valueOf(tourStartOdoDown),"m"));
      
      // A second run of Reserve tokens is skipped, and the first other token is the number of
      // binary records that follow.
      reserve        = skip(in,"Reserve");
      assign("Number Trackpoints",reserve);
      int numTP = Integer.parseInt(reserve);
      long startDateInSec = 0;

      int secStart1 = 0;
      int secStart2 = 0;
      int secStart3 = 0;
      int secStart4 = 0;
      
      // Each record is 16 bytes, or 20 bytes from version 3 on, and the loop reads exactly numTP
      // of them.
      for(int i = 0; i < numTP; i++)
      {
        // The four leading bytes of newer records are assembled into secStart below; for older
        // files secStart stays 0.
        if (turVersion >= 3) {
          secStart1 = getByte(in);
          secStart2 = getByte(in);
          secStart3 = getByte(in);
          secStart4 = getByte(in);
        }
        int sec1  = getByte(in);
        int sec2  = getByte(in);
        int sec3  = getByte(in);
        int sec4  = getByte(in);
        int dst1  = getByte(in);
        int dst2  = getByte(in);
        int dst3  = getByte(in);
        int dst4  = getByte(in);
        int hm1   = getByte(in);
        int hm2   = getByte(in);
        int puls  = getByte(in);
        int cadence  = getByte(in);
        int temp  = (byte)getByte(in);
        int check1= getByte(in);
        int check2= getByte(in);
        int check3= getByte(in);

        // Multi-byte fields are little-endian, lowest byte first: seconds bytes 16, 14, 0 and 0
        // give 16 + 256*14 = 3600.
        int secStart  = secStart1 + 256 * secStart2 + 65536 * secStart3 + 16777216 * secStart4;
        int seconds   = sec1 + 256 * sec2 + 65536 * sec3 + 16777216 * sec4;
        int distance  = dst1 + 256 * dst2 + 65536 * dst3 + 16777216 * dst4;
        distance      *= 10; // Korrigiere die Meldung in der Datei
        // Altitude is two bytes, and values above 6000 are read as negative by subtracting 65536:
        // bytes 246 and 255 give 65526, which becomes -10.
        int altimeter = hm1  + 256 * hm2;
        if(altimeter > 6000) altimeter = altimeter - 65536;

        // Everything that needs the first record's altitude and pulse, or must exist before the
        // first addAbsRecord, happens in this branch.
        if(i == 0)
        {
          // A blank name is built as yymmddhhmm from the start date and time: 24.06.2007 at 08:05
          // gives 0706240805.
          if(tourName.length() == 0 | tourName.equals(" "))
          {
            String tmpMin = tourStartTime.length() > 5 ? tourStartTime.substring(3,5) : tourStartTime.substring(3);
            tourName      = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0,2) +
                            tourStartTime.substring(0,2) + tmpMin;
          }
          
          // The tour starts from the first record's altitude and pulse and from the header's
          // odometer in metres.
          tour = new Tour(tourName,altimeter,puls,tourStartOdoMeter,local.getLoc());
          tour.setMode(decodeTurMode(tourMode));
          // In appletMode the device name is a fixed literal. Otherwise it is the shared ccDevice
          // field, which holds the name from settings unless an earlier readHrm or readCdm on this
          // instance replaced it.
          if(appletMode) tour.setCCDevice("HACtronic"); else tour.setCCDevice(ccDevice);
          tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin);
          startDateInSec = tour.getStartDateTimeInSec();
          assign("startDateInSec",Long.toString(startDateInSec));
          tour.setStartPoint(tourStartPoint);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerOrg(bikerOrg);
          tour.setCCSettings(ccSettings);
          tour.setBikerPulseMax(pulseMax);
          tour.setBikerPulseMin(pulseMin);

          // In desktop mode, an empty equipment name and a name that options cannot load both fall
          // back to the default equipment. In appletMode the supplied equipment is used, and an
          // empty name becomes its type.
          EquipData bike = null;
          if(!appletMode) {
            if(bikerEquip.length() == 0) bikerEquip = defaultBikerEquip;
            // Load CC-Bike
            bike = options.loadEquipment(bikerEquip);
            if(bike == null) {
              bikerEquip = defaultBikerEquip;
              bike = options.loadEquipment(bikerEquip);
            }
          }
          else {
            bike = setupEquip;
            if(bikerEquip.length() == 0) bikerEquip = setupEquip.getType();
          }
          tour.setEquip(bikerEquip);

          // A weight or mass of zero, whether missing from the file or unparsable, is replaced by
          // the configured body weight or by the bike's mass.
          if(bikerWeight==0D) bikerWeight = bikerBodyWeight;
          if(bikeMass==0D) bikeMass = bike.getMass();
          double bikerHeight = bikerBodyHeight;
          tour.setBikeAndBiker(bike.getData(),bikeMass,bikerWeight,bikerHeight);
          tour.setTrainArea(defaultTrainArea);
          
          // A description containing ta= supplies the training area up to the next @: for
          // @key=abc;ta=GA1@ the area is GA1. Without ta= the default stays.
          int idxTa = tourDesc.indexOf("ta=");
          if(idxTa == -1)
          {            
            tour.setTrainArea(defaultTrainArea);
          }  
          else
          {
            String tourTrainArea = tourDesc.substring(idxTa+3,tourDesc.indexOf("@",idxTa+3));
            tour.setTrainArea(tourTrainArea);
          }  
        }

        // Adds one record with the corrected distance in metres and the decoded altitude, pulse,
        // cadence, temperature and seconds.
        tour.addAbsRecord(distance,altimeter,puls,cadence,temp,seconds);

        // Trace output shows seconds as hh:mm:ss and distance as km,mmm: 3723 s and 12345 m print
        // as 01:02:03 and 12,345.
        if(traceLevel == 1)
          System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
                             form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
                             form(4," ",altimeter));
        else if(traceLevel == 2)
          System.out.println(form(5," ",i+1) + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) + 
                             "  Time " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + 
                             "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + 
                             "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                             "  Pulse " + form(3," ",puls) + "  Cadence " + form(4," ",cadence) + "  Suffix " + check1 + " " + check2 + " " + check3);
      }
      
      // A key= entry in the description, ended by the next semicolon, is reused as the tour key,
      // e.g. abc from @key=abc;ta=GA1@. Otherwise Utils.createTourKey builds a key from the rider
      // names, the start date and the trip length, which is read only after all records have been
      // added.
      int idxKey = tourDesc.indexOf("key=");
      if(idxKey == -1)
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      else
      {
        String tourKey = tourDesc.substring(idxKey+4,tourDesc.indexOf(";",idxKey+4));
        tour.setKey(tourKey);
      }
      
      // An empty description is replaced by one holding the key and the training area in the
      // @key=...;ta=...@ form, which the key and ta= parsing in these readers turns back into the
      // same values.
      if(tourDesc.length() == 0)
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
        tour.setDesc(tourDesc);

      int markerDist = 0;
      int markerTemp  = 0;
      int markerAlti = 0;
      int markerPulse = 0;
      // Read marker properties
      getByte(in);
      // The byte read just before separates the records from the marker section and is discarded;
      // this token is the number of markers.
      String anz            = assign("Number of marks",getText(in));

      Vector tourDataSet = new Vector<TrackPoint>();
      // The records just added are searched for each marker's position.
      tourDataSet = tour.getDataSet();

      // Each marker takes distance, altitude, temperature and pulse from the first record whose
      // time is at or after the marker time. When no record qualifies, the values of the previous
      // marker are kept, or 0 for the first marker, because the variables are declared outside the
      // loop.
      for(int m=0; m<Integer.parseInt(anz); m++)
      {
        int markerTime = Integer.parseInt(getText(in));
        String markerDesc  = getText(in);

        for(int n=0; n<tourDataSet.size(); n++)
        {
          TrackPoint tourTp = (TrackPoint)tourDataSet.get(n);
          int recTime = tourTp.recTime;
          if(markerTime <= recTime)
          {
            markerDist  = tourTp.dist;
            markerAlti = tourTp.alt;
            markerTemp  = tourTp.temp;
            markerPulse = tourTp.pulse;
            break;
          }
        }

        // Every TUR marker gets the same fixed type value 1048576.
        tour.setMarker(markerTime,markerDesc,markerDist,markerPulse,markerAlti,markerTemp,1048576);
        assign("Marker","Time: " + getMarkerTime(markerTime) + "  Sec: " + markerTime + "  Desc: " + markerDesc +
                        "  Dist: " + markerDist + "  Pulse: " + markerPulse + "  Alti: " + markerAlti + "  Temp: " + markerTemp + "  Type: " + 1048576);
      }

      in.close();
    }
    catch(Exception e)
    {
      // Any exception, whether from a malformed number, a too-short string or a failed read,
      // becomes result 1 with turFileLoaded false. A partly built tour may stay in the field, but
      // getImportAsTour returns null for it.
      e.printStackTrace();
      Utils.closeQuietly(in);
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }
    turFileLoaded = true;
    return 0;
  }

  /**
   * Reads a CRP or HRP text file. It holds a header line, a version line, one line per sample up
   * to a *** line, tour properties on fixed lines, and a free description that runs to the end of
   * the file. Samples are spaced by the interval from the property block, and the last sample is
   * moved to the recorded total time.
   */
  public  int readCrp(String filename)
  {
    BufferedReader in=null;

    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
    int tourStartOdoUp = 0;
    int tourStartOdoDown = 0;
    // The format carries no odometer totals, so the four settings are created with zero values.
    LinkedHashMap ccSettings = new LinkedHashMap<String,CCSetting>(4);
    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tourStartOdoMeter,String.valueOf(tourStartOdoMeter),"m"));
    int tourStartOdoHours    = (int)(tourStartOdoSec / 3600);
    int tourStartOdoMinutes  = (int)((tourStartOdoSec - tourStartOdoHours * 3600) / 60);
    int tourStartOdoSecs     = (int)(tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
    ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tourStartOdoSec,tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10),"[hhh:mm:ss]"));
    ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tourStartOdoUp,String.valueOf(tourStartOdoUp),"m"));
    ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tourStartOdoDown,String.valueOf(tourStartOdoDown),"m"));

    turFileLoaded = false;

    try
    {
      if(filename.startsWith("http:"))
      {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      }
      else
      {
        in = new BufferedReader(new FileReader(filename));
      }

      assign("\nImport Filter for CicloSport® CRP file",filename);
      String fileHeader= assign("File header",in.readLine());
      // The first line must begin with a fixed marker string; otherwise the file is rejected with
      // 1.
      if(!fileHeader.startsWith("HRMProfilDatas")) {
        System.err.println("Error: CRP/HRP File seams not a valid file!");
        Utils.closeQuietly(in);
        turFileLoaded = false;
        return 1;
      }
      StringTokenizer stLine = new StringTokenizer(in.readLine());
      assign("File version",stLine.nextToken());
      String line;
      long startDateInSec = 0;
      ArrayList tp = new ArrayList<String>();
      // Sample lines are stored as strings because the interval, start date and mode they need
      // come later in the file. Without a *** line the property reads below hit the end of the
      // file, where readLine returns null and the tokenizer throws.
      while((line=in.readLine())!=null && !line.equals("***")) {
        tp.add(new String(line.toString()));
      }

      String tourName       = "";
      // Read tour properties
      assign("line not necessary",in.readLine());
      stLine = new StringTokenizer(in.readLine());
      // The property line holds the start date as dd.mm.yyyy, the start time, the recorded time,
      // category, difficulty and an optional name, separated by whitespace.
      String tourStartDate = assign("Start Date",stLine.nextToken());
      int tsdYear  = Integer.parseInt(tourStartDate.substring(6));
      int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
      int tsdDay   = Integer.parseInt(tourStartDate.substring(0,2));
      if(traceLevel > 1) System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
      String tourStartTime = assign("Start Time",stLine.nextToken());
      int tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
      int tstMin   = tourStartTime.length() > 5 ? Integer.parseInt(tourStartTime.substring(3,5)) : Integer.parseInt(tourStartTime.substring(3));
      if(traceLevel > 1) System.out.println("Hour: " + tstHour + "  Min: " + tstMin);
      String tourRecTimeSt = assign("tour rec time",stLine.nextToken());
      // The recorded time hh:mm:ss becomes seconds: 01:30:15 gives 3600 + 1800 + 15 = 5415.
      int tourRecTime = Integer.parseInt(tourRecTimeSt.substring(0, 2))*3600;
      tourRecTime += Integer.parseInt(tourRecTimeSt.substring(3,5))* 60;
      tourRecTime += Integer.parseInt(tourRecTimeSt.substring(6));
      assign("category",stLine.nextToken());
      assign("difficulty",stLine.nextToken());
      // Switching the delimiter to tab makes the rest of the line, up to the next tab and spaces
      // included, the tour name.
      if(stLine.hasMoreTokens())
      {
        tourName  = assign("Name of tour",stLine.nextToken("\t"));
      }
      assign("line not necessary",in.readLine());
      assign("line not necessary",in.readLine());
      stLine = new StringTokenizer(in.readLine());
      // The sample interval in seconds and the numeric mode are the first two tokens of this line.
      int interval = Integer.parseInt(assign("interval [s]",stLine.nextToken()));
      int tourMode  = Integer.parseInt(assign("Tour mode",stLine.nextToken()));
      assign("empty line",in.readLine());
      assign("empty line",in.readLine());
      assign("line not necessary",in.readLine());
      assign("line not necessary",in.readLine());

      String tourDesc = "";
      // Everything after the property block is joined line by line and trimmed into the
      // description, which is then searched for key= and ta= entries.
      while((line=in.readLine())!=null) {
        tourDesc += line + "\n";
      }
      tourDesc = tourDesc.trim();

      int seconds  = 0;
      for(int i = 0; i < tp.size(); i++)
      {
        // Sample columns: pulse, an unused number, distance to be multiplied by 10, altitude, two
        // unused numbers, temperature, a skipped token and an optional tab-ended comment; the
        // unused numbers must still parse.
        stLine = new StringTokenizer(tp.get(i).toString());
        // Unused columns are only parsed to check the line format
        int puls = Integer.parseInt(stLine.nextToken());
        Integer.parseInt(stLine.nextToken());
        int distance = Integer.parseInt(stLine.nextToken()) * 10; // Korrigiere die Meldung in der Datei
        int altimeter = Integer.parseInt(stLine.nextToken());
        Integer.parseInt(stLine.nextToken());
        Integer.parseInt(stLine.nextToken());
        // Temperature may use a decimal comma and is rounded: 18,6 becomes 18.6 and then 19.
        int temp = Math.round(Float.parseFloat(stLine.nextToken().replace(',', '.')));
        stLine.nextToken();
        String comment = "";
        if(stLine.hasMoreTokens())
        {
          comment  = stLine.nextToken("\t");
        }
        // The format has no cadence column, so every record gets 0.
        int cadence = 0;

        if(i == 0)
        {
          // A blank name is built as yymmddhhmm from the start date and time, as in readTur.
          if(tourName.length() == 0 | tourName.equals(" "))
          {
            String tmpMin = tourStartTime.length() > 5 ? tourStartTime.substring(3,5) : tourStartTime.substring(3);
            tourName      = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0,2) +
                            tourStartTime.substring(0,2) + tmpMin;
          }
          tour = new Tour(tourName,altimeter,puls,tourStartOdoMeter,local.getLoc());
          tour.setMode(decodeTurMode(tourMode));
          if(appletMode) tour.setCCDevice("HRMProfil"); else tour.setCCDevice(ccDevice);
          tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin);
          startDateInSec = tour.getStartDateTimeInSec();
          assign("startDateInSec",Long.toString(startDateInSec));
          tour.setStartPoint(tourStartPoint);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerOrg(bikerOrg);
          tour.setCCSettings(ccSettings);
          tour.setBikerPulseMax(bikerPulseMax);
          tour.setBikerPulseMin(bikerPulseMin);

          // The bike is always the default equipment, or the supplied one in appletMode, and the
          // rider values come from the instance because the file carries none.
          EquipData bike = null;
          // Load CC-Bike
          if(appletMode) bike = setupEquip; else bike = options.loadEquipment(defaultBikerEquip);
          tour.setEquip(bike.getType());

          tour.setBikeAndBiker(bike.getData(),bike.getMass(),bikerBodyWeight,bikerBodyHeight);
          tour.setTrainArea(defaultTrainArea);
          
          int idxTa = tourDesc.indexOf("ta=");
          if(idxTa == -1)
          {            
            tour.setTrainArea(defaultTrainArea);
          }  
          else
          {
            String tourTrainArea = tourDesc.substring(idxTa+3,tourDesc.indexOf("@",idxTa+3));
            tour.setTrainArea(tourTrainArea);
          }  
        }

        // Samples are placed at multiples of the interval, except the last one, which goes to the
        // recorded time. With 361 samples at 15 s the last would fall at 5400 s, but a recorded
        // time of 5415 puts it at 5415.
        if(i == tp.size()-1) seconds = tourRecTime;
		
	      tour.addAbsRecord(distance,altimeter,puls,cadence,temp,seconds);
		
	      // A sample with a comment also becomes a marker with that sample's time, distance,
	      // pulse, altitude and temperature.
	      if(comment.length() > 0)
	      {
	        tour.setMarker(seconds,comment,distance,puls,altimeter,temp,1048576);
	        assign("Marker","Time: " + getMarkerTime(seconds) + "  Sec: " + seconds + "  Desc: " + comment +
	                        "  Dist: " + distance + "  Pulse: " + puls + "  Alti: " + altimeter + "  Temp: " + temp + "  Type: " + 1048576);
	      }
	
	      if(traceLevel == 1)
	        System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
	                           form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
	                           form(4," ",altimeter));
	      else if(traceLevel == 2)
	        System.out.println(form(5," ",i+1) + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) + 
	                           "  Time " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + 
	                           "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + 
	                           "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
	                           "  Pulse " + form(3," ",puls) + "  Cadence " + form(4," ",cadence) +
	                           "  Comment " + comment);
	      // Time advances only after the record has been added, so the first sample sits at 0 s.
	      seconds=seconds + interval;
      }
      // Key and description follow the same rules as in readTur, using the text after the property
      // block.
      int idxKey = tourDesc.indexOf("key=");
      if(idxKey == -1)
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      else
      {
        String tourKey = tourDesc.substring(idxKey+4,tourDesc.indexOf(";",idxKey+4));
        tour.setKey(tourKey);
      }
      
      if(tourDesc.length() == 0)
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
        tour.setDesc(tourDesc);

      in.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      Utils.closeQuietly(in);
      turFileLoaded = false;
      return 1;
    }
    turFileLoaded = true;

    return 0;
  }

  /**
   * Reads an INI-style HRM file through IniFileHandler. The Params section gives version, pulse
   * limits, weight, date, time, interval, a device code and a mode string; Trip gives totals;
   * IntTimes and IntNotes give laps that become markers; HRData holds one sample per line at the
   * fixed interval. The file needs version 106 or higher and an Interval entry, and the read
   * returns 1 otherwise or on any exception.
   */
  public  int readHrm(String filename)
  {
    turFileLoaded = false;

    int pulseMax = 180;
    int pulseMin = 120;
    LinkedHashMap ccSettings = new LinkedHashMap<String,CCSetting>(4);
    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
    int tourStartOdoUp = 0;
    int tourStartOdoDown = 0;
    String tourStartTime = null;
    String tourStartDate = null;
    int tsdYear  = 1970;
    int tsdMonth = 1;
    int tsdDay   = 1;
    int tstHour  = 8;
    int tstMin   = 0;
    int tstSec   = 0;
    String tourDesc=""; 
    String tourMode=""; 

    try
    {
      assign("\nImport Filter for Polar HRM file",filename);
      // Sections are loaded by name when needed; a file without a Version entry in Params is
      // rejected.
      IniFileHandler hrmFile = new IniFileHandler(filename);
      Hashtable hrmParams = hrmFile.loadSection("Params");
      if(!hrmParams.containsKey("Version")) {
        System.err.println("Error: HRM File seams not a valid file");
        turFileLoaded = false;
        return 1;
      }
      // The version is compared as a whole number, so 105 is rejected and 106 accepted.
      int version = Integer.parseInt(assign("Version",hrmParams.get("Version").toString()));
      if(version < 106) {
        System.err.println("Error: HRM File Version not supported! Please use version >= 1.06");
        turFileLoaded = false;
        return 1;
      }
      // Missing or unparsable Upper1 and Lower1 entries fall back to the configured pulse limits.
      if(hrmParams.containsKey("Upper1"))
        try {
          pulseMax = Integer.parseInt(assign("Pulse max",hrmParams.get("Upper1").toString()));
        } catch (NumberFormatException nfe) {
          pulseMax = bikerPulseMax;
        }  
      else
        pulseMax = bikerPulseMax;
      if(hrmParams.containsKey("Lower1"))
        try {
          pulseMin = Integer.parseInt(assign("Pulse min",hrmParams.get("Lower1").toString()));
        } catch (NumberFormatException nfe) {
          pulseMin = bikerPulseMin;
        }  
      else
        pulseMin = bikerPulseMin;
  
      // The rider weight uses the same fallback and is checked for 0 again when the tour is built.
      double bikerWeight  = 0;
      if(hrmParams.containsKey("Weight"))
        try {
          bikerWeight  = Double.parseDouble(assign("Weight",hrmParams.get("Weight").toString()));
        } catch (NumberFormatException nfe) {
          bikerWeight = bikerBodyWeight;  
        }  
      else
        bikerWeight = bikerBodyWeight;
    
      // Date is expected as yyyymmdd: 20070624 gives year 2007, month 6 and day 24.
      if(hrmParams.containsKey("Date")) {
        tourStartDate = assign("StartDate",hrmParams.get("Date").toString());
        tsdYear  = Integer.parseInt(tourStartDate.substring(0, 4));
        tsdMonth = Integer.parseInt(tourStartDate.substring(4, 6));
        tsdDay   = Integer.parseInt(tourStartDate.substring(6));
        if(traceLevel > 1) System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
      }
        
      // StartTime is expected as hh:mm:ss with at least eight characters: 08:05:30.0 gives 8, 5
      // and 30.
      if(hrmParams.containsKey("StartTime")) {
        tourStartTime = assign("StartTime",hrmParams.get("StartTime").toString());
        tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
        tstMin   = Integer.parseInt(tourStartTime.substring(3, 5));
        tstSec   = Integer.parseInt(tourStartTime.substring(6, 8));
        if(traceLevel > 1) System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
      }    
      // The name is yymmddhhmm from Date and StartTime, such as 0706240805. Both entries must
      // exist: a missing one leaves its string null, this line throws, and the read returns 1.
      String tourName = tourStartDate.substring(2, 4) + tourStartDate.substring(4, 6) +
                        tourStartDate.substring(6) + tourStartTime.substring(0,2) + 
                        tourStartTime.substring(3, 5);

      // The sample interval is required; without a parsable Interval entry the read stops with 1.
      int interval = 1;
      if(hrmParams.containsKey("Interval")) {
        try {
          interval = Integer.parseInt(assign("Interval",hrmParams.get("Interval").toString())) ;
        } catch (NumberFormatException nfe) {
          System.err.println("Error: Interval of the HRM File can not be read!");
          turFileLoaded = false;
          return 1;
        }
      } else {
        System.err.println("Error: Interval of the HRM File can not be read!");
        turFileLoaded = false;
        return 1;
      }  
        
      // The device code selects a device name, an unlisted code leaves ccDevice unchanged, and a
      // missing entry sets a generic name. ccDevice is a field, so the name also reaches later
      // desktop-mode TUR and CRP reads on this instance, and readCdm files that have no ccDevice
      // entry.
      if(hrmParams.containsKey("Monitor")) {
        int monitor = Integer.parseInt(assign("Monitor",hrmParams.get("Monitor").toString())) ;
        switch(monitor) {
          case 1:
            ccDevice = "Polar Sport Tester";
            break;
          case 2:
            ccDevice = "Polar Vantage NV";
            break;
          case 3:
            ccDevice = "Polar Accurex Plus";
            break;
          case 4:
            ccDevice = "Polar Xtrainer Tester";
            break;
          case 7:
            ccDevice = "Polar Coach";
            break;
          case 8:
            ccDevice = "Polar S210";
            break;
          case 9:
            ccDevice = "Polar S410";
            break;
          case 10:
            ccDevice = "Polar S510 / S520";
            break;
          case 11:
            ccDevice = "Polar S610 / S610i";
            break;
          case 12:
            ccDevice = "Polar S710 / S710i / S720i";
            break;
          case 13:
            ccDevice = "Polar S810 / S810i";
            break;
          case 15:
            ccDevice = "Polar E600";
            break;
          case 20:
            ccDevice = "Polar AXN500";
            break;
          case 21:
            ccDevice = "Polar AXN700";
            break;
          case 22:
            ccDevice = "Polar S625X";
            break;
          case 23:
            ccDevice = "Polar S725";
            break;
        }
      } else
        ccDevice = "Polar ?";
        
        
      // The first three characters of the mode string say whether speed, cadence and altitude
      // columns follow the pulse in each HRData line, and decodeHrmMode reads its seventh
      // character. Without SMode the string stays empty, and the first HRData line throws.
      if(hrmParams.containsKey("SMode"))
        tourMode = assign("SMode",hrmParams.get("SMode").toString()) ;

      // Only the first line of the Note section becomes the description.
      Vector tourNote = hrmFile.loadSectionAsVector("Note");
      if(!tourNote.isEmpty())
        tourDesc = assign("Note",tourNote.firstElement().toString());

      int tourRecTime = 0;
      Vector tourTrip = hrmFile.loadSectionAsVector("Trip");
      if(!tourTrip.isEmpty()) {
        assign("CC Odo km at the end", tourTrip.get(7).toString());
        double ccOdo = Double.parseDouble(tourTrip.get(7).toString()) * 1000;
        tourStartOdoMeter = ((int)ccOdo - Integer.parseInt(tourTrip.get(0).toString())*100);

        tourRecTime = Integer.parseInt(assign("CC Trip time in sec", tourTrip.get(2).toString()));
        assign("CC Trip altitude up",tourTrip.get(1).toString());
      }
      // Only the start odometer comes from the file; the other three totals stay 0.
      ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tourStartOdoMeter,String.valueOf(tourStartOdoMeter),"m"));

      int tourStartOdoHours    = (int)(tourStartOdoSec / 3600);
      int tourStartOdoMinutes  = (int)((tourStartOdoSec - tourStartOdoHours * 3600) / 60);
      int tourStartOdoSecs     = (int)(tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
      ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tourStartOdoSec,tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10),"[hhh:mm:ss]"));
      ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tourStartOdoUp,String.valueOf(tourStartOdoUp),"m"));
      ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tourStartOdoDown,String.valueOf(tourStartOdoDown),"m"));

      // A NullPointerException while loading IntNotes is swallowed, which leaves tourIntNotes
      // null.
      Vector tourIntNotes = null;
      try {
        tourIntNotes = hrmFile.loadSectionAsVector("IntNotes");
      } catch (NullPointerException e){}

      Vector tourIntTimes = hrmFile.loadSectionAsVector("IntTimes");
      ArrayList intMarker = new ArrayList();
      // Each lap uses five IntTimes lines, so 23 lines give 4 laps and the last three lines are
      // ignored.
      int anzInt = (int)(tourIntTimes.size()/5);
      int intDist = 0;
      assign("Number of marks",String.valueOf(anzInt));
      for(int m=0; m<anzInt; m++) {
        StringTokenizer stIntTimes = new StringTokenizer(tourIntTimes.get(m*5).toString());
        String intTime = stIntTimes.nextToken();
        // The lap time hh:mm:ss.f loses its fraction and becomes seconds: 00:12:34.5 gives 754. A
        // time without a dot makes indexOf return -1, and substring then throws.
        String[] intTimeArray = intTime.substring(0, intTime.indexOf(".")).split(":");
        int time = Integer.parseInt(intTimeArray[0])*3600 + Integer.parseInt(intTimeArray[1])*60 + Integer.parseInt(intTimeArray[2]);
        // The lap pulse is the next tab-delimited token on the lap's first line.
        int intPulse = Integer.parseInt(stIntTimes.nextToken("\t"));

        String desc = "";
        // Notes are matched by 1-based lap number. If several notes carry the same number, the
        // last one wins, and its text is the rest of its line, trimmed.
        for(int n=0; n<tourIntNotes.size(); n++) {
          StringTokenizer stIntNotes = new StringTokenizer(tourIntNotes.get(n).toString());
          int intNum = Integer.parseInt(stIntNotes.nextToken("\t"));
          if(intNum == m+1)
            desc = stIntNotes.nextToken("\n").trim();
        }  
              
        // Six tokens of the lap's second line are parsed in turn, and only the last one is kept as
        // the marker altitude.
        StringTokenizer stIntFlags = new StringTokenizer(tourIntTimes.get(m*5+1).toString());
        int intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
        intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
        intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
        intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
        intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
        intAlti = Integer.parseInt(stIntFlags.nextToken().toString());

        // The lap's fourth line gives the marker type, a distance added to the running lap total,
        // and a temperature. The third token is parsed and then replaced by the fourth divided by
        // 10, so 215 gives 21.
        StringTokenizer stIntTypes = new StringTokenizer(tourIntTimes.get(m*5+3).toString());
        int intType = Integer.parseInt(stIntTypes.nextToken().toString());
        intDist = intDist + Integer.parseInt(stIntTypes.nextToken().toString());
        int intTemp = Integer.parseInt(stIntTypes.nextToken().toString());
        intTemp = Integer.parseInt(stIntTypes.nextToken().toString())/10;
        
        // The marker's date is computed from second 0 here and overwritten in the final marker
        // pass, once the tour's start second is known.
        intMarker.add(new Marker(time,getDateTimeSinceStart(0),desc,intDist,intPulse,intAlti,intTemp,intType));
        assign("Marker","Time: " + getMarkerTime(time) + "  Sec: " + time + "  Desc: " + desc +
                        "  Dist: " + intDist + "  Pulse: " + intPulse + "  Alti: " + intAlti + "  Temp: " + intTemp + "  Type: " + intType);
      }

      Vector tourHRData = hrmFile.loadSectionAsVector("HRData");
      int puls = 0;
      int seconds  = 0;
      int deltaDist = 0;
      int distance = 0;
      int altimeter = 0;
      int cadence = 0;
      // Records start at 18 degrees, or at the first lap's temperature when any lap exists.
      int temp = 18;
      if(intMarker.size() > 0) {
        Marker firstMarker = (Marker)intMarker.get(0);
        temp = firstMarker.getTemp();
      }

      long startDateInSec = 0;
      for(int i = 0; i < tourHRData.size(); i++)
      {
        StringTokenizer stHRData = new StringTokenizer(tourHRData.get(i).toString());
        puls = Integer.parseInt(stHRData.nextToken());
        // Columns after the pulse appear only when their mode flag is 1, in the order speed,
        // cadence, altitude. An absent column keeps its previous value, so cadence and altitude
        // then stay 0.
        if(tourMode.substring(0,1).equals("1"))
        {
          // Each speed sample after the first adds speed times interval divided by 36, truncated:
          // 250 at a 5 s interval adds 1250/36 = 34.7, so 34. The record at second 0 has distance 0.
          deltaDist = (int)((Float.parseFloat(stHRData.nextToken()) * interval)/36);
          if(i > 0) distance += deltaDist;
        }
        if(tourMode.substring(1,2).equals("1"))
        {
          cadence = Integer.parseInt(stHRData.nextToken());
        }
        if(tourMode.substring(2,3).equals("1"))
        {  
          altimeter = Integer.parseInt(stHRData.nextToken());
        }

        if(i == 0)
        {
          // The tour starts from the first sample's altitude and pulse and the start odometer from
          // Trip, and takes the seconds of its start time from StartTime.
          tour = new Tour(tourName,altimeter,puls,tourStartOdoMeter,local.getLoc());
          tour.setMode(decodeHrmMode(tourMode));
          tour.setCCDevice(ccDevice);
          tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
          startDateInSec = tour.getStartDateTimeInSec();
          tour.setStartPoint(tourStartPoint);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerOrg(bikerOrg);
          tour.setCCSettings(ccSettings);
          tour.setBikerPulseMax(pulseMax);
          tour.setBikerPulseMin(pulseMin);

          EquipData bike = null;
          String bikerEquip;
          // Load CC-Bike
          if(!appletMode) 
          {
            // In desktop mode the bike is always the first configured equipment, since the file
            // names none; appletMode uses the supplied equipment.
            bikerEquip = options.getEquipment().firstElement().toString();
            bike = options.loadEquipment(bikerEquip);
          }
          else  
          {
            bike = setupEquip;
            bikerEquip = setupEquip.getType();
          }  
          tour.setEquip(bikerEquip);

          if(bikerWeight==0D) bikerWeight = bikerBodyWeight;
          double bikeMass = bike.getMass();
          double bikerHeight = bikerBodyHeight;
          tour.setBikeAndBiker(bike.getData(),bikeMass,bikerWeight,bikerHeight);
          tour.setTrainArea(defaultTrainArea);
        }

        // Each record takes the temperature of the lap interval that contains its time, from one
        // lap's start up to the next lap's start: with laps at 600 and 1200 s, a record at 900 s
        // gets the first lap's temperature. Records before the first lap keep the start
        // temperature, and records after the last lap keep the last value set.
        for(int j=1; j < intMarker.size(); j++)
        {
          Marker prevMarker = (Marker)intMarker.get(j-1);
          Marker nextMarker = (Marker)intMarker.get(j);
          if((prevMarker.getTime() <= seconds) & (seconds < nextMarker.getTime()))
          {
            temp = prevMarker.getTemp();
            break;
          }
        }

        tour.addAbsRecord(distance,altimeter,puls,cadence,temp,seconds);

        if(traceLevel == 1)
          System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
                             form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
                             form(4," ",altimeter));
        else if(traceLevel == 2)
          System.out.println(form(5," ",i+1) + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) +
                             "  Time " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) +
                             "  secTime " + seconds + "  deltaDist " + form(3," ",deltaDist/1000) + "," + form(3,"0",deltaDist%1000) +
                             "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) +
                             "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                             "  Pulse " + form(3," ",puls) + "  Cadence " + form(4," ",cadence));
        seconds += interval;
      }

      // correct last sec
      seconds -= interval;
      // After the loop, seconds was one interval past the last sample and has been stepped back to
      // it. When the recorded time from Trip lies beyond that sample, one more record is added at
      // exactly the recorded time.
      if(tourRecTime - seconds > 0)
      {
        Vector tourDataSet = tour.getDataSet();
        int numTourDataSet = tourDataSet.size();
        // At least two records are needed, because the extra record is extrapolated from the last
        // two.
        if(numTourDataSet > 1)
        {
          TrackPoint lboTp = (TrackPoint)tourDataSet.get(numTourDataSet-2);
          // frac weights the last two records so that the line through them is extended to the
          // recorded time. With samples at 995 and 1000 s, distances of 4900 and 5000 m and a
          // recorded time of 1003 s, frac is 3/5 + 1 = 1.6 and the distance is -0.6*4900 +
          // 1.6*5000 = 5060.
          float frac = (float)(tourRecTime-seconds) / (float)(interval)+1;
          int lastDist = distance;
          distance  = (int)Math.round((1-frac)*(float)lboTp.dist  + frac*(float)distance);
          altimeter = (int)Math.round((1-frac)*(float)lboTp.alt  + frac*(float)altimeter);
          puls      = (int)Math.round((1-frac)*(float)lboTp.pulse   + frac*(float)puls);
          cadence   = (int)Math.round((1-frac)*(float)lboTp.cadence + frac*(float)cadence);
          temp      = (int)Math.round((1-frac)*(float)lboTp.temp    + frac*(float)temp);

          tour.addAbsRecord(distance,altimeter,puls,cadence,temp,tourRecTime);

          if(traceLevel == 1)
            System.out.println(form(2,"0",tourRecTime/60/60) + ":" + form(2,"0",(tourRecTime/60)%60) + ":" + form(2,"0",tourRecTime%60) + " " +
                               form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
                               form(4," ",altimeter));
          else if(traceLevel == 2)
            System.out.println(form(5," ",tourHRData.size()+1) + "  Date " + getDateTimeSinceStart(startDateInSec + tourRecTime) +
                               "  Time " + form(2,"0",tourRecTime/60/60) + ":" + form(2,"0",(tourRecTime/60)%60) + ":" + form(2,"0",tourRecTime%60) +
                               "  secTime " + tourRecTime + "  deltaDist " + form(3," ",(distance - lastDist)/1000) + "," + form(3,"0",deltaDist%1000) +
                               "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) +
                               "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                               "  Pulse " + form(3," ",puls) + "  Cadence " + form(4," ",cadence));
        }
      }

      // Markers take their distance and altitude from the first record at or after their time.
      // iStart keeps the search moving forward, which relies on the laps being in time order, and
      // a marker later than every record takes the last record.
      int iStart = 0;
      for(int j=0; j<intMarker.size(); j++)
      {
        Marker nextMarker = (Marker)intMarker.get(j);
        TrackPoint tmpTp = null;
        for(int i=iStart; i<tour.getDataSet().size(); i++)
         {
           tmpTp = (TrackPoint)tour.getDataSet().get(i);
           int recTime = tmpTp.getRecTime();
           if(recTime >= nextMarker.getTime())
           {
             iStart = i;
             break;
           }
        }

        // The absolute start second is known only now, so the marker date is set here.
        nextMarker.setDate(getDateTimeSinceStart(startDateInSec + nextMarker.getTime()));
        nextMarker.setDist(tmpTp.getDist());
        nextMarker.setAlt(tmpTp.getAlt());
        tour.setMarker(nextMarker);
      }
        
     // Key and description follow the same rules as in readTur, using the first Note line.
     int idxKey = tourDesc.indexOf("key=");
     if(idxKey == -1)
       tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
     else
     {  
       String tourKey = tourDesc.substring(idxKey+4,tourDesc.indexOf(";",idxKey+4));
       tour.setKey(tourKey);
     }  

     if(tourDesc.length() == 0)
       tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
     else
       tour.setDesc(tourDesc);

   }
   catch(Exception e)
   {
     e.printStackTrace();
     String msg = e.getClass().getName() + ": " + e.getMessage();
     System.err.println(msg);
     turFileLoaded = false;
     return 1;
   }
   turFileLoaded = true;
   return 0;
  }

  /**
   * Reads a CDM file through IniFileHandler, with sections CDMParams, Biker, Bike, CCSettings,
   * Tour, Note, TrackPoints and Marks; most absent values fall back to an instance default. This
   * reader may also write to the file: a Bike section without an activity gets one added, and the
   * version is raised. The file needs version 10 or higher, and the read returns 1 otherwise or on
   * any exception.
   */
  public  int readCdm(String filename)
  {
    turFileLoaded = false;
    int cdmBikerPulseMax = 180;
    int cdmBikerPulseMin = 120;
    double cdmBikerWeight = 0;
    double cdmBikerHeight = 0;
    LinkedHashMap cdmCCSettings = new LinkedHashMap<String,CCSetting>(20);
    String cdmTourStartPoint;
    String cdmTourEndPoint;
    String cdmBikerFirstname;
    String cdmBikerLastname;
    String cdmBikerBirthday;
    String cdmBikerLocation;
    String cdmBikerOrg;
    String cdmBikeName;
    String cdmBikeActivity;
    // The bike coefficients start from these literals, but the file's values are used only when
    // all five coefficients and the weight parse; cdmBikeCoeffLoaded records whether they did.
    double cdmBikeSinCoeff   = 0.89;
    double cdmBikeCrCoeff    = 0.0075;
    double cdmBikeCwaCoeff   = 0.108;
    double cdmBikeCmCoeff    = 1.03;
    double cdmBikeCwCoeff    = 0.78;
    boolean cdmBikeCoeffLoaded = true;
    double cdmBikeMass       = 10D;
    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
    int tourStartOdoUp = 0;
    int tourStartOdoDown = 0;
    int tourStartAltimeter = 0;
    int tourStartPulse = 0;
    String tourStartTime = null;
    String tourStartDate = null;
    int tsdYear  = 1970;
    int tsdMonth = 1;
    int tsdDay   = 1;
    int tstHour  = 8;
    int tstMin   = 0;
    int tstSec   = 0;
    String tourName=""; 
    String tourDesc=""; 
    String tourMode=null;
    String tourTrainArea=null;
    String tourKey=null;
    boolean tourCalcPower = true;
    
    try
    {
      assign("\nImport Filter for CyclingDataManager CDM file",filename);
      IniFileHandler cdmFile = new IniFileHandler(filename);
      Hashtable htCdmParams = cdmFile.loadSection("CDMParams");
      if(!htCdmParams.containsKey("Version")) {
        System.err.println("Error: CDM File seams not a valid file");
        turFileLoaded = false;
        return 1;
      }
      // The version is compared as a whole number, so 9 is rejected and 10 accepted.
      int version = Integer.parseInt(assign("Version",htCdmParams.get("Version").toString()));
      if(version < 10) {
        System.err.println("Error: CDM File Version not supported! Please use version >= 1.0");
        turFileLoaded = false;
        return 1;
      }
      Hashtable htBiker = cdmFile.loadSection("Biker");

      // Each biker value falls back to the matching instance default when its key is missing, and
      // the numeric ones also fall back when they fail to parse.
      if(htBiker.containsKey("Lastname"))
        cdmBikerLastname = assign("Lastname",htBiker.get("Lastname").toString());
      else
        cdmBikerLastname = bikerLastname;

      if(htBiker.containsKey("Firstname"))
        cdmBikerFirstname = assign("Firstname",htBiker.get("Firstname").toString());
      else
        cdmBikerFirstname = bikerFirstname;

      if(htBiker.containsKey("Birthday")) {
        cdmBikerBirthday = assign("BikerBirthday",htBiker.get("Birthday").toString());
      } else
        cdmBikerBirthday = bikerBirthday;

      if(htBiker.containsKey("Location"))
        cdmBikerLocation = assign("BikerLocation",htBiker.get("Location").toString());
      else
        cdmBikerLocation = bikerLocation;

      if(htBiker.containsKey("Org"))
        cdmBikerOrg = htBiker.get("Org").toString();
      else
        cdmBikerOrg = bikerOrg;

      if(htBiker.containsKey("PulseUpper1"))
        try {
          cdmBikerPulseMax = Integer.parseInt(assign("BikerPulse max",htBiker.get("PulseUpper1").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikerPulseMax = bikerPulseMax;
        }
      else
        cdmBikerPulseMax = bikerPulseMax;

      if(htBiker.containsKey("PulseLower1"))
        try {
          cdmBikerPulseMin = Integer.parseInt(assign("BikerPulse min",htBiker.get("PulseLower1").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikerPulseMin = bikerPulseMin;
        }
      else
        cdmBikerPulseMin = bikerPulseMin;

      if(htBiker.containsKey("Weight"))
        try {
          cdmBikerWeight = Double.parseDouble(assign("BikerWeight",htBiker.get("Weight").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikerWeight = bikerBodyWeight;
        }
      else
        cdmBikerWeight = bikerBodyWeight;

      if(htBiker.containsKey("Height"))
        try {
          // The file's height is divided by 100 like the configured one, so 184 becomes 1.84.
          cdmBikerHeight = Double.parseDouble(assign("BikerHeight",htBiker.get("Height").toString()))/100;
        } catch (NumberFormatException nfe) {
          cdmBikerHeight = bikerBodyHeight;
        }
      else
        cdmBikerHeight = bikerBodyHeight;

      Hashtable htBike = cdmFile.loadSection("Bike");

      if(htBike.containsKey("Type"))
        cdmBikeName = assign("BikeType",htBike.get("Type").toString());
      else
        cdmBikeName = defaultBikeType;

      // A Bike section without an activity gets the activity of the named equipment from options
      // written back into it, and CDMParams gets Version 11, so the file on disk changes during
      // the import. appletMode has no options, takes the supplied equipment's activity and leaves
      // the file unchanged.
      if(htBike.containsKey("activity"))
        cdmBikeActivity = assign("activity",htBike.get("activity").toString());
      else if(appletMode)
        cdmBikeActivity = setupEquip.getActivity();
      else
      {
        cdmBikeActivity = options.loadEquipment(cdmBikeName).getActivity();
        htBike.put("activity",cdmBikeActivity);
        cdmFile.saveSection("Bike", htBike);
        htCdmParams.put("Version","11");
        cdmFile.saveSection("CDMParams", htCdmParams);
      }
      
      // Any of the six bike values that is missing or fails to parse clears cdmBikeCoeffLoaded,
      // and then none of the file's bike values is used.
      if(htBike.containsKey("sinCoeff"))
        try {
          cdmBikeSinCoeff = Double.parseDouble(assign("sinCoeff",htBike.get("sinCoeff").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikeCoeffLoaded = false;
        }
      else
        cdmBikeCoeffLoaded = false;

      if(htBike.containsKey("crCoeff"))
        try {
          cdmBikeCrCoeff = Double.parseDouble(assign("crCoeff",htBike.get("crCoeff").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikeCoeffLoaded = false;
        }
      else
        cdmBikeCoeffLoaded = false;

      if(htBike.containsKey("cwaCoeff"))
        try {
          cdmBikeCwaCoeff = Double.parseDouble(assign("cwaCoeff",htBike.get("cwaCoeff").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikeCoeffLoaded = false;
        }
      else
        cdmBikeCoeffLoaded = false;

      if(htBike.containsKey("cmCoeff"))
        try {
          cdmBikeCmCoeff = Double.parseDouble(assign("cmCoeff",htBike.get("cmCoeff").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikeCoeffLoaded = false;
        }
      else
        cdmBikeCoeffLoaded = false;

      if(htBike.containsKey("cwCoeff"))
        try {
          cdmBikeCwCoeff = Double.parseDouble(assign("cwCoeff",htBike.get("cwCoeff").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikeCoeffLoaded = false;
        }
      else
        cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("weight"))
        try {
          cdmBikeMass = Double.parseDouble(assign("weight",htBike.get("weight").toString()));
        } catch (NumberFormatException nfe) {
          cdmBikeCoeffLoaded = false;
        }
      else
        cdmBikeCoeffLoaded = false;
      
      // With a complete coefficient set the bike is built from the file. Otherwise desktop mode
      // loads the named equipment, falling back to the default, and appletMode uses the supplied
      // equipment and its type.
      EquipData bike = null;
      if(cdmBikeCoeffLoaded) 
      {
        bike = new EquipData(cdmBikeName);
        bike.setData(cdmBikeMass,cdmBikeCwCoeff,cdmBikeCwaCoeff,cdmBikeCrCoeff,cdmBikeCmCoeff,cdmBikeSinCoeff,cdmBikeActivity);
      }
      else if(!appletMode) 
      {
        // Load CC-Bike
        bike = options.loadEquipment(cdmBikeName);
        if(bike == null) {
          cdmBikeName = defaultBikerEquip;
          bike = options.loadEquipment(cdmBikeName);
        }
      }
      else 
      {
        bike = setupEquip;
        cdmBikeName = setupEquip.getType();
      }
      
 
      // Each CCSettings entry becomes a CCSetting, except ccDevice, which sets the shared device
      // name. A value such as 12345;m gives number 12345, text 12345 and unit m, and a plain
      // number gets an empty unit. Hashtable iteration order is unspecified, so the order of the
      // LinkedHashMap need not follow the file.
      Hashtable htCCSettings = cdmFile.loadSection("CCSettings");
      Iterator sIt = htCCSettings.keySet().iterator();
      while (sIt.hasNext()) {
        String key = sIt.next().toString();
        String value = htCCSettings.get(key).toString();
        assign(key,value);
        if(key.equals("ccDevice")) ccDevice = value;
        else
        {
          if(value.indexOf(';') > -1)
            cdmCCSettings.put(key,new CCSetting(key,Integer.parseInt(value.split(";")[0]),value.split(";")[0],value.split(";")[1]));
          else
            cdmCCSettings.put(key,new CCSetting(key,Integer.parseInt(value),value,""));
        }  
      }
      // An empty device name becomes a fixed literal. With no ccDevice entry, the value from the
      // constructor or from an earlier readHrm on this instance stays.
      if(ccDevice.length() == 0) ccDevice = "CDMFile";

      Hashtable htTour = cdmFile.loadSection("Tour");
      if(htTour.containsKey("Key"))
        tourKey = assign("TourKey", htTour.get("Key").toString());
      if(htTour.containsKey("Mode"))
        tourMode = assign("TourMode",htTour.get("Mode").toString());
      if(htTour.containsKey("Name"))
        tourName = assign("TourName",htTour.get("Name").toString());
      if(htTour.containsKey("TrainArea"))
        tourTrainArea = assign("TrainArea",htTour.get("TrainArea").toString());
      // StartDate dd.mm.yyyy and StartTime hh:mm:ss, such as 24.06.2007 and 08:05:30, give 24 June
      // 2007 at 8:05:30. Without them the start stays at 1 January 1970, 08:00:00.
      if(htTour.containsKey("StartDate")) {
        tourStartDate = assign("StartDate",htTour.get("StartDate").toString());
        tsdYear  = Integer.parseInt(tourStartDate.substring(6));
        tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
        tsdDay   = Integer.parseInt(tourStartDate.substring(0,2));
        if(traceLevel > 1) System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
      }
      if(htTour.containsKey("StartTime")) {
        tourStartTime = assign("StartTime",htTour.get("StartTime").toString());
        tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
        tstMin   = Integer.parseInt(tourStartTime.substring(3, 5));
        tstSec   = Integer.parseInt(tourStartTime.substring(6, 8));
        if(traceLevel > 1) System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
      }

      // An empty name becomes yymmddhhmm from the start date and time, such as 0706240805.
      if(tourName.length() == 0) {
        if(tourStartDate != null && tourStartTime != null && tourStartDate.length() > 0 && tourStartTime.length() > 0)
          tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) +
                     tourStartDate.substring(0, 2) + tourStartTime.substring(0,2) +
                     tourStartTime.substring(3, 5);
        else
          tourName = "New Tour";              
      }
      

      if(htTour.containsKey("StartPoint"))
        cdmTourStartPoint = assign("StartPoint",htTour.get("StartPoint").toString());
      else
        cdmTourStartPoint = tourStartPoint;

      if(htTour.containsKey("EndPoint"))
        cdmTourEndPoint = assign("EndPoint",htTour.get("EndPoint").toString());
      else
        cdmTourEndPoint = tourEndPoint;

      // Start values that fail to parse are ignored and stay 0.
      if(htTour.containsKey("StartOdometer"))
        try {
          tourStartOdoMeter = Integer.parseInt(assign("StartOdometer",htTour.get("StartOdometer").toString()));
        } catch (NumberFormatException nfe) {}
      if(htTour.containsKey("StartAltimeter"))
        try {
          tourStartAltimeter = Integer.parseInt(assign("StartAltimeter",htTour.get("StartAltimeter").toString()));
        } catch (NumberFormatException nfe) {}
      if(htTour.containsKey("StartPulse"))
        try {
          tourStartPulse = Integer.parseInt(assign("StartPulse",htTour.get("StartPulse").toString()));
        } catch (NumberFormatException nfe) {}
      // Power calculation stays on unless CalculatedPower reads false, in any letter case.
      if(htTour.containsKey("CalculatedPower"))
        if(assign("CalculatedPower",htTour.get("CalculatedPower").toString().toLowerCase()).equals("false"))
          tourCalcPower = false;
        else
          tourCalcPower = true;

      // Note lines are joined with line feeds, with none after the last line.
      Vector tourNote = cdmFile.loadSectionAsVector("Note");
      if(!tourNote.isEmpty())
      { 
        for(int i=0; i < tourNote.size()-1; i++)
          tourDesc += tourNote.get(i) + "\n";

        tourDesc += tourNote.lastElement();
      }         
      assign("TourDesc",tourDesc);
      
      Vector tourTrackPoints = cdmFile.loadSectionAsVector("TrackPoints");
      int pulse = 0;
      int seconds = 0;
      String secStr = null;
      String tmpStr = null;
      int distance = 0;
      int altimeter = 0;
      int power = 0;
      int cadence = 0;
      int temp = 18;
      long startDateInSec = 0;
      double lat = 0;
      double lon = 0;
      assign("Number of trackpoints",String.valueOf(tourTrackPoints.size()));
      // Each track point line has eleven whitespace-separated columns: time hh:mm:ss, distance in
      // km with a decimal point, altitude, a skipped token, pulse, a skipped token, power,
      // cadence, temperature, latitude and longitude.
      for(int i=0; i<tourTrackPoints.size(); i++) {
        StringTokenizer stTP = new StringTokenizer(tourTrackPoints.get(i).toString());
        secStr = stTP.nextToken();
        // 01:02:03 becomes 3600 + 120 + 3 = 3723 seconds.
        seconds = Integer.parseInt(secStr.substring(0, 2))*3600 + Integer.parseInt(secStr.substring(3, 5))*60 + Integer.parseInt(secStr.substring(6));
        // The decimal distance is multiplied by 1000 and truncated, so 12.3456 becomes 12345.
        distance = (int)(Double.parseDouble(stTP.nextToken())*1000);
        altimeter = Integer.parseInt(stTP.nextToken());
        tmpStr = stTP.nextToken();
        pulse = Integer.parseInt(stTP.nextToken());
        tmpStr = stTP.nextToken();
        power = Integer.parseInt(stTP.nextToken());
        cadence = Integer.parseInt(stTP.nextToken());
        temp = Integer.parseInt(stTP.nextToken());
        lat = Double.parseDouble(stTP.nextToken());
        lon = Double.parseDouble(stTP.nextToken());

        if(i == 0)
        {
          tour = new Tour(tourName,altimeter,pulse,tourStartOdoMeter,local.getLoc());
          tour.setMode(tourMode);
          tour.setCCDevice(ccDevice);
          tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
          tour.setStartPoint(cdmTourStartPoint);
          tour.setEndPoint(cdmTourEndPoint);
          tour.setBikerFirstname(cdmBikerFirstname);
          tour.setBikerLastname(cdmBikerLastname);
          tour.setBikerBirthday(cdmBikerBirthday);
          tour.setBikerOrg(cdmBikerOrg);
          tour.setCCSettings(cdmCCSettings);
          tour.setBikerPulseMax(cdmBikerPulseMax);
          tour.setBikerPulseMin(cdmBikerPulseMin);
          tour.setCalcBikePower(tourCalcPower);
          tour.setEquip(cdmBikeName);
          // A weight or height of zero falls back to the configured value. The bike mass always
          // comes from the chosen bike, which carries the file's weight when the coefficients
          // loaded.
          if(cdmBikerWeight==0D) cdmBikerWeight = bikerBodyWeight;
          cdmBikeMass = bike.getMass();
          if(cdmBikerHeight == 0D) cdmBikerHeight = bikerBodyHeight;
          tour.setBikeAndBiker(bike.getData(),cdmBikeMass,cdmBikerWeight,cdmBikerHeight);
          // The training area comes only from the Tour section and is null when that entry is
          // absent.
          tour.setTrainArea(tourTrainArea);
        }

        // This overload also carries power and coordinates.
        tour.addAbsRecord(distance,altimeter,pulse,power,cadence,temp,seconds,lat,lon);

        if(traceLevel == 1)
          System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
                             form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
                             form(4," ",altimeter));
        else if(traceLevel == 2)
          System.out.println(form(5," ",i+1) + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) + 
                             "  Time " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + 
                             "  secTime " + seconds +
                             "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + 
                             "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                             "  Pulse " + form(3," ",pulse) + "  Cadence " + form(4," ",cadence));

      }
      
      Vector tourMarks = cdmFile.loadSectionAsVector("Marks");
      String markDesc;
      
      assign("Number of marks",String.valueOf(tourMarks.size()));
      // Mark lines hold time, two skipped tokens, distance, pulse, altitude, temperature, type and
      // an optional description. The whitespace tokenizer keeps only the description's first word,
      // and a missing description becomes empty.
      for(int m=0; m<tourMarks.size(); m++) {
        StringTokenizer stMarker = new StringTokenizer(tourMarks.get(m).toString());
        int markTime = Integer.parseInt(stMarker.nextToken().toString());
        String strTmp = stMarker.nextToken().toString();
        strTmp = stMarker.nextToken().toString();
        int markDist = Integer.parseInt(stMarker.nextToken().toString());
        int markPulse = Integer.parseInt(stMarker.nextToken().toString());
        int markAlti = Integer.parseInt(stMarker.nextToken().toString());
        int markTemp = Integer.parseInt(stMarker.nextToken().toString());
        int markType = Integer.parseInt(stMarker.nextToken().toString());
        try {
          markDesc = stMarker.nextToken().toString();
        } catch (Exception e) {
          markDesc = "";
        }  

        tour.setMarker(markTime,markDesc,markDist,markPulse,markAlti,markTemp,markType);
        assign("Marker","Sec: " + markTime + "  Desc: " + markDesc +
                        "  Dist: " + markDist + "  Pulse: " + markPulse + "  Alti: " + markAlti +
                        "  Temp: " + markTemp + "  Type: " + markType);
      }
      
      
      int idxKey;
      // A Key entry in the Tour section wins; otherwise a key is generated when the description
      // holds no key= entry.
      if(tourKey == null || tourKey.length() == 0) {
        idxKey = tourDesc.indexOf("key=");
        if(idxKey == -1)
          tour.setKey(Utils.createTourKey(cdmBikerFirstname, cdmBikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      }
      else
        tour.setKey(tourKey);
      
      // An empty description gets the @key=...;ta=...@ form, as in the other readers.
      if(tourDesc.length() == 0)
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
        tour.setDesc(tourDesc);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }
    turFileLoaded = true;
    return 0;
  }

  /**
   * Reads a space-separated srmtxt file. Three header lines give the power-meter values, wheel
   * perimeter and name; then the date and initials; then the sample count, interval, distance and
   * description. Each following line holds power, pulse, cadence and speed for one sample. Records
   * are spaced by the interval, distance is built up from speed, and the start time is always
   * 09:00:00.
   */
  public  int readSrmTxt(String filename)
  {
    turFileLoaded = false;
    BufferedReader in=null;
    String line;
    StringTokenizer stLine;
    StringTokenizer stLine1;
    String ts;

    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
    int tourStartOdoUp = 0;
    int tourStartOdoDown = 0;
    int tsdYear  = 1970;
    int tsdMonth = 1;
    int tsdDay   = 1;
    int recInterval = 5;
    int numTP = 0;
	String tourName = "";
	String tourDesc = "";
    int wheelperimeter = 0;
    LinkedHashMap ccSettings = new LinkedHashMap<String,CCSetting>(4);
    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tourStartOdoMeter,String.valueOf(tourStartOdoMeter),"m"));
    int tourStartOdoHours    = (int)(tourStartOdoSec / 3600);
    int tourStartOdoMinutes  = (int)((tourStartOdoSec - tourStartOdoHours * 3600) / 60);
    int tourStartOdoSecs     = (int)(tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
    ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tourStartOdoSec,tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10),"[hhh:mm:ss]"));
    ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tourStartOdoUp,String.valueOf(tourStartOdoUp),"m"));
    ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tourStartOdoDown,String.valueOf(tourStartOdoDown),"m"));

    try
    {
      if(filename.startsWith("http:"))
      {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      }
      else
      {
        in = new BufferedReader(new FileReader(filename));
      }

      assign("\nImport Filter for SRM text file",filename);

      long startDateInSec = 0;
      int startTimeInSec  = 0;
	    // A missing first, second or third line rejects the file with 1.
	    if((line=in.readLine())!=null)
	    {
	      stLine = new StringTokenizer(line," ");
		    assign("offsetOfPowermeter",stLine.nextToken());
		    assign("slopeOfPowermeter",stLine.nextToken());
		    // The wheel perimeter is the only power-meter value kept, as a setting in mm, and the
		    // fourth token becomes the tour name.
		    wheelperimeter = Integer.parseInt((assign("ccDevWheelperimeter",stLine.nextToken())));
		    ccSettings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter",wheelperimeter,String.valueOf(wheelperimeter),"mm"));
        tourName	  = assign("srmTxtFileName",stLine.nextToken());    
	    }  
	    else
	    {  
	  	  System.err.println("Error: SRM Text File seams not a valid file!");
		    turFileLoaded = false;
          Utils.closeQuietly(in);
          return 1;
	    }   

	    // The second line gives year, month and day as separate numbers followed by initials,
	    // which are only logged.
	    if((line=in.readLine())!=null)
	    {
	      stLine1 = new StringTokenizer(line," ");
		    ts = assign("Tour date year",stLine1.nextToken());	
		    tsdYear = Integer.parseInt(ts);
		    ts = assign("Tour date month",stLine1.nextToken());
		    tsdMonth = Integer.parseInt(ts);
		    ts = assign("Tour date day",stLine1.nextToken());	 
        tsdDay = Integer.parseInt(ts);
        if(traceLevel > 1) System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
		    assign("Initials",stLine1.nextToken());
      } 
      else
  	  {  
  	    System.err.println("Error: SRM Text File seams not a valid file!");
  		  turFileLoaded = false;
        Utils.closeQuietly(in);
        return 1;
  	  }   

      if((line=in.readLine())!=null)
      {
	      stLine1 = new StringTokenizer(line," ");
      	numTP = Integer.parseInt((assign("Number Trackpoints",stLine1.nextToken())));
	      // The interval is parsed as a decimal and truncated, so 1.0 gives 1 and 0.5 gives 0.
	      recInterval = (int)Double.parseDouble(assign("Interval",stLine1.nextToken()));
	      String dist = assign("Distance",stLine1.nextToken());
	      // The description is whatever follows the first occurrence of the distance text in the
	      // line, trimmed.
	      int posDist = line.indexOf(dist);
	      tourDesc = line.substring(posDist+dist.length()).trim();
      } 
      else
  	  {  
  	    System.err.println("Error: SRM Text File seams not a valid file!");
  		  turFileLoaded = false;
        Utils.closeQuietly(in);
        return 1;
  	  }   
	    
	    int altimeter = 0;
	    // The file carries no start time, so every tour starts at 09:00:00, and altitude and
	    // temperature stay 0 throughout.
	    int tstHour	= 9;
	    int tstMin	= 0;
	    int tstSec	= 0;
	    int pulse = 0;
	    int temp = 0;
	    int power = 0;
	    int cadence = 0;
	    int seconds = 0;
      int deltaDist = 0;
	    int distance = 0;
	    float speed = 0.0f;

      // The loop counts lines, not records. A # line ends its iteration without adding a record,
      // while a blank line keeps the previous values and still adds one.
      for(int i = 0; i < numTP; i++)
	    {			  		
	      line=in.readLine();
	      if(line.trim().length() > 0)
	      {
	        // Comment lines are skipped
	        if(line.trim().charAt(0) == '#') continue;
	        stLine1 = new StringTokenizer(line," ");
	        power = Integer.parseInt(stLine1.nextToken());
      		pulse = Integer.parseInt(stLine1.nextToken());
	        cadence = Integer.parseInt(stLine1.nextToken());
	        speed = Float.parseFloat(stLine1.nextToken());
	        // Speed divided by 3.6 times the interval gives metres, truncated: 36.0 at a 5 s
	        // interval gives 50.
	        deltaDist = (int)(speed*recInterval/3.6F);
	        stLine1.nextToken();	
	      }
        // An empty name is built from the year modulo 100, the month, the day and the fixed start
        // hour and minute, each passed through Utils.pad.
        if(i == 0)
        { if(tourName.length() == 0)
            tourName = Utils.pad(tsdYear % 100,2) + Utils.pad(tsdMonth,2) + Utils.pad(tsdDay,2) + Utils.pad(tstHour,2) + Utils.pad(tstMin,2);
          tour = new Tour(tourName,altimeter,pulse,tourStartOdoMeter,local.getLoc());
		      tour.setMode("Bike");
		      tour.setCCDevice("SRM Text");
		      tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
          startDateInSec = tour.getStartDateTimeInSec();
          assign("startDateInSec",Long.toString(startDateInSec));
		      tour.setStartPoint(tourStartPoint);
		      tour.setEndPoint(tourEndPoint);
		      tour.setBikerFirstname(bikerFirstname);
		      tour.setBikerLastname(bikerLastname);
		      tour.setBikerBirthday(bikerBirthday);
		      tour.setBikerOrg(bikerOrg);
		      tour.setCCSettings(ccSettings);
		      tour.setBikerPulseMax(bikerPulseMax);
  		    tour.setBikerPulseMin(bikerPulseMin);
		      // The file supplies measured power, so the tour is told not to compute it.
		      tour.setCalcBikePower(false);

  		    EquipData bike = null;
  		    // Load CC-Bike
  		    if(appletMode) bike = setupEquip; else bike = options.loadEquipment(defaultBikerEquip);
  		    tour.setEquip(bike.getType());
          tour.setBikeAndBiker(bike.getData(),bike.getMass(),bikerBodyWeight,bikerBodyHeight);
    		  tour.setTrainArea(defaultTrainArea);
        }
        else
        {  
          // From the second line on, each line's distance step and one interval are added before
          // its record. The first record therefore sits at 0 m and 0 s, and the first line's speed
          // is never counted.
          distance += deltaDist;
          seconds += recInterval;
        }  

        tour.addAbsRecord(distance,altimeter,pulse,power,cadence,temp,seconds);

        if(traceLevel == 1)
          System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
                             form(4," ",power) + " " + form(3," ",pulse) + " " + form(3," ",cadence) + " " +
                             form(3," ",distance/1000) + "," + form(3,"0",distance%1000));
        else if(traceLevel == 2)
          System.out.println(form(5," ",i+1) + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) + "  RecTime " + seconds + 
                             "  RecTime " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + 
                             "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + 
                             "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                             "  Pulse " + form(3," ",pulse) + "  Cadence " + form(4," ",cadence));
      }

      int idxKey = tourDesc.indexOf("key=");
      if(idxKey == -1)
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      else
      {  
        String tourKey = tourDesc.substring(idxKey+4,tourDesc.indexOf(";",idxKey+4));
        tour.setKey(tourKey);
      }  

      if(tourDesc.length() == 0)
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
        tour.setDesc(tourDesc);

      // The fixed sample interval is passed on to the tour, whereas the waypoint readers pass -1.
      tour.setInterval(recInterval);

      in.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      Utils.closeQuietly(in);
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }
    turFileLoaded = true;
    return 0;
  }

  /**
   * Reads a comma-separated waypoint text file with one point per line: latitude, longitude,
   * altitude, date and time. Blank lines and # lines are skipped. Distance builds up from
   * GeoUtils.getDist between consecutive points, and each record's time is its timestamp minus the
   * first point's.
   */
  public  int readFugawi(String filename)
  {
    turFileLoaded = false;
    BufferedReader in=null;
    String line;
    StringTokenizer stLine;

    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
    int tourStartOdoUp = 0;
    int tourStartOdoDown = 0;
    LinkedHashMap ccSettings = new LinkedHashMap<String,CCSetting>(4);
    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tourStartOdoMeter,String.valueOf(tourStartOdoMeter),"m"));
    int tourStartOdoHours    = (int)(tourStartOdoSec / 3600);
    int tourStartOdoMinutes  = (int)((tourStartOdoSec - tourStartOdoHours * 3600) / 60);
    int tourStartOdoSecs     = (int)(tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
    ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tourStartOdoSec,tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10),"[hhh:mm:ss]"));
    ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tourStartOdoUp,String.valueOf(tourStartOdoUp),"m"));
    ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tourStartOdoDown,String.valueOf(tourStartOdoDown),"m"));

    try
    {
      if(filename.startsWith("http:"))
      {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      }
      else
      {
        in = new BufferedReader(new FileReader(filename));
      }

      assign("\nImport Filter for Fugawi TXT file",filename);

      long startDateInSec = 0;
      int startTimeInSec  = 0;
      ArrayList wp = new ArrayList<WayPt>();
      while((line=in.readLine())!=null)
      {
        // Each line that is kept must hold at least five comma-separated fields; any further
        // fields are ignored.
        if((line.trim().length() > 0) && (line.trim().charAt(0) != '#'))
        {   
          stLine = new StringTokenizer(line,",");
          String wpLat  = stLine.nextToken();
          String wpLon  = stLine.nextToken();
          String wpAlt  = stLine.nextToken();
          String wpDate = stLine.nextToken();
          String wpTime = stLine.nextToken();
          wp.add(new WayPt(wpLat,wpLon,wpAlt,wpDate,wpTime));
        }  
      }

      // tourDesc stays empty in this reader, so the tour gets the default training area, a
      // generated key and a description in the @key=...;ta=...@ form.
      String tourDesc = "";
      int seconds  = 0;
      int distance = 0;
      // A file without points makes get(0) throw, so the read returns 1.
      WayPt lastWayPt = (WayPt)wp.get(0);
      for(int i = 0; i < wp.size(); i++)
      {
        WayPt wayPt = (WayPt)wp.get(i);

        // Altitude text is rounded, so 512.6 gives 513.
        int altimeter = Math.round(Float.parseFloat(wayPt.getAltStr()));
        int puls = 0;
        int temp = 0;
        String comment = "";
        int cadence = 0;

        if(i == 0)
        {
          // The first point's date dd.mm.yyyy and time hh:mm:ss set the tour start and name:
          // 24.06.2007 08:05:00 gives 0706240805.
          String tourStartDate = wayPt.getWpDate();
          int tsdYear  = Integer.parseInt(tourStartDate.substring(6));
          int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
          int tsdDay   = Integer.parseInt(tourStartDate.substring(0, 2));
          String tourStartTime = wayPt.getWpTime();
          int tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
          int tstMin   = Integer.parseInt(tourStartTime.substring(3, 5));
          int tstSec   = Integer.parseInt(tourStartTime.substring(6));
          String tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0, 2) + tourStartTime.substring(0,2) + tourStartTime.substring(3, 5);
          tour = new Tour(tourName,altimeter,puls,tourStartOdoMeter,local.getLoc());
          tour.setMode("Bike");
          tour.setCCDevice("Fugawi");
          tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
          startDateInSec = tour.getStartDateTimeInSec();
          assign("startDateInSec",Long.toString(startDateInSec));
          tour.setStartPoint(tourStartPoint);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerOrg(bikerOrg);
          tour.setCCSettings(ccSettings);
          tour.setBikerPulseMax(bikerPulseMax);
          tour.setBikerPulseMin(bikerPulseMin);
          EquipData bike = null;
          // Load CC-Bike
          if(appletMode) bike = setupEquip; else bike = options.loadEquipment(defaultBikerEquip);
          tour.setEquip(bike.getType());
          tour.setBikeAndBiker(bike.getData(),bike.getMass(),bikerBodyWeight,bikerBodyHeight);
          tour.setTrainArea(defaultTrainArea);
          
          int idxTa = tourDesc.indexOf("ta=");
          if(idxTa == -1)
          {            
            tour.setTrainArea(defaultTrainArea);
          }  
          else
          {
            String tourTrainArea = tourDesc.substring(idxTa+3,tourDesc.indexOf("@",idxTa+3));
            tour.setTrainArea(tourTrainArea);
          }  
        }
        else
        {
          // Times come from absolute timestamps: a point at 08:15:30 after a start at 08:05:00
          // gets 630 s.
          distance += GeoUtils.getDist(wayPt,lastWayPt);
          seconds   = (int)(wayPt.getDateTimeInSec() - startDateInSec);
        }

        tour.addAbsRecord(distance,altimeter,puls,cadence,temp,seconds,wayPt.getLat(),wayPt.getLon());

        if(comment.length() > 0)
        {
          tour.setMarker(seconds,comment,distance,puls,altimeter,temp,1048576);
          assign("Marker","Time: " + getMarkerTime(seconds) + "  Sec: " + seconds + "  Desc: " + comment +
                          "  Dist: " + distance + "  Pulse: " + puls + "  Alti: " + altimeter + "  Temp: " + temp + "  Type: " + 1048576);
        }

        if(traceLevel == 1)
          System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
                             form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
                             form(4," ",altimeter));
        else if(traceLevel == 2)
          System.out.println(form(5," ",i+1) + "  WayPoint " + wayPt.toString() + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) + 
                             "  Time " + wayPt.getDateTimeInSec() + "  RecTime " + seconds + "  RecTime " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + 
                             "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + 
                             "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                             "  Pulse " + form(3," ",puls) + "  Cadence " + form(4," ",cadence) +
                             "  Comment " + comment);

        // The current point is kept as the start of the next distance step.
        lastWayPt = wayPt;  
      }

      int idxKey = tourDesc.indexOf("key=");
      if(idxKey == -1)
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      else
      {  
        String tourKey = tourDesc.substring(idxKey+4,tourDesc.indexOf(";",idxKey+4));
        tour.setKey(tourKey);
      }  

      if(tourDesc.length() == 0)
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
        tour.setDesc(tourDesc);

      // -1 is passed as the interval, as in the other waypoint readers.
      tour.setInterval(-1);

      in.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      Utils.closeQuietly(in);
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }
    turFileLoaded = true;
    return 0;
  }
  
  /**
   * Reads a GPX file with a SAX parser whose GPXReader handler collects the track. Waypoints
   * become records, with distance from GeoUtils.getDist and time from their timestamps, and the
   * track name, if there is one, becomes the tour name.
   */
  public  int readGpx(String filename)
  {
    turFileLoaded = false;
    BufferedReader in=null;

    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
    int tourStartOdoUp = 0;
    int tourStartOdoDown = 0;
    LinkedHashMap ccSettings = new LinkedHashMap<String,CCSetting>(4);
    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tourStartOdoMeter,String.valueOf(tourStartOdoMeter),"m"));
    int tourStartOdoHours    = (int)(tourStartOdoSec / 3600);
    int tourStartOdoMinutes  = (int)((tourStartOdoSec - tourStartOdoHours * 3600) / 60);
    int tourStartOdoSecs     = (int)(tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
    ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tourStartOdoSec,tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10),"[hhh:mm:ss]"));
    ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tourStartOdoUp,String.valueOf(tourStartOdoUp),"m"));
    ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tourStartOdoDown,String.valueOf(tourStartOdoDown),"m"));

    try
    {
      if(filename.startsWith("http:"))
      {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      }
      else
      {
        in = new BufferedReader(new FileReader(filename));
      }

      assign("\nImport Filter for GPX file",filename);

      long startDateInSec = 0;
      int startTimeInSec  = 0;
      GPXReader gpxReader = new GPXReader();
      XMLReader reader = XML.makeXMLReader();
      reader.setContentHandler(gpxReader);
      // InputSource is given the name as its system id, so the parser opens the file itself.
      reader.parse(new InputSource(filename));  
      Track track = gpxReader.getTrack();
      
      String tourDesc = "";
      int seconds  = 0;
      int distance = 0;
      WayPt lastWayPt = (WayPt)track.getWayPt(0);
      for(int i = 0; i < track.size(); i++)
      {
        WayPt wayPt = (WayPt)track.getWayPt(i);

        int altimeter = Math.round(Float.parseFloat(wayPt.getAltStr()));
        int puls = 0;
        int temp = 0;
        int cadence = 0;

        if(i == 0)
        {
          String tourStartDate = wayPt.getWpDate();
          int tsdYear  = Integer.parseInt(tourStartDate.substring(6));
          int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
          int tsdDay   = Integer.parseInt(tourStartDate.substring(0, 2));
          String tourStartTime = wayPt.getWpTime();
          int tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
          int tstMin   = Integer.parseInt(tourStartTime.substring(3, 5));
          int tstSec   = Integer.parseInt(tourStartTime.substring(6));
          String tourName;
          // A track without a name is named yymmddhhmm from the first point's date and time.
          if(track.getName().length() == 0)
            tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0, 2) + tourStartTime.substring(0,2) + tourStartTime.substring(3, 5);
          else  
            tourName = track.getName();
          tour = new Tour(tourName,altimeter,puls,tourStartOdoMeter,local.getLoc());
          tour.setMode("Bike");
          tour.setCCDevice("GPX");
          tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
          startDateInSec = tour.getStartDateTimeInSec();
          assign("startDateInSec",Long.toString(startDateInSec));
          tour.setStartPoint(tourStartPoint);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerOrg(bikerOrg);
          tour.setCCSettings(ccSettings);
          tour.setBikerPulseMax(bikerPulseMax);
          tour.setBikerPulseMin(bikerPulseMin);
          EquipData bike = null;
          // Load CC-Bike
          if(appletMode) bike = setupEquip; else bike = options.loadEquipment(defaultBikerEquip);
          tour.setEquip(bike.getType());
          tour.setBikeAndBiker(bike.getData(),bike.getMass(),bikerBodyWeight,bikerBodyHeight);
          tour.setTrainArea(defaultTrainArea);
          
          int idxTa = tourDesc.indexOf("ta=");
          if(idxTa == -1)
          {            
            tour.setTrainArea(defaultTrainArea);
          }  
          else
          {
            String tourTrainArea = tourDesc.substring(idxTa+3,tourDesc.indexOf("@",idxTa+3));
            tour.setTrainArea(tourTrainArea);
          }  
        }
        else
        {
          distance += GeoUtils.getDist(wayPt,lastWayPt);
          // A point whose time equals the first point's, giving a difference of 0, is placed 10 s
          // after the previous record instead, so a run of such points steps through 10, 20 and 30
          // s.
          int deltaSec = (int)(wayPt.getDateTimeInSec() - startDateInSec);
          if(deltaSec == 0)
            seconds += 10;
          else  
            seconds  = deltaSec;
        }

        tour.addAbsRecord(distance,altimeter,puls,cadence,temp,seconds,wayPt.getLat(),wayPt.getLon());

        if(traceLevel == 1)
          System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
                             form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
                             form(4," ",altimeter));
        else if(traceLevel == 2)
          System.out.println(form(5," ",i+1) + "  WayPoint " + wayPt.toString() + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) + 
                             "  Time " + wayPt.getDateTimeInSec() + "  RecTime " + seconds + "  RecTime " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + 
                             "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + 
                             "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                             "  Pulse " + form(3," ",puls) + "  Cadence " + form(4," ",cadence));

        lastWayPt = wayPt;  
      }

      int idxKey = tourDesc.indexOf("key=");
      if(idxKey == -1)
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      else
      {  
        String tourKey = tourDesc.substring(idxKey+4,tourDesc.indexOf(";",idxKey+4));
        tour.setKey(tourKey);
      }  

      if(tourDesc.length() == 0)
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
        tour.setDesc(tourDesc);

      tour.setInterval(-1);

      in.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      Utils.closeQuietly(in);
      turFileLoaded = false;
      return 1;
    }
    turFileLoaded = true;
    return 0;
  }

  /**
   * Reads a CRS file the way readGpx reads GPX, but through a CRSReader handler and only for its
   * first track, and it also takes each point's pulse and cadence.
   */
  public  int readCrs(String filename)
  {
    turFileLoaded = false;
    BufferedReader in=null;

    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
    int tourStartOdoUp = 0;
    int tourStartOdoDown = 0;
    LinkedHashMap ccSettings = new LinkedHashMap<String,CCSetting>(4);
    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tourStartOdoMeter,String.valueOf(tourStartOdoMeter),"m"));
    int tourStartOdoHours    = (int)(tourStartOdoSec / 3600);
    int tourStartOdoMinutes  = (int)((tourStartOdoSec - tourStartOdoHours * 3600) / 60);
    int tourStartOdoSecs     = (int)(tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
    ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tourStartOdoSec,tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10),"[hhh:mm:ss]"));
    ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tourStartOdoUp,String.valueOf(tourStartOdoUp),"m"));
    ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tourStartOdoDown,String.valueOf(tourStartOdoDown),"m"));

    try
    {
      if(filename.startsWith("http:"))
      {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      }
      else
      {
        in = new BufferedReader(new FileReader(filename));
      }

      assign("\nImport Filter for CRS file",filename);

      long startDateInSec = 0;
      int startTimeInSec  = 0;
      CRSReader crsReader = new CRSReader();
      XMLReader reader = XML.makeXMLReader();
      reader.setContentHandler(crsReader);
      reader.parse(new InputSource(filename));  
      // Only the first track in the file is imported.
      Track track = crsReader.getTrack(0);
      
      String tourDesc = "";
      int seconds  = 0;
      int distance = 0;
      WayPt lastWayPt = (WayPt)track.getWayPt(0);
      for(int i = 0; i < track.size(); i++)
      {
        WayPt wayPt = (WayPt)track.getWayPt(i);

        // Altitude is read here as a number and rounded, unlike the altitude text used by readGpx
        // and readFugawi.
        int altimeter = Math.round((float)wayPt.getAlt());
        int pulse = wayPt.getPulse();
        int temp = 0;
        int cadence = wayPt.getCadence();

        if(i == 0)
        {
          String tourStartDate = wayPt.getWpDate();
          int tsdYear  = Integer.parseInt(tourStartDate.substring(6));
          int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
          int tsdDay   = Integer.parseInt(tourStartDate.substring(0, 2));
          String tourStartTime = wayPt.getWpTime();
          int tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
          int tstMin   = Integer.parseInt(tourStartTime.substring(3, 5));
          int tstSec   = Integer.parseInt(tourStartTime.substring(6));
          String tourName;
          if(track.getName().length() == 0)
            tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0, 2) + tourStartTime.substring(0,2) + tourStartTime.substring(3, 5);
          else  
            tourName = track.getName();
          tour = new Tour(tourName,altimeter,pulse,tourStartOdoMeter,local.getLoc());
          tour.setMode("Bike");
          tour.setCCDevice("CRS");
          tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
          startDateInSec = tour.getStartDateTimeInSec();
          assign("startDateInSec",Long.toString(startDateInSec));
          tour.setStartPoint(tourStartPoint);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerOrg(bikerOrg);
          tour.setCCSettings(ccSettings);
          tour.setBikerPulseMax(bikerPulseMax);
          tour.setBikerPulseMin(bikerPulseMin);
          EquipData bike = null;
          // Load CC-Bike
          if(appletMode) bike = setupEquip; else bike = options.loadEquipment(defaultBikerEquip);
          tour.setEquip(bike.getType());
          tour.setBikeAndBiker(bike.getData(),bike.getMass(),bikerBodyWeight,bikerBodyHeight);
          tour.setTrainArea(defaultTrainArea);
          
          int idxTa = tourDesc.indexOf("ta=");
          if(idxTa == -1)
          {            
            tour.setTrainArea(defaultTrainArea);
          }  
          else
          {
            String tourTrainArea = tourDesc.substring(idxTa+3,tourDesc.indexOf("@",idxTa+3));
            tour.setTrainArea(tourTrainArea);
          }  
        }
        else
        {
          distance += GeoUtils.getDist(wayPt,lastWayPt);
          int deltaSec = (int)(wayPt.getDateTimeInSec() - startDateInSec);
          if(deltaSec == 0)
            seconds += 10;
          else  
            seconds  = deltaSec;
        }

        tour.addAbsRecord(distance,altimeter,pulse,cadence,temp,seconds,wayPt.getLat(),wayPt.getLon());

        if(traceLevel == 1)
          System.out.println(form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + " " +
                             form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + " " +
                             form(4," ",altimeter));
        else if(traceLevel == 2)
          System.out.println(form(5," ",i+1) + "  WayPoint " + wayPt.toString() + "  Date " + getDateTimeSinceStart(startDateInSec + seconds) + 
                             "  Time " + wayPt.getDateTimeInSec() + "  RecTime " + seconds + "  RecTime " + form(2,"0",seconds/60/60) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",seconds%60) + 
                             "  Distance " + form(3," ",distance/1000) + "," + form(3,"0",distance%1000) + 
                             "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                             "  Pulse " + form(3," ",pulse) + "  Cadence " + form(4," ",cadence));

        lastWayPt = wayPt;  
      }

      int idxKey = tourDesc.indexOf("key=");
      if(idxKey == -1)
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      else
      {  
        String tourKey = tourDesc.substring(idxKey+4,tourDesc.indexOf(";",idxKey+4));
        tour.setKey(tourKey);
      }  

      if(tourDesc.length() == 0)
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
        tour.setDesc(tourDesc);

      tour.setInterval(-1);

      in.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      Utils.closeQuietly(in);
      turFileLoaded = false;
      return 1;
    }
    turFileLoaded = true;
    return 0;
  }

  /**
   * Reads and logs num text tokens and always returns an empty string.
   */
  private String skip(InputStream in, int num)
  {
    for(int i = 0; i < num; i++)
    {
      assign("Unknown",getText(in));
    }

    return "";
  }

  /**
   * Reads tokens until one differs from word and returns that token, so it passes over zero or
   * more word tokens and always consumes at least one token.
   */
  private String skip(InputStream in, String word)
  {
    String token = "";
    
    do
    {
      token = getText(in);
    }
    while(token.equals(word));

    return token;
  }

  /**
   * Left-pads value with sep to num characters, so form(3,"0",45) gives 045. Longer values are
   * returned whole, so form(2,"0",123) gives 123.
   */
  private String form(int num, String sep, int value)
  {
    String ret = "";
    String val = Integer.toString(value);
    for(int i = 0; i < num - val.length(); i++) ret += sep;

    ret += val;
    return ret;
  }

  /**
   * Reads one byte and converts it with Utils.unsign. An IOException is printed and gives 0, and a
   * read at the end of the stream leaves the new buffer at 0 before conversion.
   */
  private int getByte(InputStream in)
  {
    int val = 0;

    try
    {
      byte[] buf = new byte[1];
      in.read(buf,0,1);
      val = Utils.unsign(buf[0]);
    }
    catch(IOException e)
    {
      System.err.println("Error while reading file " + e);
    }

    return val;
  }

  /**
   * Collects single bytes as characters. A line feed ends the token and is dropped, while a zero
   * byte ends it after being appended. An IOException ends the token quietly with what was read so
   * far.
   */
  private String getText(InputStream in)
  {
    byte[] cBuf;
    String buf = "";
    try
    {
      cBuf = new byte[1];
      do
      {
        if(in.read(cBuf,0,1) < 1) break;
        if(cBuf[0] == 0x0A) break;
        buf += (char)Utils.unsign(cBuf[0]);
      }
      while(cBuf[0] != 0x00);
    }
    catch(IOException e)
    {
      ;
    }
    return buf;
  }

  /**
   * Joins blklen tokens with a line feed between each pair and none after the last, so 0 gives an
   * empty string. A blklen that is not a number throws NumberFormatException, which the caller's
   * catch turns into result 1.
   */
  private String getNotiz(InputStream in, String blklen)
  {
    String resultStr = new String();
    for(int i= 0; i<Integer.parseInt(blklen);i++)
    {
      resultStr +=getText(in);
      if(i+1<Integer.parseInt(blklen))
        resultStr += '\n';
    }
    return resultStr;
  }

  /**
   * Returns text unchanged and prints it with its label at trace level 2, so wrapping a read in
   * assign logs the value without changing the parse.
   */
  private String assign(String name, String text)
  {
    if(traceLevel == 2) System.out.println(name + ": " + text);
    return text;
  }

  /**
   * Formats a number of seconds as a time of day in GMT using the German medium time style, so
   * 3725 shows as 01:02:05, and counts of a day or more wrap around.
   */
  private String getMarkerTime(int seconds)
  {
    DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM,Locale.GERMAN);
    df.setTimeZone(TimeZone.getTimeZone("GMT"));

    return df.format(new Date((long)seconds*1000));
  }

  /**
   * Formats seconds since the epoch as a German short date with medium time in the Europe/Berlin
   * zone; callers pass the tour's start second plus a record's offset.
   */
  private String getDateTimeSinceStart(long seconds) 
  {
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM,Locale.GERMAN);
    df.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

    return df.format(new Date((long)seconds*1000));
  }

  /**
   * Reports whether the most recent read succeeded.
   */
  public boolean getFileLoaded()
  {
    return turFileLoaded;
  }

  /**
   * Returns a clone, so callers can change it without affecting the field, or null when the last
   * read failed.
   */
  public Tour getImportAsTour()
  {
    if(turFileLoaded)
      return (Tour)tour.clone();
    else
      return null;
  }
  
  /**
   * Returns the live list filled by a multi-selection dialog, not a copy, or null when the list is
   * empty.
   */
  public Vector getImportAsTours()
  {
    if(tours.size()>0)
      return tours;
    else
      return null;
  }

  /**
   * Any value outside 0 to 4 gives ?.
   */
  private String decodeTurMode(int value)
  {
//    0                              = Run
//    1                              = Ski
//    2                              = Bike
//    3                              = Ski/Bike
//    4                              = Altitude
    String mode = "?";

    switch(value)
    {
    case 0:
      mode = "Run";
      break;
    case 1:
      mode = "Ski";
      break;
    case 2:
      mode = "Bike";
      break;
    case 3:
      mode = "Ski/Bike";
      break;
    case 4:
      mode = "Altitude";
      break;
    }
    
    return mode;
  }

  /**
   * Looks at the seventh character of the mode string when the string is longer than seven
   * characters: 1 gives Bike and anything else gives Run, so 11100010 gives Bike. Shorter strings
   * give ?.
   */
  private String decodeHrmMode(String value)
  {
    String mode = "?";

    if(value.length() > 7)
    {
      if(value.substring(6,7).equals("1"))
        mode = "Bike";
      else
        mode = "Run";
    }  
   
    return mode;
  }

  /**
   * Returns the format code of the last file dispatched, including one whose read failed.
   */
  public int getLastFormat()
  {
    return lastFormat;
  }
}
