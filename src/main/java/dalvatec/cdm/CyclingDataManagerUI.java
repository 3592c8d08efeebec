/*
 * Main window of the cycling-data manager. It loads localized resources, options and settings,
 * builds the menus and a sortable tour table, then lets the user open a raw .dat file, import
 * tours or read a cycling computer over the serial port. Each read is handed the shared byteData
 * buffer, and the result comes back as a BxpCdmEvent whose handler calls openCCDevice to turn that
 * buffer into Tour objects for tours, TourDataModel and the TableSorter view. The tours vector and
 * the table model use the same model row index, which every handler gets by passing view rows
 * through sorter.modelIndex. A non-null comp means the frame runs inside a host program: it then
 * takes the host's look and feel, skips the log window and System.exit, and shows the Trans2bXp
 * popup commands that hand selected tours over by firing an event.
 */
package dalvatec.cdm;

import dalvatec.device.CCDeviceHandler;
import dalvatec.device.CCSetting;
import dalvatec.filter.ExportTours;
import dalvatec.filter.ImportTours;
import dalvatec.graphic.UIColors;
import dalvatec.resource.Localizer;
import dalvatec.rxtx.ReadCCDevice;
import dalvatec.setting.Options;
import dalvatec.setting.OptionsDialog;
import dalvatec.setting.Settings;
import dalvatec.setting.SettingsDialog;
import dalvatec.tour.Tour;
import dalvatec.ui.AboutBox;
import dalvatec.ui.CreateMessages;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventListener;
import dalvatec.util.BxpCdmEventService;
import dalvatec.util.CreateDumpInfo;
import dalvatec.util.EquipData;
import dalvatec.util.PgmFileFilter;
import dalvatec.util.RedirectSystemOutput;
import dalvatec.util.SimpleHTMLViewer;
import dalvatec.util.TableSorter;
import dalvatec.util.Utils;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Implements TableModelListener so that edits to the name, equipment and training-area cells are
 * copied into the matching Tour. Implements BxpCdmEventListener so that read results and tour-edit
 * results arrive through the event service registered in jbInit.
 */
public class CyclingDataManagerUI
            extends JFrame
            implements TableModelListener, BxpCdmEventListener
{
    private static final long serialVersionUID = 2982545924761948818L;

    /**
     * Locale passed on to CCDeviceHandler, ReadCCDevice and CdmTourEdit; the localized strings
     * themselves come from local.
     */
    private  Locale       loc;
    /**
     * Static, so all instances of this frame share it; each constructor call replaces it with a
     * Localizer for its own locale.
     */
    private static Localizer local;

    /**
     * Log window, created only when comp is null; the show-log item that drives it is hidden
     * otherwise, and exit disposes it only in the standalone case.
     */
    private RedirectSystemOutput rso;
    /**
     * Host component when embedded, null when standalone; this one null test decides the
     * look-and-feel handling, the log window, the exit behaviour and whether the Trans2bXp
     * commands can appear.
     */
    private Component comp;

    private static final int byteDataMaxLength = 81930;
    /**
     * Fixed-size raw-data buffer shared by ReadCCDevice, CCDeviceHandler, ExportTours and the dump
     * writer; the dump and the exports use only its first settings.getCcDevice().getRawDataSize()
     * bytes.
     */
    private byte[]  byteData = new byte[byteDataMaxLength];
    /**
     * File of the last .dat read; set to null before a serial sync, so openCCDevice then passes
     * null to the device handler.
     */
    private File    rawDataFile;

    /**
     * Loaded tours, indexed like the model rows of tdm; decodes and imports append to it, and
     * clearing or deleting rows removes from it as from tdm.
     */
    private Vector<Tour>         tours     = new Vector<Tour>(200);
    /**
     * Created by newTourDataModel on the first decode or import; null means the table has no model
     * yet, which several handlers test before enabling saving or touching rows.
     */
    private TourDataModel        tdm;
    /**
     * Sorting view over tdm; its modelIndex turns a visible row into the row index used for both
     * tdm and tours.
     */
    private TableSorter          sorter;

    /**
     * Device values from the last decode or import; LinkedHashMap keeps insertion order, and
     * updateCCHeaderFields lays out the header fields in that order.
     */
    private LinkedHashMap ccSettings;

    /**
     * Biker data and equipment list, loaded from the file named by the optionsfile bundle entry;
     * openCCDevice and tableChanged read biker weight, height and equipment from it.
     */
    private  Options      options;
    /**
     * Program settings, loaded from the file named by extensionsfile: device name, serial port,
     * raw directory, window geometry, trace level and default training area.
     */
    private  Settings     settings;
    /**
     * Scratch maps that the options and settings dialogs fill with edits; every caller clears them
     * as soon as the dialog returns, so each dialog starts with empty maps.
     */
    private  Hashtable    equipChanges    = new Hashtable();
    private  Hashtable    activityChanges = new Hashtable();

    /**
     * Window icon source: one image on Windows and another on every other system.
     */
    private  URL          urlPgmLogo;
    private  ImageIcon    pgmLogo;

    /**
     * Lower-cased os.name system property, tested with startsWith for windows and mac.
     */
    private	 String       osName;

    /**
     * Menu bar and its entries; jbInit sets their texts, listeners and nesting.
     */
    private JMenuBar jMenuBarStd = new JMenuBar();
    private JMenu jMenuFile	 	 = new JMenu();
    private JMenu jMenuHelp		 = new JMenu();
    private JMenu jMenuSettings  = new JMenu();

    private JMenuItem jMenuItemHelpAbout  = new JMenuItem();
    private JMenuItem jMenuItemHelpTA     = new JMenuItem();
    private JMenuItem jMenuItemHelpShort  = new JMenuItem();
    private JMenuItem jMenuItemFileOpen   = new JMenuItem();
    private JMenuItem jMenuItemSyncCC     = new JMenuItem();
    private JMenuItem jMenuItemExit       = new JMenuItem();
    private JMenuItem jMenuItemSaveTours  = new JMenuItem();

    private JMenuItem jMenuItemPgmSettings  = new JMenuItem();
    private JMenuItem jMenuItemOptions      = new JMenuItem();

    /**
     * Right-click popup for the tour table; popupMenuActionPerformed tells its items apart by the
     * action commands set in jbInit.
     */
    private JPopupMenu jPopupMenuTabTours       = new JPopupMenu();
    private JMenuItem  jPMenuItemSaveTours      = new JMenuItem();
    private JMenuItem  jPMenuItemEditTour       = new JMenuItem();
    private JMenuItem  jPMenuItemDeslect        = new JMenuItem();
    private JMenuItem  jPMenuItemSelectAll      = new JMenuItem();

    /**
     * Trans2bXp submenu, hidden at start and shown by updateTabTours only when comp is non-null;
     * its items go to pMenuTrans2bXpActionPerformed, which matches their action commands.
     */
    private JMenu      jPMenuTransTours              = new JMenu();
    private JMenuItem  jPMenuItemTrans2bXp           = new JMenuItem();
    private JMenuItem  jPMenuItemTrans2bXpAndExit    = new JMenuItem();
    private JMenuItem  jPMenuItemTrans2bXpSaveAndExit= new JMenuItem();
    private JMenuItem  jPMenuItemTrans2bXpSaveAsCdmAndExit = new JMenuItem();
    private JMenuItem  jPMenuItemTrans2bXpSaveAsTur  = new JMenuItem();

    private JMenuItem  jPMenuItemTabClear        = new JMenuItem();
    private JMenuItem  jPMenuItemTabDelEntries   = new JMenuItem();

    /**
     * Toggles the log window; hidden when embedded because rso is not created then.
     */
    private JCheckBoxMenuItem jCheckBoxMenuItemShowLog = new JCheckBoxMenuItem();

    /**
     * Look-and-feel choices; menuLafActionPerformed identifies them by the component names set in
     * jbInit, not by their visible text.
     */
    private JMenu      jMenuLaF                  = new JMenu();
    private JRadioButtonMenuItem jRBMenuItemCrossLaF   = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem jRBMenuItemMotifLaF   = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem jRBMenuItemSystemLaF  = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem jRBMenuItemAquaLaF    = new JRadioButtonMenuItem();

    /**
     * Header panel of device values; it starts with eight placeholder fields, and
     * updateCCHeaderFields replaces them after a decode.
     */
    private JPanel jPanelSettings = new JPanel();

    private JScrollPane jScrollPaneTours = new JScrollPane();
    /**
     * Created in the constructor only after the look and feel has been set.
     */
    private JTable jTabTours;

    /**
     * CyclingDataManagerUI - Main GUI of the program
     * @param comp - if program running internal in an other program
     * @param mode - internal look and feel
     * @param loc - default Locale
     * @param lookAndFeel - name of the external look and feel
     * @throws Exception
     */
    public CyclingDataManagerUI(Component comp, int mode, Locale loc, String lookAndFeel)
    throws Exception
    {
    	// Any failure in setup is logged and the frame disposed; the exception is not passed on,
    	// even though the constructor declares it.
    	try
        {
    		this.loc = loc;
    		this.comp = comp;
    		//-----------------------------------------------------
            // get user preferred language
            //-----------------------------------------------------
            local = new Localizer(loc);

            // get client operating system
            osName = System.getProperties().getProperty("os.name").toLowerCase();

            try
            {
                // The Skin theme pack is loaded in every case, so the Skin look and feel that the
                // Aqua menu item applies later has a skin to draw with.
                URL urlTheme = local.getURL("resources/themepack.zip");
                SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(urlTheme));
                
                // Standalone, Utils.setupLookAndFeel chooses the look and feel from mode;
                // embedded, the class name the host passes in lookAndFeel is applied.
                if (comp==null) 
                    Utils.setupLookAndFeel(mode);
                 else
                	UIManager.setLookAndFeel(lookAndFeel);   
                    
              } catch (Exception exc)
              {
                // A look-and-feel failure is only logged, and setup continues with whatever look
                // and feel is active.
                exc.printStackTrace();
                String msg = exc.getClass().getName()
                             +": " +exc.getMessage() +"\n" +"Error loading L&F: !";
                System.err.println(msg);
              }	    	

		      // Options and settings must exist before the table and jbInit, which read window
		      // size, location, equipment and column data from them.
		      options = new Options(local.getBundleStr("optionsfile"), local);
		      settings = new Settings(local.getBundleStr("extensionsfile"));

		      jTabTours = new JTableTours(local);

		      // osName can be null when the property is missing; that case takes the non-Windows
		      // icon.
		      if ((osName != null) && (osName.startsWith("windows"))) {
		        urlPgmLogo = local.getURL("resources/cdmIcon16.gif");
		      }
		      else {
		        urlPgmLogo = local.getURL("resources/cdm_k.gif");
		      }

		      pgmLogo = new ImageIcon(urlPgmLogo);

		      // When Options reports isCreateDefaultIni, the options dialog runs before the window
		      // is shown, so tours built later have biker and equipment data.
		      if (options.isCreateDefaultIni()) {
		        OptionsDialog dialog = new OptionsDialog(this, local);
		        dialog.getUserInput(options, settings, equipChanges, activityChanges);
		      }

		      // Same for the settings file; activity edits from that dialog are pushed into every
		      // piece of equipment before the maps are cleared below.
		      if (settings.isCreateDefaultIni()) {
		        SettingsDialog dialog = new SettingsDialog(this, local);
		        dialog.getUserInput(settings, activityChanges);
		        options.updateAllEquipmentActivity(activityChanges);
		      }

		      // The first-start dialogs leave entries in both maps, and later dialogs expect them
		      // empty.
		      activityChanges.clear();
		      equipChanges.clear();

		//-----------------------------------------------------
        // create log pane
        //-----------------------------------------------------
		if (comp == null) 
			{
            // Created only standalone; the show-log check box is visible in that case alone,
            // because its handler calls rso.
            rso = new RedirectSystemOutput(local.getBundleStr("logPaneTitle"));
            jCheckBoxMenuItemShowLog.setVisible(true);
            } 
		else  {
				jCheckBoxMenuItemShowLog.setVisible(false);
			  }
	        
	    //-----------------------------------------------------
        // Initialize all menu and dialog fields
        //-----------------------------------------------------
	    jbInit();
	    // Every menu item field was constructed before the look and feel was set above;
	    // updateComponentTreeUI reinstalls the UI delegates of the whole tree so they follow the
	    // active look and feel.
	    SwingUtilities.updateComponentTreeUI(this);
	    
	    //-----------------------------------------------------
        // Desable/Enable file open, export and import menu point
        // depending on the platform
        //-----------------------------------------------------
        jMenuItemSaveTours.setEnabled(false);
        // Saving stays disabled and the Trans2bXp items stay hidden until newTourDataModel or
        // updateTabTours turns them on.
        setVisibleMenuTrans2comp(false);

        // Without the serial communication API the sync item is hidden, which leaves file open and
        // import as the only ways to load tours.
        if (!Utils.commApiInstalled()) jMenuItemSyncCC.setVisible(false);
        // Only the first if is tied to the mac test. The Motif and Metal checks below run on every
        // platform and hide the entry that would duplicate the System item, whose text is the
        // system look-and-feel name.
        if (osName != null && osName.startsWith("mac"))
                jRBMenuItemAquaLaF.setVisible(false);
            if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Motif"))
                jRBMenuItemMotifLaF.setVisible(false);
            if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal"))
                jRBMenuItemCrossLaF.setVisible(false);

	    //-----------------------------------------------------
        // set the selected look and feel for the menu buttons
        //-----------------------------------------------------
        if (comp==null) 
        	{
        	// Mode 0 selects Metal, or System when the system look and feel is Metal itself. Mode
        	// 1 selects System, mode 2 the Aqua item, and mode 3 Motif. In every case the System
        	// item is chosen when it names the same look and feel, because the duplicate entry was
        	// hidden above.
        	if (mode==0) 
            {
            if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal"))
                jRBMenuItemSystemLaF.setSelected(true);
            else 
            	jRBMenuItemCrossLaF.setSelected(true);
            } 
        	else if (mode==1) 
        		{
        			jRBMenuItemSystemLaF.setSelected(true);
        		 } 
        		else if (mode==2)
        			{
        			  if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Aqua"))
        				  jRBMenuItemSystemLaF.setSelected(true);
        			  else 
        				  jRBMenuItemAquaLaF.setSelected(true);
        			 } 
            			else if (mode==3)
            		   		{
        						if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Motif"))
        							jRBMenuItemSystemLaF.setSelected(true);
        						else 
        							jRBMenuItemMotifLaF.setSelected(true);
            		   		 }
        	}
        else	//setze das Menu Look and Feel dem vom log-in passiv
        	{
        	// Embedded: the radio item is chosen from the name of the host's look and feel; Skin
        	// and Aqua both map to the Aqua item, since that item applies SkinLookAndFeel, and
        	// Windows maps to System.
        	if 		(Utils.getLookAndFeelName(lookAndFeel).equals("Metal")) 
		        	{
		        		if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal"))
		        		    jRBMenuItemSystemLaF.setSelected(true);
		        		else 
		        		    jRBMenuItemCrossLaF.setSelected(true);
		        	} 
        	else if (Utils.getLookAndFeelName(lookAndFeel).equals("Windows")) 
		        	{
		        		jRBMenuItemSystemLaF.setSelected(true);
		        	}
        	else if ((Utils.getLookAndFeelName(lookAndFeel).equals("Skin")|(Utils.getLookAndFeelName(lookAndFeel).equals("Aqua")))) 
		        	{
	    			  if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Aqua"))
	    				  jRBMenuItemSystemLaF.setSelected(true);
	    			  else 
	    				  jRBMenuItemAquaLaF.setSelected(true);
		        	}
        	else if (Utils.getLookAndFeelName(lookAndFeel).equals("Motif")) 
		        	{
			        	if (Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Motif"))
		        		    jRBMenuItemSystemLaF.setSelected(true);
			        	else 
		        		    jRBMenuItemMotifLaF.setSelected(true);
		        	}
        	}
    	
	    //-----------------------------------------------------
        // now we are set up. show the GUI
        //-----------------------------------------------------
	    setVisible(true);
        
	    //-----------------------------------------------------
        // dump relevant settings for the serial port
        //-----------------------------------------------------
        CreateDumpInfo sdi = new CreateDumpInfo(local);
        // Prints the summary CreateDumpInfo builds from settings once the window is visible.
        System.out.println(sdi.dumpInfo(settings));
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            String msg = e.getClass().getName()+": " +e.getMessage() +"\n" +"ERROR: Initialise of the program!";
            System.err.println(msg);
            // Only the window is disposed; the constructor still returns normally to its caller.
            this.dispose();
        }
    }
    
    /**
     * Shows or hides the Trans2bXp submenu and each of its items together, so none of them can
     * appear on its own.
     */
    private void setVisibleMenuTrans2comp(boolean flag)
    	{
            jPMenuTransTours.setVisible(flag);
            jPMenuItemTrans2bXp.setVisible(flag);
            jPMenuItemTrans2bXpAndExit.setVisible(flag);
            jPMenuItemTrans2bXpSaveAndExit.setVisible(flag);
            jPMenuItemTrans2bXpSaveAsCdmAndExit.setVisible(flag);
            jPMenuItemTrans2bXpSaveAsTur.setVisible(flag);
	    }
    
    private void jbInit()
    throws Exception
    {

        // Window geometry comes from settings, the same values jMenuItemExit_actionPerformed
        // writes back on exit.
        setSize(settings.getCdmSize());
        setLocation(settings.getCdmLocation());
        // The close box does nothing by itself; what happens on close is left to the
        // CyclingDataManagerUI_windowAdapter registered below.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setName(local.getBundleStr("cdm.progname"));
        setIconImage(pgmLogo.getImage());
        setJMenuBar(jMenuBarStd);
        setState(JFrame.NORMAL);
        setTitle(local.getBundleStr("cdm.progname") + " " + local.getBundleStr("version"));
        getContentPane().setBackground(UIColors.ColorGray86);
        getContentPane().setLayout(new BorderLayout());
        addWindowListener(new CyclingDataManagerUI_windowAdapter(this));

        // Registering here lets edit results (1001) and read results (1003, 1004) reach
        // bXpCdmEventOccurred.
        BxpCdmEventService.getEventService().addBxpCdmEventListener(this);

        jMenuFile.setText(local.getBundleStr("menuFile"));
        jMenuHelp.setText(local.getBundleStr("menuHelp"));
        jMenuItemHelpTA.setText(local.getBundleStr("menuHelpTrainArea"));
        jMenuItemHelpTA.addActionListener(new CyclingDataManagerUI_jMenuItemHelpTA_actionAdapter(this));

        jMenuItemHelpShort.setText(local.getBundleStr("menuHelpShort"));
        jMenuItemHelpShort.addActionListener(new CyclingDataManagerUI_jMenuItemHelpShort_actionAdapter(this));

        jMenuItemHelpAbout.setText(local.getBundleStr("menuHelpAbout"));
        jMenuItemHelpAbout.addActionListener(new CyclingDataManagerUI_jMenuItemHelpAbout_actionAdapter(this));

        jMenuItemFileOpen.setActionCommand(local.getBundleStr("menuFileOpen"));
        jMenuItemFileOpen.setText(local.getBundleStr("menuFileOpen"));
        jMenuItemFileOpen.addActionListener(new CyclingDataManagerUI_jMenuItemFileOpen_actionAdapter(this));

        jMenuItemSyncCC.setActionCommand(local.getBundleStr("menuSyncCC"));
        jMenuItemSyncCC.setText(local.getBundleStr("menuSyncCC"));
        jMenuItemSyncCC.addActionListener(new CyclingDataManagerUI_jMenuItemSyncCC_actionAdapter(this));

        jMenuItemExit.setText(local.getBundleStr("menuExit"));
        jMenuItemExit.addActionListener(new CyclingDataManagerUI_jMenuItemExit_actionAdapter(this));

        jMenuSettings.setActionCommand(local.getBundleStr("menuSettings"));
        jMenuSettings.setText(local.getBundleStr("menuSettings"));
        jMenuItemPgmSettings.setActionCommand(local.getBundleStr("menuProgram"));
        jMenuItemPgmSettings.setText(local.getBundleStr("menuProgram"));
        jMenuItemPgmSettings.addActionListener(new CyclingDataManagerUI_jMenuItemPgmSettings_actionAdapter(this));

        jMenuItemOptions.setText(local.getBundleStr("menuOptions"));
        jMenuItemOptions.addActionListener(new CyclingDataManagerUI_jMenuItemOptions_actionAdapter(this));

        jMenuItemSaveTours.setText(local.getBundleStr("menuSaveTours"));
        jMenuItemSaveTours.addActionListener(new CyclingDataManagerUI_jMenuItemSaveTours_actionAdapter(this));



        jCheckBoxMenuItemShowLog.setSelected(false);
        jCheckBoxMenuItemShowLog.setText(local.getBundleStr("menuShowLog"));
        jCheckBoxMenuItemShowLog.addActionListener(new CyclingDataManagerUI_jCheckBoxMenuItemShowLog_actionAdapter(this));

        // This title and the Metal, Motif and Aqua labels are literal, not localized.
        jMenuLaF.setText("Look and Feel");

        // Labeled Metal because it applies the cross-platform look and feel.
        jRBMenuItemCrossLaF.setText("Metal");
        jRBMenuItemCrossLaF.addActionListener(new CyclingDataManagerUI_menuLafActionAdapter(this));
        jRBMenuItemCrossLaF.setSelected(false);
        // Names such as miFileCrossLaf are the keys menuLafActionPerformed compares; renaming one
        // breaks that mapping.
        jRBMenuItemCrossLaF.setName("miFileCrossLaf");

        // Labeled with the name of the platform look and feel, which is why the constructor hides
        // the Metal, Motif or Aqua entry that would repeat it.
        jRBMenuItemSystemLaF.setText(Utils.getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()));
        jRBMenuItemSystemLaF.addActionListener(new CyclingDataManagerUI_menuLafActionAdapter(this));
        jRBMenuItemSystemLaF.setSelected(false);
        jRBMenuItemSystemLaF.setName("miFileSystemLaf");

        jRBMenuItemMotifLaF.setText("Motif");
        jRBMenuItemMotifLaF.addActionListener(new CyclingDataManagerUI_menuLafActionAdapter(this));
        jRBMenuItemMotifLaF.setSelected(false);
        jRBMenuItemMotifLaF.setName("miFileMotifLaf");

        // Labeled Aqua, but menuLafActionPerformed applies the Skin look and feel for it.
        jRBMenuItemAquaLaF.setText("Aqua");
        jRBMenuItemAquaLaF.addActionListener(new CyclingDataManagerUI_menuLafActionAdapter(this));
        jRBMenuItemAquaLaF.setSelected(false);
        jRBMenuItemAquaLaF.setName("miFileAquaLaf");

        jMenuBarStd.add(jMenuFile);
        jMenuBarStd.add(jMenuHelp);
        jMenuHelp.add(jMenuItemHelpTA);
        jMenuHelp.add(jMenuItemHelpShort);
        jMenuHelp.addSeparator();
        jMenuHelp.add(jMenuItemHelpAbout);

        jMenuFile.add(jMenuItemFileOpen);
        jMenuFile.add(jMenuItemSyncCC);
        jMenuFile.add(jMenuItemSaveTours);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuSettings);
        jMenuFile.add(jCheckBoxMenuItemShowLog);
        jMenuFile.add(jMenuLaF);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuItemExit);

        jMenuSettings.add(jMenuItemPgmSettings);
        jMenuSettings.add(jMenuItemOptions);

        jMenuLaF.add(jRBMenuItemCrossLaF);
        jMenuLaF.add(jRBMenuItemMotifLaF);
        jMenuLaF.add(jRBMenuItemSystemLaF);
        jMenuLaF.add(jRBMenuItemAquaLaF);

        jPMenuItemSaveTours.setText(local.getBundleStr("menuSaveTours"));
        // Action commands miSaveTours to miTabDelEntries must match the strings
        // popupMenuActionPerformed compares.
        jPMenuItemSaveTours.setActionCommand("miSaveTours");
        jPMenuItemSaveTours.addActionListener(new CyclingDataManagerUI_popupMenuActionAdapter(this));

        jPMenuItemEditTour.setText(local.getBundleStr("menuEditTour"));
        jPMenuItemEditTour.setActionCommand("miEditTour");
        jPMenuItemEditTour.addActionListener(new CyclingDataManagerUI_popupMenuActionAdapter(this));

        jPMenuItemDeslect.setText(local.getBundleStr("menuDeselectAll"));
        jPMenuItemDeslect.setActionCommand("miDeselectAll");
        jPMenuItemDeslect.addActionListener(new CyclingDataManagerUI_popupMenuActionAdapter(this));

        jPMenuItemSelectAll.setText(local.getBundleStr("menuSelectAll"));
        jPMenuItemSelectAll.setActionCommand("miSelectAll");
        jPMenuItemSelectAll.addActionListener(new CyclingDataManagerUI_popupMenuActionAdapter(this));

        jPMenuItemTabClear.setText(local.getBundleStr("menuTabClear"));
        jPMenuItemTabClear.setActionCommand("miTabClear");
        jPMenuItemTabClear.addActionListener(new CyclingDataManagerUI_popupMenuActionAdapter(this));

        jPMenuItemTabDelEntries.setText(local.getBundleStr("menuTabDelEntries"));
        jPMenuItemTabDelEntries.setActionCommand("miTabDelEntries");
        jPMenuItemTabDelEntries.addActionListener(new CyclingDataManagerUI_popupMenuActionAdapter(this));

        jPMenuTransTours.setText(local.getBundleStr("menuTransTours"));

        jPMenuItemTrans2bXp.setText(local.getBundleStr("menuTrans2bXp"));
        // Commands miTrans2bXp to miTrans2bXpSaveAsCdmAndExit must match the strings
        // pMenuTrans2bXpActionPerformed compares.
        jPMenuItemTrans2bXp.setActionCommand("miTrans2bXp");
        jPMenuItemTrans2bXp.addActionListener(new CyclingDataManagerUI_pMenuTrans2bXpActionAdapter(this));

        jPMenuItemTrans2bXpAndExit.setText(local.getBundleStr("menuTrans2bXpAndExit"));
        jPMenuItemTrans2bXpAndExit.setActionCommand("miTrans2bXpAndExit");
        jPMenuItemTrans2bXpAndExit.addActionListener(new CyclingDataManagerUI_pMenuTrans2bXpActionAdapter(this));

        jPMenuItemTrans2bXpSaveAndExit.setText(local.getBundleStr("menuTrans2bXpSaveAndExit"));
        jPMenuItemTrans2bXpSaveAndExit.setActionCommand("miTrans2bXpSaveAndExit");
        jPMenuItemTrans2bXpSaveAndExit.addActionListener(new CyclingDataManagerUI_pMenuTrans2bXpActionAdapter(this));

        jPMenuItemTrans2bXpSaveAsTur.setText(local.getBundleStr("menuTrans2bXpSaveAsTur"));
        jPMenuItemTrans2bXpSaveAsTur.setActionCommand("miTrans2bXpSaveAsTur");
        jPMenuItemTrans2bXpSaveAsTur.addActionListener(new CyclingDataManagerUI_pMenuTrans2bXpActionAdapter(this));

        jPMenuItemTrans2bXpSaveAsCdmAndExit.setText(local.getBundleStr("menuTrans2bXpSaveAsCdmAndExit"));
        jPMenuItemTrans2bXpSaveAsCdmAndExit.setActionCommand("miTrans2bXpSaveAsCdmAndExit");
        jPMenuItemTrans2bXpSaveAsCdmAndExit.addActionListener(new CyclingDataManagerUI_pMenuTrans2bXpActionAdapter(this));

        jPopupMenuTabTours.add(jPMenuItemSaveTours);
        jPopupMenuTabTours.add(jPMenuItemEditTour);
        jPopupMenuTabTours.add(jPMenuTransTours);
        jPopupMenuTabTours.addSeparator();
        jPopupMenuTabTours.add(jPMenuItemSelectAll);
        jPopupMenuTabTours.add(jPMenuItemDeslect);
        jPopupMenuTabTours.addSeparator();
        jPopupMenuTabTours.add(jPMenuItemTabClear);
        jPopupMenuTabTours.add(jPMenuItemTabDelEntries);

        jPMenuTransTours.add(jPMenuItemTrans2bXp);
        jPMenuTransTours.add(jPMenuItemTrans2bXpAndExit);
        jPMenuTransTours.add(jPMenuItemTrans2bXpSaveAsTur);
        jPMenuTransTours.add(jPMenuItemTrans2bXpSaveAndExit);
        jPMenuTransTours.add(jPMenuItemTrans2bXpSaveAsCdmAndExit);

        // Zero rows means as many rows as needed, with three columns; the eight placeholder fields
        // below fill three rows holding 3, 3 and 2 fields.
        jPanelSettings.setLayout(new GridLayout(0, 3, 10, 0));
        // updateCCHeaderFields later casts this border to TitledBorder to put the device name in
        // its title.
        jPanelSettings.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ccDevHeader")));

        jScrollPaneTours.setAlignmentY((float) 0.5);
        jScrollPaneTours.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("ccDevListOfTours")));
        jScrollPaneTours.setBackground(UIColors.ColorGray86);

        jTabTours.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Double left click edits a tour, and right click opens the popup; both are handled in
        // jTabTours_mouseClicked.
        jTabTours.addMouseListener(new CyclingDataManagerUI_jTabTours_mouseAdapter(this));

        jTabTours.setSelectionForeground(Color.darkGray);

        getContentPane().add(jPanelSettings,  BorderLayout.NORTH);
        // Placeholder fields showing "-" until a decode replaces the whole panel content.
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevLastTourAt")+ ":",   "-"));
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalDist")+ ":", 	 "-"));
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalTime")+ ":", 	 "-"));
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevWheelperimeter")+ ":","-"));
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevHomeAlt")+ ":", 		 "-"));
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevMaxAlt")+ ":", 	     "-"));
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalHeightGain")+ ":", "-"));
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevWeight")+ ":",		   "-"));

        getContentPane().add(jScrollPaneTours, BorderLayout.CENTER);
        jScrollPaneTours.getViewport().add(jTabTours, null);
    }

    /**
     * Builds the model over the current tours vector, wraps it in a TableSorter and installs the
     * sorter as the table model; setTabTours must run after this, because it configures the
     * columns of the installed model.
     */
    private void newTourDataModel()
    {
        tdm     = new TourDataModel(tours, local.getBundleStr("tourTableHeader").split(";"));
        sorter  = new TableSorter(tdm);
        jTabTours.setModel(sorter);
        sorter.setTableHeader(jTabTours.getTableHeader());
        // Each header entry carries its column width after the last colon: an entry such as
        // Name:120 gives a width of 120.
        setTabTours(local.getBundleStr("tourTableHeader").split(";"));
        // The listener sits on the sorter, which is the table's model, so cell edits reach
        // tableChanged.
        jTabTours.getModel().addTableModelListener(this);
        jTabTours.setSelectionBackground(UIColors.ColorTableSelectionBackground);
        // Column reordering is turned off, so the view columns keep the order setTabTours
        // configured.
        jTabTours.getTableHeader().setReorderingAllowed(false);
        // Each call adds another key listener; callers invoke this method only while tdm is null.
        jTabTours.addKeyListener(new  CyclingDataManagerUI_keyAdapter(this));
        // Saving is enabled as soon as a model exists, even if it holds no rows yet.
        jMenuItemSaveTours.setEnabled(true);
    }

    /**
     * update Table Of Tours
     */
    public void updateTabTours()
    {
    	// When embedded, the Trans2bXp items become visible here, and saving is enabled again
    	// after a clear; updateUI then redraws the table with the current model content.
    	if (comp!=null) setVisibleMenuTrans2comp(true);
        jMenuItemSaveTours.setEnabled(true);
        jTabTours.updateUI();
    }

    /**
     * open Cycling Computer Device
     * @throws Exception
     */
    public void openCCDevice()
    throws Exception
    {
    	// The wait cursor is shown for the whole decode and restored on both the success path and
    	// the failure path.
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {

        // initialize CCDeviceHandler
        CCDeviceHandler devCC = new CCDeviceHandler(this, settings.getCcDevName(), loc);
        // get bike data
        EquipData bike = options.loadEquipment(options.getEquipment().firstElement().toString());
        // setup parameter
        devCC.setBike(bike.getData());
        // The first equipment entry serves as the bike for every decoded tour; bike data, biker
        // weight and height, the source file and the byte buffer all go to the handler before any
        // scan.
        devCC.setBikerValues(options.getBikerWeight(), options.getBikerHeight());
        // rawDataFile is null after a serial sync and holds the chosen file after File Open.
        devCC.setRawDataFile(rawDataFile);
        devCC.setCCData(byteData);

        // Settings are fetched before scanCCData; at a trace level above zero each key is printed
        // with its integer value, string value and unit.
        ccSettings  = devCC.getCCSettings();
        if (settings.getTraceLevel() > 0) {
        	System.out.println(" ");
            System.out.println(local.getBundleStr("ccDevHeader") +" " +devCC.getName());
            System.out.println(" ");
            Iterator sIt = ccSettings.keySet().iterator();
            while (sIt.hasNext()) {
                String key = sIt.next().toString();
                CCSetting ccSet = (CCSetting)ccSettings.get(key);
                System.out.println(key +":   " + ccSet.valueInt + "     " + ccSet.valueStr + " " + ccSet.unit);
              }
            System.out.println(" ");
          }

            // scanCCData decodes the buffer; the decoded tours are appended to the tours field
            // below, as their rows are to the model.
            devCC.scanCCData();
            Vector ccTours = devCC.getCCTours();
            for (int i=0; i < ccTours.size(); i++) {
                Tour tour = (Tour)ccTours.get(i);
                // The key combines first name, last name, start date and trip length;
                // bXpCdmEventOccurred finds the same tour in the table and in tours by this key.
                tour.setKey(Utils.createTourKey(options.getBikerFirstname(), options.getBikerLastname(),
                								tour.getStartDate(), tour.getLengthOfTrip()));
                // set biker informations
                tour.setStartPoint(options.getBikerHomelocation());
                // Start and end point both default to the home location; equipment defaults to the
                // first equipment entry and the training area to the configured default.
                tour.setEndPoint(options.getBikerHomelocation());
                tour.setBikerFirstname(options.getBikerFirstname());
                tour.setBikerLastname(options.getBikerLastname());
                tour.setBikerBirthday(options.getBikerBirthday());
                tour.setBikerOrg(options.getBikerOrg());
                tour.setBikerHomelocation(options.getBikerHomelocation());
                tour.setEquip(options.getEquipment().firstElement().toString());
                tour.setTrainArea(settings.getDefaultTrainArea());
                // Pulse limits are copied last. The description set below embeds key and training
                // area, so key K with area Road gives @key=K;ta=Road@.
                tour.setBikerPulseMax(options.getBikerPulseMax());
                tour.setBikerPulseMin(options.getBikerPulseMin());

                // create standard tour description
                tour.setDesc("@key=" + tour.getKey()
                           + ";" + "ta=" + tour.getTrainArea()
                           + "@");
              }

             // The first decode builds the model over the new tours vector; later decodes append
             // each tour as a row of the existing model and then hand tdm to the sorter again
             // through setTableModel.
             tours.addAll(ccTours);
             if (tdm==null) {
               newTourDataModel();
               }
            else {
               for (int i=0; i < ccTours.size(); i++) {
                  Tour tour = (Tour)ccTours.get(i);
                  tdm.addRowToTourDataModel(tour);
               }
               sorter.setTableModel(tdm);
              }

          }
        catch (Exception x)
          {
           // On failure the cursor is reset before the dump prompt, which offers to write byteData
           // to disk, and the exception is thrown on to the event handler.
           x.printStackTrace();
           String msg = x.getClass().getName()+": "+x.getMessage();
           System.err.println(msg);
           setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           createDumpFromByteData(msg);
           throw x;
          }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * update information panel of the cycling computer
     */
    public void updateCCHeaderFields()
    {
        // The cast relies on the border from Utils.createTitledEtchedBorder being a TitledBorder;
        // the title gets the device name from settings.
        TitledBorder ccBoarder = (TitledBorder)jPanelSettings.getBorder();
        ccBoarder.setTitle(" " +local.getBundleStr("ccDevHeader") +" " + settings.getCcDevName() +" ");
        // The placeholders are removed, and one field is added for each ccSettings key starting
        // with ccDev; the key is also the bundle key of its label. If no key matches, the panel
        // stays empty.
        jPanelSettings.removeAll();
        Iterator sIt = ccSettings.keySet().iterator();
        while (sIt.hasNext()) {
            String key = sIt.next().toString();
            CCSetting ccSet = (CCSetting)ccSettings.get(key);
            if (key.startsWith("ccDev")) {
                jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr(key) +":",
                ccSet.valueStr +" " + ccSet.unit));
              }
          }
    // Reapplies the look and feel so the newly created fields match the rest of the window.
    SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * Set column width of the table header
     * @param columnName
     */
    public void setTabTours(String[] columnName)
    {
        // colCount is read once before the loop, so removing column 18 from the view does not
        // shorten the loop.
        int colCount = jTabTours.getColumnCount();
        for (int i=0; i < colCount; i++) {
            TableColumn col = jTabTours.getColumn(jTabTours.getColumnName(i));

            // The width is the text after the last colon; an entry with no colon parses the whole
            // entry and throws NumberFormatException.
            int colWidth = Integer.parseInt(columnName[i].substring(columnName[i].lastIndexOf(":")+1));
            col.setPreferredWidth(colWidth);
            // Every column gets its own new JTableTourCellRenderer.
            col.setCellRenderer(new JTableTourCellRenderer());

            // Columns 16 and 17 get combo-box editors, filled from the equipment list and from the
            // semicolon-separated trainAreas bundle string. Column 18 holds the Tour object itself
            // and is removed only from the view, so tdm.getValueAt(i, 18) still returns it.
            switch(i) {
               case 16: JComboBox comboBoxEquip = new JComboBox(options.getEquipsAsArray());
                        col.setCellEditor(new DefaultCellEditor(comboBoxEquip));
                        break;
               case 17: JComboBox comboBoxTA  = new JComboBox(local.getBundleStr("trainAreas").split(";"));
                        col.setCellEditor(new DefaultCellEditor(comboBoxTA));
                        break;
               case 18: // hide the tour object column
                        jTabTours.removeColumn(col);
                        break;
              }
          }
    }

    /**
     * Table Model event listener interface
     * @param e
     */
    public void tableChanged(TableModelEvent e)
    {
        int  row  = e.getFirstRow();
        int  col  = e.getColumn();
        // Column 0, and whole-table events whose column is negative, are skipped; only columns 1,
        // 16 and 17 are copied into the Tour.
        if (col > 0) {
           TourDataModel model = (TourDataModel)e.getSource();
           // The event row goes through the sorter, so the same model index addresses the model
           // value and the entry in tours.
           int modelRow = sorter.modelIndex(row);
           Object data = model.getValueAt(modelRow, col);
           Tour tour = (Tour)tours.get(modelRow);
           switch(col) {
                case  1: tour.setName(data.toString());
                         break;
                // Changing the equipment reloads that equipment's data and recomputes power from
                // the new bike mass and the biker values.
                case 16: tour.setEquip(data.toString());
                         // update bike and biker data
                         EquipData bike = options.loadEquipment(data.toString());
                         double bikerWeight = options.getBikerWeight();
                         // Height is divided by 100.0, so a stored 175 is passed on as 1.75.
                         double bikerHeight = options.getBikerHeight()/100.0;
                         tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerWeight, bikerHeight);
                         tour.recalcPower();
                         break;
                case 17: tour.setTrainArea(data.toString());
                         break;
              }
         }

        // Trace output for every change event, whether or not a column was copied.
        if (settings.getTraceLevel() > 0) {
            System.out.println("Field edited at: row " + row + " col " + col);
          }
    }

    /**
     * Create a dump of the data read from the CycleComputer
     * @param err
     */
    public void createDumpFromByteData(String err)
    {
        // The user is asked first; answering No writes nothing.
        int rc = JOptionPane.showConfirmDialog(this,
        				"Input data could not be properly processed.\n" +
                        "Maybe not a CicloSport raw data?\n\n" +
                        "(" +err +")" +"\n\n" +
						"Should the Application cretae a dump file of the readed data?",
                        local.getBundleStr("cdm.progname"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (rc == JOptionPane.YES_OPTION) {
          // The name joins raw directory, device name and serial port with every slash turned into
          // a dash, so device X on port /dev/ttyS0 gives X_-dev-ttyS0.dat.
          String dumpFileName = "" +settings.getCdmRawDir() +File.separator
                                +settings.getCcDevName() + "_" +settings.getCcDevSerialPort().replace('/', '-') +".dat";
          File dumpFile = new File(dumpFileName);
          // An existing dump file is overwritten after a warning on the error stream.
          if (dumpFile.exists()) {
              System.err.println("\nWarning: Overwriting Dump file " + dumpFile.getName() );
            }
          try {
                // The buffer size equals the raw data size, and exactly that many bytes from the
                // start of byteData are written.
                BufferedOutputStream buffOutStream =  new BufferedOutputStream(new FileOutputStream(dumpFile),
                settings.getCcDevice().getRawDataSize());
                buffOutStream.write(byteData, 0, settings.getCcDevice().getRawDataSize());
                if (buffOutStream != null)  buffOutStream.close();
   				// Create message box
   				CreateMessages.createMessage(this,
   						local.getBundleStr("cdm.progname") + " " + local.getBundleStr("version") +
                        " - " + local.getBundleStr("exportExport"),
   						local.getBundleStr("exportConfirmRaw") +dumpFile.getPath());
               }
            catch (FileNotFoundException x)
               {
                // Open or write failures are only logged; the confirmation message is not shown
                // then.
                x.printStackTrace();
                String msg = x.getClass().getName()+": "+x.getMessage();
                System.err.println(msg);
               }
            catch (IOException x)
               {
                x.printStackTrace();
                String msg = x.getClass().getName()+": "+x.getMessage();
                System.err.println(msg);
               }
         }
    }

    //----------------------------------------------------------------------------
    // Menu Actions Methoden
    //----------------------------------------------------------------------------
    void jMenuItemExit_actionPerformed()
    {
        // Settings are read again, then the current size and location are stored, the values
        // jbInit applies at the next start.
        settings.readSettings();
        settings.setCdmSize(getSize());
        settings.setCdmLocation(getLocation());

        dispose();
        // Standalone, the log window is closed and the JVM stopped; embedded, only this frame is
        // disposed and the host keeps running.
        if (comp==null) {
          // close the log pane
          rso.dispose();
          System.exit(0);
        }
    }

    void jMenuItemHelpAbout_actionPerformed(ActionEvent e)
    {
        // The About box text joins the bold localized title with the notice description, formatted
        // as HTML.
        new AboutBox(this, // <-- this is the JFrame
              local.getBundleStr("Title"),
              "<b>" +local.getBundleStr("cdm.title") +"</b>" +" - <br>"
              +local.getBundleStr("noticeDesc1"),
              local);
    }

    void jCheckBoxMenuItemShowLog_actionPerformed(ActionEvent e)
    {
        // The log window follows the check box state; toFront brings the main frame back in front
        // of the log window once it appears.
        if (jCheckBoxMenuItemShowLog.getState()) {
            rso.setVisible(true);
            this.toFront();
          }
        else {
            rso.setVisible(false);
          }
    }

	void jMenuItemFileOpen_actionPerformed(ActionEvent e)
    {
        int ret;

		// Create dialog
        CreateMessages chm = new CreateMessages(local);
        // Dialog result 0 selects a raw .dat file, 2 cancels, and any other value imports tours
        // through ImportTours.
        ret = chm.createDatOrProfilDialog(this);
        if (ret == 2) return;	//cancel
        if (ret == 0) {			//Dat-file
            String inFileName = null;
            // rawDataFile is cleared before the chooser opens, so a cancelled chooser leaves no
            // stale file behind.
            rawDataFile       = null;

            // The chooser starts in the remembered raw directory and offers only .dat files; the
            // directory chosen is stored back into settings.
            JFileChooser chooser = new JFileChooser(settings.getCdmRawDir());
            chooser.setDialogTitle(local.getBundleStr("cdm.progname") + " - " + local.getBundleStr("fileChooserTitle"));
            PgmFileFilter datFilter = new PgmFileFilter();
            datFilter.addExtension("dat");
            datFilter.setDescription(local.getBundleStr("hacFileExtDesc"));
            chooser.addChoosableFileFilter(datFilter);
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setMultiSelectionEnabled(false);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                settings.setCdmRawDir(chooser.getCurrentDirectory().getAbsolutePath());
                inFileName = chooser.getSelectedFile().getAbsolutePath();
                rawDataFile  = new File(inFileName);
                setTitle(local.getBundleStr("cdm.progname") + " " + local.getBundleStr("version") + " - " + inFileName);
                try {
                   // File Open and the sync item stay disabled until bXpCdmEventOccurred enables
                   // them again; an exception while creating the reader enables them at once.
                   // Only names ending in dat create a reader; it receives the shared byteData
                   // buffer that openCCDevice later decodes.
                   if (inFileName.toLowerCase().endsWith("dat")) {
                       jMenuItemFileOpen.setEnabled(false);
                       jMenuItemSyncCC.setEnabled(false);
                       ReadCCDevice reader = new ReadCCDevice(this, settings.getCcDevName(), inFileName, byteData, loc);
                       reader.start();
                     }
                   }
                catch (Exception x)
                  {
                   jMenuItemFileOpen.setEnabled(true);
                   jMenuItemSyncCC.setEnabled(true);
                   x.printStackTrace();
                   String msg = x.getClass().getName()+": "+x.getMessage();
                   System.err.println(msg);
                  }
              }
        } else {
			//importieren
           ImportTours tur = new ImportTours(local, options, settings);
           // Imported tours are appended to tdm and to tours alike, so a model row index also
           // finds the tour in tours.
           if (tur.getTourFromFileDialog(this, true)) {
        	   if (tdm==null) {
        		   newTourDataModel();
        		  }
        	   Vector newTours = tur.getImportAsTours();
               for (int i=0; i < newTours.size(); i++) {
            	   Tour importedTour = (Tour)newTours.get(i);
        	       tdm.addRowToTourDataModel(importedTour);
        	       tours.add(importedTour);
        	       // ccSettings ends up holding the settings of the last imported tour;
        	       // updateTabTours runs once per tour and, when embedded, shows the Trans2bXp
        	       // items.
        	       ccSettings = importedTour.getCCSettings();
        	       updateTabTours();
               }
               sorter.setTableModel(tdm);
           }
           jMenuItemFileOpen.setEnabled(true);
        }
    }

    void jMenuItemSyncCC_actionPerformed(ActionEvent e)
    {
        // When no port is configured the setting holds the text "null", not a null reference; the
        // settings dialog is offered first, and if the port is still "null" afterwards nothing is
        // read.
        if (settings.getCcDevSerialPort().equals("null")) {
            SettingsDialog dialog = new SettingsDialog(this, local);
            dialog.getUserInput(settings, activityChanges);
            options.updateAllEquipmentActivity(activityChanges);
            activityChanges.clear();
          }

        if (!settings.getCcDevSerialPort().equals("null")) {
            // rawDataFile is cleared so openCCDevice passes null as the raw data file for data
            // that came over the serial port.
            rawDataFile   = null;
            setTitle(local.getBundleStr("cdm.progname") + " " + local.getBundleStr("version") + " - " + settings.getCcDevSerialPort());
            try {
                  // The sync item and File Open stay disabled until bXpCdmEventOccurred, or the
                  // catch below if the reader cannot be created, enables them again.
                  jMenuItemSyncCC.setEnabled(false);
                  jMenuItemFileOpen.setEnabled(false);
                  ReadCCDevice reader = new ReadCCDevice(this, settings.getCcDevName(), settings.getCcDevSerialPort(), byteData, loc);
                  reader.start();
               }
            catch (Exception x)
                 {
                  jMenuItemSyncCC.setEnabled(true);
                  jMenuItemFileOpen.setEnabled(true);
                  x.printStackTrace();
                  String msg = x.getClass().getName()+": "+x.getMessage();
                  System.err.println(msg);
                 }
         }
    }

    void jMenuItemSaveTours_actionPerformed(ActionEvent e)
	{
    	try {
            // ExportTours gets all tours, the model indices of the selected rows, and the raw
            // buffer with its size.
            ExportTours exportTours = new ExportTours(local, options, settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
            exportTours.getExportParameter(this);
    	    }
    	catch (Exception x)
           {
            x.printStackTrace();
            String msg = x.getClass().getName()+": "+x.getMessage();
            System.err.println(msg);
           }
    }

    void jMenuItemPgmSettings_actionPerformed(ActionEvent e)
    {
        // The settings dialog is parented to comp, which is null when running standalone.
        SettingsDialog dialog = new SettingsDialog(comp, local);
        dialog.getUserInput(settings, activityChanges);
        // Activity changes are pushed into every piece of equipment, then the map is emptied for
        // the next dialog.
        options.updateAllEquipmentActivity(activityChanges);
        activityChanges.clear();
    }

    void jMenuItemOptions_actionPerformed(ActionEvent e)
    {
        OptionsDialog dialog = new OptionsDialog(this, local);
        // The options dialog fills both change maps; here they are only cleared.
        dialog.getUserInput(options, settings, equipChanges, activityChanges);
        activityChanges.clear();
        equipChanges.clear();
    }

    void jMenuItemHelpTA_actionPerformed(ActionEvent e)
	    {
	         // Opens the training-area help message, titled with program name, version and the
	         // trainPlan text.
	         CreateMessages.createTrainAreaMessage(this,
	                            local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version") +" - " + local.getBundleStr("trainPlan"),
	                            local);
	    }

    void jTabTours_mouseClicked(MouseEvent e)
	    {
	        // A double left click opens CdmTourEdit in mode 2 for the clicked row, mapped through
	        // the sorter; the edited tour comes back as event 1001.
	        if ((e.getButton()==MouseEvent.BUTTON1) & (e.getClickCount() > 1)) {
	          Point p = e.getPoint();
	          int row = jTabTours.rowAtPoint(p);
	          int col = jTabTours.columnAtPoint(p);
	          Tour tour = (Tour)tours.get(sorter.modelIndex(row));       //set correct index

	          // Edit Name and Desc of Tour
	          int mode = 2;
	    	  try {
	    	      // LMB popup edit form
	              new CdmTourEdit(tour, this, mode, loc, UIManager.getLookAndFeel().getClass().getName());
	        	  }
	              catch(Exception x)
	              	{
	                 x.printStackTrace();
	                 String msg = x.getClass().getName()+": "+x.getMessage() +"\n"
	                 				+"Error while initialize the CdmTourEdit Userinterface!";
	                 System.err.println(msg);
	                }

	         if (settings.getTraceLevel() > 0) {
	         	System.out.println("Doubleclick mouse at: row " + row + " col " + col);
	            }
	         }

	      // right mouse button show popup menu
	      if (e.getButton() == MouseEvent.BUTTON3) {
	         // A right click shows the popup at the click position; row and column are used only
	         // for trace output.
	         Point p = e.getPoint();
	         int row = jTabTours.rowAtPoint(p);
	         int col = jTabTours.columnAtPoint(p);
	         jPopupMenuTabTours.show(e.getComponent(), e.getX(), e.getY());
	         if (settings.getTraceLevel() > 0) {
	         	System.out.println("Right mouse at: row " + row + " col " + col);
	         	}
	         }
	    }

    /**
     * Get all selected and marked tours
     * @return
     */
    public Vector getSelectedTours()
    {
    	// Collects tours in selection order by model row index, so the result does not depend on
    	// how the table is sorted; with no selection it returns an empty vector.
    	Vector<Tour> selectedTours = new Vector<Tour>(200);

        int[] selectedRows = getSelectedTabRows();
        for (int n=0; n < selectedRows.length; n++) {
        	selectedTours.add((Tour)tours.get(selectedRows[n]));
        }
        return selectedTours;
    }

    //----------------------------------------------------------------------------
    // Menu Actions Methoden die über die Interface - Klassen aufgerufen werden
    //----------------------------------------------------------------------------
    /**
     * change look and feel
     * @param actionEvent
     */
    public void menuLafActionPerformed(ActionEvent actionEvent)
    {

        // Look and feel
        String newLookAndFeel  = "";
        // Only events whose source class has the simple name JRadioButtonMenuItem are handled.
        String className = actionEvent.getSource().getClass().getName();
        className = className.substring(className.lastIndexOf(".")+1);

        if (className.equals("JRadioButtonMenuItem")) {
            JRadioButtonMenuItem jMItmp =(JRadioButtonMenuItem)actionEvent.getSource();

            // All four items are cleared and only the clicked one is selected again, which makes
            // them act as a radio group without a ButtonGroup.
            jRBMenuItemCrossLaF.setSelected(false);
            jRBMenuItemMotifLaF.setSelected(false);
            jRBMenuItemSystemLaF.setSelected(false);
            jRBMenuItemAquaLaF.setSelected(false);

            try {
            // If no name matches, newLookAndFeel stays empty, setLookAndFeel then throws, and the
            // error is only logged.
            if (jMItmp.getName().equals("miFileCrossLaf"))  {
            	jRBMenuItemCrossLaF.setSelected(true);
                newLookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
                }
             else if (jMItmp.getName().equals("miFileSystemLaf")) {
            	 jRBMenuItemSystemLaF.setSelected(true);
                 newLookAndFeel = UIManager.getSystemLookAndFeelClassName();
                 }
              else if (jMItmp.getName().equals("miFileMotifLaf")) {
            	  jRBMenuItemMotifLaF.setSelected(true);
                  newLookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                  }
               else if (jMItmp.getName().equals("miFileAquaLaf")) {
            	   jRBMenuItemAquaLaF.setSelected(true);
                   // The Aqua item applies the Skin look and feel, which uses the theme pack
                   // loaded in the constructor.
                   newLookAndFeel = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";
                   }

             UIManager.setLookAndFeel(newLookAndFeel);
             // Only this frame's component tree is refreshed; other open windows keep their old UI
             // delegates.
             SwingUtilities.updateComponentTreeUI(this);

            } catch (Exception exc) {
                 exc.printStackTrace();
                 String msg = exc.getClass().getName()+": "+exc.getMessage() +"\n"
                              +"Error loading L&F: !";
                 System.err.println(msg);
              }
        }
    }

    /**
     * Components' help actions (context sensitive)
     * @param actionEvent
     */
    public void jMenuItemHelpShort_actionPerformed(ActionEvent actionEvent)
    {
    	// The help index file name is localized, so each language opens its own index under
    	// helpFiles.
    	String strURL = "helpfiles/" + local.getBundleStr("indexHelpFile");
        URL url = local.getURL(strURL);
        new SimpleHTMLViewer(
                   local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version") + " - " + local.getBundleStr("menuHelpShort"),
                   url, local);
    }

    /**
     * popup menu communication
     * @param actionEvent
     */
    public void pMenuTrans2bXpActionPerformed(ActionEvent actionEvent)
    {
        String className = actionEvent.getSource().getClass().getName();
        className = className.substring(className.lastIndexOf(".")+1);

        // Only plain JMenuItem sources are handled; with no selected row an error is shown and no
        // event is fired.
        if (className.equals("JMenuItem")) {
          JMenuItem jMItmp =(JMenuItem)actionEvent.getSource();
          try {
               if (getSelectedTabRows().length == 0) {
                   CreateMessages.createErrorMessage(comp,
                                 local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version") +" - " +local.getBundleStr("exportExport"),
                                 local.getBundleStr("exportNoSelection"));
                  }
               else {
            	   boolean disposeAfterFire = false;
                   // miTrans2bXp only publishes the event. SaveAsTur and SaveAndExit first pass
                   // each selected tour to saveTourAsTur, and SaveAsCdmAndExit passes them to
                   // saveTourAsCdm. Every command ending in AndExit disposes this frame after the
                   // event.
                   if (jMItmp.getActionCommand().equals("miTrans2bXp")) {
                	   disposeAfterFire = false;
               	  }
                   else if (jMItmp.getActionCommand().equals("miTrans2bXpAndExit")) {
                	     disposeAfterFire = true;
                   }
                   else if (jMItmp.getActionCommand().equals("miTrans2bXpSaveAndExit")) {
                       ExportTours exportTours = new ExportTours(local, options, settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
                       for (int n=0; n < getSelectedTabRows().length; n++) {
                    	   exportTours.saveTourAsTur((Tour)tours.get(getSelectedTabRows()[n]));
                       }
                       disposeAfterFire = true;
                   }
                   else if (jMItmp.getActionCommand().equals("miTrans2bXpSaveAsTur")) {
                       ExportTours exportTours = new ExportTours(local, options, settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
                       for (int n=0; n < getSelectedTabRows().length; n++) {
                    	   exportTours.saveTourAsTur((Tour)tours.get(getSelectedTabRows()[n]));
                       }
                       disposeAfterFire = false;
                   }
                   else if (jMItmp.getActionCommand().equals("miTrans2bXpSaveAsCdmAndExit")) {
                       ExportTours exportTours = new ExportTours(local, options, settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
                       for (int n=0; n < getSelectedTabRows().length; n++) {
                    	   exportTours.saveTourAsCdm((Tour)tours.get(getSelectedTabRows()[n]));
                       }
                       disposeAfterFire = true;
                   }

                   // now we can fire an cdm communication event to publish the readed tours
                   BxpCdmEvent event = new BxpCdmEvent(comp, 1002, this, "Trans2bXp");
                   BxpCdmEventService.getEventService().fireBxpCdmEvent(event);

                   // make sure that we dispose this cdm after fire the event information to DalvaTec
                   if (disposeAfterFire) this.dispose();
                 }
              } catch (Exception exc) {
                exc.printStackTrace();
                String msg = exc.getClass().getName()+": "+exc.getMessage() +"\n" +"Error transfer tours to bXp!";
                System.err.println(msg);
                }
         }
    }

    /**
     * popup menu actions
     * @param actionEvent
     */
    public void popupMenuActionPerformed(ActionEvent actionEvent)
    {
        String className = actionEvent.getSource().getClass().getName();
        className = className.substring(className.lastIndexOf(".")+1);
        if (className.equals("JMenuItem"))
        {
          JMenuItem jMItmp =(JMenuItem)actionEvent.getSource();
          // Same export as the Save Tours menu item.
          if (jMItmp.getActionCommand().equals("miSaveTours")) {
              try {
                  ExportTours exportTours = new ExportTours(local, options, settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
                  exportTours.getExportParameter(this);
        	    }
        	  catch (Exception x)
           		{
                x.printStackTrace();
                String msg = x.getClass().getName()+": "+x.getMessage();
                System.err.println(msg);
               }
           } else if (jMItmp.getActionCommand().equals("miEditTour")) {
                // getSelectedRow is -1 when nothing is selected; otherwise the first selected row
                // is edited after mapping it through the sorter.
                int selectedRow = jTabTours.getSelectedRow();
                if (selectedRow == -1) {
                    CreateMessages.createErrorMessage(this,
                                  local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version") +" - " +local.getBundleStr("menuEditTour"),
                                  local.getBundleStr("exportNoSelection"));
                    } else {
                    // Edit Name and Desc of Tour
            	    Tour tour = (Tour)tours.get(sorter.modelIndex(selectedRow));       //set correct index
                    int mode = 2;
                    try {
            	        // LMB popup edit form
                        new CdmTourEdit(tour, this, mode, loc, UIManager.getLookAndFeel().getClass().getName());
                    }
                   catch(Exception x)
                   	 {
                      x.printStackTrace();
                      String msg = x.getClass().getName()+": "+x.getMessage() +"\n"
                      				+"Error while initialize the CdmTourEdit Userinterface!";
                      System.err.println(msg);
                      CreateMessages.createErrorMessage(this,
                                      local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version") +" - " +local.getBundleStr("menuEditTour"),
                                      msg);
                     }
                 } // else
             } else if (jMItmp.getActionCommand().equals("miSelectAll")) {
             	   jTabTours.selectAll();
             } else if (jMItmp.getActionCommand().equals("miDeselectAll")) {
             	   jTabTours.clearSelection();
             } else if (jMItmp.getActionCommand().equals("miTabClear")) {
                    // Clearing asks for confirmation and needs an existing model; afterwards
                    // saving is disabled.
                    int rc = JOptionPane.showConfirmDialog(this,
                                                           local.getBundleStr("tourTableDeleteConfirm"),
                                                           local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version") +" - " +local.getBundleStr("tourTableDelete"),
                                                           JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (tdm != null & rc == JOptionPane.YES_OPTION) {
                        tdm.clear();
                        tours.clear();
                        jMenuItemSaveTours.setEnabled(false);
                      }
                } else if (jMItmp.getActionCommand().equals("miTabDelEntries")) {
                  // Rows are removed from the last selected entry to the first, and the selection
                  // is recomputed on every pass; when the model ends up empty, saving is disabled.
                  if (getSelectedTabRows().length != 0) {
                           for (int n=getSelectedTabRows().length-1; n >= 0; n--) {
                        	   tours.remove(getSelectedTabRows()[n]);
                        	   tdm.removeRow(getSelectedTabRows()[n]);
                           }
                           if (tdm.getRowCount() == 0) {
                              jMenuItemSaveTours.setEnabled(false);
                           }
                     } else {   // no tours selected
                        CreateMessages.createErrorMessage(this,
                                      local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version") +" - " +local.getBundleStr("tourTableDelete"),
                                      local.getBundleStr("exportNoSelection"));
                     }
                }
        }
    }

    /**
     * Get all orignal table row numbers of the selected rows as an int array
     * @return
     */
    private int[] getSelectedTabRows()
    {
        // Turns each selected view row into its model row: if sorting puts model row 4 at the top,
        // selecting view row 0 yields 4.
        int[] selectedRows = new int[jTabTours.getSelectedRows().length];
        for (int n=0; n < jTabTours.getSelectedRows().length; n++) selectedRows[n] = sorter.modelIndex(jTabTours.getSelectedRows()[n]);
        return selectedRows;
    }

    /**
     * Bxp - Cdm Event listener interface
     * @param e
     */
    public void bXpCdmEventOccurred(BxpCdmEvent e)
	    {
	    try {
	      // At a trace level above zero every incoming event is printed.
	      if (settings.getTraceLevel() > 0) System.out.println("Event: "+e.paramString());
	      // Only events of this window's own readers and editors count; a closed data manager
	      // stays registered and a host fires its own reads.
	      if (e.getSource() != this) return;

	      // Event 1001 carries a tour edited in CdmTourEdit. The row whose hidden column 18 tour
	      // has the same key gets name, equipment, training area and tour object replaced, and the
	      // matching entry in tours is replaced too. Only the first match is updated in each.
	      if (e.getID()==1001)         // CdmTourEdit
	         {
	          Tour cteTour = ((CdmTourEdit)e.getPublisher()).getTour();
	          // update both: (1) table and (2) tour
	          for (int i=0; i < tdm.getRowCount(); i++) {
	             String tdmTourKey = ((Tour)tdm.getValueAt(i,18)).getKey();
	                 if (tdmTourKey.equals(cteTour.getKey())) {
	                    tdm.setValueAt(cteTour.getName(),       i, 1);
	                    tdm.setValueAt(cteTour.getEquip(),      i, 16);
	                    tdm.setValueAt(cteTour.getTrainArea(),  i, 17);
	                    tdm.setValueAt(cteTour,                 i, 18);
	                    break;
		                }
	                }
	          for (int j=0; j < tours.size(); j++) {
	             String tourKey = ((Tour)tours.get(j)).getKey();
	             if (tourKey.equals(cteTour.getKey())) { tours.set(j, cteTour); break; }
	              }
	         // done update both
	          return;
        } //endif
	      else if (e.getID()==1004)     // Open CC and try to load data after reading
	         {
	             try {
	                 // OK decodes the buffer and refreshes the header and the table. Any other
	                 // result, or a decode failure, only keeps saving disabled while no model
	                 // exists. File Open and the sync item are enabled again in every case.
	                 if (e.getEventCommand().toUpperCase().equals("OK")) {
	                     openCCDevice();
	                     updateCCHeaderFields();
	                     updateTabTours();
	                 }
	                 else if (tdm==null) { jMenuItemSaveTours.setEnabled(false); if (comp!=null) setVisibleMenuTrans2comp(false); }
	              } catch (Exception ex) {
	                 if (tdm==null) { jMenuItemSaveTours.setEnabled(false); if (comp!=null) setVisibleMenuTrans2comp(false); }
	                 }
	             jMenuItemFileOpen.setEnabled(true);
	             jMenuItemSyncCC.setEnabled(true);
	            }
	      else if (e.getID()==1003)     // Sync CC setttings, Tours an Tracks
	            {
	            try {
	                // Same flow as 1004, except that a user cancel or a read error first offers a
	                // dump of the received bytes, and both the sync item and File Open are enabled
	                // again afterwards.
	                if (e.getEventCommand().toUpperCase().equals("OK")) {
	                    openCCDevice();
	                    updateCCHeaderFields();
	                    updateTabTours();
	                } else {
	                    // Commands are compared in upper case, so usercancel and USERCANCEL are
	                    // treated alike.
	                    if (e.getEventCommand().toUpperCase().equals("USERCANCEL")) createDumpFromByteData("Serial communication canceled by the user!");
	                    if (e.getEventCommand().toUpperCase().equals("SERIALREADERROR")) createDumpFromByteData("Read error within the serial communication!");
	                    jMenuItemSyncCC.setEnabled(true);
	                    if (tdm==null) { jMenuItemSaveTours.setEnabled(false); if (comp!=null) setVisibleMenuTrans2comp(false); }
	                }
	            } catch (Exception ex) {
	                jMenuItemSyncCC.setEnabled(true);
	                if (tdm==null) { jMenuItemSaveTours.setEnabled(false); if (comp!=null) setVisibleMenuTrans2comp(false); }
	            }

	            jMenuItemSyncCC.setEnabled(true);
	            jMenuItemFileOpen.setEnabled(true);
	            }
	    }
	    catch(Exception x)
	        {
	        // Any other failure, such as event 1001 arriving while tdm is still null, is logged
	        // and not passed on.
	        x.printStackTrace();
	        String msg = x.getClass().getName()+": "+x.getMessage();
	        System.err.println(msg);
	        }
	    }

    /**
     * Key listener interface to open the edit menu
     * @param e
     */
    void keyActionPerformed(KeyEvent e)
    {
        String className = e.getSource().getClass().getName();
        className = className.substring(className.lastIndexOf(".")+1);

        try {
            // Key char 10 is the line feed that Enter produces.
            if (e.getKeyChar() == 10 /* Enter */ ) {
					// get active line and open the edit-menu.
					int selectedRow = (jTabTours.getSelectedRow()==0?
											jTabTours.getRowCount()-1 :
											jTabTours.getSelectedRow() -1);
	                // The row edited is the one above the current selection, wrapping from row 0
	                // to the last row: with five rows, selecting row 0 edits row 4, and selecting
	                // row 3 edits row 2.
	                Tour tour = (Tour)tours.get(sorter.modelIndex(selectedRow));       //set correct index
	                int mode = 2;
	                try {
	                  new CdmTourEdit(tour, this, mode, loc, UIManager.getLookAndFeel().getClass().getName());
	                }
	                catch(Exception x)
	                {
	                   x.printStackTrace();
	                   String msg = x.getClass().getName()+": "+x.getMessage() +"\n"
	                   				+"Error while initialize the CdmTourEdit Userinterface!";
	                   System.err.println(msg);
	                   // If the edit window fails to open, the error is also shown to the user,
	                   // parented to comp.
	                   CreateMessages.createErrorMessage(comp,
	                                   local.getBundleStr("cdm.progname") +" " +local.getBundleStr("version"), msg);
	                }
				}
		} catch (Exception x)
			{
              x.printStackTrace();
              String msg = x.getClass().getName()+": "+x.getMessage();
              System.err.println(msg);
            }
    }

}
