/*
 * Keeps the rider's settings, the list of equipment and five limit tables, all stored in one ini
 * options file. The constructor first calls migration, which turns a legacy options.dat into the
 * new file or writes a default file; readOptions then opens the file through IniFileHandler, fills
 * the public fields from the Biker section, builds the equipment list and loads the Limits
 * sections. The save and delete methods write back through the same iniFile, so readOptions must
 * have run before any of them. The default-section writers work differently: each one copies the
 * whole file to a temporary file, appends its text, and copies the result back if that succeeded.
 */
package dalvatec.setting;

import dalvatec.graphic.UIColors;
import dalvatec.resource.Localizer;
import dalvatec.util.EquipData;
import dalvatec.util.IOFileHandler;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class hold the information about the biker settings
 */
public class Options {
	/**
	 * Names of equipment sections, in the order they are joined into the Biker "bikes" key with
	 * EQUIPDST. loadBiker fills it from that key, or readOptions fills it from the section names
	 * when the key is absent.
	 */
	public Vector equipment  = new Vector(); 
	/**
	 * These initial values only last until loadBiker, which uses its own defaults for missing
	 * keys; a file without "weight", for example, gives 75 rather than 80.
	 */
	public int targetKM  	 	= 0;
	public int targetHM  	 	= 0;
	public int bikerWeight 		= 80;
	public int bikerHeight 		= 184;
	public String firstname		= "Max";
	public String lastname		= "Mustermann";
	public String birthday		= "01.01.1970";
	public String homelocation	= "Home";
	public String club			= "My Club";
	public int bikerHfMin 		= 60;
	public int bikerHfMax 		= 180;
	
	
	/**
	 * Stored under the keys hfMin and hfMax, while bikerHfMin and bikerHfMax are stored as
	 * pulsemin and pulsemax.
	 */
	public int hfMin	 			= 120;
	public int hfMax				= 160;
	/**
	 * Written to the file as "1" or "0".
	 */
	public boolean showHF 		= false;
	
	/**
	 * Set by migration only when it converted the legacy file or created a new one; read back
	 * through isCreateDefaultIni.
	 */
	private boolean createDefaultIni = false;
	/**
	 * Every read and write targets this path; migration points it at the legacy file for a while,
	 * and the constructor then resets it to the new path.
	 */
	private String optionsfile;
	private int HFMIN			= 0;
	private int HFMAX			= 210;
	/**
	 * The whole Biker section as loaded. Keeping it between load and save means keys that have no
	 * field, such as avs, are written back unchanged.
	 */
	private Hashtable biker = new Hashtable(); 

	/**
	 * Each table holds whatever loadSectionAsVector returns for its section; the default writer
	 * produces lines of the form value;value;colour.
	 */
	private Vector limitsPulseTrain = new Vector();
	private Vector limitsPulseStat = new Vector();
	private Vector limitsSpeed = new Vector();
	private Vector limitsGrad  = new Vector();
	private Vector limitsPower = new Vector();
	
	// sign for separating equipment in options-file
	public final char EQUIPSEP	= '/';
	/**
	 * Separator of the equipment names in the Biker "bikes" value, for example "Road;MTB".
	 */
	public final String EQUIPDST = ";";

	private final String COLOR_SEP = ",";

	/**
	 * Created again on every readOptions call; all section access goes through it.
	 */
	private IniFileHandler iniFile;
	/**
	 * Static, so every Options instance shares the Localizer passed in last. It supplies the
	 * defEquip and limit default strings.
	 */
	private static Localizer local;

	/**
	 * local must be set before migration, because migration may need bundle strings for the
	 * default sections. migration leaves optionsfile pointing at whatever it last used, so the
	 * path is reset to argFile before reading.
	 */
	public Options(String argFile, Localizer local) {
		Options.local = local;
		migration(argFile);
		optionsfile = argFile;
		readOptions();
	}
	
	public void migration(String newFile) {
		boolean newfile = true;
		boolean oldfile = true;
		optionsfile = "options.dat";
		
		// Existence check: opening the legacy file fails on any exception, and any failure counts
		// as absent.
		try {
			FileInputStream in = new FileInputStream(optionsfile);
			in.close();			
		} catch(Exception f) {
			oldfile = false;
		}		
		
		// For the new file only FileNotFoundException counts as absent; any other error leaves
		// newfile true, so no migration or creation happens.
		try {
			FileInputStream in = new FileInputStream(newFile);
			in.close();			
		} catch(FileNotFoundException f) {
			newfile = false;
		} catch(Exception e) {
		}
		
		
		// Only the legacy file exists. Limit defaults are appended to it, it is read and saved,
		// copied to newFile, and deleted. When both files exist, or only the new one, nothing
		// happens here.
		if(newfile == false && oldfile == true) {
			System.out.println("automatic migration of options.dat file...");
			addDefaultLimits2OptionsFile("LimitsPulse");
			addDefaultLimits2OptionsFile("LimitsSpeed");
			addDefaultLimits2OptionsFile("LimitsGrad");
			addDefaultLimits2OptionsFile("LimitsPower");
			
			// optionsfile still names the legacy file at this point, so the reader and saveBiker
			// work on it before the copy.
			readOptions();
			saveBiker();
			
			try {
				String oldFileName = optionsfile;
				// A bare file name is made absolute against user.dir before copying, for example
				// options.dat becomes <user.dir>/options.dat.
				if (optionsfile.lastIndexOf(File.separator) == -1) {
					oldFileName = new StringBuffer(String.valueOf(System.getProperties().getProperty("user.dir"))).append(File.separator).append(optionsfile).toString();
				}
				IOFileHandler.copyFile(oldFileName, newFile);				
			} catch(Exception ex) {
				System.err.println(new StringBuffer("copy of old options.dat file to new file ").append(newFile).append(" not possible...").toString());
			}

			try {
				// Removing the legacy file makes later starts take the path where the new file
				// exists and nothing is done.
				File in = new File(optionsfile);
				in.delete();
			} catch(Exception f) {
				System.err.println("delete of old options.dat file not possible...");
			}
			System.out.println("Change to new options filename");
			createDefaultIni = true;
		} else if(newfile == false && oldfile == false) {
	    	// create an default ini file
			System.out.println("automatic creation of options.ini file...");
			// The path must be switched before writing, so that createDefaultOptionsFile creates
			// the new file and not options.dat.
			optionsfile = newFile;
			createDefaultOptionsFile();
			createDefaultIni = true;
		}		
	}
	
	/**
	 * Every section other than Biker, and other than names starting with "Limits", counts as
	 * equipment. If Biker has no "bikes" key, each such section gets activity=Bike, is written
	 * back, and its name is appended to equipment; the index is then saved. If the key exists, the
	 * list comes from the key and the sections are only counted.
	 */
	public void readOptions() {
		int equipNo = 0;			// number of equipments
		boolean bikesAvail = false;

		// loadBiker and the loop below both append, so leftovers from an earlier read must go
		// first.
		equipment.removeAllElements();
		
		try {

			// open an ini-file
			iniFile = new IniFileHandler(optionsfile);

	    	// load the biker data
			bikesAvail = loadBiker();

			// process the bike sections
			Vector sections = iniFile.getSections();  
			Iterator sIt = sections.iterator();  
			while (sIt.hasNext()) {  
				String section = (String) sIt.next().toString();
				if (!section.equals("Biker") && !section.startsWith("Limits")) {
					Hashtable sectionData = iniFile.loadSection(section);
					if(!bikesAvail) {
						sectionData.put("activity", "Bike");
					}
					equipNo = equipNo + 1;
					// The object is built in both cases, but it is only used when no index
					// existed.
					EquipData bike = new EquipData(section, sectionData);
		    		if(!bikesAvail) {
		    			saveEquipment(bike);
		    			equipment.addElement(bike.getType());
		    		}
				}				
			}
			
			loadLimits();

		} catch (FileNotFoundException f) {
			System.err.println(new StringBuffer(String.valueOf(optionsfile)).append(" not available yet...").toString());
		} catch (Exception e)  {
			System.err.println(new StringBuffer("Error while reading: ").append(optionsfile).toString());
			System.err.println(e);
		}
		
		// The appended sections are not read back in this call; without an index their names are
		// added to equipment directly, so the saved index lists them.
		if (equipNo == 0)  {
			// no equipment section found -> add the default bike sections
			addDefaultBikes2OptionsFile();
			if(!bikesAvail) {
				String[] defBikes = local.getBundleStr("defEquip").split(";");
				for(int i=0; i<defBikes.length; i++) {
					equipment.addElement(defBikes[i]);
				}
			}
		}
		
		// Writes the rebuilt list as the "bikes" key, so the next read takes the index path.
		if(!bikesAvail) {
			saveEquipmentIndex();
		}
		
	}
	
	
	/**
	 * load the biker data
	 * @return boolean if bikes are available
	 */
	private boolean loadBiker() {
    	// For each key, a missing value is first put into biker with a default and then copied
    	// into its field, so the table is complete for saveBiker. A non-numeric value makes
    	// Integer.parseInt throw out of this method.
    	boolean bikesAvail = false;
		biker.clear();
    	try {
    		// If the section cannot be loaded, an empty table makes every default below apply.
    		biker = iniFile.loadSection("Biker");
    	} catch (Exception e) {
			System.err.println(new StringBuffer("Error while reading Biker from: ").append(optionsfile).toString());
    		biker = new Hashtable();
    	}
		if(!biker.containsKey("dist"))  {
			biker.put("dist", "0");
		}
		targetKM = Integer.parseInt(biker.get("dist").toString());
		if(!biker.containsKey("alt"))  {
			biker.put("alt", "0");
		}
		targetHM  = Integer.parseInt(biker.get("alt").toString());

		if(!biker.containsKey("weight")) {
			biker.put("weight", "75");
		}
		bikerWeight = Integer.parseInt(biker.get("weight").toString());

		if(!biker.containsKey("height")) {
			biker.put("height", "180");
		}
		bikerHeight = Integer.parseInt(biker.get("height").toString());

		if(!biker.containsKey("firstname")) {
			biker.put("firstname", "Max");
		}
		firstname = biker.get("firstname").toString();
		
		if(!biker.containsKey("lastname")) {
			biker.put("lastname", "Mustermann");
		}
		lastname = biker.get("lastname").toString();
		
		if(!biker.containsKey("org")) {
			biker.put("org", "My club");
		}
		club = biker.get("org").toString();
		
		if(!biker.containsKey("hfMin")) {
			biker.put("hfMin", "120");
		}
		hfMin = Integer.parseInt(biker.get("hfMin").toString());

		if(!biker.containsKey("hfMax")) {
			biker.put("hfMax", "180");
		}
		hfMax = Integer.parseInt(biker.get("hfMax").toString());
		
		if(!biker.containsKey("pulsemin")) {
			biker.put("pulsemin", "60");
		}
		bikerHfMin = Integer.parseInt(biker.get("pulsemin").toString());

		if(!biker.containsKey("pulsemax")) {
			biker.put("pulsemax", "180");
		}
		bikerHfMax = Integer.parseInt(biker.get("pulsemax").toString());

		if(!biker.containsKey("showHF")) {
			biker.put("showHF", "0");
		}		
		// Any non-zero number turns the flag on, for example "2" gives true.
		if(Integer.parseInt(biker.get("showHF").toString()) == 0) { 
			showHF = false;
		} else  {
			showHF = true;
		}

		if(!biker.containsKey("birthday")) {
			biker.put("birthday", "01.01.1970");
		}
		birthday = biker.get("birthday").toString();

		if(!biker.containsKey("homelocation")) {
			biker.put("homelocation", "Home");
		}
		homelocation = biker.get("homelocation").toString();

		if(biker.containsKey("bikes")) {
			bikesAvail = true;
	    	// StringTokenizer treats a run of separators as one, so "Road;;MTB" yields two names
	    	// and an empty value yields none.
	    	StringTokenizer strTok = new StringTokenizer(biker.get("bikes").toString(), EQUIPDST);
	    	while(strTok.hasMoreTokens()) {
	    		String tmpBike = strTok.nextToken();
	    		tmpBike = tmpBike.trim();
	    		equipment.addElement(tmpBike);
	    	}
		}
		return bikesAvail;
	}

	/**
	 * save biker data
	 */
	public void saveBiker() {
		
		// Every field is copied into the retained table before the whole section is written;
		// String.valueOf turns a null name field into the text "null".
		biker.put("dist", String.valueOf(targetKM));
		biker.put("alt", String.valueOf(targetHM));
		biker.put("weight", String.valueOf(bikerWeight));
		biker.put("height", String.valueOf(bikerHeight));
		biker.put("firstname", String.valueOf(firstname));
		biker.put("lastname", String.valueOf(lastname));
		biker.put("org", String.valueOf(club));
		biker.put("hfMin", String.valueOf(hfMin));
		biker.put("hfMax", String.valueOf(hfMax));
		biker.put("pulsemin", String.valueOf(bikerHfMin));
		biker.put("pulsemax", String.valueOf(bikerHfMax));
		biker.put("birthday", String.valueOf(birthday));
		biker.put("homelocation", String.valueOf(homelocation));
		if(showHF)  {
			biker.put("showHF", "1");
		} else {
			biker.put("showHF", "0");
		}
		// The index is rebuilt from the current equipment order on every save.
		biker.put("bikes", getEquipsStr());		
		
    	try {
			iniFile.saveSection("Biker", biker);
    	} catch (Exception e) {
			System.err.println(new StringBuffer("Error while writing: ").append(optionsfile).toString());
    	}
	}
	
	
	/**
	 * Returns null when the section cannot be loaded, so callers must check the result.
	 */
	public EquipData loadEquipment(String equip) {
		EquipData result = null;
		Hashtable sectionData;
    	
    	try {
    		sectionData = iniFile.loadSection(equip);
    	} catch (Exception e) {
			return result;
    	}
    	result = new EquipData(equip, sectionData);
    	return result;
	}

	/**
	 * Only the "bikes" key is refreshed, but the whole retained table is written. Field changes
	 * that saveBiker has not yet copied into biker are therefore not saved.
	 */
	public void saveEquipmentIndex() {
		biker.put("bikes", getEquipsStr());		
    	try {
			iniFile.saveSection("Biker", biker);
    	} catch (Exception e) {
			System.err.println("Error while updating EquipmentIndex");
    	}
	}
	
	/**
	 * The section name comes from getType. A failure is only printed, and the caller gets no
	 * signal.
	 */
	public void saveEquipment(EquipData equipData) {
		try {
			iniFile.saveSection(equipData.getType(), equipData.getData());
		} catch(Exception e) {
			System.out.println(new StringBuffer("saveEquipment failed for: ").append(equipData.getType()).toString());
		}
	}
	
	/**
	 * Removes only the section. The equipment list and the "bikes" key stay as they were, so
	 * callers must also update the list and call saveEquipmentIndex.
	 */
	public void deleteEquipment(String equip) {
		try {
			iniFile.deleteSection(equip);			
		} catch(Exception e) {
			System.out.println(new StringBuffer("deleteEquipment failed for: ").append(equip).toString());
		}
	}
	
	/**
	 * Reads each listed piece of equipment fresh from the file and rewrites only those whose
	 * activity equals oldAct; a null activity never matches.
	 */
	public void updateEquipmentActivity(String oldAct, String newAct) {
		EquipData eqd; 
		Hashtable eqdData;
		Enumeration e = equipment.elements();
		while(e.hasMoreElements()) {
			eqd = loadEquipment(e.nextElement().toString());
			if(eqd != null && oldAct.equals(eqd.getActivity())) {
				eqdData = eqd.getData();
				eqdData.put("activity", newAct);
				eqd.setData(eqdData);
				saveEquipment(eqd);
			}
		}
	}
	
	/**
	 * Each old-to-new pair runs as a separate pass over all equipment, in Hashtable key order, so
	 * chained renames depend on that order. With A→B and B→C, an A item ends as C if A→B runs
	 * first, and as B otherwise.
	 */
	public void updateAllEquipmentActivity(Hashtable activityChanges) {
		if(activityChanges != null) {
			Enumeration keys = activityChanges.keys();
			String key;
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				updateEquipmentActivity(key, activityChanges.get(key).toString());
			}
		}
	}
	
	/**
	 * Returns the name of equipment without known abbreviations
	 * @param argName
	 * @return
	 */
	public String getName(String argName) {
		// Cuts at the first EQUIPSEP only when it is not at index 0. "Road/R" gives "Road", while
		// "/x" is returned whole.
		int pos = argName.indexOf(EQUIPSEP);
		if (pos > 0) {
			return argName.substring(0, pos);
		} else {
			return argName;
		}
	}

	/**
	 * Returns a string with all bikes separated 
	 * @return all bikes with separator
	 */
	private String getEquipsStr() {
		// Joins the names with no trailing separator: [Road, MTB] gives "Road;MTB", and an empty
		// list gives "".
		String equipStr = "";
		Enumeration e = equipment.elements();
		while(e.hasMoreElements()) {
			equipStr = new StringBuffer(equipStr).append((String)e.nextElement()).toString();
			if(e.hasMoreElements()) {
				equipStr = new StringBuffer(equipStr).append(EQUIPDST).toString();
			}
		}		
		return equipStr;
	}	

	
	/**
	 * Parses Vector.toString, so "[Road, MTB]" gives {"Road", "MTB"}. An empty list gives one
	 * empty string. The result matches equipment only while no name contains ", " or "]".
	 */
	public String[] getEquipsAsArray() {
		String tmpStr = equipment.toString();
		tmpStr = tmpStr.substring(1);
		tmpStr = tmpStr.substring(0, tmpStr.indexOf("]"));
		return tmpStr.split(", ");
	}
	
	/**
	 * Compare two equipment names for equality, known abbreviations are removed
	 * @param name1 
	 * @param name2
	 * @return boolan if equal
	 */
	public boolean compareNames(String name1, String name2) {
		// "Road/A" and "Road/B" compare equal because both reduce to "Road".
		return getName(name1)
		.equals(getName(name2));
	}	

	/**
	 * Any of the five tables can become null if its section is missing and the default cannot be
	 * loaded either.
	 */
	public void loadLimits() {

		limitsPulseTrain = (Vector)loadLimitsData("LimitsPulseTrain");
		limitsPulseStat = (Vector)loadLimitsData("LimitsPulseStat");
		limitsSpeed = (Vector)loadLimitsData("LimitsSpeed");
		limitsGrad = (Vector)loadLimitsData("LimitsGrad");
		limitsPower = (Vector)loadLimitsData("LimitsPower");
	}
	        
	/**
	 * If loading fails, the default section is appended to the file and the load is tried once
	 * more; a second failure returns null.
	 */
	public Vector loadLimitsData(String limitSection) {
		Vector limitsData = new Vector();
		
    	try {
			limitsData = iniFile.loadSectionAsVector(limitSection);
    	} catch (Exception e) {
			System.err.println(new StringBuffer("Error while reading section ").append(limitSection).append(" from: ").append(optionsfile).toString());
			addDefaultLimits2OptionsFile(limitSection);
			try {
				limitsData = iniFile.loadSectionAsVector(limitSection);
			} catch(Exception ex) {
				limitsData = null;
			}
    	}
    	return limitsData;
	}
	
	/**
	 * The caller's vector is written as the named section. A failure is only printed, and the
	 * matching field is left unchanged.
	 */
	public void saveLimitsData(String limitSection, Vector limitData) {
		try {
			iniFile.saveSectionAsVector(limitSection, limitData);
		} catch(Exception e) {
			System.out.println(new StringBuffer("saveLimit failed for: ").append(limitSection).toString());
		}
	}

	/**
	 * create a default ini file
	 */
	public void createDefaultOptionsFile() {
		// Overwrites the options file with the Biker section; its "bikes" value is the same
		// defEquip string that addDefaultBikes2OptionsFile splits into section names, so the index
		// and the sections match. The five limit sections are then appended, each through its own
		// full copy-and-replace.
		BufferedWriter out = null;
		try {

			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(optionsfile)));
			out.write("# Values for the biker");
			out.newLine();
			out.write("# dist - km target for the year");
			out.newLine();
			out.write("# alt - hm target for the year");
			out.newLine();
			out.write("# avs - average in km/h or m/s");
			out.newLine();
			out.write("# weight - weight of the biker");
			out.newLine();
			out.write("# height - height of the biker");
			out.newLine();
			out.write("# pulsemax - upper boarder of pulse");
			out.newLine();
			out.write("# pulsemin - lower boarder of pulse");
			out.newLine();
			out.write("# lastname - lastname of biker");
			out.newLine();
			out.write("# firstname - firstname of biker");
			out.newLine();
			out.write("# birthday - birthday of biker");
			out.newLine();
			out.write("# org - org/club of biker");
			out.newLine();
			out.write("# homelocation - homelocation of biker");
			out.newLine();
			out.newLine();
    		out.write("[Biker]");
    		out.newLine();
			out.write("dist=7000");
			out.newLine();
    		out.write("alt=60000");
    		out.newLine();
    		out.write("avs=0");
    		out.newLine();
			out.write("weight=80");
    		out.newLine();
			out.write("height=184");
    		out.newLine();
    		out.write("pulsemax=180");
    		out.newLine();
    		out.write("pulsemin=60");
    		out.newLine();
			out.write("lastname=Mustermann");
    		out.newLine();
			out.write("firstname=Max");
    		out.newLine();
			out.write("birthday=01.01.1970");
    		out.newLine();
			out.write("org=http://www.myorg.com");
    		out.newLine();
			out.write("homelocation=Home");
    		out.newLine();
    		out.write(new StringBuffer("bikes=").append(local.getBundleStr("defEquip")).toString());
    		out.newLine();
    		out.newLine();
			
    		// Must be closed before the appenders, because they read this file back in.
    		out.close();

			addDefaultBikes2OptionsFile();
			addDefaultLimits2OptionsFile("LimitsPulseTrain");
			addDefaultLimits2OptionsFile("LimitsPulseStat");
			addDefaultLimits2OptionsFile("LimitsSpeed");
			addDefaultLimits2OptionsFile("LimitsGrad");
			addDefaultLimits2OptionsFile("LimitsPower");

    	} catch(IOException e) {
			e.printStackTrace();
    		String msg = new StringBuffer(e.getClass().getName()).append(": ").append(e.getMessage()).append("\n")
    			.append("Error: Writing of default options file  ").append(optionsfile).toString();
    		System.err.println(msg);
    	}
	}

	/**
	 * add the default bike sections to the ini file
	 */
	public void addDefaultBikes2OptionsFile() {
		// The temporary file has the options file's base name inside java.io.tmpdir. On Windows
		// the name is joined to tmpdir directly, elsewhere a separator is inserted, so
		// /home/u/options.ini becomes /tmp/options.ini.
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		String tmpFile = optionsfile;
		if(tmpFile.lastIndexOf(File.separator) > -1) {
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1, tmpFile.length()); 
		}
		String osName = System.getProperties().getProperty("os.name").toLowerCase();
		if ( osName != null && osName.startsWith("windows")){
			tmpFile = new StringBuffer(tmpDir).append(tmpFile).toString();
		} else {
			tmpFile = new StringBuffer(tmpDir).append(File.separator).append(tmpFile).toString();
		}
		
		BufferedWriter out = null;
		BufferedReader in = null;
		boolean done = false;
		try {
			String line = "";
			in = new BufferedReader(new FileReader(optionsfile));
			out = new BufferedWriter(new FileWriter(tmpFile));			
			// The existing content is copied line by line so the default sections land at the end.
			while ((line = in.readLine()) != null) {
				out.write(line);
				out.newLine();
			}

	    	
			out.write("# Values for the equipments - Template");
			out.newLine();
			out.write("# weight - [kg] weight of the equipment");
			out.newLine();
			out.write("# cwCoeff - air resistance coeff");
			out.newLine();
			out.write("# cwaCoeff - air resistance * area coeff");
			out.newLine();
			out.write("# crCoeff - resistance coeff");
			out.newLine();
			out.write("# cmCoeff - mechanical losses");
			out.newLine();
			out.write("# sinCoeff - altitude coeff for the equipment/rider");
			out.newLine();
			out.write("# activity - activity for the equipment");
			out.newLine();
    		out.write("# wheelsdiameter - wheel diameter for the equipment [mm]");
    		out.newLine();
    		out.write("# chainwheels - chain wheels for the equipment, numeric comma separated");
    		out.newLine();
    		out.write("# sprockets - sprockets for the equipment, numeric comma separated");
			out.newLine();
			out.newLine();
			

			// defEquip split on ";" gives the section names, and bike i reads bundle key
			// defEquip(i+1), so the second bike uses defEquip2. Fields 1 to 7 are written and
			// field 0 is not. A Bike entry needs 11 fields, any other entry 8. Fewer fields throw
			// ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
			String[] bikes = local.getBundleStr("defEquip").split(";");
			for(int i=0; i<bikes.length; i++) {
				String[] equipDefData = local.getBundleStr(new StringBuffer("defEquip").append(i+1).toString()).split(";");
				out.write(new StringBuffer("[").append(bikes[i]).append("]").toString());
				out.newLine();
				out.write(new StringBuffer("sinCoeff=").append(equipDefData[1]).toString());
				out.newLine();
				out.write(new StringBuffer("crCoeff=").append(equipDefData[2]).toString());
				out.newLine();
				out.write(new StringBuffer("cwaCoeff=").append(equipDefData[3]).toString());
				out.newLine();
				out.write(new StringBuffer("cmCoeff=").append(equipDefData[4]).toString());
				out.newLine();
				out.write(new StringBuffer("cwCoeff=").append(equipDefData[5]).toString());
				out.newLine();
				out.write(new StringBuffer("weight=").append(equipDefData[6]).toString());
				out.newLine();
				out.write(new StringBuffer("activity=").append(equipDefData[7]).toString());
				out.newLine();
				if(equipDefData[7].equals("Bike")) {
					out.write(new StringBuffer("wheeldiameter=").append(equipDefData[8]).toString());
					out.newLine();
					out.write(new StringBuffer("chainwheels=").append(equipDefData[9]).toString());
					out.newLine();
					out.write(new StringBuffer("sprockets=").append(equipDefData[10]).toString());
					out.newLine();
				}
				out.newLine();
			}
    		
			done = true;
    	} catch(IOException e) {
			e.printStackTrace();
    		String msg = new StringBuffer(e.getClass().getName()).append(": ").append(e.getMessage()).append("\n")
    		.append("Error: Writing of default options file  ").append(optionsfile).toString();
    		System.err.println(msg);
    	} finally {
    		try {
    			out.close();
    			in.close();
    			if (done) IOFileHandler.copyFile(tmpFile, optionsfile);
    			File nf = new File(tmpFile);
    			nf.delete();    			
    			System.out.println(new StringBuffer("Default bike sections in file ").append(optionsfile).append(" successfully saved.").toString());
    		} catch(Exception e) {
				System.err.println(new StringBuffer("ERROR: Default bike sections in file ").append(optionsfile).append(" not successfully saved!").toString());
    		}
    	}
		
	}	

	/**
	 * add the default limit section to the ini file
	 * @param limitsType name of the limit section
	 */
	public void addDefaultLimits2OptionsFile(String limitsType) {
		// The bundle key is the section name with its first letter lowercased, so "LimitsSpeed"
		// reads "limitsSpeed". Each ";"-separated entry must hold two ":"-separated parts.
		String bundleKey = new StringBuffer(limitsType.substring(0, 1).toLowerCase()).append(limitsType.substring(1)).toString();
    	String[] defLimitStr = local.getBundleStr(bundleKey).split(";");
    	String[] defLimitDetail;
    	Color[] iniColors = UIColors.getPieColors();
    	
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		String tmpFile = optionsfile;
		if(tmpFile.lastIndexOf(File.separator) > -1) {
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1, tmpFile.length()); 
		}
		String osName = System.getProperties().getProperty("os.name").toLowerCase();
		if ( osName != null && osName.startsWith("windows")){
			tmpFile = new StringBuffer(tmpDir).append(tmpFile).toString();
		} else {
			tmpFile = new StringBuffer(tmpDir).append(File.separator).append(tmpFile).toString();
		}
		
		BufferedWriter out = null;
		BufferedReader in = null;
		boolean done = false;
		try {
			String line = "";
			in = new BufferedReader(new FileReader(optionsfile));
			out = new BufferedWriter(new FileWriter(tmpFile));			
			while ((line = in.readLine()) != null) {
				out.write(line);
				out.newLine();
			}

	    	
    		// The header is appended even if a section of that name already exists.
    		out.write(new StringBuffer("[").append(limitsType).append("]").toString());
    		out.newLine();
    		
	        // Entry i gets pie colour i, so an entry "a:b" is written as "a;b;" plus that colour's
	        // string. More entries than pie colours throws ArrayIndexOutOfBoundsException.
	        for(int i=0; i<defLimitStr.length; i++) {
	        	defLimitDetail = defLimitStr[i].split(":");
	        	String outStr = new StringBuffer(defLimitDetail[0]).append(";")
	        	.append(defLimitDetail[1])
	        	.append(";")
	        	.append(Utils.getColorStr(iniColors[i]))
	        	.toString();
	    		out.write(outStr);
	    		out.newLine();
	        }


			out.newLine();
						
			done = true;
    	} catch(IOException e) {
			e.printStackTrace();
    		String msg = new StringBuffer(e.getClass().getName()).append(": ").append(e.getMessage()).append("\n")
    		.append("Error: Writing of default section ").append(limitsType).append(" in options file ").append(optionsfile).toString();
    		System.err.println(msg);
    	} finally {
    		try {
    			out.close();
    			in.close();
    			if (done) IOFileHandler.copyFile(tmpFile, optionsfile);
    			File nf = new File(tmpFile);
    			nf.delete();    			
    			System.out.println(new StringBuffer("Default limit section in file ").append(optionsfile).append(" successfully saved.").toString());
    		} catch(Exception e) {
				System.err.println(new StringBuffer("ERROR: Default limit section in file ").append(optionsfile).append(" not successfully saved!").toString());
    		}
    	}
		
	}
	
	//--- property methods	
	public void setTargetKM(int targetKM) {
		// Setters only change fields; nothing reaches the file until saveBiker, saveEquipmentIndex
		// or saveLimitsData is called.
		this.targetKM = targetKM;
	}

	public void setTargetHM(int targetHM) {
		this.targetHM = targetHM;
	}

	public void setBikerWeight(int bikerWeight) {
		this.bikerWeight = bikerWeight;
	}

	public void setBikerHeight(int bikerHeight) {
		this.bikerHeight = bikerHeight;
	}

	public void setHfMin(int hfMin) {
		this.hfMin = hfMin;
	}

	public void setHfMax(int hfMax) {
		this.hfMax = hfMax;
	}

	public void setShowHF(boolean showHF) {
		this.showHF = showHF;
	}

	public void setEquipment(Vector equipment) {
		// The list is copied, so later changes to the caller's vector do not reach this object;
		// call saveEquipmentIndex to store the new order.
		this.equipment = new Vector(equipment.subList(0, equipment.size()));
	}

	public void setLimitsPulseStat(Vector limitsPulseStat) {
		// The limit setters keep the caller's vector itself. Writing it needs saveLimitsData with
		// the matching section name.
		this.limitsPulseStat = limitsPulseStat;
	}

	public void setLimitsPulseTrain(Vector limitsPulseTrain) {
		this.limitsPulseTrain = limitsPulseTrain;
	}

	public void setLimitsSpped(Vector limitsSpeed) {
		this.limitsSpeed = limitsSpeed;
	}

	public void setLimitsGrad(Vector limitsGrad) {
		this.limitsGrad = limitsGrad;
	}

	public void setLimitsPower(Vector limitsPower) {
		this.limitsPower = limitsPower;
	}

	public void setBikerPulseMin(int bikerHfMin) {
		this.bikerHfMin = bikerHfMin;
	}

	public void setBikerPulseMax(int bikerHfMax) {
		this.bikerHfMax = bikerHfMax;
	}

	public void setBikerOrg(String club) {
		this.club = club;
	}

	public void setBikerHomelocation(String homelocation) {
		this.homelocation = homelocation;
	}

	public void setBikerBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBikerLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setBikerFirstname(String firstname) {
		this.firstname = firstname;
	}

	public int getTargetKM() {
		return targetKM;
	}

	public int getTargetHM() {
		return targetHM;
	}

	public int getBikerWeight() {
		return bikerWeight;
	}

	public int getBikerHeight() {
		return bikerHeight;
	}

	public int getHfMin() {
		return hfMin;
	}

	public int getHfMax() {
		return hfMax;
	}

	public boolean isShowHF() {
		return showHF;
	}

	public Vector getEquipment() {
		// Returns the live list, so changes made through it show up in the next index save.
		return equipment;
	}	
	
	public boolean isCreateDefaultIni() {
		return createDefaultIni;
	}
	
	public Vector getLimitsPulseTrain() {
		// The limit getters return null after a failed default load.
		return limitsPulseTrain;
	}

	public Vector getLimitsPulseStat() {
		return limitsPulseStat;
	}

	public Vector getLimitsSpeed() {
		return limitsSpeed;
	}

	public Vector getLimitsGrad() {
		return limitsGrad;
	}
	
	public Vector getLimitsPower() {
		return limitsPower;
	}
	
	public int getBikerPulseMin() {
		return bikerHfMin;
	}
	
	public int getBikerPulseMax() {
		return bikerHfMax;
	}

	public String getBikerOrg() {
		return club;
	}
	
	public String getBikerHomelocation() {
		return homelocation;
	}
	
	public String getBikerBirthday() {
		return birthday;
	}
	
	public String getBikerLastname() {
		return lastname;
	}
	
	public String getBikerFirstname() {
		return firstname;
	}
}
