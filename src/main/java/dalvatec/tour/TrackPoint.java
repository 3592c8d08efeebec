/*
 * Represents one recorded sample of a ride: elapsed seconds, distance in metres, altitude,
 * gradient, pulse, speed, power, cadence, temperature and an optional position. Distance,
 * gradient, speed and power each exist twice, as a raw value and a smoothed copy ending in Sm. The
 * constructors start both copies equal, and setSmoothData or the Sm setters replace the smoothed
 * copies later. The exporters write the point as a CSV line, a tab-separated line or a run of HTML
 * cells, and toTUR packs it into a fixed 20-byte little-endian record.
 */
package dalvatec.tour;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TrackPoint implements Cloneable {
    public int recTime;
    public int dist;
    public int distSm;
    public int alt;
    public double grad;
    public double gradSm;
    public int pulse;
    public double speed;
    public double speedSm;
    public int power;
    public int powerSm;
    public int cadence;
    public int temp;
    /**
     * Position stays 0.0/0.0 until setGeoData or the setters supply one.
     */
    private double lat;
    private double lon;

    public TrackPoint(int  argRecTime, int argDist, int argAlt, double argGrad,
                      int argPulse, double argSpeed, int argPower, int argCadence, int argTemperature) {
        recTime = argRecTime;
        dist = argDist;
        distSm = argDist;
        alt = argAlt;
        grad = argGrad;
        gradSm = argGrad;
        pulse = argPulse;
        speed = argSpeed;
        speedSm = speed;
        power = argPower;
        powerSm = power;
        cadence = argCadence;
        temp = argTemperature;
        lat = 0.0;
        lon = 0.0;
    }

    /**
     * Used when only raw sensor values are known; gradient, speed and power start at zero in both
     * raw and smoothed form and must be set later.
     */
    public TrackPoint(int argRecTime, int argDist, int argAlt, int argPulse,
                      int argCadence, int argTemperature) {
        recTime = argRecTime;
        dist = argDist;
        distSm = argDist;
        alt = argAlt;
        grad = 0.0;
        gradSm = 0.0;
        pulse = argPulse;
        speed = 0.0;
        speedSm = 0.0;
        power = 0;
        powerSm = 0;
        cadence = argCadence;
        temp = argTemperature;
        lat = 0.0;
        lon = 0.0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String toString() {
        // Formatting recTime·1000 milliseconds as a GMT time of day turns elapsed seconds into
        // H:MM:SS. Values of 24 hours or more show only the remainder, so 90000 s prints as
        // 01:00:00.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strTmp = "Rectime: " + df.format(new Date((recTime) * 1000))
                        + " Dist: " + dist + "  "
                        + " Dist Sm: " + distSm + "  "
                        + " Alti: " + alt
                        + " Pulse: " + pulse
                        + " " + "Cad: " + cadence
                        + " Temp: " + temp;

        return strTmp;
    }

    public void setGeoData(String argLat, String argLon) {
        // If either string fails to parse, both coordinates are reset to 0.0, so a valid latitude
        // is discarded when the longitude is bad.
        try {
            lat = Double.parseDouble(argLat);
            lon = Double.parseDouble(argLon);
        } catch (NumberFormatException ex) {
            lat = lon = 0.0;
        }
    }

    public void setGeoData(double argLat, double argLon) {
        lat = argLat;
        lon = argLon;
    }

    /**
     * Writes the smoothed distance, gradient, speed and power but the raw altitude, pulse, cadence
     * and temperature. It uses the default locale's number format, so the decimal separator
     * follows the platform.
     */
    public String toCSV() {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(3);
        // distSm/1000 gives kilometres, gradSm·100 gives percent and speedSm·3.6 gives km/h; for
        // example, 5.0 m/s becomes 18.000.
        String strTmp = df.format(new Date((recTime) * 1000)) + ';'
                        + nf.format((float)(distSm / 1000f)) + ';' + alt + ';'
                        + nf.format((float)(gradSm * 100)) + ';' + pulse + ';' + nf.format((float)(speedSm * 3.6)) + ';'
                        + Math.round(powerSm) + ';' + cadence + ';' + temp + ';';
        // The same formatter is raised to seven minimum fraction digits before lat and lon are
        // appended.
        nf.setMinimumFractionDigits(7);
        strTmp += (nf.format(lat) + ';' + nf.format(lon));
        return strTmp;
    }

    /**
     * Unlike toCSV, this writes the raw values and uses Locale.US, so the decimal point is always
     * '.' whatever the platform locale.
     */
    public String toCDM() {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMinimumFractionDigits(3);
        String strTmp = df.format(new Date((recTime) * 1000)) + '\t'
                        + nf.format((float)(dist / 1000f)) + '\t' + alt + '\t'
                        + nf.format((float)(grad * 100)) + '\t' + pulse + '\t' + nf.format((float)(speed * 3.6)) + '\t'
                        + Math.round(power) + '\t' + cadence + '\t' + temp + '\t';
        nf.setMinimumFractionDigits(7);
        strTmp += (nf.format(lat) + '\t' + nf.format(lon));
        return strTmp;
    }

    public String toHTM() {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        // One formatter is reconfigured between groups: two decimals for kilometres, one for
        // gradient and speed, seven for coordinates. Each group must be formatted right after its
        // own settings.
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        String strTmp = "<td>" + df.format(new Date((recTime) * 1000)) + "</td>" +
                        "<td>" + nf.format((float)(dist / 1000f)) + "</td>";
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        strTmp += ("<td>" + alt + "</td>" +
                   "<td>" + nf.format((float)(grad * 100)) + "</td>" +
                   "<td>" + pulse + "</td>" +
                   "<td>" + nf.format((float)(speed * 3.6)) + "</td>" +
                   "<td>" + Math.round(power) + "</td>" +
                   "<td>" + cadence + "</td>" +
                   "<td>" + temp + "</td>");
        nf.setMinimumFractionDigits(7);
        nf.setMaximumFractionDigits(7);
        strTmp += ("<td>" + nf.format(lat) + "</td>" +
                   "<td>" + nf.format(lon) + "</td>");
        return strTmp;
    }

    public byte[] toTUR(long startDateTimeInSec) //Start time in seconds (Unix timestamp)
    {
        int i; //counter
        // Record layout, least significant byte first: bytes 0–3 absolute time, 4–7 elapsed
        // seconds, 8–11 distance in 10 m units, 12–13 altitude, 14 pulse, 15 cadence, 16
        // temperature, 17–19 zero.
        byte[] tpd = new byte[20];

        // The sum of start time and recTime is narrowed to int before it is split into four bytes.
        int secSince01011970 = (int) (startDateTimeInSec + recTime);
        for (i = 0; i < 4; i++) {
            tpd[i] = (byte) (secSince01011970 % 256);
            secSince01011970 /= 256;
        }
        int ti = recTime;
        // Example: recTime 3723 = 14·256 + 139 gives bytes 139, 14, 0, 0.
        for (i = 4; i < 8; i++) {
            tpd[i] = (byte) (ti % 256);
            ti /= 256;
        }
        // Integer division drops the last metre digit, so 12345 m is stored as 1234.
        int di = dist / 10;
        for (i = 8; i < 12; i++) { //dist in 10m
            tpd[i] = (byte) (di % 256);
            di /= 256;
        }
        int ai = alt;
        // Runs once with i = 12, leaving i at 13 for the fixed offsets below. Altitude 300 gives a
        // low byte of 44 and a high byte of 1. For a negative altitude the low byte is the cast of
        // alt % 256 and the high byte is always 0xFF.
        for (i = 12; i < 13; i++) { //LSB
            tpd[i] = (byte) (ai % 256);
            if (ai >= 0) { //for plus alti MSB has one more byte
                ai /= 256;
                tpd[i + 1] = (byte) (ai % 256);
            } else { //for minus alti MSB is 0xFF (-1)
                tpd[i + 1] = (byte) (-1);
            }
        }
        // The casts cut pulse, cadence and temperature to their low byte each.
        tpd[i + 1] = (byte) pulse;
        tpd[i + 2] = (byte) cadence;
        tpd[i + 3] = (byte) temp;
        tpd[i + 4] = 0; //unused
        tpd[i + 5] = 0; //unused
        tpd[i + 6] = 0; //unused
        return tpd;
    }

    /**
     * Static variant that builds the same 20-byte layout from explicit values, for callers without
     * a TrackPoint instance.
     */
    public static byte[] toTUR(long startDateTimeInSec, int recTime, int dist, int alt
                               , int pulse, int cadence, int temp) //Start time in seconds (Unix timestamp)
    {
        int i; //counter
        byte[] tpd = new byte[20];

        int secSince01011970 = (int) (startDateTimeInSec + recTime);
        for (i = 0; i < 4; i++) {
            tpd[i] = (byte) (secSince01011970 % 256);
            secSince01011970 /= 256;
        }
        int ti = recTime;
        for (i = 4; i < 8; i++) {
            tpd[i] = (byte) (ti % 256);
            ti /= 256;
        }
        int di = dist / 10;
        for (i = 8; i < 12; i++) { //dist in 10m
            tpd[i] = (byte) (di % 256);
            di /= 256;
        }
        int ai = alt;
        for (i = 12; i < 13; i++) { //LSB
            tpd[i] = (byte) (ai % 256);
            if (ai >= 0) { //for plus alti MSB has one more byte
                ai /= 256;
                tpd[i + 1] = (byte) (ai % 256);
            } else { //for minus alti MSB is 0xFF (-1)
                tpd[i + 1] = (byte) (-1);
            }
        }
        tpd[i + 1] = (byte) pulse;
        tpd[i + 2] = (byte) cadence;
        tpd[i + 3] = (byte) temp;
        tpd[i + 4] = 0; //unused
        tpd[i + 5] = 0; //unused
        tpd[i + 6] = 0; //unused
        return tpd;
    }

    public void setLat(double value) {
        lat = value;
    }

    public double getLat() {
        return lat;
    }

    public void setLon(double value) {
        lon = value;
    }

    public double getLon() {
        return lon;
    }

    public void setRecTime(int value) {
        recTime = value;
    }

    public int getRecTime() {
        return recTime;
    }

    public void setDist(int value) {
        dist = value;
    }

    public int getDist() {
        return dist;
    }

    public void setSpeed(double value) {
        speed = value;
    }

    public double getSpeed() {
        return speed;
    }

    public void setAlt(int value) {
        alt = value;
    }

    public int getAlt() {
        return alt;
    }

    public void setGrad(double value) {
        grad = value;
    }

    public double getGrad() {
        return grad;
    }

    public void setPulse(int value) {
        pulse = value;
    }

    public int getPulse() {
        return pulse;
    }

    public void setCadence(int value) {
        cadence = value;
    }

    public int getCadence() {
        return cadence;
    }

    public void setTemp(int value) {
        temp = value;
    }

    public int getTemp() {
        return temp;
    }

    public void setPower(int value) {
        power = value;
    }

    public int getPower() {
        return power;
    }

    /**
     * Replaces all four smoothed values at once; the raw values stay as they are and are still
     * what toCDM and toHTM export.
     */
    public void setSmoothData(int argDistSm, double argGradSm, int argPowerSm, double argSpeedSm) {
        distSm = argDistSm;
        gradSm = argGradSm;
        powerSm = argPowerSm;
        speedSm = argSpeedSm;
    }

    public int getDistSm() {
        return distSm;
    }

    public void setDistSm(int distSm) {
        this.distSm = distSm;
    }

    public double getGradSm() {
        return gradSm;
    }

    public void setGradSm(double gradSm) {
        this.gradSm = gradSm;
    }

    public int getPowerSm() {
        return powerSm;
    }

    public void setPowerSm(int powerSm) {
        this.powerSm = powerSm;
    }

    public double getSpeedSm() {
        return speedSm;
    }

    public void setSpeedSm(double speedSm) {
        this.speedSm = speedSm;
    }

}
