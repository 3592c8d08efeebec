/*
 * Rules of the track readers the GPS viewer's imports rest on: times with or without a zone or
 * fraction give whole seconds, KML coordinate tuples separated by tabs or line breaks, and GPX and
 * CRS names holding an entity keep the spaces around it.
 */
package dalvatec.gps;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Calendar;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReadersTest {

    /**
     * Builds a reader with XML.makeXMLReader, attaches the handler and parses the string. The
     * handler then holds whatever it collected, such as the track.
     */
    static void parse(ContentHandler h, String xml) throws Exception {
        XMLReader reader = XML.makeXMLReader();
        reader.setContentHandler(h);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Lists the second part of each waypoint time, taken as the time modulo 60 and joined by
     * spaces. With the times below, 10:41:23 gives "23.0".
     */
    static String seconds(Track t) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < t.size(); i++) s.append(t.getWayPt(i).getTime() % 60).append(' ');
        return s.toString().trim();
    }

    @Test
    public void timesKeepTheirSeconds() throws Exception {
        // The three times use three forms: UTC with Z, a fraction with Z, and no zone at all. All
        // three must yield whole seconds 23, 24 and 25.
        String[] times = {"2007-06-12T10:41:23Z", "2007-06-12T10:41:24.000Z", "2007-06-12T10:41:25"};
        StringBuilder gpx = new StringBuilder("<gpx><trk><trkseg>");
        StringBuilder crs = new StringBuilder("<TrainingCenterDatabase><Courses><Course><Name>c</Name><Track>");
        for (String t : times) {
            gpx.append("<trkpt lat=\"49.1\" lon=\"8.5\"><time>").append(t).append("</time></trkpt>");
            crs.append("<Trackpoint><Time>").append(t).append("</Time></Trackpoint>");
        }
        GPXReader g = new GPXReader();
        parse(g, gpx + "</trkseg></trk></gpx>");
        assertEquals("23.0 24.0 25.0", seconds(g.getTrack()));
        CRSReader c = new CRSReader();
        parse(c, crs + "</Track></Course></Courses></TrainingCenterDatabase>");
        assertEquals("23.0 24.0 25.0", seconds(c.getTrack(0)));
        // The third time has no zone. Its minute, 41, is checked through the date field as well as
        // through the seconds.
        assertEquals(41, c.getTrack(0).getWayPt(2).getDate().get(Calendar.MINUTE));
    }

    @Test
    public void namesWithAnEntityKeepTheirSpaces() throws Exception {
        GPXReader g = new GPXReader();
        // A SAX parser may deliver text around an entity in separate characters calls. The
        // expected "Berg & Tal" requires the pieces to be joined with their spaces kept.
        parse(g, "<gpx><metadata><name>Berg &amp; Tal</name></metadata><trk><trkseg>"
                + "<trkpt lat=\"49.1\" lon=\"8.5\"></trkpt></trkseg></trk></gpx>");
        assertEquals("Berg & Tal", g.getTrack().getName());
        CRSReader c = new CRSReader();
        parse(c, "<TrainingCenterDatabase><Courses><Course><Name>Berg &amp; Tal</Name><Track>"
                + "<Trackpoint><Time>2007-06-12T10:41:23Z</Time></Trackpoint></Track></Course></Courses></TrainingCenterDatabase>");
        assertEquals("Berg & Tal", c.getTrack(0).getName());
    }

    @Test
    public void kmlTuplesByAnyWhitespace() throws Exception {
        KMLReader k = new KMLReader();
        // Tuples are separated by a tab, line breaks and two spaces. The last tuple has no
        // altitude.
        parse(k, "<kml><Document><description>d</description><Placemark><LineString><coordinates>\n"
                + "8.5,49.1,120\t8.501,49.101,125\n8.502,49.102,130  8.503,49.103\n</coordinates></LineString></Placemark></Document></kml>");
        Track t = k.getTrack();
        // Four tuples give four points, however they are separated.
        assertEquals(4, t.size());
        assertEquals("49.101", t.getWayPt(1).getLatStr());
        // The altitude 125 comes from the tuple after the tab, so the tab split the tuples.
        assertEquals(125.0, t.getWayPt(1).getAlt(), 0);
        // The fourth tuple, with no altitude, still yields a point with its longitude.
        assertEquals("8.503", t.getWayPt(3).getLonStr());
    }
}
