/*
 * Draws a tour's altitude profile as a filled area chart, with an info box of tour totals above
 * it. Optional layers are a dashed reference tour, a pulse curve with its own right-hand scale and
 * a heart-rate band, rotated marker labels and gradient flags. paint and print both call
 * paintProfil, which first sets the pixel and data ranges in the shared fields. getX, getY and
 * their inverses use those ranges, and mouseMoved uses them with the point arrays to show the
 * altitude under the cursor. Until a chart has been painted once, the ranges are zero and the
 * mouse readout has nothing to work with.
 */
package dalvatec.graphic;

import dalvatec.resource.Localizer;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 2D-profile view for one tour
 */
public class TourChart2D extends JPanel implements Printable, MouseListener, MouseMotionListener {
  private static final long serialVersionUID = -2691620782697930154L;

  /**
   * Left pixel edge of the plot area; the right edge is kept the same distance from the panel's
   * right side.
   */
  final int      X0 = 50;
  final int      X0box = 10;
  /**
   * Pixel row of the top of the plot. The bottom row is computed as h - Ymax + Yoffs, which is
   * always 40 px above the canvas bottom.
   */
  final int      Ymax = 240;
  final int      Yoffs = 200;
  final int      Y0cmpTourName = 140;
  /**
   * Altitude step in metres that the vertical range is rounded to in the constructor and setTour.
   */
  final int      graphFactor = 500;

  /**
   * Geometry shared between paintProfil, the coordinate transforms and mouseMoved. Names starting
   * with v hold data units (10 m steps or seconds across, metres up); the others hold pixels.
   * Every paintProfil call recomputes them.
   */
  int            XinfoAlt,
  				 Xmax = 0, Y0 = 0, Xdiff = 0, Ydiff = 0,
  				 vX0 = 0, vXdiff = 0, vY0 = 0, vYdiff = 0,
  				 pointMinY = 0, pointMaxY = 0,
  				 X0Clipp = 0, XmaxClipp = 0, Y0Clipp = 0, YmaxClipp = 0;
  final int      fontsize = 12;
  /**
   * Polygon buffers sized in the constructor and setTour from the tour's point count. paintProfil refills
   * them and mouseMoved searches xarr, so they stay valid only while the tour has the same number
   * of points.
   */
  int[]          xarr = null, yarr = null;

  // mode for print/paint
  final int      PRINT  = 0,
                 PAINT  = 1;

  /**
   * Static, so every chart shares one Localizer and locale; each new chart replaces them for all
   * existing ones.
   */
  private static Localizer  local = null;
  private static Locale     loc = null;

  /** link to tour-object */
  private Tour   tour = null, cmpTour = null;
  private String progname = null;
  // displays the altitude under the mouse
  private JLabel jLStatusbar = null;
  // corresponding display-parameters
  private boolean displayPulse = false, displayDist = true, displayMarks = true,
                  showHFarea = false, mousePressed = false;
  private int     pulseMin = 120, pulseMax = 180, infoAlt = 0;

  /** Constructor. show chart for tour
   * @param tour the tour
   * @param progname name of application
   * @param infoOutput where to show actual info when moved
   * @param loc locale
   */
  public TourChart2D(Tour tour, String progname, JLabel infoOutput, Locale loc) {
    // The plain chart starts with the pulse band off and band borders of 120 to 180 bpm.
    this(tour, progname, infoOutput, loc, false, 120, 180);
  }

  /** Constructor. show chart for tour, with pulsefields
   * @param tour the tour
   * @param progname name of application
   * @param infoOutput where to show actual info when moved
   * @param loc locale
   * @param showHFarea set true to show pulse range
   * @param pulseMin set the HF area borders
   * @param pulseMax set the HF area borders
   */
  public TourChart2D(Tour tour, String progname, JLabel infoOutput, Locale loc,
                     boolean showHFarea, int pulseMin, int pulseMax) {
    addMouseListener(this);
    addMouseMotionListener(this);
    this.tour = tour;
    this.progname = progname;
    local = new Localizer(loc);
    TourChart2D.loc = loc;
    this.jLStatusbar = infoOutput;

    this.showHFarea = showHFarea;
    this.pulseMin = pulseMin;
    this.pulseMax = pulseMax;

    setTour(tour);
  }

  public void paint(Graphics g) {
    Dimension frameSize = this.getSize();
    Graphics2D g2 = (Graphics2D) g;

    // The screen chart fills the whole panel, so a resize rescales the chart on the next repaint.
    paintProfil(frameSize.width, frameSize.height, g2, PAINT);
  }

  public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
    final int HOFFS = 100;
    // The chart is a single page; every page index above 0 is refused.
    if (pi >= 1) return NO_SUCH_PAGE;

    Graphics2D g2d = (Graphics2D)g;
    Dimension d = getSize();// get size of document
    // The orientation is set by the caller on the job's page format, for which g is already laid out.
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    g2d.translate(pf.getImageableWidth() / 2, pf.getImageableHeight() / 2);
    // HOFFS adds 100 px of height to what is printed. The scale is only ever applied to shrink,
    // never to enlarge. Example: a 720x540 imageable area and an 800x500 panel give min(0.9,
    // 540/600) = 0.9.
    double scale = Math.min(pf.getImageableWidth() / d.width, pf.getImageableHeight() / (d.height + HOFFS));
    if (scale < 1) g2d.scale(scale, scale);
    // After centring, this shifts the origin back by half the drawing size, so the scaled chart
    // sits in the middle of the page.
    g2d.translate(-d.width / 2.0, -(d.height + HOFFS) / 2.0);

    paintProfil(d.width, d.height + HOFFS, g2d, PRINT);

    return PAGE_EXISTS;
  }

  /** paint diagram into Graphics2D
   * @param w width of canvas
   * @param h height of canvas
   * @param g2 the Graphics2D reference (paint- or print-object)
   * @param mode PRINT or PAINT
  **/
  public void paintProfil(int w, int h, Graphics2D g2, int mode) {
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Color oldColor = g2.getColor();
    g2.setFont(new Font (g2.getFont().getFontName(), Font.PLAIN, fontsize));
    // draw background
    if (mode == PAINT) {
      // Only the screen gets the sky gradient; printing uses a white background to save ink.
      GradientPaint texture1 = new GradientPaint(0, 0, UIColors.ColorSkyHigh, 0, h, UIColors.ColorSkyLow);
      g2.setPaint(texture1);
    }
    else g2.setColor(Color.white);

    g2.fillRect(0, 0, w, h);

    Xmax = w-X0;
    // Example: a 640 px high canvas puts the baseline at 640 - 240 + 200 = 600, giving a 360 px
    // tall plot.
    Y0 = h-Ymax+Yoffs;

    // 2D flat
    if (tour.getDataSet().size() >= 2) {

      vX0 = 0;
      // The data range starts at the rounded minimum altitude and, across, at distance or time
      // zero.
      vY0 = pointMinY;

      if (!displayDist) vXdiff = tour.getRecTimeInSec();
      else vXdiff = tour.getDistMeter()/10;

      // The reference tour widens the x-range when it is longer, so both curves fit on the same
      // axis.
      if ((cmpTour != null) && (cmpTour.getDataSet() != null) && (cmpTour.getDataSet().size() > 2))
        if(!displayDist) {
          if (tour.getRecTimeInSec() < cmpTour.getRecTimeInSec()) vXdiff = cmpTour.getRecTimeInSec();
        }
        else if (tour.getDistMeter() < cmpTour.getDistMeter()) vXdiff = cmpTour.getDistMeter()/10;
      // Both branches give pointMaxY - vY0, the full altitude span of the plot.
      if (vY0 < 0) vYdiff = -1*vY0 + pointMaxY; else vYdiff = pointMaxY-vY0;
    //eff. drawing parameters
      Xdiff = (Xmax-X0);
      Ydiff = Y0 - Ymax;
      X0Clipp = X0;
      XmaxClipp = Xmax;
      Y0Clipp = Y0;
      // top of the clip area for the reference tour
      YmaxClipp = 145;
      XinfoAlt = XmaxClipp - 160;

      int vXdiffnorm = 0;

      // Tick labels run up to the tour's last point, turned into whole minutes or whole kilometres
      // below; getX places each at its value.
      if (!displayDist) vXdiffnorm = ((TrackPoint)tour.getDataSet().lastElement()).recTime;
      else              vXdiffnorm = ((TrackPoint)tour.getDataSet().lastElement()).dist/10;

      if(!displayDist) {
        if ((vXdiffnorm %60) >=30) vXdiffnorm = vXdiffnorm/60 + 1; else vXdiffnorm /= 60;
      }
      else              if ((vXdiffnorm %100) >=50) vXdiffnorm = vXdiffnorm/100 + 1;
                        else vXdiffnorm /= 100;

      // Pulse is drawn on the altitude scale as pulse*yfactor + ynull. Example: a 500 to 1500 m
      // plot gives ynull = 350 and yfactor = 650/180 = 3, then ynull = 850, so 120 bpm is drawn at
      // the 1210 m level.
      int pMax = pointMaxY-pointMinY;
     	int ynull = pMax/2 - 150;
     	int yfactor = (pMax - ynull) / 180;
      ynull += pointMinY;

      // draw pulse
      if(displayPulse) {
      	g2.setColor(UIColors.ColorDiagPulse);
     	  g2.drawString("[bpm]", Xmax+12, Ymax+6-(Y0-Ymax)/5);

     	  markYR(g2, "0",   Xmax, getY(0*yfactor+  ynull), Xmax);
     	  markYR(g2, "40",  Xmax, getY(40*yfactor+ ynull), Xmax);
     	  markYR(g2, "80",  Xmax, getY(80*yfactor+ ynull), Xmax);
     	  markYR(g2, "120", Xmax, getY(120*yfactor+ynull), Xmax);
     	  markYR(g2, "160", Xmax, getY(160*yfactor+ynull), Xmax);
     	  markYR(g2, "200", Xmax, getY(200*yfactor+ynull), Xmax);

     	  // draw HF area
     	  if(showHFarea) {
     		  g2.setColor(UIColors.ColorDiagBackgroundHFZone);
     		  int x1 = getY(pulseMin*yfactor+ynull);
     		  int x2 = getY(pulseMax*yfactor+ynull);
     		  // Fills between the two band rows in whichever order getY returns them, so swapped
     		  // pulseMin and pulseMax still draw.
     		  if (x1>x2) g2.fillRect(X0, x2, Xmax-X0, x1-x2);
     		  else       g2.fillRect(X0, x1, Xmax-X0, x2-x1);
     	  }
      }

      // draw x-labels
      double xfactor = 30, xdraw = 0.0;
      if(!displayDist) {
        // Tick step in minutes grows with the axis length, keeping the label count bounded;
        // distance steps below are in km.
        if (vXdiffnorm > 600) xfactor = 60;
        if (vXdiffnorm > 1200) xfactor = 2*60;
        if (vXdiffnorm > 2000) xfactor = 5*60;
        if (vXdiffnorm > 6000) xfactor = 10*60;
      }
      else {
        xfactor = 5;
        if (vXdiffnorm > 150) xfactor = 10;
        if (vXdiffnorm > 300) xfactor = 50;
        if (vXdiffnorm > 1000) xfactor = 100;
      }

      String s;
      while (xdraw <= vXdiffnorm) {
        int tickX = getX((int)(xdraw*(displayDist ? 100 : 60)));
        if (tickX > Xmax) break;
        s = "";
        if(!displayDist) {
     	    // Labels read hours:minutes. On a full hour a trailing 0 is added, so 60 minutes shows
     	    // as 1:00, while 30 shows as 0:30.
     	    s = Integer.toString((int) (xdraw/60.0)) + ":" + Integer.toString((int)(xdraw%60.0));
          if (xdraw%60.0 == 0.0) s += "0";
        } else {
          if (xdraw < 1) s = "0"; else s = Integer.toString((int)(xdraw));
        }
     	  // The tick sits at the axis position of its value in data units.
     	  markX(g2, s, tickX, Y0, Ymax);
     	  xdraw += xfactor;
      }
      g2.setColor(UIColors.ColorDiagAxis);
      if(!displayDist) g2.drawString("[h]", Xmax+12, Y0);
      else  		   	 g2.drawString("[km]", Xmax+12, Y0);
      g2.drawString("[hm]", 14, Ymax+6-(Y0-Ymax)/5);

      markX(g2, "", Xmax, Y0, Ymax); // the x-axes
      markY(g2, Integer.toString(pointMinY), X0, Y0, Xmax); // the y-axes
      // Four inner grid lines split the altitude span into five equal parts, labelled from the top
      // down.
      markY(g2, Integer.toString(vYdiff/5*4+vY0), X0, (Y0-Ymax)/5+Ymax, Xmax);
      markY(g2, Integer.toString(vYdiff/5*3+vY0), X0, (Y0-Ymax)/5*2+Ymax, Xmax);
      markY(g2, Integer.toString(vYdiff/5*2+vY0), X0, (Y0-Ymax)/5*3+Ymax, Xmax);
      markY(g2, Integer.toString(vYdiff/5+vY0),   X0, (Y0-Ymax)/5*4+Ymax, Xmax);
      markY(g2, Integer.toString(pointMaxY), X0, Ymax, Xmax);

      // draw marks
      if (displayMarks && (!displayDist || (tour.getLengthOfTripInSec() > 60)))
        for (int r=0; r < tour.getMarker().size(); r++) {
          Marker m = (Marker)tour.getMarker().get(r);
          if (displayDist) s = Integer.toString((int)((m.getDist()/10))); else s = Integer.toString(m.getTime());
       	  String markDesc = m.getDesc();
      		// Only the text before the first ';' is shown. A ';' at position 0 leaves the text
      		// unchanged.
      		if(markDesc.indexOf(";") > 0) markDesc = markDesc.substring(0, markDesc.indexOf(";"));
       	  // The marker position is turned into a string and parsed back before it is mapped to
       	  // pixels.
       	  markMS(g2, getX(Integer.parseInt(s)), Y0, Ymax, markDesc);
        }

      // tour details
      drawInfoBox(g2, w,h, mode);
      // draw the profile-field
      int realNum = 0;
      xarr[0] = X0;
      // The polygon starts at the origin of the baseline, so the filled area rises from the axis.
      yarr[0] = Y0;
      int lastDst = -1;
      for (int i=0; i < tour.getDataSet().size(); i++) {
    	  if (!displayDist) xarr[realNum+1] = getX(((TrackPoint)tour.getDataSet().elementAt(i)).recTime);
        else xarr[realNum+1] = getX(((TrackPoint)tour.getDataSet().elementAt(i)).dist/10);
    	  yarr[realNum+1] = getY(((TrackPoint)tour.getDataSet().elementAt(i)).alt);
    	  lastDst = tour.getDataSet().size();
    	  if (!displayDist) lastDst = ((TrackPoint)tour.getDataSet().elementAt(i)).recTime;
    	  else lastDst = ((TrackPoint)tour.getDataSet().elementAt(i)).dist/10;
    	  realNum++;
      }
      // Closing points drop to the baseline one pixel right of the last point. realNum ends at
      // track points + 2, so fillPolygon uses every point except the final (X0, Y0), which repeats
      // the start.
      xarr[realNum+1] = getX(lastDst) + 1;
      yarr[realNum++ +1] = Y0;
      xarr[realNum+1] = X0;
      yarr[realNum++ +1] = Y0;

      g2.setColor(Color.blue);
      Paint texture = new GradientPaint(0, Y0, UIColors.ColorEarth, 0, Ymax, UIColors.ColorPeak);
      g2.setPaint(texture);
      // The gradient runs from earth colour at the baseline to peak colour at the top of the plot.
      g2.fillPolygon(xarr, yarr, realNum);

      // draw y = 0-line, when negativ altitude
   	  if(pointMinY < 0) {
   		  g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
     	  Stroke oldStile;
     	  oldStile = g2.getStroke();
     	  float[] param = {3,6};
     	  g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, param, 0));
   	    // The dashed line marks altitude 0, which lies inside the plot only when the minimum went
   	    // negative.
   	    g2.drawLine(X0+1, getY(0), Xmax, getY(0));
   	    g2.setStroke(oldStile);
   	  }

      // draw tour handled as a path
      Stroke oldStile = g2.getStroke();
     	g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1));
      g2.setColor(UIColors.ColorDiagTour);
      GeneralPath tourPath = new GeneralPath();
     	tourPath.moveTo(xarr[0], yarr[0]);
     	// The outline runs from the origin through the track points only and leaves out the
     	// closing baseline points.
     	for (int n=1; n < realNum-1; n++) tourPath.lineTo(xarr[n], yarr[n]);
     	g2.draw(tourPath);
      g2.setStroke(oldStile);

      // draw reference-tour
      if ((cmpTour != null) && (cmpTour.getDataSet() != null) && (cmpTour.getDataSet().size() > 2)) {
        g2.setColor(UIColors.ColorDiagCmpTour);
        int xDist = 0;
        oldStile = g2.getStroke();
        // The dashed reference curve is clipped to the plot so points beyond the range don't spill
        // outside. setClip(null) below clears all clipping on g2, including any clip the caller
        // had set.
        g2.clipRect(X0Clipp, YmaxClipp, XmaxClipp-X0Clipp, Y0Clipp-YmaxClipp);
        float[] param = {5,2};
       	g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, param, 0));
       	GeneralPath cmpTourPath = new GeneralPath();
       	for (int i=0; i < cmpTour.getDataSet().size(); i++) {
     		  int y1 = getY(((TrackPoint)cmpTour.getDataSet().elementAt(i)).alt);
     		  if (displayDist) xDist = getX(((TrackPoint)cmpTour.getDataSet().elementAt(i)).dist/10);
     		  else xDist = getX(((TrackPoint)cmpTour.getDataSet().elementAt(i)).recTime);
     		  if (i==0) cmpTourPath.moveTo(xDist, y1);
     		  else cmpTourPath.lineTo(xDist, y1);
     	  }
     	  g2.draw(cmpTourPath);
     	  g2.setClip(null);
     	  g2.setStroke(oldStile);
     	  // display name of reference tour
        g2.setFont(new Font(g2.getFont().getFontName(), Font.PLAIN, 18));
        String cmpTourName = local.getBundleStr("infoCmpTour") + " " + cmpTour.getName() + " " + cmpTour.getStartDate(loc) + " " + cmpTour.getStartTime(loc);
        // The name is drawn at Y0cmpTourName, just above the clip top at 145.
        g2.drawString(cmpTourName, X0box+1, Y0cmpTourName);
      }

      int lxD = 0, xDist = 0;
      // draw pulse
      if(displayPulse) {
        Font oldFont = g2.getFont();
      	// The small font is for the gradient flags drawn in the loop.
      	g2.setFont(new Font (oldFont.getName(), Font.PLAIN, 8));
      	oldStile = g2.getStroke();
      	g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1));
      		GeneralPath pulsePath = new GeneralPath();
      		for (int i=0; i < tour.getDataSet().size(); i++) {
      			int x2;
         	 if(!displayDist) x2 = getX(((TrackPoint)tour.getDataSet().elementAt(i)).recTime);
         	 else {
         		 xDist = ((TrackPoint)tour.getDataSet().elementAt(i)).dist/10;
         		 x2 = getX( xDist );
         	 }
          int y2 = getY( ((TrackPoint)tour.getDataSet().elementAt(i)).alt );
      		int y3 = getY( ((TrackPoint)tour.getDataSet().elementAt(i)).pulse*yfactor + ynull);
     		  if (i==0) pulsePath.moveTo(x2, y3);
     		  else pulsePath.lineTo(x2, y3);
     		  // draw gradient
     		  double stg = ((TrackPoint)tour.getDataSet().elementAt(i)).getGrad();
     		  // Gradient flags appear only in distance mode while the pulse curve is shown. The
     		  // grade must lie strictly between 0.15 and 0.25, and the point must be more than 300
     		  // (3 km) past the previous flag. Because lxD starts at 0, no flag appears in the
     		  // first 3 km.
     		  if ((stg > 0) && displayDist) if (stg > 0.15) if (stg < 0.25) if (xDist-lxD > 300) {
     			  g2.setColor(UIColors.ColorGold);
     			  g2.fillRect(x2-2, y2-18, 24, 10);
     			  g2.setColor(UIColors.ColorDiagMark);
     			  g2.drawRect(x2-2, y2-18, 24, 10);
     			  g2.drawLine(x2, y2, x2+4, y2-8);
     			  g2.setColor(UIColors.ColorDiagText);
     			  // getGrad is shown as a percentage, truncated: 0.187 reads "18 %".
     			  g2.drawString(" " + (int)(stg*100) + " " + "%", x2, y2-10);
     			  lxD = xDist;
     		  }
     		}
     		g2.setFont(oldFont);
     		g2.setColor(UIColors.ColorDiagPulse);
     		g2.draw(pulsePath);
     		g2.setStroke(oldStile);
      }

    }
    g2.setColor(UIColors.ColorDiagAxis);
    // The axes are drawn last, two pixels thick, so fills and curves never cover them. They are
    // also drawn when the tour has fewer than two points.
    g2.drawLine(X0, Y0, Xmax, Y0); // axes draw separately
    g2.drawLine(X0-1, Y0+1, Xmax, Y0+1); // axes draw separately
    g2.drawLine(X0, Y0, X0, Ymax); // axes draw separately
    g2.drawLine(X0-1, Y0, X0-1, Ymax); // axes draw separately
    markX(g2, "", Xmax, Y0, Ymax);
    g2.setColor(oldColor);
  }

 public void drawInfoBox(Graphics2D g2, int w, int h, int mode) {
	 int boxX = X0box;
	 int boxY = boxX;
	 int boxW = w - 2*boxX;
	 int boxH = 100;
	 int boxO = 10;
	 int tableau1 = boxX+boxO;
	 // The box is split into three column pairs, each with 2/5 for labels and 3/5 for values.
	 // Example: w = 850 gives boxXcol = 270, so columns start at 20, 128, 290, 398, 560 and 668.
	 int boxXcol = (w - boxX*4)/3;
	 int tableau2 = tableau1 + boxXcol*2/5;
	 int tableau3 = tableau2 + boxXcol*3/5;
	 int tableau4 = tableau3 + boxXcol*2/5;
	 int tableau5 = tableau4 + boxXcol*3/5;
	 int tableau6 = tableau5 + boxXcol*2/5;

	 Color oldColor = g2.getColor();

	 // draw info-panel
   if (mode == PAINT) {
     g2.setColor(UIColors.ColorDiagBackgroundText);
     // The same rectangle is filled and then outlined with a raised 3D edge. Printing draws only a
     // plain grey frame.
     g2.fill3DRect(boxX, boxY, boxW-1, boxH+4, true);
     g2.draw3DRect(boxX, boxY, boxW-1, boxH+4, true);
   }
   else {
     g2.setColor(UIColors.ColorGray86);
     g2.drawRect(boxX, boxY, boxW-1, boxH+4);
   }

   Font oldFont = g2.getFont();

   // draw details
   g2.setColor(UIColors.ColorDiagLabel);
   g2.setFont(new Font (g2.getFont().getFontName(), Font.PLAIN, 18));
   String km="0,00", timeAbs = "", timeRel = "";
   km = formDouble(tour.getDist());
   timeRel = tour.getLengthOfTrip();
   timeAbs = tour.getRecTime();
   g2.drawString(tour.getName(), boxX + boxO, boxY + boxH / 4 * 1);
   g2.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, 10));
   // Rows sit at boxH/8*k, which is 12*k with integer division, so the five rows fall at 58, 70,
   // 82, 94 and 106.
   g2.drawString(local.getBundleStr("detailsStart"), tableau1, boxY + boxH/8*4);
   g2.drawString(local.getBundleStr("detailsDate"), tableau1, boxY + boxH/8*5);
   g2.drawString(local.getBundleStr("detailsDst"), tableau1, boxY + boxH/8*6);
   g2.drawString(local.getBundleStr("detailsTimeAbs"), tableau1, boxY + boxH/8*7);
   g2.drawString(local.getBundleStr("detailsTimeRel"), tableau1, boxY + boxH/8*8);

   g2.setColor(UIColors.ColorDiagText);
   g2.drawString(tour.getStartPoint(), tableau2, boxY + boxH/8*4);
   g2.drawString(tour.getStartDate() + " " + tour.getStartTime(), tableau2, boxY + boxH/8*5);
   g2.drawString(km + " " + "km", tableau2, boxY + boxH/8*6);
   g2.drawString(timeAbs + " " + "h", tableau2, boxY + boxH/8*7);
   g2.drawString(timeRel + " " + "h", tableau2, boxY + boxH/8*8);

   g2.setColor(UIColors.ColorDiagLabel);
   g2.drawString(local.getBundleStr("detailsTarget"), tableau3, boxY + boxH/8*4);
   g2.drawString(local.getBundleStr("detailsHMup"), tableau3, boxY + boxH/8*5);
   g2.drawString(local.getBundleStr("detailsHMdown"), tableau3, boxY + boxH/8*6);
   g2.drawString(local.getBundleStr("detailsMaxHeight"), tableau3, boxY + boxH/8*7);
   g2.drawString(local.getBundleStr("detailsMinHeight"), tableau3, boxY + boxH/8*8);

   g2.setColor(UIColors.ColorDiagText);
   g2.drawString(tour.getEndPoint(), tableau4, boxY + boxH/8*4);
   g2.drawString(tour.getAltUp() + " " + "m", tableau4, boxY + boxH/8*5);
   g2.drawString(tour.getAltDown() + " " + "m", tableau4, boxY + boxH/8*6);
   g2.drawString(tour.getAltMax() + " " + "m", tableau4, boxY + boxH/8*7);
   g2.drawString(Integer.toString(tour.getAltMin()) + " " + "m", tableau4, boxY + boxH/8*8);

   g2.setColor(UIColors.ColorDiagLabel);
   g2.drawString(local.getBundleStr("detailsTempMin"), tableau5, boxY + boxH/8*4);
   g2.drawString(local.getBundleStr("detailsTempMax"), tableau5, boxY + boxH/8*5);
   g2.drawString(local.getBundleStr("detailsTempAV"), tableau5, boxY + boxH/8*6);
   g2.drawString(local.getBundleStr("detailsHFAV"), tableau5, boxY + boxH/8*7);
   g2.drawString(local.getBundleStr("detailsAVS"), tableau5, boxY + boxH/8*8);

   g2.setColor(UIColors.ColorDiagText);
   g2.drawString(Integer.toString(tour.getTempMin()) + " " + "\u00b0C", tableau6, boxY + boxH/8*4);
   g2.drawString(Integer.toString(tour.getTempMax()) + " " + "\u00b0C", tableau6, boxY + boxH/8*5);
   g2.drawString(Integer.toString(tour.getTempAvg()) + " " + "\u00b0C", tableau6, boxY + boxH/8*6);
   g2.drawString(Integer.toString(tour.getPulseAvg()) + " " + "bpm", tableau6, boxY + boxH/8*7);
   g2.drawString(Integer.toString((int)tour.getSpeedAvg()) + " " + "km/h", tableau6, boxY + boxH/8*8);

   g2.setFont(oldFont);
	 g2.setColor(oldColor);
 }

  // mark the x-achses with numbers
  public void markX(Graphics2D g2, String num, int x, int y, int ymax) {
    g2.setColor(UIColors.ColorDiagAxis);
    g2.drawLine(x, y+5, x, y); // little dashes for achses labels
    g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
    g2.drawLine(x, y-1, x, ymax); // grid line for achses labels
    g2.setColor(UIColors.ColorDiagAxis.darker().darker());
    // The label is centred roughly under the tick and drawn 24 px below the axis.
    g2.drawString(num, x-6, y+24);
  }

  // draws name of mark
  public void markMS(Graphics2D g2, int x, int y, int ymax, String text) {
    g2.setColor(UIColors.ColorDiagMark);
    // The marker line runs from the baseline to 5 px below the plot top. Its label starts just
    // above that and is rotated.
    g2.drawLine(x, y, x, ymax-5);
    int xv = x - 2, yv = ymax - 7;
    drawRotatedString(text, g2, xv, yv, -45.0);
  }

  // draw a string rotated at a certain angle at (x,y)
  public void drawRotatedString(String text, Graphics2D g2, float x, float y, double rotation) {
    Font oldFont = g2.getFont();
    g2.setFont(new Font (g2.getFont().getFontName(), Font.PLAIN, fontsize-2));
    g2.setColor(UIColors.ColorDiagMark.darker().darker().darker());
    AffineTransform saved = g2.getTransform();
    // The rotation is about (x, y), so the text pivots on its start point. The saved transform is
    // restored afterwards so later drawing is not rotated.
    AffineTransform rotate = AffineTransform.getRotateInstance(rotation, x, y);
    g2.transform(rotate);
    g2.drawString(text, x, y);
    g2.setTransform(saved);
    g2.setFont(oldFont);
  }

  // the y-achses
  public void markY(Graphics2D g2, String num,int x, int y, int xmax) {
    g2.setColor(UIColors.ColorDiagAxis);
    g2.drawLine(x-5, y, x, y); // little dashes for achses labels
    g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
    g2.drawLine(x+1, y, xmax, y); // grid line for achses labels
    g2.setColor(UIColors.ColorDiagAxis.darker().darker());
    // Labels are right of the tick by -36 px, which leaves room inside the X0 margin for numbers
    // of up to about four digits.
    g2.drawString(num, x-36, y+6);
  }

  // the right y-achses for pulse
  public void markYR(Graphics2D g2, String num,int x, int y, int xmax) {
    // Draws in whatever colour and font the caller has already set.
    g2.drawLine(x, y, xmax+5, y); // little dashes for achses labels
    g2.drawString(num, xmax+12, y+6);
  }

  // draw a line from (x1,y1) to (x2,y2) with the given color and stroke width
  public void drawLine(Graphics2D g2, int x1, int y1, int x2, int y2, Color col, float size) {
    Stroke oldStile;
    oldStile = g2.getStroke();
    g2.setStroke(new BasicStroke(size));
    Color oldColor = g2.getColor();
    g2.setColor(col);
    g2.drawLine(x1,y1,x2,y2);
    g2.setColor(oldColor);
    g2.setStroke(oldStile);
  }

  // get x-value for view-graphic (profile)
  // given in normalized time or distance
  public int getX (int x) {
    double dret;
    // Maps data units to pixels. Example: Xdiff 750, vXdiff 5000 and an input of 2500 give
    // 2500*750/5000 + 50 = 425. Before the first paint, vXdiff is 0, so the double division yields
    // infinity or NaN, and the int cast clamps that.
    dret = (double)x*Xdiff/vXdiff+X0;
    return (int)dret;
  }

  // get x-value for tour-graphic
  public int transX2Tour (int Xview) {
    double dret;
    // Inverse of getX, without adding vX0, which paintProfil always sets to 0.
    dret = (double)(Xview-X0)*vXdiff/Xdiff;
    return (int)dret;
  }
  // get y-value for tour-graphic
  public int transY2Tour (int Yview) {
    double dret;
    // Inverse of getY. Example: Y0 600, Ydiff 360, vYdiff 1000, vY0 500 and pixel 420 give
    // 180*1000/360 + 500 = 1000 m.
    dret = (double)(Y0-Yview)*vYdiff/Ydiff+vY0;
    return (int)dret;
  }
  // get y-value for view-graphic
  public int getY (int y) {
    double dret;
    // Screen y grows downward, so higher altitudes are subtracted from the baseline. With the same
    // numbers, 1000 m maps back to row 420.
    dret = Y0 - (double)(y - vY0)*Ydiff/vYdiff;
    return (int)dret;
  }

  private String formDouble(double dst) {
    String result = String.valueOf(dst);
    int p = result.indexOf(".");
    // Truncates to two decimals without rounding: 42.376 becomes "42.37", and 42.0 stays "42.0".
    if (p > 0 && result.length() > p+2) {
      result = result.substring(0, p+3);
    }
    return result;
  }

  // access on tour
  public void setTour(Tour t) {
    // The polygon arrays and the vertical range are rebuilt for the new tour.
    tour = t;

    // get vertical borders
    pointMaxY = tour.getAltMax();
    // Worked example: an altitude range of 734 to 1234 m becomes 500 to 1500 m below. A maximum
    // already on a step, such as 1500, still moves up a whole step to 2000. Any negative minimum
    // is set to -100 whatever its depth.
    pointMinY = tour.getAltMin();
    // round it to 500 m
    pointMaxY += graphFactor - pointMaxY % graphFactor;
    if (pointMinY < 0) pointMinY = -100; else pointMinY -= pointMinY % graphFactor;

    // reserve the polygon arrays: all data points plus the closing points
    int num = tour.getDataSet().size() + 3;
    // Room for the starting baseline point, one point per track point and the two closing baseline
    // points.
    xarr = new int[num];
    yarr = new int[num];
  }

  // access cmptour
  public void setCmpTour(Tour t) {
    cmpTour = t;
  }

  public void setPulseMin(int pulseMin) {
    this.pulseMin = pulseMin;
  }
  public void setPulseMax(int pulseMax) {
    this.pulseMax = pulseMax;
  }
  public void setShowHFarea(boolean showHFarea) {
    this.showHFarea = showHFarea;
  }
  public void setDisplayPulse(boolean displayPulse) {
    this.displayPulse = displayPulse;
  }
  public void setDisplayDist(boolean displayDist) {
    this.displayDist = displayDist;
  }
  public void setDisplayMarks(boolean displayMarks) {
    this.displayMarks = displayMarks;
  }
  public int getPulseMin() {
    return pulseMin;
  }
  public int getPulseMax() {
    return pulseMax;
  }
  public boolean isShowHFarea() {
    return showHFarea;
  }
  public boolean isDisplayPulse() {
    return displayPulse;
  }
  public boolean isDisplayDist() {
    return displayDist;
  }
  public boolean isDisplayMarks() {
    return displayMarks;
  }
  public boolean isCmpTour() {
    if (cmpTour == null) return false;
    else return true;
  }

  public void mouseClicked(MouseEvent e) {

  }

  public void mousePressed(MouseEvent e) {
    mousePressed = true;
  }

  public void mouseReleased(MouseEvent e) {
    mousePressed = false;
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    mousePressed = true;
  }

  public void mouseMoved(MouseEvent e) {
    // Reacts only inside the plot rectangle from the last paint. The non-short-circuit & evaluates
    // every bound check.
    if ((e.getY()>= Ymax ) & (e.getY()<= Y0Clipp) & (e.getX()>= X0Clipp ) & (e.getX()<= XmaxClipp)) {
      // binary search for the profile point under the mouse
      int nlo=0, nhi = xarr.length-1, n=0;
      while (nhi-nlo > 1) {
        n = (nhi + nlo)/2;
        if (xarr[n] > e.getX()) nhi = n;
        else nlo = n;
      }
      // The pixel row of that point is mapped back to metres through the current y-range.
      jLStatusbar.setText(local.getBundleStr("infoAlt") + " " + transY2Tour(yarr[nlo]) + " " + "[m]");
    }
    e.consume();
  }
}
