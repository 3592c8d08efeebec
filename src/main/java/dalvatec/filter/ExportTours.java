/*
 * Writes tours to files in several formats and runs the Swing dialogs that choose those files.
 * exportTour saves one tour after a save dialog; the chosen filter, or the extension the user
 * typed, selects the CSV, TUR, CDM or HTML writer. getExportParameter asks for a format and a
 * scope, then writes all tours or only the selected ones into the data directory, or passes the
 * raw byte buffer to saveToursAsDat. Every writer uses the shared outRec stream, which is opened,
 * filled and closed once per file; outTour is an optional log that stays open for a whole batch.
 * The last format written is kept in lastFormat and in the settings, so the next dialog starts
 * with that format.
 */
package dalvatec.filter;

import dalvatec.device.CCSetting;
import dalvatec.resource.Localizer;
import dalvatec.setting.Options;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.util.PgmFileFilter;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Each instance keeps per-export state in fields (outRec, tourDataSet, lastFormat, the dialog
 * controls), and each call overwrites what the previous call left there. The dialog methods build
 * Swing components and show modal dialogs, so they belong on the Swing event thread like any other
 * Swing code.
 */
public class ExportTours {
  /**
   * Format codes stored in lastFormat. The initial value 0 means no export has finished yet. Only
   * the CSV, TUR, DAT and CDM codes have a case in getExportParameter's switch, which maps a code
   * back to a saved extension.
   */
  public static final int FORMAT_CSV = 1;
  public static final int FORMAT_TUR = 2;
  public static final int FORMAT_DAT = 3;
  public static final int FORMAT_CDM = 4;
  public static final int FORMAT_HTM = 5;
  
  /**
   * Display texts for the format combo box. getExportParameter also compares the selected item
   * against these fields with equals, so the combo items and these constants must stay the same
   * strings. formatHtm is never added to the combo, so HTML output is reachable only through
   * exportTour.
   */
  final String formatCsv = "Comma Separated Value - CSV";
  final String formatTur = "HACTronic Tour - TUR";
  final String formatDat = "CicloSport Rawdata - DAT";
  final String formatCdm = "CyclingDataManager Tour - CDM";
  final String formatHtm = "HTML Format - HTM";
  
  /**
   * Both flags are read from the dialog when the user confirms getExportParameter. exportWithTitle
   * stays false until then, so openOutRecord writes no CSV header line for an instance that has
   * only used exportTour.
   */
  private boolean performAll, exportWithTitle;
  /**
   * Code of the last format written, one of the FORMAT_ constants. Each export path updates it,
   * and getLastFormat returns it.
   */
  private int lastFormat = 0;
  /**
   * Each getExportParameter call builds these controls anew. They are fields so that
   * ComboBoxListener can enable or disable them when the format selection changes.
   */
  private JRadioButton rb1, rb2;
  private JCheckBox cb1;
  
  /**
   * The tour list and the table row indexes selected in it. Both are null for an instance built
   * with the three-argument constructor, so getExportParameter needs an instance built with the
   * seven-argument form.
   */
  private Vector tours;
  /**
   * Track point list of the tour being written. Every writer replaces it with tour.getDataSet()
   * before using it.
   */
  private Vector tourDataSet = new Vector();
  private int[] selectedRows;
  /**
   * Raw data buffer and the count of its bytes that saveToursAsDat writes. recordLength is also
   * the buffer size used there, so it must be positive for a DAT export.
   */
  private byte[] byteData;
  private int recordLength;
  
  private Options options;
  private Settings settings;
  /**
   * The field is static but every constructor sets it, so all instances share the Localizer of the
   * instance constructed last.
   */
  private static Localizer local;
  /**
   * Locale taken from the Localizer; the HTML writer uses it to format the start date, start time
   * and durations.
   */
  private Locale loc;

  /**
   * Stream of the single export file being written. Each writer opens it, fills it and closes it
   * before the next file starts, so only one export file is open at a time.
   */
  private PrintStream outRec;
  /**
   * Optional log of exported tours. openOutTour opens it once per batch, and shipOutTour writes to
   * it only when the setting enables logging.
   */
  private PrintStream outTour;
  
  /**
   * Stores the given references without copying them. The Localizer also goes into the shared
   * static field, and its locale is cached in loc.
   */
  public ExportTours(Localizer local, Options options, Settings settings,Vector tours, int[] selectedRows, byte[] byteData,int recordLength) throws Exception {
    this.options = options;
    this.settings = settings;
    ExportTours.local = local;
    loc = local.getLoc();
    this.tours = tours;
    this.selectedRows = selectedRows;
    this.recordLength = recordLength;
    this.byteData = byteData;
  }

  /**
   * Variant for single-tour export through exportTour. It holds no tour list, no selection and no
   * raw buffer, and recordLength is 0.
   */
  public ExportTours(Localizer local, Options options, Settings settings) throws Exception {
    this(local, options, settings, null, null, null, 0);
  }
  
  /* ----------------------
   * this exports one tour
   * ----------------------
   */
  public void exportTour(Component comp, Tour tour) {

    // Absolute path of the chosen file. If the name ends in none of the known extensions, the
    // extension of the selected filter is appended later.
    String outFileName = null;
    /* ------------------------
     * get the operating system
     * ------------------------
     */
    String osName = System.getProperties().getProperty("os.name").toLowerCase();
    // The dialog opens in the directory of the previous export. A successful export saves its
    // directory back to the settings at the end.
    JFileChooser chooser = new JFileChooser(settings.getCdmExpDir());

    chooser.setDialogTitle(local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("fileChooserSaveTitle"));

    /* ------------------------------------------
     * filter for csv-files
     * ------------------------------------------
     */
    PgmFileFilter filterCsv = new PgmFileFilter();
    filterCsv.addExtension("csv");
    filterCsv.setDescription(local.getBundleStr("csvFileExtDesc"));
    chooser.addChoosableFileFilter(filterCsv);
    
    /* ------------------------------------------
     * filter for tur-files
     * ------------------------------------------
     */
    PgmFileFilter filterTur = new PgmFileFilter();
    filterTur.addExtension("tur");
    filterTur.setDescription(local.getBundleStr("turFileExtDesc"));
    chooser.addChoosableFileFilter(filterTur);
    /* ------------------------------------------
     * filter for htm/html-files
     * ------------------------------------------
     */
    PgmFileFilter filterHtm = new PgmFileFilter();
    /* ------------------------
     * if windows, use htm, for other os use html
     * ------------------------
     */
    if (osName != null && osName.startsWith("windows")) {
      // Only one of the two extensions is registered, so the filter lists .htm files on Windows
      // and .html files on other systems. The export step below accepts either ending on any
      // system.
      filterHtm.addExtension("htm");
    } else {
      filterHtm.addExtension("html");
    }
    filterHtm.setDescription(local.getBundleStr("htmFileExtDesc"));
    chooser.addChoosableFileFilter(filterHtm);

    /* -------------------------------------------
     * filter for cdm-files
     * ------------------------------------------
     */
    PgmFileFilter filterCdm = new PgmFileFilter();
    filterCdm.addExtension("cdm");
    filterCdm.setDescription(local.getBundleStr("cdmFileExtDesc"));
    chooser.addChoosableFileFilter(filterCdm);
    
    /* ------------------------
     * set actual filter mask
     * ------------------------
     */
    if (settings.getCdmExpExt().equals("csv")) {
      // The filter matching the extension saved by the last export is preselected. Any other saved
      // value falls back to the CDM filter, including "dat" written by getExportParameter.
      chooser.setFileFilter(filterCsv);
    } else if (settings.getCdmExpExt().equals("tur")) {
      chooser.setFileFilter(filterTur);
    } else if (settings.getCdmExpExt().equals("htm")) {
      chooser.setFileFilter(filterHtm);
    } else {
      chooser.setFileFilter(filterCdm);
    }
    // With the accept-all filter removed, the active filter is always one of the four above, so
    // its description can supply a missing extension below.
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setDialogType(JFileChooser.SAVE_DIALOG);
    // Suggests the tour name as the file name, without an extension; the extension is added after
    // the dialog closes if needed.
    chooser.setSelectedFile(new File(tour.getName()));
    chooser.setApproveButtonText(local.getBundleStr("fileChooserSave"));

    // Only the approve button continues. Cancel or closing the dialog ends the method without
    // writing anything.
    if (chooser.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION) {
      outFileName = chooser.getSelectedFile().getAbsolutePath();

      /* ------------------------
       * if neither csv nor tur nor cdm nor htm nor html, add selected file extension
       * ------------------------
       */
      if ( (outFileName.toLowerCase().endsWith("tur") ? false:true) &
           (outFileName.toLowerCase().endsWith("cdm") ? false:true) &
           (outFileName.toLowerCase().endsWith("htm") ? false:true) &
           (outFileName.toLowerCase().endsWith("html") ? false:true) &
           (outFileName.toLowerCase().endsWith("csv") ? false:true)) {
        // Reached only when the name ends in none of the five known extensions. The test compares
        // only the final letters, with no dot, so a name ending in "csv" without a dot already
        // counts as having an extension. The filter description must contain '(' and ')': a
        // description "Tour files (.tur)" appends ".tur", so "Ride" becomes "Ride.tur". Without
        // brackets indexOf returns -1 and substring throws, which happens before the try below.
        String filterDesc = chooser.getFileFilter().getDescription();
        /* ------------------------
         * the extension is taken from the brackets
         * of the selected filter description
         * ------------------------
         */
        outFileName += filterDesc.substring(filterDesc.indexOf("(") + 1, filterDesc.indexOf(")"));
      }

      // An existing file is overwritten only after the user confirms. Closing the question dialog
      // counts as No, and then nothing is written and no message is shown.
      File exportFile = new File(outFileName);
      try {
        boolean exportFlag = false;
        if (exportFile.exists()) {
          /* ----------------------
           * ask user if file should
           * be replaced
           * ----------------------
           */
          int ret = createReplaceConfirmDialog(comp, outFileName);
          if (ret == JOptionPane.YES_OPTION) {
            exportFlag = true;
          }
        } else {
          /* ----------------------
           * file not exists, export
           * ----------------------
           */
          exportFlag = true;
        }
        if (exportFlag) {
          // The wait cursor stays on while the file is written. Exceptions thrown by the writers
          // are reported by the catch below, which also restores the cursor.
          comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // The final extension picks the writer, tested in this order. Each branch saves the
          // extension to the settings and sets the matching format code. Both "htm" and "html" go
          // to the HTML writer and are saved as "htm".
          if (outFileName.toLowerCase().endsWith("tur")) {
            this.saveTourAsTur(tour, exportFile);
            settings.setCdmExpExt("tur");
            /* --------------------
             * last format = tur
             * --------------------
             */
            lastFormat = FORMAT_TUR;
          } else if (outFileName.toLowerCase().endsWith("cdm")) {
            this.saveTourAsCdm(tour, exportFile);
            settings.setCdmExpExt("cdm");
            /* --------------------
             * last format = cdm
             * --------------------
             */
            lastFormat = FORMAT_CDM;
          } else if (outFileName.toLowerCase().endsWith("csv")) {
            this.saveTourAsCsv(tour, exportFile);
            settings.setCdmExpExt("csv");
            /* --------------------
             * last format = csv
             * --------------------
             */
            lastFormat = FORMAT_CSV;
          } else if (outFileName.toLowerCase().endsWith("htm") | outFileName.toLowerCase().endsWith("html")) {
            this.saveTourAsHtm(tour, exportFile);
            settings.setCdmExpExt("htm");
            /* --------------------
             * last format = html
             * --------------------
             */
            lastFormat = FORMAT_HTM;
          }
          // Saved so the next exportTour opens in this directory; the confirmation message then
          // shows this same directory.
          settings.setCdmExpDir(chooser.getCurrentDirectory().getAbsolutePath());
          comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirmTour") + settings.getCdmExpDir(), local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);
        }
      } catch (Exception x) {
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        JOptionPane.showMessageDialog(comp, "Data could not be properly saved.\n\n" + "(" + msg + ")", local.getBundleStr("progname"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Asks whether fileName may be replaced and returns JOptionPane.YES_OPTION or NO_OPTION. The
   * button texts come from one bundle string split at ';', and the first button is the default.
   * exportTour treats only YES_OPTION, the first button, as consent.
   */
  private int createReplaceConfirmDialog(Component comp, String fileName) {

    // replaceFirst below treats fileName as a replacement text, in which a backslash or a dollar
    // sign has a meaning, so the path is quoted here and shows up unchanged in the label.
    fileName = Matcher.quoteReplacement(fileName);

    // The @file placeholder in the bundle text is replaced by the escaped path, and the result is
    // shown as a single label in black.
    Object[] message = {Utils.createLabel(local.getBundleStr("confReplaceFileMessage").replaceFirst("@file", fileName) + "   ", Color.black, 0, 11)};

    // The bundle string must contain at least one entry; options[0] is passed as the initial
    // selection.
    String[] options = local.getBundleStr("confReplaceFileOptions").split(";");

    int ret = JOptionPane.showOptionDialog(comp, 
                                           message, 
                                           local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("confReplaceFileTitle"), 
                                           JOptionPane.YES_NO_OPTION, 
                                           JOptionPane.QUESTION_MESSAGE, 
                                           null, 
                                           options, 
                                           options[0]);
    /* -------------------------
     * if mouse click on x, then
     * return button No
     * -------------------------
     */                                 
    if (ret == -1) {
    	// -1 is JOptionPane.CLOSED_OPTION. Mapping it to NO_OPTION means callers only ever see the
    	// two button results.
    	ret = JOptionPane.NO_OPTION;
    }
    return ret;
  }
  
  /* ----------------------
   * asks for the export parameters and exports the tours
   * ----------------------
   */
  public void getExportParameter(Component comp) {
    // The three bordered panels for format, scope and details go into a message array, and the
    // confirm dialog shows them stacked from top to bottom.
    Object[] message = new Object[3];

    JPanel panel1 = new JPanel();
    panel1.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("exportFormat")));
    panel1.setLayout(new GridLayout(1, 1));
    // The item order fixes the indexes used below and in ComboBoxListener: 0 is DAT, 1 is TUR, 2
    // is CSV and 3 is CDM.
    JComboBox combo = new JComboBox();
    combo.addItem(formatDat);
    combo.addItem(formatTur);
    combo.addItem(formatCsv);
    combo.addItem(formatCdm);
    panel1.add(combo);

    JPanel panel2 = new JPanel();
    panel2.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("exportExport")));  
    panel2.setLayout(new GridLayout(1, 1));

    // "All tours" starts selected. The ButtonGroup keeps exactly one of the two buttons on.
    rb1 = new JRadioButton(local.getBundleStr("exportExportAll"), true);
    rb2 = new JRadioButton(local.getBundleStr("exportExportSelected"));

    ButtonGroup rbg = new ButtonGroup();
    rbg.add(rb1);
    rbg.add(rb2);

    Box box2 = Box.createVerticalBox();
    box2.add(Box.createVerticalGlue());
    box2.add(rb1);
    box2.add(rb2);
    box2.add(Box.createVerticalGlue());
    panel2.add(box2);

    JPanel panel3 = new JPanel();
    panel3.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("exportDetails")));  
    panel3.setLayout(new GridLayout(1, 1));
    // The title option starts checked. It only affects CSV files, through openOutRecord, and the
    // log header, through openOutTour.
    cb1 = new JCheckBox(local.getBundleStr("exportDetailsTitle"), true);
    Box box3 = Box.createVerticalBox();
    box3.add(Box.createVerticalGlue());
    box3.add(cb1);
    box3.add(Box.createVerticalGlue());
    panel3.add(box3);
    
    // Preselects the format saved last and sets the checkbox state that ComboBoxListener would set
    // for it. "htm" and unknown values fall back to CDM, because the combo has no HTML entry.
    if (settings.getCdmExpExt().equals("dat")) {
      combo.setSelectedIndex(0);
    cb1.setEnabled(false);
    } else if (settings.getCdmExpExt().equals("tur")) {
      combo.setSelectedIndex(1);
    cb1.setEnabled(false);
    } else if (settings.getCdmExpExt().equals("csv")) {
      combo.setSelectedIndex(2);
      cb1.setEnabled(true);
    } else {
      combo.setSelectedIndex(3);
    cb1.setEnabled(false);
   }
  // The listener is added after the preselection, so the setSelectedIndex calls above reach no
  // listener. The checkbox state for the initial choice is set by hand in those branches instead.
  combo.addActionListener(new ComboBoxListener());    
    
    
    message[0] = panel1;
    message[1] = panel2;
    message[2] = panel3;
    int ret = JOptionPane.showConfirmDialog(comp, message, local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("exportSettings"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    // Cancel or closing the dialog leaves the files, the settings and lastFormat unchanged.
    if (ret == JOptionPane.OK_OPTION) {
      // The choices are copied into fields before any file is opened, because openOutTour and
      // openOutRecord read exportWithTitle.
      performAll = rb1.isSelected();
      exportWithTitle = cb1.isSelected();
      comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Every tour's export file name is cleared first. In this run only the saveTourAsXxx(Tour)
      // variants set it again, so afterwards a name is present only on tours written as TUR, CSV
      // or CDM.
      for (int n = 0; n < tours.size(); n++) {
        Tour tempTour = (Tour) tours.get(n);
        /* ------------------------------
         * reset export filename to null
         * ------------------------------
         */
        tempTour.setExportFileName(null);
      }
      try {
        // Opens the log once before the branches, if logging is enabled. The log is closed after
        // the format is saved, including for DAT and for an empty selection.
        this.openOutTour();
        // DAT writes the raw buffer through its own save dialog. It ignores the tour list and the
        // all/selected choice.
        if (combo.getSelectedItem().equals(formatDat)) {
          rb1.setEnabled(false);
          rb2.setEnabled(false);
          cb1.setEnabled(false);
          // lastFormat is set before the dialog appears, so "dat" is stored in the settings even
          // if the DAT save dialog is cancelled.
          lastFormat = FORMAT_DAT;
          this.saveToursAsDat(comp);
        } else if (performAll) {
          for (int n = 0; n < tours.size(); n++) {
            // The selected format text is compared again on every pass. The saveTourAsXxx(Tour)
            // variants build the target path themselves.
            this.shipOutTour((Tour) tours.get(n));
            if (combo.getSelectedItem().equals(formatCsv)) {
              this.saveTourAsCsv((Tour) tours.get(n));
              settings.setCdmExpExt("csv");
              lastFormat = FORMAT_CSV;
            } else if (combo.getSelectedItem().equals(formatTur)) {
              this.saveTourAsTur((Tour) tours.get(n));
              settings.setCdmExpExt("tur");
              lastFormat = FORMAT_TUR;
            } else if (combo.getSelectedItem().equals(formatCdm)) {
              this.saveTourAsCdm((Tour) tours.get(n));
              settings.setCdmExpExt("cdm");
              lastFormat = FORMAT_CDM;
            }
          }
          // The confirmation names only the first tour's directory; with year directories enabled,
          // tours from other years were written elsewhere. With an empty tour list, tours.get(0)
          // throws and the catch below reports it.
          String tmpSaveDir = settings.isCreateDataYearDir() ? settings.getDataDirectory()+File.separator+((Tour)tours.get(0)).getStartDateYear():settings.getDataDirectory();
          JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirm") + tmpSaveDir, local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);
        } else if (selectedRows.length != 0) {
          for (int n = 0; n < selectedRows.length; n++) {
             this.shipOutTour((Tour) tours.get(selectedRows[n]));
              if (combo.getSelectedItem().equals(formatCsv)) {
                this.saveTourAsCsv((Tour) tours.get(selectedRows[n]));
                lastFormat = FORMAT_CSV;
              } else if (combo.getSelectedItem().equals(formatTur)) {
                this.saveTourAsTur((Tour) tours.get(selectedRows[n]));
                lastFormat = FORMAT_TUR;
              } else if (combo.getSelectedItem().equals(formatCdm)) {
                this.saveTourAsCdm((Tour) tours.get(selectedRows[n]));
                lastFormat = FORMAT_CDM;
            }
          }
          String tmpSaveDir = settings.isCreateDataYearDir() ? settings.getDataDirectory()+File.separator+((Tour)tours.get(selectedRows[0])).getStartDateYear():settings.getDataDirectory();
          JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirm") + tmpSaveDir, local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);
        } else {
          // Reached when "selected" was chosen but no row is selected. Nothing is exported,
          // although openOutTour may already have created the log file.
          JOptionPane.showMessageDialog(comp, local.getBundleStr("exportNoSelection"), local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("exportExport"), JOptionPane.ERROR_MESSAGE);
        }
/*
 * store in settings file actual exported file format
 */
        switch (lastFormat) {
          // Saves the extension that matches lastFormat for the next dialog. FORMAT_HTM and 0 have
          // no case, so the saved extension stays unchanged for them. If this run wrote nothing,
          // lastFormat still holds its value from an earlier call.
          case FORMAT_CSV:
            settings.setCdmExpExt("csv");
            break;
          case FORMAT_TUR:
            settings.setCdmExpExt("tur");
            break;
          case FORMAT_DAT:
            settings.setCdmExpExt("dat");
            break;
          case FORMAT_CDM:
            settings.setCdmExpExt("cdm");
            break;
        }
        // Runs only when no exception was thrown above.
        this.closeOutTour();
      } catch (Exception x) {
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
        // An exception from any branch stops the whole run at that tour. Files written before it
        // stay on disk, and the dialog text is fixed English followed by the exception class and
        // message.
        JOptionPane.showMessageDialog(comp, "Data could not be properly saved.\n\n" + "(" + msg + ")", local.getBundleStr("progname"), JOptionPane.ERROR_MESSAGE);
      }
      System.out.println(" ");
      // Restored on both paths, because the catch handles the exception without rethrowing it.
      comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Writes the tour as CSV into the data directory, inside a subdirectory named after the start
   * year when year directories are enabled, giving <data dir>/<year>/<tour name>.csv. Missing
   * directories are created, and the path is stored on the tour before writing.
   */
  public void saveTourAsCsv(Tour tour) throws Exception {
  	String tmpSaveDir;
  	if (settings.isCreateDataYearDir()) {
    tmpSaveDir = settings.getDataDirectory()+File.separator+tour.getStartDateYear();
  	} else {
    tmpSaveDir = settings.getDataDirectory();
  	}
  	File tmpDir = new File(tmpSaveDir);
  	if (! tmpDir.exists()) {
      tmpDir.mkdirs();
  	}
    // The tour name becomes the file name unchanged, so it must be valid for the file system. An
    // existing file is overwritten after only a warning on the error stream.
    tour.setExportFileName(tmpSaveDir + File.separator + tour.getName() + ".csv");
    File fr = new File(tour.getExportFileName());
    this.saveTourAsCsv(tour, fr);
  }


  /**
   * Writes one CSV line per track point. A header line comes first only when exportWithTitle is
   * set (see openOutRecord). The tour summary goes only to the info output, and only when the
   * trace level is above 0.
   */
  public void saveTourAsCsv(Tour tour, File file) throws Exception {
    Utils.printInfo("\nCSV Export Filter for tour " + tour.getName() + " ===========================", null, null);
    
    if (settings.getTraceLevel() > 0) {
        Utils.printInfo("mode", tour.getMode(), null);
        Utils.printInfo("start date",  tour.getStartDate(), null);
        Utils.printInfo("start time", tour.getStartTime(), null);
        Utils.printInfo("start odometer", String.valueOf(tour.getOdo()), " km");
        Utils.printInfo("start altitude",String.valueOf(tour.getStartAlt()), " m");
        Utils.printInfo("start pulse", String.valueOf(tour.getStartPulse()), "/min");
        Utils.printInfo("time recorded", tour.getRecTime(), " h:mm:ss");
        Utils.printInfo("distance recorded", String.valueOf(tour.getDist()), " km");
        Utils.printInfo("total height gain", String.valueOf(tour.getAltUp()), " m");
        Utils.printInfo("max alt", String.valueOf(tour.getAltMax()), " m");
        Utils.printInfo("min alt", String.valueOf(tour.getAltMin()), " m");
        Utils.printInfo("max pulse", String.valueOf(tour.getPulseMax()), " bpm");
        Utils.printInfo("min pulse", String.valueOf(tour.getPulseMin()), " bpm");
        Utils.printInfo("average pulse", String.valueOf(tour.getPulseAvg()), " bpm");
        Utils.printInfo("max temp", String.valueOf(tour.getTempMax()), " \u00b0C");
        Utils.printInfo("min temp", String.valueOf(tour.getTempMin()), " \u00b0C");
        Utils.printInfo("average temp", String.valueOf(tour.getTempAvg()), " \u00b0C");
        Utils.printInfo("max power", String.valueOf(tour.getPowerMax()), " Watt");
        Utils.printInfo("average power", String.valueOf(tour.getPowerAvg()), " Watt");
    }


    // The shared field is replaced for each tour, so the file gets exactly tourDataSet.size() data
    // lines after the optional header.
    tourDataSet = tour.getDataSet();
    this.openOutRecord(file, "CSV");
    for (int i = 0; i < tourDataSet.size(); i++) {
      TrackPoint tp = (TrackPoint) tourDataSet.get(i);
      outRec.println(tp.toCSV());
    }
    this.closeOutRecord();
  }

  /**
   * Uses the same directory and naming rules as the CSV variant, with the .cdm extension.
   */
  public void saveTourAsCdm(Tour tour) throws Exception {
  	String tmpSaveDir;
  	if (settings.isCreateDataYearDir()) {
    tmpSaveDir = settings.getDataDirectory()+File.separator+tour.getStartDateYear();
  	} else {
    tmpSaveDir = settings.getDataDirectory();
  	}
  	File tmpDir = new File(tmpSaveDir);
  	if (! tmpDir.exists()) {
      tmpDir.mkdirs();
  	}
    tour.setExportFileName(tmpSaveDir + File.separator + tour.getName() + ".cdm");
    File fr = new File(tour.getExportFileName());
    this.saveTourAsCdm(tour, fr);
  }

  /**
   * Writes an INI-like text file. Bracketed section names are each preceded by a blank line from
   * the embedded \n and followed by key=value lines; the note section holds free text, and marks
   * and track points are tab-separated rows. The order of the statements below is the file layout.
   */
  public void saveTourAsCdm(Tour tour, File file) throws Exception {
    Utils.printInfo("\nCDM Export Filter for tour " + tour.getName() + " ===========================", null, null);

    tourDataSet = tour.getDataSet();
    this.openOutRecord(file, "CDM");

    // A fixed version tag forms the first section.
    outRec.println("[CDMParams]");
    outRec.println("Version=12");

    outRec.println("\n[Biker]"); 
    // Biker values come from the program options at export time, not from the tour. The HTML and
    // TUR writers use the tour's own biker fields instead.
    outRec.println("Lastname=" + options.getBikerLastname());
    outRec.println("Firstname=" + options.getBikerFirstname());
    outRec.println("Birthday=" + options.getBikerBirthday());
    outRec.println("Location=" + options.getBikerHomelocation());
    outRec.println("Org=" + options.getBikerOrg());
    outRec.println("PulseUpper1=" + options.getBikerPulseMax());
    outRec.println("PulseLower1=" + options.getBikerPulseMin());
    outRec.println("Weight=" + options.getBikerWeight());
    outRec.println("Height=" + options.getBikerHeight());

    outRec.println("\n[Bike]");
    outRec.println("Type=" + tour.getEquip());

    /* ---------------------------------------------------------
     * for all keys in Bike object create a line
     * ---------------------------------------------------------
     */
    Hashtable bikeData = tour.getBikeData();
    // Every entry of the tour's bike table becomes one key=value line. A Hashtable has no defined
    // iteration order, so the line order can differ between runs.
    Iterator edIt = bikeData.keySet().iterator();
    while (edIt.hasNext()) {
      String key = edIt.next().toString();
      outRec.println(key + "=" + bikeData.get(key).toString());
    }
        
    outRec.println("\n[CCSettings]");
    
    LinkedHashMap ccSettings = tour.getCCSettings();

    /* -------------------------------------------------------------------------------
     * one line per cc setting: key=value, followed by ";unit" if a unit is set
     * -------------------------------------------------------------------------------
     */
    outRec.println("ccDevice=" + tour.getCCDevice());
    // LinkedHashMap iterates in insertion order, so the settings appear in the order the tour
    // stored them. The unit suffix is added only for a non-empty unit: value 120 with unit "km"
    // gives key=120;km, and without a unit gives key=120. Every value must be a CCSetting with a
    // non-null unit.
    Iterator sIt = ccSettings.keySet().iterator();
    while (sIt.hasNext()) {
      String key = sIt.next().toString();
      CCSetting ccSet = (CCSetting) ccSettings.get(key);
    if (ccSet.unit.length() != 0) {
      outRec.println(key + "=" + ccSet.valueInt + ";" + ccSet.unit);
    } else {
      outRec.println(key + "=" + ccSet.valueInt);
    }
    }

    outRec.println("\n[Tour]"); 
    // Tour summary as key=value lines. Numbers go through String.valueOf, so they use Java's
    // default formatting, which does not depend on the locale.
    outRec.println("Key=" + tour.getKey());
    outRec.println("Mode=" + tour.getMode());
    outRec.println("Name=" + tour.getName());
    outRec.println("TrainArea=" + tour.getTrainArea());
    outRec.println("StartDate=" + tour.getStartDate());
    outRec.println("StartTime=" + tour.getStartTime());
    outRec.println("StartPoint=" + tour.getStartPoint());
    outRec.println("EndPoint=" + tour.getEndPoint());
    outRec.println("StartOdometer=" + String.valueOf(tour.getOdo()));
    outRec.println("StartAltitude=" + String.valueOf(tour.getStartAlt()));
    outRec.println("StartPulse=" + String.valueOf(tour.getStartPulse()));
    outRec.println("TimeRecorded=" + tour.getRecTime());
    outRec.println("LengthOfTrip=" + tour.getLengthOfTrip());
    outRec.println("Distance=" + String.valueOf(tour.getDist()));
    outRec.println("HeightGain=" + String.valueOf(tour.getAltUp()));
    outRec.println("MaxAltitude=" + String.valueOf(tour.getAltMax()));
    outRec.println("MinAltitude=" + String.valueOf(tour.getAltMin()));
    outRec.println("MaxPulse=" + String.valueOf(tour.getPulseMax()));
    outRec.println("MinPulse=" + String.valueOf(tour.getPulseMin()));
    outRec.println("AveragePulse=" + String.valueOf(tour.getPulseAvg()));
    outRec.println("MaxTemp=" + String.valueOf(tour.getTempMax()));
    outRec.println("MinTemp=" + String.valueOf(tour.getTempMin()));
    outRec.println("AverageTemp=" + String.valueOf(tour.getTempAvg()));
    outRec.println("MaxPower=" + String.valueOf(tour.getPowerMax()));
    outRec.println("AveragePower=" + String.valueOf(tour.getPowerAvg()));
    // These counts equal the number of rows written below in [TrackPoints] and [Marks].
    outRec.println("NumberTrackPoints=" + String.valueOf(tourDataSet.size()));
    outRec.println("NumberMarks=" + String.valueOf(tour.getMarker().size()));
    outRec.println("RecordingInterval=" + String.valueOf(tour.getInterval()));
    outRec.println("CalculatedPower=" + String.valueOf(tour.isCalcBikePower()));

    outRec.println("\n[Note]");
    // The description is written as is, so line breaks inside it continue the [Note] section over
    // several lines.
    outRec.println(tour.getDesc());

    outRec.println("\n[Marks]");
  /* --------------
   * commented header line for the marker columns
   * --------------
   */
    String markerHeader = local.getBundleStr("markerHeader").replaceAll("<br>", "");
    // A bundle text "Time;<br>Dist;Note" would produce the line "# Time" TAB "Dist" TAB "Note":
    // the <br> tags are removed and each ';' becomes a tab.
    outRec.println("# " + markerHeader.replace(';', '\t'));
    // The iterator variable from the settings loop is reused to walk the markers.
    sIt = tour.getMarker().iterator();
    while (sIt.hasNext()) {
      Marker nextMarker = (Marker) sIt.next();
      outRec.println(nextMarker.toCDM());
    }
    
    outRec.println("\n[TrackPoints]");
  /* --------------
   * commented header line for the track point columns
   * --------------
   */
    String tourDataSetHeader = local.getBundleStr("tourDataSetHeader").replaceAll("<br>", "");
    outRec.println("# " + tourDataSetHeader.replace(';', '\t'));
    for (int i = 0; i < tourDataSet.size(); i++) {
      TrackPoint tp = (TrackPoint) tourDataSet.get(i);
      // One row per track point, in list order. The file is closed after the last row.
      outRec.println(tp.toCDM());
    }
    this.closeOutRecord();
  }

  /**
   * Writes a standalone HTML report: a header table, a list of links to named anchors, then
   * sections for tour info, biker, tour values, statistics and diagram images, marks, and all
   * track points. Labels come from the Localizer, dates and times are formatted with loc, and
   * speeds and gradients go through nf.
   */
  public void saveTourAsHtm(Tour tour, File file) throws Exception {
    /* -----------------------------------------------
     * number format with exactly one fraction digit
     * -----------------------------------------------
     */
    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
    // The US locale always gives a dot as the decimal separator, whatever loc is. With exactly one
    // fraction digit, 23.46 becomes "23.5", 5 becomes "5.0", and 1234.5 becomes "1,234.5" with
    // grouping.
    nf.setMinimumFractionDigits(1);
    nf.setMaximumFractionDigits(1);
    Utils.printInfo("\nHTML Export Filter for tour " + tour.getName() + " ===========================", null, null);
    tourDataSet = tour.getDataSet();
    // The format text "HTM" never triggers the CSV header line in openOutRecord.
    this.openOutRecord(file, "HTM");
    // Start of HTML document		
    outRec.println("<html>");
    // Start of HEAD section	
    outRec.println("<head>");
    outRec.println("  <meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\">");
    // The title joins the localized document word, the tour name, and the start date and time
    // formatted with loc. &amp; is the escaped ampersand.
    outRec.println("  <title>bXp &amp; Cdm "+local.getBundleStr("exportDoc")+": "+tour.getName()+" "+tour.getStartDate(loc)+" "+tour.getStartTime(loc)+"</title>");
    outRec.println("  <meta content=\""+local.getBundleStr("link2homeSite")+"\" name=\"Jan Beispiel &amp; Eva Muster\">");
    outRec.println("  <meta content=\"Documentation created by bikeXperince &amp; CyclingDataManager\" copyright=\"Copyright "+local.getBundleStr("copyright")+"\">");
    outRec.println("</head>");
    // Start of BODY document		
    outRec.println("<body style=\"color: rgb(0, 0, 0); background-color: rgb(225, 225, 225);\" alink=\"#000099\" link=\"#000099\" vlink=\"#990099\">");

    // Start of HEADER table		
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"10\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    // Start column of bXp logo			
    outRec.println("      <td>");
    // Both logo cells link to the home site address from the bundle. The images load from fixed
    // remote addresses.
    outRec.println("      <span style=\"text-decoration: underline;\"><a href=\""+local.getBundleStr("link2homeSite")+"\">");
    outRec.println("      <img style=\"border: 0px solid ; width: 100px; height: 100px;\" alt=\"dalvaTec\"");
    outRec.println("           title=\"dalvaTec\" src=\"http://www.bikeportal.example/forum/bxpLarge.gif\"></a></span></td>");
    // Start column of TITLE			
    outRec.println("      <td style=\"text-align: center; color: rgb(0, 121, 189);\">");

    outRec.println("      <h1>"+local.getBundleStr("exportDoc")+" powered by&nbsp;<br>dalvaTec &amp; CyclingDataManager</h1>");
    outRec.println("      </td>");
    // Start column of Cdm logo			
    outRec.println("      <td style=\"text-align: right;\">");
    outRec.println("      <span style=\"text-decoration: underline;\"><a href=\""+local.getBundleStr("link2homeSite")+"\">");
    outRec.println("      <img style=\"border: 0px solid ; width: 100px; height: 100px;\" alt=\"CyclingDataManager\"");
    outRec.println("           title=\"CyclingDataManager\" src=\"http://www.bikeportal.example/forum/cdmLage.gif\"></a></span></td>");
    outRec.println("    </tr>");
    outRec.println("  </tbody>");
    outRec.println("</table>");

    /* -----------------
     * list of all internal references
     * -----------------
     */
    outRec.println("<br>");
    // Link list: each href target matches a name anchor placed in one of the section headings
    // below.
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\">"+tour.getName()+"</h2>");
    outRec.println("<a href=\"#Tourinfo\">"+local.getBundleStr("ctePaneTitleTourInfo")+"</a><br>");
    outRec.println("<a href=\"#Biker\">"+local.getBundleStr("ctePaneTitleTourBiker")+"</a><br>");
    outRec.println("<a href=\"#Values\">"+local.getBundleStr("ctePaneTitleTourValues")+"</a><br>");
    outRec.println("<a href=\"#Statistics\">"+local.getBundleStr("menuTabPaneTourEval")+"</a><br>");
    outRec.println("<a href=\"#Diagrams\">"+local.getBundleStr("menuTabPaneTourDiagram")+"</a><br>");
    outRec.println("<a href=\"#Marks\">"+local.getBundleStr("exportMarks")+"</a><br>");
    outRec.println("<a href=\"#Trackpoints\">"+local.getBundleStr("exportTrackpoints")+"</a><br>");
    /* -----------------
     * tour info
     * -----------------
     */
    outRec.println("<hr style=\"width: 100%; height: 2px;\">");
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Tourinfo\"></a>"+local.getBundleStr("ctePaneTitleTourInfo")+"</h2>");
    // Each section is an outer bordered table that holds an inner borderless table of label and
    // value cells built by createHtmlTourfield.
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    outRec.println("      <td>");

    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    // Each row holds three label/value pairs. The first two pass true, so a 15px spacer follows
    // each of them; the third passes false and ends the row. Labels here are 125px wide.
    createHtmlTourfield(local.getBundleStr("cteTourName"), "125", tour.getName(), true); 
    createHtmlTourfield(local.getBundleStr("cteTourStartDate"), "125", tour.getStartDate(loc), true); 
    createHtmlTourfield(local.getBundleStr("cteTourStartTime"), "125", tour.getStartTime(loc), false); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourMode"), "125", tour.getMode(), true); 
    createHtmlTourfield(local.getBundleStr("cteTourTrainArea"), "125", tour.getTrainArea(), true); 
    createHtmlTourfield(local.getBundleStr("cteTourKey"), "125", tour.getKey(), false); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourStartPoint"), "125", tour.getStartPoint(), true); 
    createHtmlTourfield(local.getBundleStr("cteTourEndPoint"), "125", tour.getEndPoint(), true); 
    createHtmlTourfield(local.getBundleStr("cteTourStartOdometer"), "125", String.valueOf(tour.getOdo()), false); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourDistance"), "125", String.valueOf(tour.getDist()), true); 
    // Recorded time and trip length use the locale variants of the getters, unlike the TUR and CDM
    // writers.
    createHtmlTourfield(local.getBundleStr("cteTourTimeRecorded"), "125", tour.getRecTime(loc), true); 
    createHtmlTourfield(local.getBundleStr("cteTourLengthOfTrip"), "125", tour.getLengthOfTrip(loc), false); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    outRec.println("            <td style=\"font-weight: bold; width: 125px;\">"+local.getBundleStr("exportDesc")+":</td>");
    // The description spans the remaining 7 columns. A full row has 8 cells (three pairs plus two
    // spacers), and the label takes one of them.
    outRec.println("            <td colspan=\"7\" rowspan=\"1\">"+tour.getDesc()+"</td>");
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");

    outRec.println("      </td>");
    outRec.println("    </tr>");
    outRec.println("  </tbody>");
    outRec.println("</table>");
    
    /* -----------------
     * biker info
     * -----------------
     */
    outRec.println("<hr style=\"width: 100%; height: 2px;\">");
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Biker\"></a>"+local.getBundleStr("ctePaneTitleTourBiker")+"</h2>");
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    outRec.println("      <td>");

    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    // Biker fields here come from the tour, not from the options used by the CDM writer.
    createHtmlTourfield(local.getBundleStr("cteBikerLastname"), "125", tour.getBikerLastname(), true); 
    createHtmlTourfield(local.getBundleStr("cteBikerFirstname"), "125", tour.getBikerFirstname(), true); 
    createHtmlTourfield(local.getBundleStr("cteBikerBirthday"), "125", tour.getBikerBirthday(), false); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteBikerLocation"), "125", tour.getBikerHomelocation(), true); 
    createHtmlTourfield(local.getBundleStr("cteBikerPulseUpper1"), "125", String.valueOf(tour.getBikerPulseMax()), true); 
    createHtmlTourfield(local.getBundleStr("cteBikerPulseLower1"), "125", String.valueOf(tour.getBikerPulseMin()), false); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteBikerWeight"), "125", String.valueOf(tour.getBikerWeight()), true); 
    createHtmlTourfield(local.getBundleStr("cteBikerHeight"), "125", String.valueOf(tour.getBikerHeight()), true); 
    createHtmlTourfield(local.getBundleStr("cteBikerOrg"), "125", tour.getBikerOrg(), false); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    // A row with a single field; the other rows in this table have eight cells.
    createHtmlTourfield(local.getBundleStr("cteBikeType"), "125", tour.getEquip(), true); 
    outRec.println("          </tr>");

    outRec.println("        </tbody>");
    outRec.println("      </table>");

    outRec.println("      </td>");
    outRec.println("    </tr>");
    outRec.println("  </tbody>");
    outRec.println("</table>");
    
    /* -----------------
     * tour values
     * -----------------
     */
    outRec.println("<hr style=\"width: 100%; height: 2px;\">");
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Values\"></a>"+local.getBundleStr("ctePaneTitleTourValues")+"</h2>");
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    // Three header cells sit above three inner tables: altitude, pulse and temperature. Inner
    // labels are 75px wide.
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValueAlt")+"</td>");
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValuePulse")+"</td>");
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValueTemp")+"</td>");
    outRec.println("    </tr>");
    outRec.println("    <tr>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueStart"), "75", String.valueOf(tour.getStartAlt()), true); 
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", String.valueOf(tour.getAltMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueUp"), "75", String.valueOf(tour.getAltUp()), true); 
    createHtmlTourfield(local.getBundleStr("cteTourValueMin"), "75", String.valueOf(tour.getAltMin()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueDown"), "75", String.valueOf(tour.getAltDown()), true); 
    // The altitude difference is computed here as max minus min, so 850 and 320 give 530.
    createHtmlTourfield(local.getBundleStr("cteTourValueDiff"), "75", String.valueOf(tour.getAltMax()-tour.getAltMin()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; margin-left: 0px; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", String.valueOf(tour.getPulseMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMin"), "75", String.valueOf(tour.getPulseMin()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueAvg"), "75", String.valueOf(tour.getPulseAvg()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; margin-left: 0px; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", String.valueOf(tour.getTempMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMin"), "75", String.valueOf(tour.getTempMin()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueAvg"), "75", String.valueOf(tour.getTempAvg()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("    </tr>");
    outRec.println("  </tbody>");
    outRec.println("</table>");

    outRec.println("<br>");
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    // Second values table, with max and average for speed, uphill gradient, downhill gradient,
    // power and cadence. Speed and gradients go through nf; power and cadence use plain
    // String.valueOf.
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValueSpeed")+"</td>");
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValueGradUp")+"</td>");
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValueGradDown")+"</td>");
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValuePower")+"</td>");
    outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cteBorderTitleTourValueCad")+"</td>");
    outRec.println("    </tr>");
    outRec.println("    <tr>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", nf.format(tour.getSpeedMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueAvg"), "75", nf.format(tour.getSpeedAvg()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", nf.format(tour.getRiseMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueAvg"), "75", nf.format(tour.getRiseAvg()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", nf.format(tour.getFallMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueAvg"), "75", nf.format(tour.getFallAvg()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", String.valueOf(tour.getPowerMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueAvg"), "75", String.valueOf(tour.getPowerAvg()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("      <td>");
    outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("        <tbody>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueMax"), "75", String.valueOf(tour.getCadenceMax()), true); 
    outRec.println("          </tr>");
    outRec.println("          <tr>");
    createHtmlTourfield(local.getBundleStr("cteTourValueAvg"), "75", String.valueOf(tour.getCadenceAvg()), true); 
    outRec.println("          </tr>");
    outRec.println("        </tbody>");
    outRec.println("      </table>");
    outRec.println("      </td>");
    outRec.println("    </tr>");
    outRec.println("  </tbody>");
    outRec.println("</table>");
    
    /* -----------------
     * statistics
     * -----------------
     */
    outRec.println("<hr style=\"width: 100%; height: 2px;\">");
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Statistics\"></a>"+local.getBundleStr("menuTabPaneTourEval")+"</h2>");
    
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"10\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    outRec.println("      <td style=\"text-align: center; vertical-align: middle;\">");
    // Refers to an image file named <tour name>_stat.png, resolved relative to the HTML file. This
    // method writes no image, and the alt text appears when the file is missing.
    outRec.println("      <img alt=\"ERROR: File not found.\" src=\""+tour.getName()+"_stat.png\"><br>");
    outRec.println("      </td>");
    outRec.println("    </tr>");
    outRec.println("  </tbody>");
    outRec.println("</table>");
    
    /* -----------------
     * diagrams
     * -----------------
     */
    outRec.println("<hr style=\"width: 100%; height: 2px;\">");
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Diagrams\"></a>"+local.getBundleStr("menuTabPaneTourDiagram")+"</h2>");
    
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"10\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    outRec.println("      <td style=\"text-align: center; vertical-align: middle;\">");
    // Same scheme as the statistics image, using the suffix _diag.png.
    outRec.println("      <img alt=\"ERROR: File not found.\" src=\""+tour.getName()+"_diag.png\"><br>");
    outRec.println("      </td>");
    outRec.println("    </tr>");
    outRec.println("  </tbody>");
    outRec.println("</table>");
    
    /* -----------------
     * markers
     * -----------------
     */
    outRec.println("<hr style=\"width: 100%; height: 2px;\">");
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Marks\"></a>"+local.getBundleStr("exportMarks")+"</h2>");
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    // The bundle string must have at least 9 ';'-separated fields, or the loop below throws
    // ArrayIndexOutOfBoundsException partway through the file.
    String[] markerHeader = local.getBundleStr("markerHeader").split(";");
  /* ---------------
   * create headline of marker section
   * ---------------
   */
    for (int i=0; i<9; i++) {
      outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+markerHeader[i]+"</td>");
    }
    // Each marker's toHTM output supplies the cells of its own table row.
    Iterator sIt = tour.getMarker().iterator();
    while (sIt.hasNext()) {
      outRec.println("    <tr>");
      Marker nextMarker = (Marker) sIt.next();
      outRec.println("      "+nextMarker.toHTM());
      outRec.println("    </tr>");
    }
    outRec.println("  </tbody>");
    outRec.println("</table>");      
    
    /* -----------------
     * all track points
     * -----------------
     */
    outRec.println("<hr style=\"width: 100%; height: 2px;\">");
    outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Trackpoints\"></a>"+local.getBundleStr("exportTrackpoints")+"</h2>");
    outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">");
    outRec.println("  <tbody>");
    outRec.println("    <tr>");
    // Needs at least 11 ';'-separated fields; only the first 11 become header cells.
    String[] tourDataSetHeader = local.getBundleStr("tourDataSetHeader").split(";");
    for (int i=0; i<11; i++) {
      outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+tourDataSetHeader[i]+"</td>");
    }
    outRec.println("    </tr>");
    // One table row per track point, with the cells supplied by toHTM.
    for (int i = 0; i < tourDataSet.size(); i++) {
      outRec.println("    <tr>");
      TrackPoint tp = (TrackPoint) tourDataSet.get(i);
      outRec.println("      "+tp.toHTM());
      outRec.println("    </tr>");
    }
    outRec.println("  </tbody>");
    outRec.println("</table>");      

    outRec.println("<br>");
    outRec.println("<small>&copy; 2006, dalvaTec &amp; CyclingDataManager HTML Export &nbsp;V1.0</small><br>");
    outRec.println("</body>");
    outRec.println("</html>");
    // The HTML file is complete only after the closing tags above are written and the stream is
    // closed here.
    this.closeOutRecord();    
  }
  
  /*
   * Creates a label cell and a value cell, plus a spacing cell (15px) if lastCol is set
   */
  private void createHtmlTourfield(String lable, String width, String value, boolean lastCol) {
    // Writes to outRec, so it may only be called while saveTourAsHtm has the stream open. width is
    // a pixel count as text: "125" gives width: 125px. The label is inserted unchanged, followed
    // by a colon.
    outRec.println("            <td style=\"font-weight: bold; width: "+width+"px;\">"+lable+":</td>");
    outRec.println("            <td>"+value+"</td>");
    // The flag adds a trailing spacer cell. Callers pass true for every field except the last one
    // in a row.
    if (lastCol) {
      outRec.println("            <td style=\"width: 15px;\"></td>");
    }
  }
  
  /**
   * Uses the same directory and naming rules as the CSV variant, with the .tur extension.
   */
  public void saveTourAsTur(Tour tour) throws Exception {
  	String tmpSaveDir;
  	if (settings.isCreateDataYearDir()) {
    tmpSaveDir = settings.getDataDirectory()+File.separator+tour.getStartDateYear();
  	} else {
    tmpSaveDir = settings.getDataDirectory();
  	}
  	File tmpDir = new File(tmpSaveDir);
  	if (! tmpDir.exists()) {
      tmpDir.mkdirs();
  	}
    tour.setExportFileName(tmpSaveDir + File.separator + tour.getName() + ".tur");
    File fr = new File(tour.getExportFileName());
    this.saveTourAsTur(tour, fr);
  }


  /**
   * Writes the line-based TUR layout: a header block with one value per line, the biker block,
   * device totals and reserve lines, then a count followed by the track point block, and finally
   * the markers. Values go through shipOutTurRecord, so every line ends with a bare '\n'. The
   * stream is opened here directly, not through openOutRecord, so the CSV header never applies.
   */
  public void saveTourAsTur(Tour tour, File file) throws Exception {
    try {
      Utils.printInfo("\nTUR Export Filter for tour " + tour.getName() + " ===========================", null, null);
      if (file.exists()) {
        System.err.println("\nWarning: " + "Overwriting TUR-file " + file.getPath());
      }
      // outRec is assigned here and closed at the end of the try only when no exception occurs.
      // IOExceptions are rethrown unchanged, and other exceptions propagate as well.
      outRec = new PrintStream(new FileOutputStream(file));

      /* -----------------
       * begin header data
       * -----------------
       */
      this.shipOutTurRecord("HACtronic - Tour");
      // Fixed header values written as literal lines.
      this.shipOutTurRecord("3");
      // Type line: "0" for Run or Ski, "1" for the two device names tested next, "2" for every
      // other tour. The non-short-circuit | evaluates both comparisons, so getMode and getCCDevice
      // must not return null.
      if (tour.getMode().equals("Run") | tour.getMode().equals("Ski")) {
        this.shipOutTurRecord("0");
      } else
      if (tour.getCCDevice().equals("HAC4") | tour.getCCDevice().startsWith("Polar")) {
        this.shipOutTurRecord("1");
      } else {
        this.shipOutTurRecord("2");
      }
      this.shipOutTurRecord("0");
      this.shipOutTurRecord(tour.getName());
      this.shipOutTurRecord(tour.getStartPoint());
      this.shipOutTurRecord(tour.getEndPoint());
      this.shipOutTurRecord(tour.getStartDate());
      // Keeps hours and minutes: "14:07:33" becomes "14:07". A start time shorter than five
      // characters makes substring throw.
      this.shipOutTurRecord(tour.getStartTime().substring(0, 5));
      // number of description lines
      int descDs;
      // Counts the description's lines: 0 when it is empty, otherwise 1 plus one per '\n'.
      // "a\nb\nc" gives 3, and a trailing newline also counts, so "a\n" gives 2.
      descDs = (tour.getDesc().length() > 0 ? 1:0);
      for (int i=0; i<tour.getDesc().length(); i++) {
        descDs = (tour.getDesc().charAt(i) == '\n' ? descDs+1:descDs);
      }
      this.shipOutTurRecord(descDs);
      // An empty description writes only the count 0 and no text line.
      if (tour.getDesc().length() > 0) {
        this.shipOutTurRecord(tour.getDesc());
      }
      // Distance in hundredths after rounding: 5.5 becomes 550.
      this.shipOutTurRecord(Math.round(tour.getDist() * 100));
      this.shipOutTurRecord(tour.getLengthOfTripInSec());
      this.shipOutTurRecord("00A696C0");
      this.shipOutTurRecord(tour.getAltMax());
      // Altitude range as max minus min: 850 and 320 give 530.
      this.shipOutTurRecord(tour.getAltMax() - tour.getAltMin());
      this.shipOutTurRecord("0.0");
      this.shipOutTurRecord(tour.getRiseAvg());
      this.shipOutTurRecord(tour.getSpeedAvg());
      this.shipOutTurRecord(tour.getTempAvg());
      this.shipOutTurRecord(tour.getPulseAvg());
      // Writes two lines chosen by mode: Bike 0 and 2, Bike2 -1 and 2, Run 0 and 0, Ski -1 and 1,
      // Ski/Bike 0 and 2, and any other mode 0 and 0.
      if (tour.getMode().equals("Bike")) {
        this.shipOutTurRecord("0");
        this.shipOutTurRecord("2");
      } else
      if (tour.getMode().equals("Bike2")) {
        this.shipOutTurRecord("-1");
        this.shipOutTurRecord("2");
      } else
      if (tour.getMode().equals("Run")) {
        this.shipOutTurRecord("0");
        this.shipOutTurRecord("0");
      } else
      if (tour.getMode().equals("Ski")) {
        this.shipOutTurRecord("-1");
        this.shipOutTurRecord("1");
      } else if (tour.getMode().equals("Ski/Bike")) {
        this.shipOutTurRecord("0");
        this.shipOutTurRecord("2");
      } else {
        this.shipOutTurRecord("0");
        this.shipOutTurRecord("0");
      }
      this.shipOutTurRecord("1");
      // Start date and time in seconds, narrowed to int, so any value above Integer.MAX_VALUE
      // would wrap around.
      this.shipOutTurRecord((int)tour.getStartDateTimeInSec());
      // Six placeholder lines, each holding the word Reserve.
      for (int i=0; i<6; i++) {
        this.shipOutTurRecord("Reserve");
      }
      
      /* ------------------------------
       * biker data
       * ------------------------------
       */
      this.shipOutTurRecord(tour.getBikerLastname());
      this.shipOutTurRecord(tour.getBikerFirstname());
      this.shipOutTurRecord(tour.getBikerBirthday());
      this.shipOutTurRecord(tour.getBikerOrg());
      // Weight and bike mass are rounded to whole numbers before writing.
      this.shipOutTurRecord(Math.round(tour.getBikerWeight()));
      this.shipOutTurRecord(tour.getBikerPulseMax());
      this.shipOutTurRecord(tour.getBikerPulseMin());
      this.shipOutTurRecord(tour.getEquip());
      this.shipOutTurRecord(Math.round(tour.getBikeMass()));

      /* --------------------------------------------------------
       * device totals, bike 1
       * --------------------------------------------------------
       */
      CCSetting ccSet;
      // Device totals come from the tour's cc settings. Bike and Ski/Bike read the plain keys,
      // Bike2 reads the keys ending in 2, and every other mode reads the plain keys again.
      // Distance is divided by 1000 before writing. The distance, time and height-gain entries
      // must exist, because get returns null for a missing key and reading valueInt would then
      // throw.
      if (tour.getMode().equals("Bike") | tour.getMode().equals("Ski/Bike")) {
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalDist");
        this.shipOutTurRecord(ccSet.valueInt / 1000);
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalTime");
        this.shipOutTurRecord(ccSet.valueInt);
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightGain");
        this.shipOutTurRecord(ccSet.valueInt);
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightLoss");
        this.shipOutTurRecord(ccSet.valueInt);
    /* --------------------------------------------------------
     * device totals, bike 2
     * --------------------------------------------------------
     */
      } else if (tour.getMode().equals("Bike2")) {
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalDist2");
        this.shipOutTurRecord(ccSet.valueInt / 1000);
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalTime2");
        this.shipOutTurRecord(ccSet.valueInt);
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightGain2");
        this.shipOutTurRecord(ccSet.valueInt);
        // A missing height-loss key writes 0 instead, so the number of lines stays the same.
        if (tour.getCCSettings().containsKey("ccDevTotalHeightLoss2")) {
          ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightLoss2");
          this.shipOutTurRecord(ccSet.valueInt);
        } else {
          this.shipOutTurRecord(0);
        }
      } else {
    /* --------------------------------------------------------
     * other tracks
     * --------------------------------------------------------
     */
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalDist");
        this.shipOutTurRecord(ccSet.valueInt / 1000);
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalTime");
        this.shipOutTurRecord(ccSet.valueInt);
        ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightGain");
        this.shipOutTurRecord(ccSet.valueInt);
        if (tour.getCCSettings().containsKey("ccDevTotalHeightLoss")) {
          ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightLoss");
          this.shipOutTurRecord(ccSet.valueInt);
        } else {
          this.shipOutTurRecord(0);
        }
      }
      // Ten more placeholder lines close the totals block.
      for (int i=0; i<10; i++) {
        this.shipOutTurRecord("Reserve");
      }

      /* --------------------------
       * Trackpoints
       * --------------------------
       */
      tourDataSet = tour.getDataSet();
      int numTourDataSet = tourDataSet.size();
      // The count line comes before the track point block.
      this.shipOutTurRecord(numTourDataSet);
      for (int i = 0; i < tourDataSet.size(); i++) {
        TrackPoint tp1 = (TrackPoint) tourDataSet.get(i);
        // Each point's TUR form is written raw, with no line break of its own, and receives the
        // tour start in seconds. A single '\n' after the loop ends the whole block.
        outRec.write(tp1.toTUR(tour.getStartDateTimeInSec()));
      }
      /* --------------------------------
       * end of trackpoint block
       * --------------------------------
       */
      this.outRec.write('\n');
      /* --------------------------
       * Markers
       * --------------------------
       */
      this.shipOutTurRecord(tour.getMarker().size());
      // Marker block: after the count line, each marker writes two lines, its time and then its
      // description.
      Iterator sIt = tour.getMarker().iterator();
      while (sIt.hasNext()) {
        Marker nextMarker = (Marker) sIt.next();
        this.shipOutTurRecord(nextMarker.getTime());
        this.shipOutTurRecord(nextMarker.getDesc());
      }
      if (outRec != null) {
        outRec.close();
      }
    } catch (IOException ex) {
      throw ex;
    }
  }


  /**
   * Writes the raw buffer to a file chosen by the user. No extension is appended, so the file
   * keeps exactly the name entered. Cancel writes nothing and shows no message.
   */
  public void saveToursAsDat(Component comp) throws Exception {
    try {
      Utils.printInfo("\nDAT Export Filter ===========================", null, null);
      File datFile = null;
      JFileChooser chooser = new JFileChooser(settings.getCdmRawDir());
      chooser.setDialogTitle(local.getBundleStr("progname") + " - " + local.getBundleStr("fileChooserSaveTitle"));
      PgmFileFilter filter = new PgmFileFilter();
      filter.addExtension("dat");
      filter.setDescription(local.getBundleStr("hacFileExtDesc"));
      chooser.setFileFilter(filter);
      if (chooser.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION) {
        datFile = chooser.getSelectedFile();
        if (datFile.exists()) {
          System.err.println("\nWarning: " + "Overwriting DAT-file " + datFile.getName());
        }
        // The buffer size equals recordLength, which must be above 0 or the BufferedOutputStream
        // constructor throws IllegalArgumentException. Exactly the first recordLength bytes of
        // byteData are written, so byteData must hold at least that many.
        BufferedOutputStream buffOutStream = new BufferedOutputStream(new FileOutputStream(datFile), recordLength);
        buffOutStream.write(byteData,0,recordLength);

        // The stream was created just above, so this check always passes; close flushes the buffer
        // to the file.
        if (buffOutStream != null) {
          buffOutStream.close();
        }
        // The confirmation shows the full path of the written file.
        JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirmRaw") + datFile.getPath(), local.getBundleStr("progname") + " " + local.getBundleStr("version") + " - " + local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (IOException ex) {
      throw ex;
    }
  }

  /**
   * Starts a new export file in outRec and replaces the previous stream without closing it, so the
   * caller must have closed the last file first. An existing file is truncated after a warning on
   * the error stream.
   */
  public void openOutRecord(File file, String format) throws IOException {
    if (file.exists()) {
      System.err.println("\nWarning: " + "Overwriting " + format + "-file " + file.getPath());
    }
    // The HTML page declares ISO-8859-1 and is written in it; the other formats use the platform's.
    outRec = format.equals("HTM") ? new PrintStream(new FileOutputStream(file), false, "ISO-8859-1")
                                  : new PrintStream(new FileOutputStream(file));
    // The header line is the same bundle text tourDataSetHeader used in the CDM and HTML track
    // point sections, written as is with its ';' separators.
    if (format.equals("CSV") && exportWithTitle) {
      outRec.println(local.getBundleStr("tourDataSetHeader"));
    }
  }

  /**
   * Writes one line ending with the platform line separator, through println.
   */
  public void shipOutRecord(String line) throws IOException {
    outRec.println(line);
  }

  /**
   * TUR lines end with a bare '\n' written as a byte, whatever line separator println would use on
   * the platform.
   */
  public void shipOutTurRecord(String str) throws IOException {
    outRec.print(str);
    outRec.write('\n');
  }

  /**
   * The int and float overloads print numbers in Java's default form, so 12.5f prints as "12.5",
   * and each value is followed by the same bare '\n'.
   */
  public void shipOutTurRecord(int i) throws IOException {
    outRec.print(i);
    outRec.write('\n');
  }

  public void shipOutTurRecord(float f) throws IOException {
    outRec.print(f);
    outRec.write('\n');
  }

  /**
   * Does nothing while no file has ever been opened. After closing, outRec still refers to the
   * closed stream.
   */
  public void closeOutRecord() throws IOException {
    if (outRec != null) {
      outRec.close();
    }
  }

  /**
   * Creates the log in the data directory under the bundle file name, but only when logging is
   * enabled and this instance has no log yet. With exportWithTitle a header line comes first, so
   * this must run after the dialog values are read.
   */
  public void openOutTour() throws IOException {
    if (settings.isCreateHac2bXpLog()) {
      if (outTour == null) {
        File ft = new File(settings.getDataDirectory() + File.separator + local.getBundleStr("outputFile"));
        if (ft.exists()) {
          System.err.println("\nWarning: " + "Overwriting Logfile " + ft.getPath());
        }
        outTour    = new PrintStream(new FileOutputStream(ft));
        if (exportWithTitle) {
          outTour.println(local.getBundleStr("tourHeader"));
        }
      }
    }
  }

  /**
   * Appends the tour's toString line to the log. With logging enabled, openOutTour must have run
   * first, or outTour is null.
   */
  public void shipOutTour(Tour actTour) throws IOException {
    if (settings.isCreateHac2bXpLog()) {
      outTour.println(actTour.toString());
    }
  }

  /**
   * Closes the log when logging is enabled. outTour keeps its reference, so a later openOutTour on
   * the same instance finds it non-null and opens no new file.
   */
  public void closeOutTour() throws IOException {
    if (settings.isCreateHac2bXpLog()) {
      if (outTour != null) {
        outTour.close();
      }
    }
  }
  /**
   * Keeps the dialog controls in step with the selected index: DAT (0) disables the all/selected
   * choice, and only CSV (2) enables the title checkbox. getExportParameter registers it after the
   * initial selection is made.
   */
  class ComboBoxListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            JComboBox jCBtmp = (JComboBox)actionEvent.getSource();
            int actSel = jCBtmp.getSelectedIndex();
            if (actSel == 0) {
              rb1.setEnabled(false);
              rb2.setEnabled(false);
            } else {
              rb1.setEnabled(true);
              rb2.setEnabled(true);
            }
            if (actSel == 2) {
              cb1.setEnabled(true);
            } else {
              cb1.setEnabled(false);
            }
        }
    }
    
  /**
   * Returns the code of the last completed export, or 0 if there has been none. Both exportTour
   * and getExportParameter set it.
   */
  public int getLastFormat() {
    return lastFormat;
  }

  
}
