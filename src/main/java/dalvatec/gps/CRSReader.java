/*
 * SAX handler that turns course documents into a list of Track objects, one per Course element.
 * characters collects the text of the current element, and endElement copies it into per-point
 * fields. Each Trackpoint end adds a waypoint built from the latest latitude, longitude, altitude,
 * time, heart rate and cadence. After parsing, the finished tracks are read back through
 * getNoOfTracks and getTrack.
 */
package dalvatec.gps;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reading *.crs course files
 *
 */
public class CRSReader extends DefaultHandler implements ContentHandler
{
  /**
   * Text of the element being read; it is cleared on every start tag and filled by characters.
   */
  private String actValue = "";
  /**
   * These per-point values are not reset between trackpoints, so a point that lacks an element
   * reuses the previous point's value, or these defaults for the first point.
   */
  private String actLon = "0.0";
  private String actLat = "0.0";
  private String actEle = "0.0";
  private String actPulse = "0";
  private String actCad = "0";
  private Calendar actDateandtime;
  private Vector tracks;
  private Track track;
  /**
   * True once the current course has taken its date from its first Time element; reset for each
   * Course.
   */
  private boolean dateAvail = false;

  /**
   * Standard Konstruktor
   */
  public CRSReader()
  {
    super();
    tracks = new Vector();
    // Calendar given to waypoints that are read before any Time element.
    actDateandtime = Calendar.getInstance(Locale.GERMANY);
    actDateandtime.setMinimalDaysInFirstWeek(4);
    actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
  }

  public void startElement(String ns, String localname, String type, Attributes attrs)
  {
    // Because of this clearing, actValue holds only text seen since the latest start tag, which
    // for a leaf element is its own content.
    actValue = "";
    if (type.equals("Course"))
    {
      track = new Track();
      dateAvail = false;
    }    
  }
  
  public void endElement(String namespace, String localname, String type)
  {
    actValue = actValue.trim();
    // Matches on the qualified name only, so element names that carry a namespace prefix are not
    // recognised.
    if (type.equals("Trackpoint"))
    {
      track.addWayPt(actLat, actLon, actEle, actDateandtime, actPulse, actCad);
    }
    else if (type.equals("Time"))
    {
      actDateandtime = getDateAndTime(actValue);
      if (!dateAvail)
      {
        track.setDate(actDateandtime);  // wenn nicht da, Zeit des ersten Punktes verwenden
        dateAvail = true;
      }
    }
    else if (type.equals("LongitudeDegrees"))
    {
      actLon = actValue;
    }
    else if (type.equals("LatitudeDegrees"))
    {
      actLat = actValue;
    }
    else if (type.equals("AltitudeMeters"))
    {
      actEle = actValue;
    }
    else if (type.equals("HeartRateBpm"))
    {
      actPulse = actValue;
    }
    else if (type.equals("Cadence"))
    {
      actCad = actValue;
    }
    else if (type.equals("Name"))
    {
      // Every Name element overwrites the name, so the last one inside the course wins.
      track.setName(actValue);
    }
    else if (type.equals("Course"))
    {
      // A track is added to the list only when its Course element closes.
      tracks.add(track);
    }    
  }  

  public void characters(char[] ch, int start, int len)
  {
    String text = new String(ch, start, len);
    // Each chunk is appended as is, because the parser may deliver one element's text in several
    // pieces; the whole text is trimmed when the element ends.
    actValue += text; 
  }  

  /**
   * Parsing des übergebenen Strings (z.B. 2007-06-12T10:41:23.000Z) und liefern
   * eines korrespondierenden Datums/Zeit Objektes.
   *                
   * @param argDaT
   * @return Liefert das korrespondierende Calendar Objekt
   */
  private Calendar getDateAndTime(String argDaT)
  {
    Calendar   result = Calendar.getInstance(Locale.GERMANY);
    result.setMinimalDaysInFirstWeek(4);
    result.setFirstDayOfWeek(Calendar.MONDAY);
    String     yy = "1970";
    String     mm = "01";
    String     dd = "01";
    String     hh = "00";
    String     mi = "00";
    String     ss = "00";
    
    // Example: "2007-06-12T10:41:23.000Z" splits into "2007-06-12" and "10:41:23.000Z". The dashes
    // give 2007, 06 and 12, the colons give 10 and 41, and the seconds run up to the dot, giving
    // 23. Without a dot only a trailing Z is cut off, so "10:41:23Z" also gives 23.
    String[] dntField = argDaT.split("T");
    if (dntField.length == 2)
    {
      int pos1 = dntField[0].indexOf("-");
      int pos2 = dntField[0].lastIndexOf("-");

      int pos3 = dntField[1].indexOf(":");
      int pos4 = dntField[1].lastIndexOf(":");
      int pos5 = dntField[1].lastIndexOf(".");

      // Without a dash in the date part, result keeps the current time from getInstance.
      if (pos1 > 0 && pos2 > 0)
      {
        try
        {
          yy = dntField[0].substring(0,pos1);
          mm = dntField[0].substring(pos1 + 1,pos2);
          dd = dntField[0].substring(pos2 + 1,dntField[0].length());

          if (pos3 > 0 && pos4 > 0)
          {
            // optionaler Teil mm/ss kann fehlen
            int endpos = dntField[1].endsWith("Z") ? dntField[1].length()-1 : dntField[1].length();
            if (pos5 > 0)
            {
              endpos = pos5;
            }
            hh = dntField[1].substring(0,pos3);
            mi = dntField[1].substring(pos3 + 1,pos4);
            ss = dntField[1].substring(pos4 + 1,endpos);
          }

          // Calendar Object erzeugen
          result.set(Integer.parseInt(yy), Integer.parseInt(mm)-1, Integer.parseInt(dd), Integer.parseInt(hh), Integer.parseInt(mi), Integer.parseInt(ss));
          result.set(Calendar.MILLISECOND, 0);
        }
        catch (Exception e)
        {
          // set is the last call in the try block, so a parse error returns result still holding
          // the current time.
          System.err.println("Exception in getCalendarFromString: "+e);
        }
      }
    }  
    return result;
  }

  /**
   * Liefern eines geparsten Tracks
   * @return erzeugter Track
   */  
  public Track getTrack(int i)
  {
    // i must lie between 0 and getNoOfTracks()-1, otherwise Vector.get throws.
    Track track = (Track)tracks.get(i);
    return track;
  }

  /**
   * Liefern der Anzahl der Tracks
   * @return Anzahl der Tracks
   */  
  public int getNoOfTracks()
  {
    return tracks.size();
  }
}
