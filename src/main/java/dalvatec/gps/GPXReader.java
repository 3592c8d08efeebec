/*
 * SAX handler that collects every track point of a GPX document into one Track. Latitude and
 * longitude come from the attributes of the trkpt start tag, while elevation and time come from
 * child elements whose text characters gathers; a point is added when trkpt ends. The track's date
 * is taken from the first time element read, and its name from name elements.
 */
package dalvatec.gps;

import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reading GPS data
 * 
 */
public class GPXReader extends DefaultHandler implements ContentHandler
{
  private String actValue = "";
  private String actLon = "0.0";
  private String actLat = "0.0";
  private String actEle = "0.0";
  private Calendar actDateandtime;
  private Track track;
  /**
   * Set once the track has received a date from a time or metadata element; it is never reset,
   * since there is only one track.
   */
  private boolean dateAvail = false;
  
  /**
   * Standard Konstruktor
   */
  public GPXReader()
  {
    super();
    track = new Track();
    actDateandtime = Calendar.getInstance(Locale.GERMANY);
    actDateandtime.setMinimalDaysInFirstWeek(4);
    actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
  }

  public void startElement(String ns, String localname, String type, Attributes attrs)
  {
    actValue = "";
    if (type.equals("trkpt"))
    {
      // Coordinates are reset for each point, so a point without lat or lon gets 0.0; elevation is
      // not reset and carries over from the previous point.
      actLon = "0.0";
      actLat = "0.0";
      for (int i = 0; i < attrs.getLength(); i++)
      {
        // getQName gives the raw attribute name, so prefixed attributes are not matched.
        if (attrs.getQName(i).equals("lon"))
        {
          actLon = (String)attrs.getValue(i);
        }
        else if (attrs.getQName(i).equals("lat"))
        {
          actLat = (String)attrs.getValue(i);
        }
      }
    }    
  }
  
  public void endElement(String namespace, String localname, String type)
  {
    actValue = actValue.trim();
    if (type.equals("trkpt"))
    {
      // The time is that of the latest time element: the point's own child if it has one,
      // otherwise the previous point's time.
      track.addWayPt(actLat, actLon, actEle, actDateandtime);
    }
    else if (type.equals("time"))
    {
      actDateandtime = getDateAndTime(actValue);
      // The first time element fixes the track date, whether it sits in metadata or in the first
      // point.
      if (!dateAvail)
      {
        track.setDate(actDateandtime);  // wenn nicht da, Zeit des ersten Punktes verwenden
        dateAvail = true;
      }
    }
    else if (type.equals("ele"))
    {
      actEle = actValue;
    }
    else if (type.equals("metadata"))
    {
      // When metadata closes, the date is set from the latest parsed time, so a time inside
      // metadata becomes the track date; without one, the constructor's calendar is used.
      track.setDate(actDateandtime);
      dateAvail = true;
    }
    else if (type.equals("name"))
    {
      // Each name element overwrites the track name, so a later name replaces one read from
      // metadata.
      track.setName(actValue);
    }
  }  

  public void characters(char[] ch, int start, int len)
  {
    String text = new String(ch, start, len);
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
    
    // Same parsing as in CRSReader: "2007-06-12T10:41:23.000Z" yields 2007, month index 5, day 12
    // and 10:41:23, while any other shape or a parse error returns the current time.
    String[] dntField = argDaT.split("T");
    if (dntField.length == 2)
    {
      int pos1 = dntField[0].indexOf("-");
      int pos2 = dntField[0].lastIndexOf("-");

      int pos3 = dntField[1].indexOf(":");
      int pos4 = dntField[1].lastIndexOf(":");
      int pos5 = dntField[1].lastIndexOf(".");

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
            int endpos;
            endpos = dntField[1].endsWith("Z") ? dntField[1].length()-1 : dntField[1].length();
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
          System.err.println("Exception in getCalendarFromString: "+e);
        }
      }
    }  
    return result;
  }

  /**
   * Liefern der geparsten Daten (Track, WayPts)
   * @return erzeugter Track
   */  
  public Track getTrack()
  {
    // Complete only after the parser has finished the document; every call returns the same Track.
    return track;
  }

}
