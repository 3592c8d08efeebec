/*
 * Draws a pie chart from a Vector of PieData items. The constructor and setData run PieData.calc,
 * so each item's degree is set before paint. paint fills a gray shadow disc, then one arc per item
 * in Vector order, each starting where the previous one ended. The slices only close the circle
 * when calc has set them from a positive sum.
 */
package dalvatec.graphic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

public class PieChart extends JPanel {
    private Vector data;
    private int diam = 150;
    private int offs = 2;
    private int locOffset = 20;

    public PieChart(Vector data) {
        this(data,150);
    }
    
    public PieChart(Vector data,int diam) {
        // Save Data
        this.data=data;
        this.diam = diam;
        // Calculate the degree of the pie entrys
        PieData.calc(this.data);
        // Set the panel size
        setSize(this.diam*2 ,this.diam*2);
        setLocation(diam+locOffset,diam+locOffset);
    }
        
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Arc2D pieArc = new Arc2D.Float(Arc2D.PIE);
        // Enable AA for the text and the graphic
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Calculate the middle point of the panel
        Rectangle rec = getBounds();
        // Centres the pie: a 300-pixel square panel with diam 150 gives x = y = 300/2 - 150/2 =
        // 75.
        int x = rec.width/2 - diam/2; 
        int y = rec.height/2 - diam/2;
        // Draw the shadow
        g2.setColor(Color.gray);
        pieArc.setAngleStart(0.0);
        pieArc.setAngleExtent(360.0);
        // The shadow is shifted offs pixels right and down, so once the slices cover the unshifted
        // frame only a thin gray edge stays visible.
        pieArc.setFrame(x+offs,y+offs,diam,diam);
        g2.fill(pieArc);
        // Draw the pie entrys
        double oldvalue = 0.0;
        pieArc.setFrame(x,y,diam,diam);
        Enumeration elements = data.elements();
        while(elements.hasMoreElements()) {
            // Every element must be a PieData, or this cast throws ClassCastException while
            // painting.
            PieData pd = (PieData) elements.nextElement();
            // Arc2D counts degrees counter-clockwise from three o'clock, so the first slice starts
            // there.
            pieArc.setAngleStart(oldvalue);
            pieArc.setAngleExtent(pd.getDegree());
            oldvalue +=pd.getDegree();
            g2.setColor(pd.getColor());
            g2.fill(pieArc);
        }
    }

    // Set the vector (with PieData) for drawing the pie
    public void setData(Vector data) {
        this.data = data;
        PieData.calc(this.data);
    }
    
    // Get the vector (with PieData) which represents the pie
    public Vector getData() {
        return data;
    }

}
