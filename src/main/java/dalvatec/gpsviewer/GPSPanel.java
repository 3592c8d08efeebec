/*
 * Draws a GPS track as a scaled polyline with its points, optional user waypoints and a start
 * marker, both on screen and on one printed page. init computes the bounding box of the scaled
 * coordinates and the margin factors. paintTracks, called from paint and print, stores the target
 * width and height in fields that getX and getY use to map coordinates to pixels. Those two
 * methods are therefore only meaningful during or after a paintTracks call. paintTracks also
 * recomputes the total distance and ascent that getDst and getHm return.
 */
package dalvatec.gpsviewer;

import dalvatec.gps.GeoUtils;
import dalvatec.gps.Track;
import dalvatec.gps.WayPt;
import dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JPanel;

class GPSPanel extends JPanel
implements Printable
{

	private static final long serialVersionUID = 3052144107877566950L;

	/**
	 * Common divisor for both axes: the larger coordinate span plus 20 percent, so the track keeps
	 * its proportions in scaled units.
	 */
	private double XYdiff;
	private double pointMinY;
	private double pointMaxY;
	private double pointMinX;
	private double pointMaxX;

	/**
	 * Fractions of width and height that getX and getY add as margin offsets.
	 */
	private double xfac;
	private double yfac;
	private double dst=0;
	private double hm = 0;
	private int width;
	private int height;
	final int fontsize=12;

	final int PRINT    = 0; 	// Zeichnen im Print-Modus
	final int PAINT    = 1; 	// Zeichnen im Anzeige-Modus

	final int LAT_FACTOR = 180000; // Skalierungsfaktor fuer die Breite
	final int LON_FACTOR = 100000; // Skalierungsfaktor fuer die Laenge


	private static Localizer local;
	private Component parent;
	private String progname;
	private Track track=null;
	private Vector  waypoints;
	
	private boolean showWayPts = true;

	public GPSPanel(String progname, Component parent, Localizer l) {
		this.progname=progname;
		local   = l;
		this.parent=parent;
		waypoints = new Vector();
		init(null);
	}

	public void init(Track t) {
		double diff;
		double Xdiff;
		double Ydiff;
		double diffproz;
		track   = t;

		// With no track or a single point, the previous bounds are kept and no repaint is
		// requested.
		if(track==null || track.size()<2) return; 

		// Coordinates are scaled and made absolute, so bounds are computed on magnitudes; getX and
		// getY apply the same Math.abs.
		pointMaxY=0;
		pointMinY=17820000;
		pointMaxX=0;
		pointMinX=Double.MAX_VALUE;
		for(int i=0; i<track.size(); i++) {
			double y = Math.abs(track.getWayPt(i).getLat() * LAT_FACTOR);
			double x = Math.abs(track.getWayPt(i).getLon() * LON_FACTOR);

			if(x>pointMaxX) pointMaxX = x; 
			if(x<pointMinX) pointMinX = x; 

			if(y>pointMaxY) pointMaxY = y;
			if(y<pointMinY) pointMinY = y;
		} 


		Xdiff=pointMaxX-pointMinX;
		Ydiff=pointMaxY-pointMinY;
		// Example: Xdiff 1000 and Ydiff 400 give diff 600, XYdiff 1200 and diffproz 50. That makes
		// xfac 0.1 and yfac 0.35, so the unflipped y offset spans 0.35 to about 0.68 of the height
		// while x spans 0.1 to about 0.93 of the width.
		diff=Math.max(Xdiff,Ydiff)-Math.min(Xdiff,Ydiff);
		XYdiff = Math.max(Xdiff,Ydiff);
		XYdiff+=XYdiff*0.2;
		if(XYdiff==0) XYdiff=1;
		diffproz=(diff*100)/XYdiff;
		// The floor of 10 percent keeps a margin of at least 0.15 on the shorter axis when both
		// spans are nearly equal.
		if(diffproz<10) diffproz=10;
		// Rand der kuerzeren Achse vergroessern, damit der Track zentriert liegt
		if(Xdiff>Ydiff) {
			xfac=0.1;
			yfac=((diffproz/2)/100)+0.1;
		} else {
			yfac=0.1;
			xfac=((diffproz/2)/100)+0.1;
		}
		repaint();
	}

	public void paint (Graphics g) {
		Dimension frameSize = getSize();
		Graphics2D g2 = (Graphics2D)g;
		paintTracks(frameSize.width, frameSize.height, g2, PAINT); 
	}

	public int print(Graphics g, PageFormat pf, int pi)
	throws PrinterException {
		
		final int HOFFS = 100; 

		// Only page index 0 exists; any later index ends the print job.
		if (pi >= 1) {
			return Printable.NO_SUCH_PAGE;
		}

		Graphics2D g2d = (Graphics2D) g;
		Dimension d = getSize();

		// The page format comes from the printer job as it is; its orientation is the caller's choice,
		// because the graphics handed in are already laid out for it.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		g2d.translate(pf.getImageableWidth() / 2,
				pf.getImageableHeight() / 2);

		// The scale fits the panel plus HOFFS extra height into the imageable area. It is applied
		// only below 1.0, so drawings are never enlarged; a 1000-pixel-wide panel on a
		// 500-unit-wide area gives 0.5 when the width is the tighter bound.
		double scale = Math.min(pf.getImageableWidth() / d.width,
				pf.getImageableHeight() / (d.height + HOFFS));

		if (scale < 1.0) {
			g2d.scale(scale, scale);
		}

		// After centering on the page, this shifts back by half the drawing size so the drawing's
		// middle lands at the page center.
		g2d.translate(-d.width / 2.0, -(d.height + HOFFS) / 2.0);

		// The extra HOFFS height is passed on, so getY maps into a taller area than the panel
		// itself.
		paintTracks(d.width, d.height + HOFFS, g2d, PRINT); 
		return Printable.PAGE_EXISTS;
	}

	// Ausgabe des Tracks auf (einem) dem Bildschirm / dem Drucker
	public void paintTracks(int w, int h, Graphics2D g, int mode) {

		// Antialias - Zeichnen laengerer Linien, bei GPS-Tracks vorteilhaft
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Hintergrund je nach Modus im Zeichnen-Modus dunkelgrünem, im Druck-Modus hellgrauem Farbton
		if(mode == PAINT)
			g.setColor(new Color(20, 100, 20));	// Hintergrundfarbe fuer Bildschirm
		else
			g.setColor(Color.lightGray);		// Hintergrundfarbe fuer Drucker

		// getX, getY and drawUserWayPt read these fields, so they must be set before any drawing
		// below.
		width=w;
		height=h;
		// Flaeche im HG-Farbton fuellen
		g.fillRect(0, 0, width, height) ;
		// Bei unzureichender Datensituation:
		if((track==null) || (track.size()<2)) return;


		// Totals are reset on every paint, and hm sums only rises: altitudes 100, 120, 110, 130
		// give 40.
		dst=0;
		hm = 0;
		for(int i=1; i<track.size(); i++) {
			drawLine(g, track.getWayPt(i-1), track.getWayPt(i));
			dst+=GeoUtils.getDist(track.getWayPt(i-1), track.getWayPt(i));
			if(track.getWayPt(i).getAlt()>track.getWayPt(i-1).getAlt())
				hm+=track.getWayPt(i).getAlt()-track.getWayPt(i-1).getAlt();
		}
		// Dividing by 1000 gives the value printed with the km label.
		dst=dst/1000;
		// Trackpunkte
		for(int i=1; i<track.size(); i++) {
			// Point 0 is skipped here and drawn last by drawStartWayPt, so the start marker sits
			// on top of all other points.
			drawWayPt(g, track.getWayPt(i),5 );
		}
		// Benutzer-Wegpunkte
		if( showWayPts ) for(int i=0; i<waypoints.size(); i++) {
			drawUserWayPt(g, (WayPt)waypoints.get(i));
		}
		drawStartWayPt(g, track.getWayPt(0));

		// Schatten der Schrift in Weiss
		g.setColor(Color.white);
		// The white copy is offset one pixel right and down and drawn before the black text, so it
		// shows as a shadow beneath it.
		g.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 13, 13);
		if(hm>0)
			g.drawString((int)hm+" hm", 132, 13);
		// This notice is placed relative to the bottom-right corner, 90 pixels from the right edge
		// and 12 from the bottom.
		g.drawString(local.getBundleStr("noticeRadar"), width-90+1, height-12+1);
		// Schwarze Schrift
		g.setColor(Color.black);
		g.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 12, 12);
		if(hm>0)
			g.drawString((int)hm+" hm", 131, 12);
		g.drawString(local.getBundleStr("noticeRadar"), width-90, height-12);
	}

	private void drawUserWayPt(Graphics2D g, WayPt p) {
		int offs=3;

		int y = getY (p.getLat() * LAT_FACTOR );
		int x = getX (p.getLon() * LON_FACTOR );
		// User waypoints outside the drawing area are skipped entirely, label included; track
		// points get no such check.
		if (x < 0 || x > width || y < 0 || y > height) return;
		g.setColor(Color.white);
		// With offs 3 the label shifts 2 pixels right and up, which clears the 3-pixel square.
		g.drawString(p.getName(), x+(offs/2+1), y-(offs/2+1));

		drawWayPt(g, p, offs);
	}

	private void drawWayPt(Graphics2D g, WayPt p, int offs) {
		int y = getY (p.getLat() * LAT_FACTOR);
		int x = getX (p.getLon() * LON_FACTOR);
		g.setColor(Color.red);
		g.fill3DRect(x-(offs/2),y-(offs/2),offs,offs,true);
	}

	// Streckendarstellungspunkt / Startpunkt
	private void drawStartWayPt(Graphics2D g, WayPt p) {
		int y = getY (p.getLat() * LAT_FACTOR);
		int x = getX (p.getLon() * LON_FACTOR);
		// gelb
		g.setColor(Color.yellow);
		// A 9-pixel yellow square with a 5-pixel red square centered inside it marks the start.
		g.fill3DRect(x-4,y-4,9,9,true);
		// rot
		g.setColor(Color.red);
		g.fill3DRect(x-2,y-2,5,5,true);
	} 

	public void drawLine(Graphics g, WayPt p1, WayPt p2) {
		int y1 = getY (p1.getLat() * LAT_FACTOR);
		int x1 = getX (p1.getLon() * LON_FACTOR);
		int y2 = getY (p2.getLat() * LAT_FACTOR);
		int x2 = getX (p2.getLon() * LON_FACTOR);

		g.setColor(Color.black);
		for(int i=0; i<1; i++) {
			g.drawLine(x1+i, y1+i, x2+i, y2+i);
		}
	}

	// Pixelgerechte Umrechnung zwischen Koordinaten und Bildschirm-/Druckerkoordinaten
	public int getX (double x0) {
		// Maps the offset from the minimum, as a fraction of XYdiff, onto the width and then adds
		// the margin. With width 400, xfac 0.1 and XYdiff 1200, an offset of 600 gives 200 + 40 =
		// 240.
		double margin = width * xfac;
		double offset = Math.abs(x0) - pointMinX; 
		double ret = (offset * 100) / (XYdiff);
		ret = ret * width;
		ret = ret / 100;
		return (int)(ret + margin);
	}

	public int getY (double y0) {
		// XYdiff is shared with getX, so the same scaled distance covers equal pixel lengths on
		// both axes only when width equals height.
		double margin = height * yfac;
		double offset = Math.abs(y0) - pointMinY; 
		double ret = (offset * 100) / (XYdiff);
		ret = ret * height;
		ret = ret / 100;
		// Nordrichtung nach oben
		return height - (int)(ret + margin);
	}

	// Kuerzt die Darstellung des Wertes auf eine Nachkommastelle
	private String formatDouble(double val) {
		// Truncates rather than rounds: 12.3456 becomes "12.3", while "12.0" is already short
		// enough and stays unchanged.
		String tmpStr = "" + val;

		int pos = tmpStr.indexOf(".");

		if(pos != -1) {
			if(pos + 2 < tmpStr.length()) {
				tmpStr = tmpStr.substring(0, pos + 2);
			}
		}

		return tmpStr;
	}
	
	/**
	 * Added waypoints appear only on the next repaint, because nothing here triggers one.
	 */
	public void addWayPt( WayPt pt ) {
		waypoints.addElement(pt);
	}
	
	public WayPt getWayPt( int idx ) {
		return( (WayPt)waypoints.get(idx));
	}
	
	public int getWayPtSize() {
		return( waypoints.size());
	}
	
    public void removeAllWayPts( ) {
    	waypoints.clear();
    }
    
	/**
	 * The flag takes effect on the next paint; neither toggle repaints.
	 */
	public void showWaypoints() {
		showWayPts = true;
	}

	public void hideWaypoints() {
		showWayPts = false;
	}
	
	public boolean getShowWayPts() {
		return showWayPts;
	}
	
	/**
	 * Both values come from the most recent paintTracks call and are 0 before the first paint.
	 */
	public double getDst() { return dst; }
	
	public double getHm() { return hm; }
}
