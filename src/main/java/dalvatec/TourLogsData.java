/*
 * Keeps the tour log in memory as a Vector of TourEntry objects in ascending date order, along
 * with a sorted list of the years seen and a table of extra per-tour data (profile, GPS track,
 * text) keyed by a tour key. Adding, changing and deleting entries keep all three in step. A new
 * year goes through checkYear, which resizes the per-year statistic arrays through updateVectors,
 * and each edit refreshes the extra-data table through updateCollateral. Monthly totals are summed
 * on demand over the tours whose activity passes the current activity filter. The extra-data table
 * is read from and written to an INI-style file whose name comes from the localized resources.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class TourLogsData {

  /**
   * Used to select a newly added year, as the owner of dialogs, and to refresh the table and main
   * view after a collateral repair.
   */
  private MTBTouren parent;
  private static Localizer local;

  /**
   * Kept in ascending date order by newEntry and changeEntry; a tour with the same date as stored
   * ones is placed after them, since insertion happens only before an entry that is strictly
   * later.
   */
  public Vector tours = new Vector();
  /**
   * Year strings sorted by String.compareTo, which matches numeric order as long as all years have
   * four digits.
   */
  public Vector years = new Vector();
  /**
   * Maps a tour key to its CollateralData; a TourEntry points into it through its colKey field.
   */
  public Hashtable colKeys = new Hashtable();
  /**
   * Arrays parallel to years, one slot per year index; updateVectors reallocates them with null
   * elements, so they must be refilled after every new year.
   */
  public Vector kms[], hms[], tms[];
  public Vector numTours[];

  // wieviel Touren eines Jahres enthalten HM????
  public int hmsnum[];

  /**
   * One TrainData slot per index, fixed at 55 entries.
   */
  public TrainData kwdst[] = new TrainData[55];
  public boolean graphBarrier = false;

  /**
   * Tolerances for recognising the same tour twice: distance, height metres and time in seconds;
   * updateProfil multiplies them to loosen the match.
   */
  final float DST_OFFS = 1.0f;
  final int HM_OFFS = 10;
  final int TM_OFFS = 1;
  /**
   * German locale with Monday as first day of week, matching the Calendars built in newEntry and
   * changeEntry.
   */
  public Calendar todayDate;
  public String todayYear;

  /**
   * Equals the number of labels in areaVal.
   */
  public final int anzArea = 7;
  public String areaVal[] = {"K0", "GA1", "GA2", "WSA", "KA", "SK", "ST"};

  TourLogsData(MTBTouren touren) {
    parent = touren;
    local = MTBTouren.local;

    todayDate = Calendar.getInstance(Locale.GERMANY);
    todayDate.setFirstDayOfWeek(Calendar.MONDAY);
    todayYear = String.valueOf(todayDate.get(Calendar.YEAR));
  }

  /**
   * Month is 1-based, as newEntry subtracts 1 before passing it to Calendar. A tour counts when
   * its activity is shown, or when the current activity setting equals the localized "all
   * activities" label, which lets every tour through.
   */
  public int getNumTours(int month, int year) {
    int res = 0;
    for(int i=0; i<tours.size(); ++i) {
      TourEntry tmpEntry = (TourEntry) tours.elementAt(i);
      if(MTBTouren.settings.showActivity(tmpEntry.activity) || MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
				if(tmpEntry.getYearInt()==year) {
					if(tmpEntry.getMonthInt()==month)
						res++;
				}
			}
    }
    return res;
  }

  /**
   * Same activity filter as the monthly version, without the date test.
   */
  public int getNumTours() {
    int res = 0;
    for(int i=0; i<tours.size(); ++i) {
      TourEntry tmpEntry = (TourEntry) tours.elementAt(i);
      if(MTBTouren.settings.showActivity(tmpEntry.activity) || MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
				res++;
			}
    }
    return res;
  }


  /**
   * Sums dst over the filtered tours of one month; returns 0 when none match.
   */
  public float getKM(int month, int year) {
    float res = 0;
    for(int i=0; i<tours.size(); ++i) {
      TourEntry tmpEntry = (TourEntry) tours.elementAt(i);
      if(MTBTouren.settings.showActivity(tmpEntry.activity) || MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
				if(tmpEntry.getYearInt()==year) {
					if(tmpEntry.getMonthInt()==month)
						res+=tmpEntry.dst;
				}
			}
    }
    return res;
  }

  /**
   * Besides summing hm, increments hmsnum[yearidx] for each matching tour with positive height
   * metres; nothing here resets that counter, so calling this twice for the same month counts
   * those tours twice until updateVectors clears the array.
   */
  public int getHM(int month, int year, int yearidx) {
    int res = 0;
    for(int i=0; i<tours.size(); ++i) {
      TourEntry tmpEntry = (TourEntry) tours.elementAt(i);
      if(MTBTouren.settings.showActivity(tmpEntry.activity) || MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
				if(tmpEntry.getYearInt()==year) {
					if(tmpEntry.getMonthInt()==month) {
						res+=tmpEntry.hm;
						if(tmpEntry.hm>0) {
							hmsnum[yearidx]++;
						}
					}
				}
			}
    }
    return res;
  }

  /**
   * Total time in seconds, taken from getTmSecValue of each matching tour.
   */
  public int getTM(int month, int year) {
    int res = 0;
    for(int i=0; i<tours.size(); ++i) {
      TourEntry tmpEntry = (TourEntry) tours.elementAt(i);
      if(MTBTouren.settings.showActivity(tmpEntry.activity) || MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
				if(tmpEntry.getYearInt()==year) {
					if(tmpEntry.getMonthInt()==month)
						res+=tmpEntry.getTmSecValue();
				}
			}
    }
    return res;
  }

  /**
   * Returns true only when y was new. Example: years ["2019","2021"] and y "2020" inserts at index
   * 1; y "2023" finds no larger entry and is appended. A year already present returns false and
   * does not change the selected year.
   */
  public boolean checkYear(String y) {
    boolean inserted = false;
    // Eintrag noch nicht in der Year Vektor vorhanden
    if (years.indexOf(y) == -1) {
      for (int i=0; i<years.size(); i++)
        if (y.compareTo((String)years.elementAt(i))<0) {
          years.insertElementAt(y,i);
          inserted = true;
          break;
        }
      // Eintrag hat den neusten Wert, am Ende einsetzen
      if (!inserted) {
        years.addElement(y);
        inserted = true;
      }

      parent.setSelectedYear(y);
      return inserted;
    }
    return inserted;
  }

  public boolean newEntry(TourEntry e) {
    return newEntry(e, false); 
  }


  /**
   * Returns false only for an import duplicate, otherwise true. Example with importFlag: stored
   * 10.0 km, 300 m, 3600 s against incoming 10.5 km, 305 m, 3600 s on the same date are all within
   * tolerance, so the incoming tour is dropped.
   */
  public boolean newEntry(TourEntry e, boolean importFlag) {
    TourEntry entry;
    boolean inserted = false;

    // A true result means years grew, so the per-year arrays are resized to match.
    if (checkYear(e.getYear())==true)
      updateVectors();

    Calendar d2 = Calendar.getInstance();
    d2.setFirstDayOfWeek(Calendar.MONDAY);
    // Calendar months are 0-based, hence the minus one.
    d2.set(e.getYearInt(),e.getMonthInt()-1,e.getDayInt());
    for (int i=0; i<tours.size(); i++) {
      entry =(TourEntry) tours.elementAt(i);
      Calendar d1 = Calendar.getInstance();
      d1.setFirstDayOfWeek(Calendar.MONDAY);
      d1.set(entry.getYearInt(),entry.getMonthInt()-1,entry.getDayInt());
      if(importFlag && entry.date.equals(e.date))  {
        // gleiche Tour beim Import nicht doppelt aufnehmen
        if(isNear(entry.dst, e.dst, DST_OFFS) && isNear(entry.hm, e.hm, HM_OFFS) && isNear(entry.getTmSecValue(), e.getTmSecValue(), TM_OFFS))
          return false;
      } else if(d1.after(d2)) {
        // The collateral record is created before storing so that e carries its colKey when it is
        // inserted.
        updateCollateral(e, null);
        e.persistent();
        tours.insertElementAt(e,i);
        inserted = true;
        break;
      }
    }
    // Eintrag ist ganz aktuelle, am Ende einsetzen
    if (!inserted) {
      updateCollateral(e, null);
      e.persistent();
      tours.addElement(e);
    }

    return true;
  }

  /**
   * The comparison is strict: with offs 1.0, values 3.0 and 4.0 are not near.
   */
  private boolean isNear(float f1, float f2, float offs) {
    float tmp;
    if (f1>f2)
      tmp = f1 - f2;
    else
      tmp = f2 - f1;
    if (tmp<offs)
      return true;
    return false;
  }

  public TourEntry getEntryById(Integer id) {
    return getEntryById(id.intValue());
  }

  /**
   * Never returns null; an unknown persid yields a new empty TourEntry.
   */
  public TourEntry getEntryById(int id) {
    for (int i=0; i<tours.size(); i++) {
      TourEntry entry =(TourEntry) tours.elementAt(i);
      if (entry.persid==id)
        return entry;
    }
    return new TourEntry();
  }


  /**
   * Matches on exact equality of date, name and time strings; no match yields a new empty
   * TourEntry.
   */
  public TourEntry getEntry(String name, String date, String tm) {
    for (int i=0; i<tours.size(); i++) {
      TourEntry entry =(TourEntry) tours.elementAt(i);
      if (entry.date.equals(date) && entry.name.equals(name) &&
          entry.tm.equals(tm)) {
        return entry;
      }
    }
    return new TourEntry();
  }


  /**
   * oldE and newE may be the same object, as updateProfil and checkCollateral pass them;
   * updateCollateral then drops the old key and writes a fresh record.
   */
  public void changeEntry(TourEntry oldE, TourEntry newE) {
    TourEntry entry;
    boolean inserted = false;

    // update Extra Daten
    updateCollateral(newE, oldE);

    // Datum unterscheiden sich nicht ?
    if (oldE.date.equals(newE.date)) {
      // With an unchanged date the order stays valid, so the entry is replaced in place under the
      // old persid; if no entry has that persid, nothing is stored.
      for (int i=0; i<tours.size(); i++) {
        entry = (TourEntry) tours.elementAt(i);
        if (entry.persid == oldE.persid) {
          newE.persid = oldE.persid;
          tours.setElementAt(newE,i);
          return ;
        }
      }
      return;
    }

    // Update Year Vektor
    if (checkYear(newE.getYear())==true)
      updateVectors();

    // Aktuellen Eintrag loeschen
    for (int i=0; i<tours.size(); i++) {
      entry = (TourEntry) tours.elementAt(i);
      if (entry.persid == oldE.persid) {
        tours.removeElementAt(i);
        break;
      }
    }

    // dann neu generieren
    Calendar d2 = Calendar.getInstance();
    d2.setFirstDayOfWeek(Calendar.MONDAY);
    d2.set(newE.getYearInt(),newE.getMonthInt()-1,newE.getDayInt());
    for (int i=0; i<tours.size(); i++) {
      entry =(TourEntry) tours.elementAt(i);
      Calendar d1 = Calendar.getInstance();
      d1.setFirstDayOfWeek(Calendar.MONDAY);
      d1.set(entry.getYearInt(),entry.getMonthInt()-1,entry.getDayInt());
      if (d1.after(d2)) {
        newE.persid = oldE.persid;
        tours.insertElementAt(newE,i);
        inserted = true;
        break;
      }
    }
    // Eintrag ist ganz aktuelle, am Ende einsetzen
    if (!inserted) {
      newE.persid = oldE.persid;
      tours.addElement(newE);
    }
  }

  /**
   * Looser match than the import check: distance within 10 or incoming distance 0, height within
   * 500, time within 1200 seconds. Only the first match receives the profile, and changeEntry then
   * rebuilds its collateral record.
   */
  public boolean updateProfil(TourEntry e) {
    TourEntry entry;

    Calendar d2 = Calendar.getInstance();
    d2.setFirstDayOfWeek(Calendar.MONDAY);
    d2.set(e.getYearInt(),e.getMonthInt()-1,e.getDayInt());
    for (int i=0; i<tours.size(); i++) {
      entry =(TourEntry) tours.elementAt(i);
      Calendar d1 = Calendar.getInstance();
      d1.setFirstDayOfWeek(Calendar.MONDAY);
      d1.set(entry.getYearInt(),entry.getMonthInt()-1,entry.getDayInt());
      if(entry.date.equals(e.date) && (isNear(entry.dst, e.dst, DST_OFFS*10) || e.dst==0) && isNear(entry.hm, e.hm, HM_OFFS*50) && isNear(entry.getTmSecValue(), e.getTmSecValue(), TM_OFFS*20*60)) {
        entry.profile = e.profile;
        changeEntry(entry, entry);
        return true;
      }
    }
    return false;
  } 


  /**
   * Identified by persid; the collateral record is dropped before removal. Nothing happens if no
   * entry matches.
   */
  public void deleteEntry(TourEntry e) {
    TourEntry entry;

    for (int i=0; i<tours.size(); i++) {
      entry =(TourEntry) tours.elementAt(i);
      if (entry.persid == e.persid) {
        updateCollateral(null, entry);
        tours.removeElementAt(i);
        break;
      }
    }
  }

  /**
   * Clears tours and the collateral table only; years and the per-year arrays keep their contents.
   */
  public void deleteAllTours() {
    tours.removeAllElements();
    colKeys.clear();
    colKeys = new Hashtable();
  }



  public void updateVectors() {
    int vs = years.size();
    kms = new Vector[vs];
    hms = new Vector[vs];
    tms = new Vector[vs];
    numTours = new Vector[vs];
    hmsnum = new int[vs];
  }

  /**
   * Either argument may be null. A record is built only when argNew has a non-empty profile, GPS
   * track or text, and the key is derived from the user's names plus the tour's date and time.
   * When argNew has none of these, its colKey is left as it was.
   */
  private void updateCollateral(TourEntry argNew, TourEntry argOld) { 
    if(argOld != null && argOld.colKey != null && argOld.colKey.length()>0) {
      colKeys.remove(argOld.colKey);
    }

    if(argNew != null && ((argNew.profile != null && argNew.profile.length()>0) ||
          (argNew.gpstrack != null && argNew.gpstrack.length()>0) ||
          (argNew.text != null && argNew.text.length()>0))) {
      String key = Utils.createTourKey(MTBTouren.options.firstname, MTBTouren.options.lastname, argNew.date, argNew.tm);
      CollateralData colData = new CollateralData();
      if(argNew.profile != null && argNew.profile.length()>0) colData.profile = argNew.profile;
      if(argNew.gpstrack != null && argNew.gpstrack.length()>0) colData.gpstrack = argNew.gpstrack;
      if(argNew.text != null && argNew.text.length()>0) colData.text = argNew.text;

      colKeys.put(key, colData);
      argNew.colKey = key;
    }
  }


  /**
   * Copies the stored extra data back onto the tour; an empty or unknown colKey leaves the tour
   * unchanged.
   */
  public void assignExtensions(TourEntry tour) {
    if(tour.colKey != null && tour.colKey.length()>0 && colKeys.containsKey(tour.colKey)) {
      CollateralData colData = (CollateralData) colKeys.get(tour.colKey);
      tour.profile = colData.profile;
      tour.gpstrack = colData.gpstrack;
      tour.text = colData.text;
    }
  }


  /**
   * Every section except "Directories" becomes a record keyed by the section name, merged into
   * colKeys without clearing it. Any exception, such as a missing file, only prints a message;
   * records read before the failure stay.
   */
  public void readCollateral() { 
    String collateral = local.getBundleStr("collateralfile");
		try
		{ 
      IniFileHandler iniFile = new IniFileHandler(collateral);
      Vector sections = iniFile.getSections();
      Iterator sIt = sections.iterator();
      while(sIt.hasNext()) {
        String section = sIt.next().toString();
        Hashtable sectionData = iniFile.loadSection(section);
        if(!section.equals("Directories")) {
          CollateralData colData = new CollateralData();
          if(sectionData.containsKey("profile")) colData.profile = sectionData.get("profile").toString();
          if(sectionData.containsKey("gpstrack")) colData.gpstrack = sectionData.get("gpstrack").toString();
          if(sectionData.containsKey("text")) colData.text = sectionData.get("text").toString();
          colKeys.put(section, colData);
        }
      }      
		} catch(Exception e) {
			System.err.println("not available yet: " + collateral);
		}
  }


  /**
   * Writes each record as a section with only its non-empty fields, paths made relative to the
   * working directory. Hashtable key order is unspecified, so section order can differ between
   * saves.
   */
  public void saveCollateral() {
    BufferedWriter out=null;
    String collateral = local.getBundleStr("collateralfile");
    try {
      FileOutputStream dest = new FileOutputStream(collateral);
      out = new BufferedWriter(new OutputStreamWriter(dest));
      out.write("# DalvaTec");
      out.newLine();
      out.write("# collateral.dat - Additional Tour Informations");
      out.newLine();
      out.newLine();

      Enumeration e=colKeys.keys(); 
      while(e.hasMoreElements()) {
        String key = (String) e.nextElement();
        CollateralData colData = (CollateralData) colKeys.get(key);
        String userdir = System.getProperties().getProperty("user.dir");
        out.write("[" + key + "]");
        out.newLine();
        if(colData.profile.length()>0) {
          out.write("profile=" + getRelPathName(colData.profile, userdir));
          out.newLine();
        }
        if(colData.gpstrack.length()>0) {
          out.write("gpstrack=" + getRelPathName(colData.gpstrack, userdir));
          out.newLine();
        }
        if(colData.text.length()>0) {
          out.write("text=" + getRelPathName(colData.text, userdir));
          out.newLine();
        }
        out.newLine();
      }
      out.close();
    } catch (IOException e) {
      System.err.println("Fatal Error: Fehler beim Schreiben von: " + collateral);
    } finally {
      Utils.closeQuietly(out);
    }
  }


  /**
   * Example: userdir "/home/u/bx" and name "/home/u/bx/data/p.hrm" give "data/p.hrm"; the +1 drops
   * the separator. Names not starting with userdir and a separator come back unchanged.
   */
  public String getRelPathName(String name, String userdir) {
    String result = name;
    int pos = name.indexOf(userdir);
    if (pos == 0 && name.startsWith(userdir + File.separator))
      result = name.substring(userdir.length() + 1, name.length());
    return result;
  }


  /**
   * Returns true only when the file opens as an INI file. Otherwise the user may pick a
   * replacement, drop the reference, or abort, and the result is false in every case. Mode 1
   * targets the profile, 2 the GPS track, any other value the text.
   */
  public boolean checkCollateral(String name, TourEntry tour, int mode) {
    boolean result = true;
    try {
      new IniFileHandler(name);
      return true;
    } catch(Exception e) {
      Object[] options = {local.getBundleStr("colFileSearch") , local.getBundleStr("colRelDelete"), local.getBundleStr("colabort")};
      int ret = JOptionPane.showOptionDialog(null,
          local.getBundleStr("colError1") + name,"Warning",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.WARNING_MESSAGE,null,options,options[0]);
      if(ret == 0) {
        String userdir = System.getProperties().getProperty("user.dir");
        JFileChooser chooser = new JFileChooser(userdir);
        BxpUtils.createExtChooser(chooser, mode);
        try {
          if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            String newfile = chooser.getSelectedFile().getCanonicalPath();
            // Abspfad in Relativ wandeln (im Userdir)
            int pos = newfile.indexOf(userdir);
            if (pos == 0 && newfile.startsWith(userdir + File.separator))
              newfile = newfile.substring(userdir.length() + 1, newfile.length());
            if(mode==1)
            {
              tour.profile = newfile;
            }  else if(mode==2)
            {
              tour.gpstrack = newfile;
            } else {
              tour.text = newfile;
            }
            // Writes the chosen path into the collateral record and then refreshes the stored
            // entry with it.
            updateCollateral(tour, tour);
            changeEntry(tour, tour);
            parent.mtbTable.update();
            parent.update();
          }
        } catch (IOException ex) {
          JOptionPane.showMessageDialog( parent,
              local.getBundleStr("errorNotFound")+ chooser.getSelectedFile().getName(),
              "Error", JOptionPane.ERROR_MESSAGE);
        }
      } else if(ret == 1) {
        if(mode==1) {
          tour.profile = new String();
        }  else if(mode==2) {
          tour.gpstrack = new String();
        } else {
          tour.text = new String();
        }
        // Removing the record and clearing colKey means changeEntry cannot delete a stale key; the
        // remaining non-empty fields then get a fresh record there.
        updateCollateral(null, tour);
        tour.colKey = new String();
        changeEntry(tour, tour);
        parent.mtbTable.update();
        parent.update();
      }
      return false;
    }
  }




  /**
   * Renames by exact string match across all tours.
   */
  public void updateEquip(String oldName, String newName) {
    for (int i=0; i<tours.size(); i++)
      if (((TourEntry)tours.elementAt(i)).equipment.equals(oldName))
        ((TourEntry)tours.elementAt(i)).equipment=newName;
  }

  /**
   * Renames by exact string match across all tours, the same way as for equipment.
   */
  public void updateActivity(String oldName, String newName) {
    for (int i=0; i<tours.size(); i++)
      if (((TourEntry)tours.elementAt(i)).activity.equals(oldName))
        ((TourEntry)tours.elementAt(i)).activity=newName;
  }

}
