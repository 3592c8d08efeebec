/*
 * One band of a time-in-zone distribution (type Pulse, Speed, Grad or Power): the band's name, its
 * upper limit, and the time in seconds and distance in metres accumulated in it by
 * Tour.calcStatDistri.
 */
package dalvatec.tour;

public class StatisticData {
    private String type;
    private String desc;
    private float limit;
    private float time;
    private float dist;

    public StatisticData(String type, String desc, float limit, float time, float dist) {
        this.type = type;
        this.desc = desc;
        this.limit = limit;
        this.time = time;
        this.dist = dist;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public float getLimit() {
        return limit;
    }

    public float getTime() {
        return time;
    }

    public int getTimeAsInt() {
        return (int)time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public int getDistAsInt() {
        return (int)dist;
    }

    public void setDist(float dist) {
        this.dist = dist;
    }
}
