/*
 * Holds one pie slice's value and colour, plus its share of 360 degrees, which calc writes into
 * every item of a Vector from the total of all values.
 */
package dalvatec.graphic;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

public class PieData {
    private double degree;
    private double value;
    private Color color;

    public PieData(double value, Color color) {
        this.value = value;
        this.color = color;
        // Stays 0.0 until calc runs with a nonzero sum; a zero sum returns early and leaves
        // earlier degrees as they were.
        this.degree = 0.0;
    }

    protected void setDegree(double degree) {
        this.degree = degree;
    }

    public double getDegree() {
        return this.degree;
    }

    public double getValue() {
        return this.value;
    }

    public Color getColor() {
        return this.color;
    }
  
    // Berechnet die Grade des regulren Tortendiagramms
    public static void calc(Vector data) {
        // Berechne den Prozentwert
        double sum = 0.0;
        Enumeration elements = data.elements();
        // Kalkuliere die Summe der Daten
        while(elements.hasMoreElements()) {
            PieData pd = (PieData) elements.nextElement();
            sum +=pd.getValue();
        }
        // Kleiner Test zwecks Division
        if(sum==0)
            return;
        // Erneute Menge durchgehen
        for(int i=0;i<data.size();i++) {
            // Each degree is 360 * value / sum, since the *100 and /100 cancel: values 1 and 3
            // give sum 4, hence 90 and 270 degrees.
            PieData pd = (PieData) data.elementAt(i);
            ((PieData) data.elementAt(i)).setDegree(360.0 * pd.getValue() * 100.0 / sum / 100.0);
        }
    }

}
