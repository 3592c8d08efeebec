package dalvatec.gpsviewer;

import dalvatec.gps.CRSReader;
import dalvatec.gps.FieldSelector;
import dalvatec.gps.GPXReader;
import dalvatec.gps.GeoUtils;
import dalvatec.gps.KMLReader;
import dalvatec.gps.Track;
import dalvatec.gps.WayPt;
import dalvatec.gps.XML;
import dalvatec.profil2d.Profil2D;
import dalvatec.resource.Localizer;
import dalvatec.tour.Tour;
import dalvatec.ui.AboutBox;
import dalvatec.util.BrowserControl;
import dalvatec.util.LinkLabel;
import dalvatec.util.PgmFileFilter;
import dalvatec.util.SimpleHTMLViewer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// Daten einlesen und Profil anzeigen


public class GPSViewer extends JPanel 
{
   private static final long serialVersionUID = 4667293390966545265L;
   
   // von außen zugänglich
   public JFrame parent;
   public GPSPanel dp;                          // coordinate display panel

   private Hashtable commands;                  //!< hash table mapping command names (Strings) to Action objects
   private static String waypoints;             //!< path of waypoints file

   public static final int WIDTH = 600;
   public static final int HEIGHT  = 600;
   public static String PROGNAME;

   private DynMenuBar menubar;
   private DynToolBar toolbar;

   public static Localizer local;               //!< Localizer zur Übersetzung der Bundle-Strings

   // Status für Import und Export
   private Track track = null;                // die Daten zur aktuellen Tour (Import von GPS)
   private String lastDir;                      //!< last working directory

   public static String lastFile = "";

   // konstanten für Dateiformate
   final String ADDPICSFILE = "gpsaddpictures.txt";
   final String ADDPICSJS   = "gpsaddpictures.js";

   final int FO_FUG = 0;
   final int FO_TXT = 1;
   final int FO_OVL = 2;
   final int FO_GPX = 3;
   final int FO_HTM = 4;
   final int FO_CRS = 5;
   final int FO_KML = 6;

   // Konstanten für Menues
   public static final String import0Action  = "gps.import0";
   public static final String import1Action  = "gps.import1";
   public static final String export1Action  = "gps.export1";
   public static final String import2Action  = "gps.import2";
   public static final String export2Action  = "gps.export2";
   public static final String import3Action  = "gps.import3";
   public static final String export3Action  = "gps.export3";
   public static final String export4Action  = "gps.export4";
   public static final String import4Action  = "gps.import4";
   public static final String import5Action  = "gps.import5";
   public static final String profilAction  = "gps.profil";
   public static final String googleAction  = "gps.google";
   public static final String editTrackAction = "gps.editTrack";
   public static final String impWayPtAction = "gps.importWayPt";
   public static final String showWayPtAction = "gps.showWayPt";
   public static final String editWayPtAction = "gps.editWayPt";
   public static final String manualAction  = "gps.manual";
   public static final String versionAction  = "gps.version";
   public static final String exitAction    = "gps.exit";  

   // ############################################################
   // ctor
   // ############################################################

   /*!
   **  Standard-Ctor
   */
   public GPSViewer (JFrame p, String progname, Localizer local)
   {
    setLayout(new BorderLayout());
    PROGNAME  = progname;
    parent    = p;
    GPSViewer.local = local;
    dp = new GPSPanel(progname,this,local);       

    JPanel controls = new JPanel(new BorderLayout());       

    if (parent != null) {
       // Wegpunkte aus Datei einlesen
       waypoints  = System.getProperties().getProperty("user.dir")
                    + System.getProperties().getProperty("file.separator")
                    + local.getBundleStr("exportFile");
       readWaypoints(waypoints);
      } 
    
    if (parent != null) {
       lastDir = System.getProperties().getProperty("user.dir");
       commands = new Hashtable();                
       for (int i = 0; i < defaultActions.length; i++) {
           commands.put(defaultActions[i].getValue(Action.NAME), defaultActions[i]);
       }

       // Menu-Bar anlegen
       menubar = new DynMenuBar(local, "gps.menubar", commands);
       toolbar = new DynToolBar(local, "gps.toolbar", commands);
    
       // Checkbox initialisieren
       menubar.setItemSelected(showWayPtAction, true);
       dp.showWaypoints();
       // GUI Elemente hinzufügen

       controls.add ("North", toolbar); 
       add  ("North", menubar);        
      } // if parent != null      
    controls.add ("Center", dp); 
    add ("Center", controls);
   }

   // ############################################################
   // Inner Class ButtonAction
   // ############################################################

   static class ButtonAction extends AbstractAction {
      private static final long serialVersionUID = 3288598184207775123L;
      int no;
    final GPSViewer viewer;

    ButtonAction(GPSViewer viewer, int n)
    {
      super("Button");
      this.viewer = viewer;
      no = n;
    }

    public void actionPerformed(ActionEvent e)
    {
      switch (no) {
        default:
         if (viewer.parent != null) viewer.parent.dispose();      
         break;
      }
    }
  }

   // ############################################################
   // Daten einlesen
   // ############################################################
   
   //!< init Track mit init Datei
   public void initTracks(String filename) {
       try {
		    FileInputStream source = null;
		    BufferedReader br = null;
		    
		    if (filename.startsWith("http:")) {
		       // Datei von einem Server lesen
		       URL url = new URL(filename);
		       URLConnection conn = url.openConnection();
		       br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	         } else {
		       // Datei ist lokal
               source   = new FileInputStream(filename);
               br = new BufferedReader(new InputStreamReader(source));
         }
          if (filename.toLowerCase().lastIndexOf(".txt")>0)
             importFugawi(br, filename, FO_TXT);
         else if (filename.toLowerCase().lastIndexOf(".ovl")>0)
             importOverlay(br, filename);
         else if (filename.toLowerCase().lastIndexOf(".gpx")>0)
             importGPX(br, filename);
         else if (filename.toLowerCase().lastIndexOf(".crs")>0)
             importCRS(br, filename);
         else if (filename.toLowerCase().lastIndexOf(".kml")>0)
             importKML(br, filename);
         br.close();
       } catch(IOException ex)
       {
       	JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound")+filename, "Error", JOptionPane.ERROR_MESSAGE);
       }  
       // graphikanzeige vorbereiten
       if (track != null && track.size() > 0) dp.init(track);
}

   // ############################################################
   // Editieren
   // ############################################################                                     
   
   private void editWaypoints() 
   {
    	int z;
    	Object[] message = new Object[1];
		WayPtTable wptTable = new WayPtTable(this);
		for (int i=0; i<dp.getWayPtSize(); i++) {
	         wptTable.addRow(dp.getWayPt(i), i+1);
        } 
        JPanel panel = new JPanel();		
		panel.add(wptTable);
		message[0] = panel;
		int ret = JOptionPane.showConfirmDialog (null, message, local.getBundleStr("tableName"), JOptionPane.OK_CANCEL_OPTION);
        if (ret == JOptionPane.OK_OPTION) {
                 dp.removeAllWayPts();
    		     for (z=0;z<wptTable.getRowSize();z++) 
	                  dp.addWayPt(wptTable.getRowAt(z));
		         saveWaypoints();  
		        } 
   }

   private void editTrack() 
   {
    	int z;
    	Object[] message = new Object[1];
		if (track == null) {
		   JOptionPane.showMessageDialog (this, local.getBundleStr("errorNoExport"), "Error", JOptionPane.ERROR_MESSAGE);
		   return;
		}
		TrackTable wptTable = new TrackTable(this);
		for (int i=0; i<track.size(); i++) {
	         wptTable.addRow(track.getWayPt(i), i+1);
        } 
        JPanel panel = new JPanel();		
		panel.add(wptTable);
		message[0] = panel;
		int ret = JOptionPane.showConfirmDialog (null, message, local.getBundleStr("tableName"), JOptionPane.OK_CANCEL_OPTION);
        if (ret == JOptionPane.OK_OPTION) {
                 track.removeAllWayPts();
    		     for (z=0;z<wptTable.getRowSize();z++) 
	                  track.addWayPt(wptTable.getRowAt(z));
                 dp.init(track);
		        }       
   }


   // ############################################################
   // Waypoints von Karten einlesen aus Fugawi txt File
   // ############################################################

   private void importWaypoints() 
   {
    int num = 0;
    JFileChooser chooser = new JFileChooser(lastDir);
    PgmFileFilter impFilter = new PgmFileFilter();
    
    impFilter.addExtension("txt");
	impFilter.setDescription("Fugawi Waypoints");
	chooser.addChoosableFileFilter(impFilter);
     
    if (dp == null) {
       System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
       return;
      } // if graphikpanel = null      

    if  (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	   try {
	    	String clname = chooser.getSelectedFile().getCanonicalPath();
	    	if (clname.length()>4) {
               int p = clname.lastIndexOf(System.getProperty("file.separator"));
               if (p > 0) lastDir = clname.substring(0, p);
               num = readWaypoints(clname);
            } // if filename!=null    
            saveWaypoints();   
         } catch(IOException ex) {
       	    JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound")+chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
         }  
       // graphikanzeige anstoßen
       if (num>0) JOptionPane.showMessageDialog(this, num+" "+local.getBundleStr("noticeImport"), "Info", JOptionPane.INFORMATION_MESSAGE);    
       dp.repaint();
       } // if file is choosen
   } // importWaypoints

   // Version mit Dateiname
   private void saveWaypoints() 
   {
    try {
		    BufferedWriter br = null;
            FileOutputStream dest= new FileOutputStream(waypoints);
    		    br = new BufferedWriter(new OutputStreamWriter(dest));
    		    
       	    br.write("# dalvaTec GPS Waypoints - Do not edit!");
	        br.newLine();
  		    for (int i=0; i<dp.getWayPtSize(); i++) {
  	           br.write(dp.getWayPt(i).getLatStr());
  	           br.write(",");
  	           br.write(dp.getWayPt(i).getLonStr());
  	           br.write(",");
  	           br.write(dp.getWayPt(i).getName());
  	           br.newLine();
  	        } // for all waypts
            br.close();
         } catch(IOException ex) {
       		JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound")+waypoints, "Error", JOptionPane.ERROR_MESSAGE);
         }  
   } // saveWaypoints


   // Einlesen der Waypoints

   public int readWaypoints(String filename) 
   {
   	int result = 0;
   	  try {
		    String str;
		    FileInputStream source = null;
		    BufferedReader br = null;
		    
		    if (filename.startsWith("http:")) {
		       // Datei von einem Server lesen
		       URL url = new URL(filename);
		       URLConnection conn = url.openConnection();
		       br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	         } else {
		       // Datei ist lokal
               source   = new FileInputStream(filename);
               br = new BufferedReader(new InputStreamReader(source));
            }   
    		while ((str=br.readLine()) != null) {
    		   if (str.indexOf(",") >= 0 && str.indexOf("=") < 0) {
        	      StringTokenizer strTok = new StringTokenizer(str,",");
        	      int  num = 0;
        	      String tok, lat="", lon="", name="";
        	      while (strTok.hasMoreTokens()) {
                     tok = strTok.nextToken();
                     tok = tok.trim();      
                     switch (num++) {
                        case 0: lat   = tok;
                                break;
		                case 1:	lon   = tok;
                                break;
                        case 2: name  = tok;
                                break;
                      } // switch
                    } // while tokens
                  WayPt w = new WayPt(lat,lon,"0.0","000000");
                  w.setName(name);
                  dp.addWayPt(w);
                  result++; 
                } // if koordinate , =  
           } // while str != null
           br.close();
           return result;
          } catch (IOException ex) {
             return 0;
         }
   } // read Waypoints

   // ############################################################
   // Importieren
   // ############################################################

   private void importTracks(int argMode) 
   {
    JFileChooser chooser = new JFileChooser(lastDir);
    PgmFileFilter impFilter = new PgmFileFilter();
    
    switch (argMode) {
       case FO_FUG : impFilter.addExtension("txt");
                     impFilter.setDescription("Fugawi");
                     break;   
       case FO_TXT : impFilter.addExtension("txt");
                     impFilter.setDescription("Text");
                     break;   
       case FO_OVL : impFilter.addExtension("ovl");
	                 impFilter.setDescription("Overlay");
                     break;   
       case FO_CRS : impFilter.addExtension("crs");
	                 impFilter.setDescription("CRS");
                     break;   
       case FO_KML : impFilter.addExtension("kml");
	                 impFilter.setDescription("Google");
                     break;   
       case FO_GPX : impFilter.addExtension("gpx");
	                 impFilter.setDescription("GPX");
                     break;   
      } // switch   
	chooser.addChoosableFileFilter(impFilter);
     
    if  (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	   try {
	    	String clname = chooser.getSelectedFile().getCanonicalPath();
	    	if (clname.length()>4) {
               int p = clname.lastIndexOf(System.getProperty("file.separator"));
               if (p > 0) lastDir = clname.substring(0, p);
      
          	   // Datei OK, nun die Daten einlesen...
		       FileInputStream source = new FileInputStream(clname);
		       BufferedReader br = new BufferedReader(new InputStreamReader(source));
    
               switch (argMode) {
        	       case FO_FUG : 
                   case FO_TXT :  importFugawi(br, clname, argMode);
                             break;
                   case FO_OVL :  importOverlay(br, clname);
                             break;
                   case FO_CRS :  importCRS(br, clname);
                             break;
                   case FO_KML :  importKML(br, clname);
                             break;
                   case FO_GPX :  importGPX(br, clname);
                             break;
                  } // switch opmode      
               br.close();
              } // if filename!=null    
         } catch(IOException ex) {
       	    JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound")+chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
       	    return;
         } 
       if (track != null && track.size() > 0) {
         JOptionPane.showMessageDialog(this, local.getBundleStr("noticeImport")+ " " +track.size() +" "+local.getBundleStr("noticePoints"), "Info", JOptionPane.INFORMATION_MESSAGE);    
         dp.init(track);
       } else {
         JOptionPane.showMessageDialog(this, local.getBundleStr("errorKoord")+chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);    
       }   
   } // if file is choosen
} // importTracks


   /*!
   **  Import Overlay-Format
   **  \param br  Einlesepuffer für die zu importierenden Daten
   **  \param filename aktueller Dateiname
   */
   private void importOverlay(BufferedReader br, String filename) 
   {
        String str;
        String lat = "";
        String lon = ""; 
        String alt = "0.0";
       
        track = new Track();
        
        try {
    		while ((str=br.readLine()) != null) {
    		   if (str.indexOf("XKoord")>=0) {
                  int pos = str.indexOf("=");
                  lon = str.substring(pos+1,str.length());
                } else
    		       if (str.indexOf("YKoord")>=0) {
	                  int pos = str.indexOf("=");
                      lat = str.substring(pos+1,str.length());
                      track.addWayPt(lat,lon,alt,"000000");       
                    }   
            } // while str != null
           } catch (IOException ex) {
       		JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead")+filename, "Error", JOptionPane.ERROR_MESSAGE);
         }   
   } // importOveray 

   // Dateiformat Fugawi - reinlesen GPS Daten

   /*!
   **  Import Fugawi-Format
   **  \param br  Einlesepuffer für die zu importierenden Daten
   **  \param filename aktueller Dateiname
   **  \param argMode öffnen der Datei mit Auswahl der Felder (für strang Files)
   */
   private void importFugawi(BufferedReader br, String filename, int argMode) 
   {
    	String str;
    	String date = "";
    	String time = "";
    	String dntStr;
       

        // Dialog zur Auswahl der Felder
        String [] fields  = local.getBundleStr("fieldnames").split(",");
        String [] fieldNo = local.getBundleStr("fieldselection").split(",");
        FieldSelector fs = new FieldSelector(local.getBundleStr("fieldtitle"), fields, fieldNo);
        if (argMode == FO_FUG) {
           // Auswahl der Felder per GUI
           fs.getUserInput();
           if (!fs.checkMinFields()) return;
        } else {
          // Standardfelder setzen
          fs.setStdFields(); 
        }   
        track = new Track();

        // nun alle Zeilen abarbeiten; nicht dekodierbare Zeilen werden übersprungen
        try {
    		while ((str=br.readLine()) != null) {
                if (fs.decodeLine(str)) {
                   if (fs.getLatitude().equals("0.0") || fs.getLongitude().equals("0.0")) continue;
                   date  = fs.getDate();
                   time  = fs.getTime();
         
                   // Datum und Zeit zusammenbauen
                   dntStr = time; 
                   if (date != null && date.length() != 0) {
                      if (time != null && time.length() != 0 && !time.equals("000000")) {
                     
                         if (date.length() == 8 && time.length() == 6) {
                            dntStr = date.substring(6,8);
                            dntStr += "."; 
                            dntStr += date.substring(4,6); 
                            dntStr += "."; 
                            dntStr += date.substring(0,4); 
                            dntStr += " ";
                            dntStr += time.substring(0,2); 
                            dntStr += ":"; 
                            dntStr += time.substring(2,4); 
                            dntStr += ":"; 
                            dntStr += time.substring(4,6); 
                         }   
                      } else dntStr = date;
                   } else dntStr = time;            
         
                   track.addWayPt(fs.getLatitude(),fs.getLongitude(),fs.getHeight(),dntStr);       
                }
            } // while str != null
          } catch (IOException ex) {
       		  JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead")+filename, "Error", JOptionPane.ERROR_MESSAGE);
         }   
   } // importFugawi

   /*!
   **  Import GPX-Format
   **  \param br  Einlesepuffer für die zu importierenden Daten
   **  \param filename aktueller Dateiname (wird direkt vom Parser gelesen)
   */
            
    private void importGPX(BufferedReader br, String filename)
    {
        GPXReader gpxReader = new GPXReader(); 
		
		// Parse-Vorgang starten
		try {
    		XMLReader reader = XML.makeXMLReader();
    		reader.setContentHandler(gpxReader);
    		reader.parse(new InputSource(filename));
        } catch (Exception e) 
        { 
      		  JOptionPane.showMessageDialog(this, local.getBundleStr("errorReadXML")+e, "Error", JOptionPane.ERROR_MESSAGE);
	          e.printStackTrace();
	          return;
	    }    
	    track = gpxReader.getTrack();
	} // importGPX   
	
	   /*!
   **  Import KML-Format (xml Google Earth)
   **  \param br  Einlesepuffer für die zu importierenden Daten
   **  \param filename aktueller Dateiname (wird direkt vom Parser gelesen)
   */
            
    private void importKML(BufferedReader br, String filename)
    {
        KMLReader kmlReader = new KMLReader(); 
		
		// Parse-Vorgang starten
		try {
    		XMLReader reader = XML.makeXMLReader();
    		reader.setContentHandler(kmlReader);
    		reader.parse(new InputSource(filename));
        } catch (Exception e) 
        { 
      		  JOptionPane.showMessageDialog(this, local.getBundleStr("errorReadXML")+e, "Error", JOptionPane.ERROR_MESSAGE);
	          return;
	    }    
	    track = kmlReader.getTrack();
	} // importKML
	
	   /*!
   **  Import CRS-Format
   **  \param br  Einlesepuffer für die zu importierenden Daten
   **  \param filename aktueller Dateiname (wird direkt vom Parser gelesen)
   */
            
    private void importCRS(BufferedReader br, String filename)
    {
        CRSReader crsReader = new CRSReader(); 
		
		// Parse-Vorgang starten
		try {
    		XMLReader reader = XML.makeXMLReader();
    		reader.setContentHandler(crsReader);
    		reader.parse(new InputSource(filename));
        } catch (Exception e) 
        { 
      		  JOptionPane.showMessageDialog(this, local.getBundleStr("errorReadXML")+e, "Error", JOptionPane.ERROR_MESSAGE);
	          return;
	    }    
	    track = crsReader.getTrack(0);
	} // importCRS	
	
	private boolean checkFileExists(String argName)
	{
		try {
			FileInputStream in = new FileInputStream(argName);
			in.close();
		} catch (Exception f) 
		{
			return false;
		}
		return true;
	}
	
	private void exportTracks(int argMode) 
    {
        String clname = "";
    
	    if (track != null && track.size() != 0) {
          JFileChooser chooser = new JFileChooser(lastDir);
          PgmFileFilter impFilter = new PgmFileFilter();
       
          switch (argMode) {
             case FO_FUG : 
             case FO_TXT :  impFilter.addExtension("txt");
                            impFilter.setDescription("Text");
                            break;   
             case FO_OVL :  impFilter.addExtension("ovl");
	                        impFilter.setDescription("Overlay");
	                        break;   
             case FO_GPX :  impFilter.addExtension("gpx");
	                        impFilter.setDescription("GPX");
	                        break;   
             case FO_HTM :  impFilter.addExtension("html");
	                        impFilter.setDescription("HTML");
	                        break;   
            } // switch
	   
       chooser.addChoosableFileFilter(impFilter);
     
	   if  (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) 
	   {
        		try {
  		            clname = chooser.getSelectedFile().getCanonicalPath();
		            if (clname.length()>0) {
                        String ext = "", name=clname;
                        switch (argMode) {
                           case FO_FUG : 
                           case FO_TXT : ext = "txt";
                                         break;   
                           case FO_OVL : ext = "ovl";
                                         break;   
                           case FO_GPX : ext = "gpx";
                                         break;   
                           case FO_HTM : ext = "html";
                                         break;   
                        } // switch

                        if (!name.toLowerCase().endsWith("."+ext)) clname += "."+ext;

                        if (checkFileExists(clname)) 
                        { 
                          int ret = JOptionPane.showConfirmDialog (this, local.getBundleStr("noticeOverwrite")+clname, "Warning", JOptionPane.YES_NO_OPTION);
                          if (ret != JOptionPane.YES_OPTION) return;
                        }   
                        // Dateiname setzen
	         
                        int p = clname.lastIndexOf(System.getProperty("file.separator"));
		                if (p > 0) lastDir = clname.substring(0, p);
            
                        FileOutputStream dest= new FileOutputStream(clname);
          
                        OutputStreamWriter osw = (argMode == FO_GPX) ? new OutputStreamWriter(dest, "ISO-8859-1")
                                               : (argMode == FO_HTM) ? new OutputStreamWriter(dest, "UTF-8") : new OutputStreamWriter(dest);
                        BufferedWriter br = new BufferedWriter(osw);
		                // Datei ist geöffnet, nun die Daten schreiben
          
                        switch (argMode) {
                           case FO_FUG : 
                           case FO_TXT : exportFugawi(br, clname);
                                         break;   
                           case FO_OVL : exportOverlay(br, clname);
                                         break;   
                           case FO_GPX : exportGPX(br, clname);
                                         break;   
                           case FO_HTM : exportHTML(br, clname);
                                         break;   
                          } // switch opmode      
                        br.close();
                      } // if filename!=null      
		          } catch(IOException ex) {
       		         JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound")+chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
       		         return;
		        }  
                if (argMode == FO_HTM) {
                   Object[] message = new Object[6];
                   message[0] = new JLabel(local.getBundleStr("noticeExport"));  
                   message[1] = new JLabel(clname);  
                   message[2] = new JLabel("  ");  
                   message[3] = new JLabel(local.getBundleStr("noticeExportHTML"));  
                   message[4] = new LinkLabel("GoogleEarth Map","file:///" + clname);  
                   message[5] = new JLabel("  ");  
	               JOptionPane.showConfirmDialog (null, message, "Info", -1);
                } else {
		         	JOptionPane.showMessageDialog (this, local.getBundleStr("noticeExport")+" "+clname, 
                                                        "Info", JOptionPane.INFORMATION_MESSAGE);
		             }   
          } // if file is choosen
       } else // noch keine Daten 
       {
         JOptionPane.showMessageDialog (this, local.getBundleStr("errorNoExport"), "Error", JOptionPane.ERROR_MESSAGE);
       }   
   } // exportTracks

    // Dateiformat Fugawi
   private void exportFugawi(BufferedWriter out, String filename) 
   {
        try {
       	    out.write("# Each record includes the following fields");
	        out.newLine();
            out.write("#");
            out.newLine();
            out.write("# Latitude in decimal degrees (negative is south)");
            out.newLine();
            out.write("# Longitude in deciaml degrees (negative is west)");
            out.newLine();
            out.write("# Altitude in meters");
            out.newLine();
            out.write("# Time in hhmmss");
            out.newLine();
            
		    for (int i=0; i<track.size(); i++) {
		   	    out.write(track.getWayPt(i).getLatStr());
		   	    out.write(",");
		   	    out.write(track.getWayPt(i).getLonStr());
		   	    out.write(",");
		   	    out.write(track.getWayPt(i).getAltStr());
                out.write(",");
                out.write(formatFugawiDate(track.getWayPt(i).getDate()));
                out.write(",");
                out.write(formatFugawiTime(track.getWayPt(i).getDate()));
		   	    out.newLine();
		   	} // for all waypts 
         } catch(IOException ex) {
       		JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite")+filename, "Error", JOptionPane.ERROR_MESSAGE);
         }  
   } // exportFugawi

   // Dateiformat Overlay
   
   private void exportOverlay(BufferedWriter out, String filename) 
   {
        try {
       	    out.write("[Symbol 1]");
	        out.newLine();
            out.write("Typ=3");  
            out.newLine();
            out.write("Group=1");
            out.newLine();
            out.write("Art=1");
            out.newLine();
            out.write("Col=1");
            out.newLine();
            out.write("Zoom=1");
            out.newLine();
            out.write("Size=102");
            out.newLine();
            out.write("Punkte="+String.valueOf(track.size()));
            out.newLine();
		    for (int i=0; i<track.size(); i++) {
                out.write("XKoord"+String.valueOf(i)+"=");
		   	    out.write(track.getWayPt(i).getLonStr());
		   	    out.newLine();
                out.write("YKoord"+String.valueOf(i)+"=");
		   	    out.write(track.getWayPt(i).getLatStr());
		   	    out.newLine();
		   	} // for all waypts 
            out.write("[Overlay]");
            out.newLine();
            out.write("Symbols=1");
            out.newLine();
         } catch(IOException ex) {
       		 JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite")+filename, "Error", JOptionPane.ERROR_MESSAGE);
         }  
   } // exportOverlay
   
   // Dateiformat GPX
   
   private void exportGPX(BufferedWriter out, String filename) 
   {
        try {
            out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
            out.newLine();
            out.write("<gpx version=\"1.0\" creator=\"www.tracktool.example\"");
            out.newLine();
            out.write("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            out.newLine();
            out.write("xmlns=\"http://www.topografix.com/GPX/1/1\"");
            out.newLine();
            out.write("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
            out.newLine();
            out.write("  <author>Erik Beispiel</author>");
            out.newLine();
            out.write("  <url>http://www.tracktool.example</url>");
            out.newLine();
            out.write("  <urlname>DalvaTec</urlname>");
            out.newLine();
            
    	   out.write("  <bounds minlat=\"" + String.valueOf(track.getMinLat()));
    	   out.write("\" minlon=\"" + String.valueOf(track.getMinLon()));
    	   out.write("\" maxlat=\"" + String.valueOf(track.getMaxLat()));
    	   out.write("\" maxlon=\"" + String.valueOf(track.getMaxLon())+"\"/>");
            out.newLine();
           
		   out.write("  <metadata> ");
 	        out.newLine();
		   if (track.getName() != null && track.getName().length()>0) {
		    out.write("    <name>"+escapeHtml(track.getName())+"</name>");
 	        out.newLine();   
		   } 

		   out.write("    <time>"+formatGPXTime(track.getDate())+"</time>");
 	       out.newLine();   
		   
		   out.write("  </metadata> ");
 	       out.newLine();   
    	   out.newLine();
    	   
    	   out.write("  <trk>");
    	   out.newLine();
		   out.write("    <trkseg>");
 	       out.newLine();   
           
           // gleiche Start- und Endzeit -> keine gültigen Zeitangaben
           boolean validTime = true;
           if (track.size()>1) {
    	      String t1 = formatGPXTime(track.getWayPt(0).getDate());
    	      String t2 = formatGPXTime(track.getWayPt(track.size()-1).getDate());
    	      if (t1.equals(t2)) validTime = false;      
    	    }  
            
		   for (int i=0; i<track.size(); i++) {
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
 	        } // for all waypts 
              // Track beenden
      		out.write("    </trkseg>");
 	        out.newLine();   
      		out.write("  </trk>");
 	        out.newLine();   
            out.write("</gpx>");
            out.newLine();
         } catch(IOException ex) {
       		JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite")+filename, "Error", JOptionPane.ERROR_MESSAGE);
         }  
   } // exportGPX              
   
   private void exportHTML(BufferedWriter out, String filename) 
   {
    int z;
    String picurl = "";
    String bodystyle = "";
    BufferedReader br = null;
    boolean addpics = true;
       
    // Bildinformation laden
    try {
          FileInputStream source = new FileInputStream(ADDPICSFILE);
          br = new BufferedReader(new InputStreamReader(source));
    } catch (Exception e) {
          addpics = false;
      }   
    try {
        out.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
        out.newLine();
        out.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\">");
        out.newLine();
        out.write("<head>");
        out.newLine();
        out.write("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>");
        out.newLine();
        out.write("<title>Google Maps Tracks");
		if (track.getName() != null && track.getName().length()>0) out.write(" "+escapeHtml(track.getName()));   
        out.write(" generated by tracktool.example</title>");
        out.newLine();
        out.write("<script src=\"http://maps.google.com/maps?file=api&amp;v=2&amp;key=YOUR_API_KEY\"");
        out.write(" type=\"text/javascript\">"); 
        out.newLine();
        out.write("</script>");
        out.newLine();
       	out.write("<script type=\"text/javascript\">");
	   	out.newLine();
	    out.newLine();
	    out.write("//<![CDATA[");                          
	    out.newLine();
	    out.newLine();
	    out.write("function load() {");
	    out.newLine();
	    out.write("  if (GBrowserIsCompatible()) {");
	    out.newLine();
	    out.newLine();
	    out.write("  var map = new GMap2(document.getElementById(\"map\"));");
	    out.newLine();
	    out.write("  // Display tools");
	    out.newLine();
	    out.write("  map.addControl(new GLargeMapControl());");
	    out.newLine();
	    out.write("  map.addControl(new GMapTypeControl());");
	    out.newLine();
	    out.write("  map.addControl(new GScaleControl());");
	    out.newLine();
		if (track.size()>0) {
		  out.write("  var point = new GLatLng("+track.getWayPt(0).getLatStr()+", "+track.getWayPt(0).getLonStr()+");");
	  	  out.newLine();
	  	  out.write("  map.setCenter(point, 14);");
	      out.newLine();
          } // if 
	    out.write("  var points = [];");
	    out.newLine();
	    out.newLine();
        String cLat = "0.0";
        String cLon = "0.0";

        for (z=0;z<track.size();z++) {
	           out.write("   points.push(new GLatLng("+track.getWayPt(z).getLatStr()+", "+track.getWayPt(z).getLonStr()+"));");
                out.newLine();
           }
       	out.newLine();
	    out.write("  var icon = new GIcon();");
        out.newLine();
	    out.write("  icon.image = \"http://www.mapicons.example/touren/symbole/foto2.gif\";");
	    out.newLine();
	    out.write("  icon.iconSize = new GSize(21, 17);");
	    out.newLine();
	    out.write("  icon.iconAnchor = new GPoint(6, 20);");
	    out.newLine();
	    out.write("  icon.infoWindowAnchor = new GPoint(5, 1);");
	    out.newLine();
	    out.write("  // Creates a marker at the given point with the given number label");
	    out.newLine();
	    out.write("  function createMarker(point) {");
	    out.newLine();
	    out.write("    var marker = new GMarker(point);");
	    out.newLine();
	    out.write("    GEvent.addListener(marker, \"click\", function() {");
	    out.newLine();
	    out.write("    marker.openInfoWindowHtml(\"<font  face=Verdana size='-1' color='#000000'><b>"+"Tour Start");
		if (track.getName() != null)  out.write(" "+escapeJsHtml(track.getName()));   
        out.write("</b><br>"+ (int) (dp.getDst())+" km");
        if (dp.getHm()>0) out.write(" "+(int) (dp.getHm())+" hm");
        out.write("<br><br>Track generated by <a href='http://www.tracktool.example' target=_blank>tracktool.example</a></font>\");");
	    out.newLine();
	    out.write("    });");
	    out.newLine();
	    out.write("    return marker;");
	    out.newLine();
        out.write("  }");
	    out.newLine();
	    out.newLine();
        out.write("  map.addOverlay(createMarker(point, icon));");
	    out.newLine();
	    out.write("  map.addOverlay(new GPolyline(points));");
	    out.newLine();
        if (addpics && br != null) {
           // Bildinformationen lesen
           picurl = br.readLine();
           bodystyle = br.readLine();
           if (picurl!=null && picurl.length()>0) {   
              out.newLine();
	          out.write("  function createPicMarker(point, icon, text, link, w, h) {");
	          out.newLine();
	          out.write("    var marker = new GMarker(point, icon);");
	          out.newLine();
	          out.write("    GEvent.addListener(marker, \"click\", function() {");
	          out.newLine();
	          out.write("      marker.openInfoWindowHtml(\"<font face=Verdana size='-1' color='#000000'><b>\" + text + \"</b><br><img src='\" + link + \"' width=\" + w + \" height=\" + h + \"></font>\");");
	          out.newLine();
	          out.write("    });");
	          out.newLine();
	          out.write("    return marker;");
	          out.newLine();
              out.write("   }");
	          out.newLine();
	          out.write("  GDownloadUrl(\"markers.xml\", function(data, responseCode) {");
	          out.newLine();
	          out.write("    var xml = GXml.parse(data);");
	          out.newLine();
	          out.write("    var markers = xml.documentElement.getElementsByTagName(\"marker\");");
	          out.newLine();
	          out.write("    for (var i = 0; i < markers.length; i++) {");
	          out.newLine();
	          out.write("     map.addOverlay(createPicMarker(new GLatLng(parseFloat(markers[i].getAttribute(\"lat\")), parseFloat(markers[i].getAttribute(\"lon\"))), icon, markers[i].getAttribute(\"name\"), ");
	          out.write("\""+picurl+"/\" + markers[i].getAttribute(\"pic\"), markers[i].getAttribute(\"w\"), markers[i].getAttribute(\"h\")));");
	          out.newLine();
	          out.write("   }");
	          out.newLine();
	          out.write(" });");
	          out.newLine();
           } else System.err.println("No picture information available...");
           br.close();
        }   
               
        out.write("  map.setMapType(G_HYBRID_TYPE);");  
	    out.newLine();
	    out.newLine();
        out.write("      }");
	    out.newLine();
        out.write("  }");
	    out.newLine();
	    out.newLine();
        out.write(" //]]>");
	    out.newLine();
        out.write("</script>");
        out.newLine();
        out.write("</head>");
        out.newLine();
        out.newLine();
        out.write("<body onload=\"load()\" onunload=\"GUnload()\" ");
        if (addpics && bodystyle != null) out.write(bodystyle);
        out.write(">"); 
        out.newLine();
        if (addpics)
          out.write("  <center><div id=\"map\" style=\"width: 100%; height: 530px\"></div></center>");
        else  
          out.write("  <center><div id=\"map\" style=\"width: 100%; height: 800px\"></div></center>");
        out.newLine();
        out.write("</body>");
         
        out.newLine();
        out.write("</html>");
        out.newLine();
   
     }  catch(IOException ex) {
       		JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite")+filename, "Error", JOptionPane.ERROR_MESSAGE);
     }  
   } // exportHTML

   private String formatGPXTime(Calendar date)
   {
   	String result;
   	
   	result=formatStr(date.get(Calendar.YEAR))+"-";
   	result+=formatStr(date.get(Calendar.MONTH)+1)+"-";
   	result+=formatStr(date.get(Calendar.DATE))+"T";
   	result+=formatStr(date.get(Calendar.HOUR_OF_DAY))+":";
   	result+=formatStr(date.get(Calendar.MINUTE))+":";
   	result+=formatStr(date.get(Calendar.SECOND))+"Z";
   	return result;
   } // formatGPXTime
   
   private String formatFugawiDate(Calendar date)
   {
   	String result;
   	
   	result=formatStr(date.get(Calendar.YEAR));
   	result+=formatStr(date.get(Calendar.MONTH)+1);
   	result+=formatStr(date.get(Calendar.DATE));
   	return result;
   } // formatFugawiDate

   private String formatFugawiTime(Calendar date)
   {
   	String result;
   	
   	result=formatStr(date.get(Calendar.HOUR_OF_DAY));
   	result+=formatStr(date.get(Calendar.MINUTE));
   	result+=formatStr(date.get(Calendar.SECOND));
   	return result;
   } // formatFugawiTime

   private String formatStr(int val)
   {
   	if (val<10) return "0" + String.valueOf(val); else return String.valueOf(val);
   }   

   private static String escapeHtml(String s)
   {
   	StringBuffer sb = new StringBuffer(s.length());
   	for (int i = 0; i < s.length(); i++) {
   	   char c = s.charAt(i);
   	   switch (c) {
   	      case '&':  sb.append("&amp;"); break;
   	      case '<':  sb.append("&lt;"); break;
   	      case '>':  sb.append("&gt;"); break;
   	      case '"':  sb.append("&quot;"); break;
   	      case '\'': sb.append("&#39;"); break;
   	      default:   sb.append(c);
   	   }
   	}
   	return sb.toString();
   }

   private static String escapeJsHtml(String s)
   {
   	String h = escapeHtml(s);
   	StringBuffer sb = new StringBuffer(h.length());
   	for (int i = 0; i < h.length(); i++) {
   	   char c = h.charAt(i);
   	   switch (c) {
   	      case '\\': sb.append("\\\\"); break;
   	      case '\n': sb.append("\\n"); break;
   	      case '\r': sb.append("\\r"); break;
   	      default:   sb.append(c);
   	   }
   	}
   	return sb.toString();
   }

   // ############################################################
   // Höhenzeile zeichnen
   // ############################################################

   // Daten dem Höhenliniendiagramm übergeben und dieses anzeigen

   public void showProfil() 
   {
    	if (track != null && track.size() != 0) {
           // Tour erzeugen (Transferobjekt für das Profil)
           Tour tour = new Tour("GPS Track", 0, 100, 0, local.getLoc());
          if (track.getName()!= null && track.getName().length() != 0) 
             tour.setName(track.getName());
          else 
             tour.setName("GPS Track Import");
           tour.setStartPoint("Home");
           tour.setEndPoint("Home");
           tour.setStartAlt((int)track.getWayPt(0).getAlt());
           tour.setStartDate(track.getDate().get(Calendar.YEAR),track.getDate().get(Calendar.MONTH)+1,
                             track.getDate().get(Calendar.DATE),track.getDate().get(Calendar.HOUR_OF_DAY),
                             track.getDate().get(Calendar.MINUTE),track.getDate().get(Calendar.SECOND));
                               
           // ohne gültige Zeitangabe 30 Sekunden pro Punkt annehmen
           double dst=0.0;
           int time=0;
           for (int z=0;z<track.size();z++) {
             if (z>0) {
                 dst += GeoUtils.getDist(track.getWayPt(z-1),track.getWayPt(z));
                 if (track.getWayPt(z-1).getTime()==0) time += 30; else {
                    int actT = (int)(track.getWayPt(z).getTime()-track.getWayPt(z-1).getTime());
                    if (actT > 0 && actT < 3600) time += actT; else time += 30;  
                   }
              }           
            tour.addAbsRecord((int)dst,(int)track.getWayPt(z).getAlt(),0,0,20,time); 
           }   
           tour.recalcStatistics();
    	  
           final JFrame f = new JFrame(local.getBundleStr("profileName"));
    	   f.addWindowListener(new WindowAdapter() {
             public void windowClosing(WindowEvent e) 
             {
               f.dispose();
             }
           });
   			   	
    	  Profil2D prof = new Profil2D(tour, f,"dalvaTec",0,200, false, local);
          String os = System.getProperty("os.name");
          URL url;
	      if(os != null && os.startsWith("Windows")) {
	    	url = local.getURL("resources/bxpIcon24.gif");
	      } else {
	        url = local.getURL("resources/bxpSmall.gif");
	      }
          ImageIcon logo = new ImageIcon(url); 		          
          f.setIconImage(logo.getImage());
          f.setTitle("Profil - Java2D");
          f.getContentPane().removeAll();
          f.getContentPane().setLayout(new BorderLayout());		 	
          f.getContentPane().add(prof,BorderLayout.CENTER);
          f.pack();
   		  // Frame zentrieren 
   		  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		  int w = 800;
          int h = 600;
          f.setLocation(screenSize.width/2 - w/2, screenSize.height/2 - h/2); 
          f.setSize(w,h);
          f.show();
        } else { // noch keine Daten 
		    JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
	    }   
   } // showProfil

   // ############################################################
   // Google-Karte im Browser anzeigen
   // ############################################################

   // Daten als HTML-Datei im Temp-Verzeichnis speichern und im Browser anzeigen

   public void showGoogle() 
   {
    if (track != null && track.size() != 0) {
      String clname = "";
      BufferedWriter br = null;
      
      try {
         String tmpDir = System.getProperty("java.io.tmpdir");
         String sep = System.getProperty("file.separator");
         if (!tmpDir.endsWith(sep)) tmpDir += sep;
         clname = tmpDir+"googleEarthMapBxp.html";
         
         FileOutputStream dest= new FileOutputStream(clname);
          
         br = new BufferedWriter(new OutputStreamWriter(dest, "UTF-8"));
		 exportHTML(br, clname);
	     br.close();
      } catch (IOException ex) {
         JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound")+clname, "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      // Tour geöffnet -> im Browser anschauen
      new BrowserControl();
      BrowserControl.displayURL("file://"+clname);
    } else { // noch keine Daten 
      JOptionPane.showMessageDialog (this, local.getBundleStr("errorNoExport"), "Error", JOptionPane.ERROR_MESSAGE);
    }   
} // showGoogle

   // ############################################################
   // main for test purposes
   // ############################################################

   public static void main(String[] args)
   {
    if (System.getProperty("java.version").compareTo("1.1.2") < 0) 
       System.out.println("Swing must be run with a 1.1 or higher version VM");

	    WindowListener l = new WindowAdapter()  
	       {
		      public void windowClosing(WindowEvent e) 
		      { 
			     System.exit(0); 
		      }
	       };  
        JFrame frame = new JFrame();
        frame.addWindowListener(l); 
        JOptionPane.setRootFrame(frame);
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        local = new Localizer(java.util.Locale.GERMANY);
        GPSViewer mainProg = new GPSViewer(frame, "GPSViewer", local);
        String os = System.getProperty("os.name");
        URL url;
	    if(os != null && os.startsWith("Windows")) {
		   url = local.getURL("resources/bxpIcon24.gif");
	    } else {
	       url = local.getURL("resources/bxpSmall.gif");
	    }
        ImageIcon logo = new ImageIcon(url);
        frame.setIconImage(logo.getImage());
        frame.setTitle(PROGNAME);
        frame.getContentPane().removeAll();
        frame.getContentPane().setLayout(new BorderLayout()); 
        frame.getContentPane().add(mainProg, BorderLayout.CENTER);
        frame.setLocation(screen.width/2 - WIDTH/2, screen.height/2 - HEIGHT/2);
        frame.setSize(WIDTH, HEIGHT);
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        frame.show();
   } // main

	// ##################################################################
	// Actions needed for the menu and tool bars -------------------------
	// ##################################################################
	
   private Action[] defaultActions = {
          new Import0Action(this),
          new Import1Action(this),
          new Export1Action(this),
          new Import2Action(this),
          new Export2Action(this),
          new Import3Action(this),
          new Export3Action(this),
          new Export4Action(this),
          new Import4Action(this),
          new EditTrackAction(this),
          new ProfilAction(this),
          new GoogleAction(this),
          new ImpWayPtAction(this),
          new ManualAction(this),
          new ShowWayPtAction(this),
          new Import5Action(this),
          new EditWayPtAction(this),
          new VersionAction(this),
          new ExitAction(this)
   };

   static class Import0Action extends AbstractAction {
      private static final long serialVersionUID = 8025368259759279965L;
      final GPSViewer viewer;
   
      Import0Action(GPSViewer viewer)
      {
         super(import0Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.importTracks(viewer.FO_FUG);
      }
   }

   static class Import1Action extends AbstractAction {
      private static final long serialVersionUID = 6290241045901367774L;
      final GPSViewer viewer;
   
      Import1Action(GPSViewer viewer)
      {
         super(import1Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.importTracks(viewer.FO_TXT);
      }
   }

   static class Export1Action extends AbstractAction {
      private static final long serialVersionUID = -1935071010566064022L;
      final GPSViewer viewer;
   
      Export1Action(GPSViewer viewer)
      {
         super(export1Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.exportTracks(viewer.FO_TXT);
      }
   }

   static class Import2Action extends AbstractAction {
      private static final long serialVersionUID = 6488600079001920826L;
      final GPSViewer viewer;
   
      Import2Action(GPSViewer viewer)
      {
         super(import2Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.importTracks(viewer.FO_OVL);
      }
   }

   static class Export2Action extends AbstractAction {
      private static final long serialVersionUID = 4502077634460469182L;
      final GPSViewer viewer;
   
      Export2Action(GPSViewer viewer)
      {
         super(export2Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.exportTracks(viewer.FO_OVL);
      }
   }

   static class Import3Action extends AbstractAction {
      private static final long serialVersionUID = -8200262897617191838L;
      final GPSViewer viewer;
   
      Import3Action(GPSViewer viewer)
      {
         super(import3Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.importTracks(viewer.FO_GPX);
      }
   }

   static class Export3Action extends AbstractAction {
      private static final long serialVersionUID = -835840929948692281L;
      final GPSViewer viewer;
   
      Export3Action(GPSViewer viewer)
      {
         super(export3Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.exportTracks(viewer.FO_GPX);
      }
   }

   static class Export4Action extends AbstractAction {
      private static final long serialVersionUID = -6679332639359883441L;
      final GPSViewer viewer;
   
      Export4Action(GPSViewer viewer)
      {
         super(export4Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.exportTracks(viewer.FO_HTM);
      }
   }

   static class Import4Action extends AbstractAction {
      private static final long serialVersionUID = -4492825173427293212L;
      final GPSViewer viewer;
   
      Import4Action(GPSViewer viewer)
      {
         super(import4Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.importTracks(viewer.FO_CRS);
      }
   }

   static class Import5Action extends AbstractAction {
      private static final long serialVersionUID = -4492825173427293213L;
      final GPSViewer viewer;
   
      Import5Action(GPSViewer viewer)
      {
         super(import5Action);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.importTracks(viewer.FO_KML);
      }
   }

    static class EditTrackAction extends AbstractAction {
      private static final long serialVersionUID = -3970376434840410838L;
      final GPSViewer viewer;
   
      EditTrackAction(GPSViewer viewer)
      {
         super(editTrackAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.editTrack();
      }
   } // EditTrackAction

   static class ProfilAction extends AbstractAction {
      private static final long serialVersionUID = 4491931065309083716L;
      final GPSViewer viewer;
   
      ProfilAction(GPSViewer viewer)
      {
         super(profilAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.showProfil();
      }
   } // ProfilAction

   static class GoogleAction extends AbstractAction {
      private static final long serialVersionUID = -4662778259388784245L;
      final GPSViewer viewer;
   
      GoogleAction(GPSViewer viewer)
      {
         super(googleAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.showGoogle();
      }
   } // GoogleAction

   static class ImpWayPtAction extends AbstractAction {
      private static final long serialVersionUID = -5584173024846899428L;
      final GPSViewer viewer;
   
      ImpWayPtAction(GPSViewer viewer)
      {
         super(impWayPtAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.importWaypoints();            
      }
   } // ImpWayPtAction

   static class EditWayPtAction extends AbstractAction {
      private static final long serialVersionUID = 5191186837288529361L;
      final GPSViewer viewer;
   
      EditWayPtAction(GPSViewer viewer)
      {
         super(editWayPtAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         viewer.editWaypoints();                  
      }
   } // EditWayPtAction
                 

    static class ShowWayPtAction extends AbstractAction {
      private static final long serialVersionUID = 4578421715431262029L;
      final GPSViewer viewer;
   
      ShowWayPtAction(GPSViewer viewer)
      {
         super(showWayPtAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         if (viewer.dp.getShowWayPts()) {
            viewer.menubar.setItemSelected(showWayPtAction, false);
            viewer.dp.hideWaypoints();  
         } else {
            viewer.menubar.setItemSelected(showWayPtAction, true);
            viewer.dp.showWaypoints();      
         } 
         viewer.dp.repaint();
      }
   } // ShowWayPtAction
    
   static class VersionAction extends AbstractAction {
      private static final long serialVersionUID = 4715639587125893443L;
      final GPSViewer viewer;
   
      VersionAction(GPSViewer viewer)
      {
         super(versionAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         new AboutBox(viewer, local.getBundleStr("Title"), "<b>GPSViewer</b> - <br>"+local.getBundleStr("noticeDescGPS"), local);
      }
   }

   static class ManualAction extends AbstractAction {
      private static final long serialVersionUID = -642090276413074284L;
      final GPSViewer viewer;
   
      ManualAction(GPSViewer viewer)
      {
         super(manualAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         SimpleHTMLViewer helpViewer = new SimpleHTMLViewer("Help", local.getURL("helpfiles/gpsKurzanleitung.html"), local);
         helpViewer.show(); 
      }
   }

   static class ExitAction extends AbstractAction {
      private static final long serialVersionUID = -7168444648173208364L;
      final GPSViewer viewer;
   
      ExitAction(GPSViewer viewer)
      {
         super(exitAction);
         this.viewer = viewer;
      }
   
      public void actionPerformed(ActionEvent e)
      {
         if (viewer.parent != null) viewer.parent.dispose();
      }
   }
}
