/*
 * Estimates a cyclist's mechanical power for one track segment as the sum of climbing, rolling and
 * air resistance terms, clamped at zero. Rider weight and height plus five bike coefficients come
 * from the constructors and setters, and they must be in place before calcPower runs. calcPower
 * stores each component in a field, and the three getters return those values until the next call.
 * Instances hold only primitive state, so clone yields an independent copy.
 */
package dalvatec.tour;

import java.util.Hashtable;

public strictfp class BikePower implements Cloneable {
    private static final double G_CONST = 9.80665;       //Gravitation
    private static final double RH0_CONST = 1.293;       //kg/m3 bei 0Grad Luftdichte
    private static final double P0_CONST = 101325;       //Pa  bei 0m und 0Grad
    private static final double EXP_COEFF = -0.00012514185492227978;     // = -(g*rh0)/p0
    private static final double T0_CONST = 273.15;       //K
    private static final double RH0T02_CONST = 176.59147499999997;   //Vorberechnung RH*T0/2

    private double weight;
    private double height;
    private double CW_BIKE_COEFF = 0.78;   //Vorgabe aus BikeData
    private double CWA_BIKE_COEFF = 0.108; //CW * A_z - wird aus BikeData vorgegeben
    private double CR_BIKE_COEFF = 0.0075;     //Rollwiderstandsbeiwert
    private double CM_BIKE_COEFF = 1.03;       //Massenbeiwert
    private double SIN_BIKE_COEFF = 0.89;

    /**
     * Rider drag area, recomputed from height, weight and cadence on every calcPower call; it and
     * adipos are only working values of that method.
     */
    private double CWA_RIDER_COEFF;
    private double adipos;

    private double climbPower = 0.0;    //! Bestimmte Leistung im Anstieg
    private double rollResPower = 0.0;	//! Bestimmte Leistung im Rollwiderstand
    private double airResPower = 0.0;   //! Bestimmte Leistung im Luftwiderstand

    public BikePower() {
    }

    /**
     * Any key missing from data keeps its default coefficient. Present values go through toString,
     * so strings and numbers are both accepted. An unparsable value throws NumberFormatException
     * from the constructor.
     */
    public BikePower(Hashtable data, double argWeight, double argHeight) {
        weight = argWeight;
        height = argHeight;
        if (data.containsKey("cwCoeff")) {
            CW_BIKE_COEFF = Double.parseDouble(data.get("cwCoeff").toString());
        }
        if (data.containsKey("cwaCoeff")) {
            CWA_BIKE_COEFF = Double.parseDouble(data.get("cwaCoeff").toString());
        }
        if (data.containsKey("crCoeff")) {
            CR_BIKE_COEFF = Double.parseDouble(data.get("crCoeff").toString());
        }
        if (data.containsKey("cmCoeff")) {
            CM_BIKE_COEFF = Double.parseDouble(data.get("cmCoeff").toString());
        }
        if (data.containsKey("sinCoeff")) {
            SIN_BIKE_COEFF = Double.parseDouble(data.get("sinCoeff").toString());
        }
    }

    @Override
    public Object clone() {
        // Object.clone does not throw here because the class implements Cloneable, so the null
        // branch is not taken.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void setWeight(double argWeight) {
        weight = argWeight;
    }

    public void setHeight(double argHeight) {
        height = argHeight;
    }

    /**
     * Float arguments are widened to double, so a value such as 0.0075f arrives with float
     * rounding rather than as exactly 0.0075.
     */
    public void setBike(float cw, float cwa, float cr, float cm, float sin) {
        CW_BIKE_COEFF = cw;
        CWA_BIKE_COEFF = cwa;
        CR_BIKE_COEFF = cr;
        CM_BIKE_COEFF = cm;
        SIN_BIKE_COEFF = sin;
    }

    /**
     * Same partial update as the Hashtable constructor; weight and height are left untouched.
     */
    public void setBike(Hashtable data) {
        if (data.containsKey("cwCoeff")) {
            CW_BIKE_COEFF = Double.parseDouble(data.get("cwCoeff").toString());
        }
        if (data.containsKey("cwaCoeff")) {
            CWA_BIKE_COEFF = Double.parseDouble(data.get("cwaCoeff").toString());
        }
        if (data.containsKey("crCoeff")) {
            CR_BIKE_COEFF = Double.parseDouble(data.get("crCoeff").toString());
        }
        if (data.containsKey("cmCoeff")) {
            CM_BIKE_COEFF = Double.parseDouble(data.get("cmCoeff").toString());
        }
        if (data.containsKey("sinCoeff")) {
            SIN_BIKE_COEFF = Double.parseDouble(data.get("sinCoeff").toString());
        }
    }

    public double getClimbPower() {
        return climbPower;
    }

    public double getRollResPower() {
        return rollResPower;
    }

    public double getAirResPower() {
        return airResPower;
    }

    public double calcPower(int alt,       //m
                            int temp,      //Grad C
                            int cadence,   //RPM
                            double dTime,  //s
                            double dDist,  //m
                            double dAlt) {   //m

        // dDist is taken as the slope distance, so the horizontal run is sqrt(dDist² − dAlt²) and
        // grad is rise over run. For example, dDist 100 and dAlt 6 give a run of about 99.82 and
        // grad ≈ 0.060. A zero distance is treated as flat.
        double grad = (dDist != 0 ? (dAlt / Math.sqrt(dDist * dDist - dAlt * dAlt)) : 0.0);
        double speed = dDist / dTime;

        double mathAtan = Math.atan(grad);
        // sin(atan(grad)) equals dAlt/dDist, so climbing power turns negative on descents;
        // dDist/dTime is the speed.
        climbPower = CM_BIKE_COEFF * G_CONST * weight * dDist / dTime * Math.sin(mathAtan);
        // Example on the flat with weight 80, dDist 100 and dTime 20: 1.03 · 9.80665 · 80 · 5 ·
        // 0.0075 ≈ 30.3 W.
        rollResPower = CM_BIKE_COEFF * G_CONST * weight * dDist / dTime * CR_BIKE_COEFF * Math.cos(mathAtan);

        adipos = Math.sqrt(weight / (height * 750.0));
        // A cadence of 0 is replaced by 90 before the cadence factor is applied.
        CWA_RIDER_COEFF = (1 + (cadence == 0 ? 90.0 : cadence) * 0.002) * CW_BIKE_COEFF * adipos * ((height - adipos) * SIN_BIKE_COEFF + adipos);

        // Air density falls with altitude through exp(EXP_COEFF · alt) and with absolute
        // temperature through T0_CONST + temp, and the speed enters cubed.
        airResPower = CM_BIKE_COEFF * RH0T02_CONST * Math.exp(EXP_COEFF * alt) * speed * speed * speed * (CWA_RIDER_COEFF + CWA_BIKE_COEFF) / (T0_CONST + temp);

        double power = climbPower + rollResPower + airResPower;
        // Steep descents can make the sum negative, and it is then reported as zero; the component
        // fields keep their signed values.
        if (power < 0.0) {
            power = 0.0;
        }
        return power;
    }

}
