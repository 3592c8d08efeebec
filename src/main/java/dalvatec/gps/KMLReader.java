/*
 * SAX handler that builds one Track from a KML document and does not read timestamps. The name
 * comes from the first description inside a Document. The points come from the text of coordinates
 * elements inside a LineString, which characters normalises and endElement splits into
 * "lon,lat,alt" tuples. All points share the calendar set when the reader is created.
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
public class KMLReader extends DefaultHandler implements ContentHandler
{
  private String actValue = "";
  private String name = "";
  private Track track;
  /**
   * takeName is true from a Document start until its first description ends; takeCoords is true
   * inside a LineString until its first coordinates element ends.
   */
  private boolean takeName = false;
  private boolean takeCoords = false;
  private Calendar actDateandtime;
  
  /**
   * Standard Konstruktor
   */
  public KMLReader()
  {
    super();
    track = new Track();
    actDateandtime = Calendar.getInstance(Locale.GERMANY);
    actDateandtime.setMinimalDaysInFirstWeek(4);
    actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
  }

  public void startElement(String ns, String localname, String type, Attributes attrs)
  {
    if (type.equals("Document"))
    {
      this.takeName = true;
    }
    else if (type.equals("description"))
    {
      // Text gathered since the Document start is discarded, so only the description's own text
      // becomes the name.
      name = "";
    }
    else if (type.equals("LineString"))
    {
      takeCoords = true;
    }
    else if (type.equals("coordinates"))
    {
      actValue = "";
    }
  }
  
  public void endElement(String namespace, String localname, String type)
  {
    if (type.equals("LineString"))
    {
      takeCoords = false;
    }
    else if (type.equals("description"))
    {
      // Only the first description in a Document becomes the name, since takeName is cleared just
      // below.
      if (takeName)
      {
        track.setName(name);
      }
      takeName = false;
    }
    else if (type.equals("Document"))
    {
      this.takeName = false;
    }
    else if (type.equals("coordinates"))
    {
      if (this.takeCoords)
      {
        // Clearing takeCoords here means a second coordinates block in the same LineString is not
        // read.
        takeCoords = false;
        String[] tracksstr = actValue.split(" ");
        for (int i = 0; i < tracksstr.length; i++)
        {
          String actLon = "0.0";
          String actLat = "0.0";
          String actEle = "0.0";
          if (tracksstr[i] == null)
          {
            continue;
          }
          if (tracksstr[i].length() == 0)
          {
            continue;
          }
          // Skips empty pieces and tuples that have no comma or start with one.
          if (tracksstr[i].indexOf(",") <= 0)
          {
            continue;
          }
          String[] coordsstr = tracksstr[i].split(",");
          for (int j = 0; j < coordsstr.length; j++)
          {
            String v = coordsstr[j].trim();
            // KML order is longitude, latitude, altitude: "8.5,49.1,120" gives lon "8.5", lat
            // "49.1" and ele "120", and a missing altitude stays "0.0".
            switch (j)
            {
              case 0:
                actLon = v;
                break;
              case 1:
                actLat = v;
                break;
              case 2:
                actEle = v;
                break;
            }
          }
          track.addWayPt(actLat, actLon, actEle, actDateandtime);
        }
      }
    }
  }
  
  public void characters(char[] ch, int start, int len)
  {
    if (this.takeCoords)
    {
      String text = new String(ch, start, len);
      text = text.replace('\n', ' ');
      text = text.replace('\t', ' ');
      // Each pass halves runs of spaces, so three passes reduce runs of up to eight spaces to one.
      // Removing the space after a comma keeps "8.5, 49.1" together as one tuple for the later
      // split on single spaces.
      text = text.replaceAll("  ", " ");
      text = text.replaceAll("  ", " ");
      text = text.replaceAll("  ", " ");
      text = text.replaceAll(", ", ",");
      actValue += text; 
    }
    if (this.takeName)
    {
      String text = new String(ch, start, len);
      // Text is appended untrimmed, so the name keeps its whitespace.
      name += text; 
    }
  }

  /**
   * Liefern der geparsten Daten (Track, WayPts)
   * @return erzeugter Track
   */  
  public Track getTrack()
  {
    return track;
  }

}
