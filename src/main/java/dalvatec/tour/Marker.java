/*
 * Holds one tour marker: a time in seconds, a date string, distance, pulse, altitude, temperature,
 * a numeric type and a description. It renders the marker as a display string, a tab-separated
 * line or an HTML table-row fragment. Utils.getMarkTypeDesc turns the type code into text. The
 * output methods expect the date string to carry its date and time parts separated by ';' or a
 * space.
 */
package dalvatec.tour;

import dalvatec.util.Utils;

public class Marker implements Cloneable {
    int time;
    String date;
    String desc = "";
    int dist;
    int temp;
    int alti;
    int pulse;
    int type = 0;

    public Marker(int argTime, String argDate, String argDesc, int argDist
                  , int argPulse, int argAlti, int argTemp, int argType) {
        time = argTime;
        date = argDate;
        desc = argDesc;
        dist = argDist;
        pulse = argPulse;
        alti = argAlti;
        temp = argTemp;
        type = argType;
    }

    /**
     * argTime must have the form HH:MM:SS at fixed positions; for example, "01:02:03" gives 3600 +
     * 120 + 3 = 3723 seconds. A shorter or non-numeric string throws.
     */
    public Marker(String argTime, String argDate, String argDesc, int argDist
                  , int argPulse, int argAlti, int argTemp, int argType) {
        time = Integer.parseInt(argTime.substring(0, 2)) * 3600 + Integer.parseInt(argTime.substring(3, 5)) * 60 + Integer.parseInt(argTime.substring(6));
        date = argDate;
        desc = argDesc;
        dist = argDist;
        pulse = argPulse;
        alti = argAlti;
        temp = argTemp;
        type = argType;
    }

    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String toString() {
        // Spaces in date become ';' and the result is cut to 14 characters, so a date shorter than
        // 14 characters throws StringIndexOutOfBoundsException.
        return (desc + ", Type:" + getTypeDesc() + ";" + date.replace(' ', ';').substring(0, 14));
    }

    public String toCDM() {
        // Semicolons in date become tabs, so the date and time parts land in separate columns
        // between time and dist.
        String strTmp = String.valueOf(time) + '\t' + date.replace(';', '\t') + '\t'
                        + String.valueOf(dist) + '\t' + String.valueOf(pulse) + '\t'
                        + String.valueOf(alti) + '\t' + String.valueOf(temp) + '\t' + String.valueOf(type) + '\t' + desc;

        return strTmp;
    }

    public String toHTM() {
        // The split must yield at least two parts; a date without ';' or a space throws
        // ArrayIndexOutOfBoundsException at dateTime[1].
        String[] dateTime = date.replace(' ', ';').split(";");
        String strTmp = "<td>" + String.valueOf(time) + "</td>" +
                        "<td>" + dateTime[0] + "</td>" +
                        "<td>" + dateTime[1] + "</td>" +
                        "<td>" + String.valueOf(dist) + "</td>" +
                        "<td>" + String.valueOf(pulse) + "</td>" +
                        "<td>" + String.valueOf(alti) + "</td>" +
                        "<td>" + String.valueOf(temp) + "</td>" +
                        "<td>" + Utils.getMarkTypeDesc(type) + "</td>" +
                        "<td>" + desc + "</td>";
        return strTmp;
    }

    public int getTemp() {
        return temp;
    }

    public int getAlt() {
        return alti;
    }

    public void setAlt(int value) {
        alti = value;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int value) {
        time = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String value) {
        date = value;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int value) {
        dist = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        desc = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        type = value;
    }

    public int getPulse() {
        return pulse;
    }

    public String getTypeDesc() {
        return Utils.getMarkTypeDesc(type);
    }

}
