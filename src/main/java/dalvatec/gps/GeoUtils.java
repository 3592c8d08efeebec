/*
 * Distance helpers for WayPt pairs: a spherical formula on latitude and longitude in degrees that
 * includes the height difference, and an ellipsoidal one for Gauss-Krueger grid coordinates. For
 * the latter, getGeoData first converts each point's northing and easting, read from getLat and
 * getLon, into latitude and longitude in radians. It does this with a secant iteration over
 * getArcLength and stores the results back on the WayPt. getDistanceGK then applies series
 * formulas to the differences of those values.
 */
package dalvatec.gps;

/**
 * Einige hilfreiche Funktionen zu geogr. Berechnungen
 * 
 */
public class GeoUtils
{
  //Quadrat der zweiten numerischen Exzentrizitaet fuer Bessel-Ellipsoid
  private static final double eStrichQuadrat = 0.006719218662388;
  
  // ########################################################################
  // Bestimmung der Entfernung zwischen zwei Koordinaten
  // ########################################################################

  /**
   * Bestimmt die Entfernung zwischen zwei Koordinaten. Dabei wird von einer
   * idealen Kugel ausgegangen.
   * 
   * @param argA
   *          Punkt A
   * @param argB
   *          Punkt B
   * @return Entfernung zwischen den Koordinaten in m
   *
   */
  public static double getDist(WayPt argA, WayPt argB)
  {
    double lonDiff = Math.abs(argA.getLon() - argB.getLon()) * Math.PI / 180.0;
    double lat1 = Math.max(argA.getLat(), argB.getLat()) * Math.PI / 180.0;
    double lat2 = Math.min(argA.getLat(), argB.getLat()) * Math.PI / 180.0;
    // The spherical law of cosines gives the central angle in radians, which is converted to
    // degrees and multiplied by 111120 m per degree of arc. Example: two points one degree of
    // latitude apart on the same meridian give acos(cos 1°) = 1°, so 111120 m.
    double flatDist = 111120.0 * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lonDiff))
        * (180.0 / Math.PI);
    double up = Math.abs(argA.getAlt() - argB.getAlt());
    // The height difference is combined with the surface distance by Pythagoras, in the same unit
    // as getAlt.
    double ret = Math.sqrt(flatDist * flatDist + up * up);
    // For identical points, rounding can push the acos argument slightly above 1 and give NaN;
    // that case returns the height difference alone.
    if (Double.isNaN(ret))
    {
      return up;
    }
    else
    {
      return ret;
    }
  }

  /**
   * Bestimmt die Entfernung zwischen zwei Gauss-Krueger-Koordinaten auf dem
   * Bessel-Ellipsoid.
   * 
   * @param argA
   *          Punkt A
   * @param argB
   *          Punkt B
   * @return Entfernung zwischen den Koordinaten in m
   *
   */
  public static double getDistanceGK(WayPt argA, WayPt argB)
  {
    double C=0.0;
    double SSA=0.0;
    double SCA=0.0;
    double V=0.0;
    double Eta=0.0;
    double T2=0.0;
    double DL=0.0;
    double DL2=0.0;
    double DB=0.0;
    double DB2=0.0;
    double BM=0.0;
    double N=0.0;
    
    // Both points are modified: getGeoData overwrites their width, length and meridian values.
    getGeoData(argA);
    getGeoData(argB);

    C = 6398786.84764; /* Polkruemmungshalbmesser */
    // Width and length here are the radians set by getGeoData, not the grid values.
    BM = (argA.getWidth() + argB.getWidth()) / 2.0;  /* Mittelbreite der Tour; Differenz der Breiten */
    DB = argB.getWidth() - argA.getWidth();
    DB2 = Math.pow(DB, 2.0);  /* Quadrat der Breitendifferenz in rad */
    DL = ((argB.getLength() - argA.getLength()) * Math.cos(BM));  /* Laengendifferenz, mit cos der Mittelbreite gewichtet */
    DL2 = Math.pow(DL, 2.0);  /* Quadrat der Längendifferenz in rad */
    T2 = Math.pow(Math.tan(BM), 2.0);  /* Quadrat des Tangens der Mittelbreite */
    Eta = Math.pow(Math.cos(BM), 2.0) * eStrichQuadrat;  /* Eta-Quadrat in der Mittelbreite */
    V = 1.0 + Eta;  /* Hilfsgroesse */
    N = C/Math.sqrt(V);  /* Querkruemmungshalbmesser */
  
    /* Umrechnung von rad in Meter */
    SSA = N * DL + (0.04166666666667 *  N) * ((1.0 - Eta * (1.0 + 9.0 * T2 - Eta * (1.0 + 18.0 * T2))) * DB2 - T2 * DL2) * DL + (1.73611111e-09 * N) * (7.0 * Math.pow(DB2, 2.0) - ((16.0 + 70.0 * T2) * DB2 + 3.0 * T2 * (8.0 - T2) * DL2) * DL2) * DL;
    SCA = (N / V) * DB + (0.04166666666667 * N) * (3.0 * Eta * (1.0 - T2 - Eta * (2.0 - 7.0 * T2)) * DB2 - (2.0 + 3.0 * T2 * (1.0 - Eta * (1.0 - Eta))) * DL2) * DB - (1.73611111e-09 *  N) * ((16.0 + 60.0 * T2) * DB2 + (8.0 + T2 * (20.0 - 15.0 * T2)) * DL2) * DB * DL2;
  
    return Math.sqrt(Math.pow(SSA, 2.0) + Math.pow(SCA, 2.0));
  }
  
  /**
   * Berechnung auf einem Bessel-Ellipsoid
   * 
   * @param wp
   */
  private static void getGeoData(WayPt wp)
  {
    double X0=0.0;
    double XI=0.0;
    double Y0=0.0;
    double YI=0.0;
    double deltaX=0.0;
    double tmpWidth=0.0;
    double tmpLength=0.0;

    /* Startwerte fuer das Breitenargument aus dem Hochwert */
    X0 = wp.getLat() * 1.5706619142e-07;
    XI = X0 * 0.002;
    Y0 = getArcLength(X0, wp.getLat());
    YI = getArcLength(XI, wp.getLat());
    // A zero secant denominator would divide by zero, so the point gets width and length 0 and its
    // meridian value is left untouched.
    if (YI - Y0 == 0.0)
    {
      /* Vorsicht bei Division */
      wp.setWidth(0.0);
      wp.setLength(0.0);
      return;
    }

    /* Sekantenverfahren, bis die Korrektur kleiner als 1E-06 ist */
    deltaX = -YI * (XI - X0) / (YI - Y0);
    // Each step moves XI toward the root of getArcLength, where the meridian arc length equals the
    // northing; the loop stops once the correction is below 1e-06 rad.
    while (Math.abs(deltaX) >= 1e-06)
    {
      Y0 = YI;
      X0 = XI;
      XI += deltaX;
      YI = getArcLength(XI, wp.getLat());
      if (YI - Y0 == 0.0)
      {
        /* Vorsicht bei Division */
        wp.setWidth(0.0);
        wp.setLength(0.0);
        return;
      }
      deltaX = -YI * (XI - X0) / (YI - Y0);
    }

    /* Jetzt eigentliche Umrechnung: */
    tmpWidth = 0.0;   // temporaer
    tmpLength = 0.0;  // temporaer
    /* Breitenargument: */
    tmpWidth = XI + deltaX;
    {
      /* jetzt Berechnung der Hilfsgrössen: */
      double c2 = Math.pow( Math.cos(tmpWidth), 2.0); // Cosinus
      double s2 = Math.pow( Math.sin(tmpWidth), 2.0); // Sinus
      double t2 = Math.pow( Math.tan(tmpWidth), 2.0); // Tangens
      double H1 = 1 + eStrichQuadrat * c2;
      double H0 = Math.sqrt(H1);
      double H2 = Math.pow( H1, 2.0);
      // getLon is the easting, with its zone digit in the millions. For example, 3500000 gives
      // zone 3 and W = 500000, so Y = 0 and the point lies on the central meridian.
      double W = wp.getLon() - (long)(wp.getLon() / 1000000) * 1000000; // Rechtswert ohne Kennziffer
      double Y = Math.abs(W - 500000);
      double YC = Y * 1.5627962359285e-07;
      double YC2 = Math.pow( YC, 2.0);

      /* nochmals Breitenargument mit Korrektion: */
      tmpWidth += 0.5 * H2 * Math.tan(tmpWidth) * YC2 * (((2 * (c2 - s2) - eStrichQuadrat * c2 * (1 + s2)) * 3 * eStrichQuadrat + 3 * t2 + 5) * 0.083333333333333 * YC2 - 1);
      /* Winkel fuer Mittelmeridian: */
      tmpLength = (H0 * YC) / Math.cos(tmpWidth) * (((((7 + 6 * t2) * t2 * 4 + 5) * H1 * 0.05 * YC2 - 1 - 2 * t2 - eStrichQuadrat * c2) * H1 * 0.16666666666667 * YC2) + 1);
      // Y was taken as an absolute value, so points west of the 500000 line get their negative
      // sign back here.
      if (W - 500000 < 0)
      {
        tmpLength = -tmpLength;
      }
      /* Winkel fuer Aufpunkt: */
      tmpLength += ((long)(wp.getLon() / 1000000) * 3.0) / 57.295779513082;
           
      wp.setLength(tmpLength);
      wp.setWidth(tmpWidth);
      // Stores the squared, scaled distance from the central meridian.
      wp.setMeridian(YC2);
    }
  }

  private static double getArcLength(double argWidth, double argLatitude)
  {
    double length = 0.0;

    /* Koeffizienten der Meridianbogenlaenge */
    double a4 = -0.021781355004358;
    double a3 = 16.7299670228892;
    double a2 = -15988.6381623675;
    double a1 = 6366742.5205078;
    // Series for the meridian arc length at latitude argWidth in radians, minus the northing, so
    // the result is zero where the latitude matches the northing.
    length = a4 * Math.sin(6 * argWidth) + a3 * Math.sin(4 * argWidth) + a2 * Math.sin(2 * argWidth) + a1 * argWidth - argLatitude;
    return length;
  }
}
