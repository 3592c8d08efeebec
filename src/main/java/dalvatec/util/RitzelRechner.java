/*
 * Main panel of the gear calculator, which also runs as a standalone window through main. Static
 * fields hold the shared settings (wheel size, unit, cadence), the Localizer and the last instance
 * built, and RitzelControls reads and writes them. startApp parses the default gear lists into a
 * KBlattRitzel and stacks the chart above the controls. setParams and the wheel-size methods use
 * the controls, so startApp must run first.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/*
 *   Class RitzelRechner.java
 *   - main Applikation
 */

public class RitzelRechner extends JPanel{ 

    Ritzelgrafik grafik;
    RitzelControls controls;
    KBlattRitzel KBRSet;

    /**
     * Wheel size, unit (0 km/h, 1 mph) and cadence, shared by all panels.
     */
    public static int           umfang=2200;
    public static int           einheit=0;
    public static int           trittfreq=100;
    public static int           graphwidth=700;
    public static int           graphheight=420;

    public static EmptyBorder border=new EmptyBorder(1,8,1,8);

    public static Localizer local;

    /**
     * Comma lists of tooth counts, parsed by startApp and setParams.
     */
    private String KBlatt="39,53";
    private String Ritzel="12,13,14,15,17,19,21,23";

    /**
     * Tooth ranges; list indexes in RitzelControls are offsets from KBMIN and RZMIN.
     */
    public static int KBMAX=64,KBMIN=20,RZMIN=10,RZMAX=35;
    public static boolean noParams=true;
    public static boolean modeApplet=true;

    public static RitzelRechner ritzrech;

    public RitzelRechner(Localizer argLocal) {
      local=argLocal;
      // Later code reaches this panel through ritzrech, so the last instance built wins.
      ritzrech=this;
    }
    
    public String getKBlatt() {
       return controls.KBRSet.getKBlatt();
    }
        
    public String getRitzel() {
       return controls.KBRSet.getRitzel();
    }

    public void destroy() {
	  remove(grafik);
	  remove(controls);
    }

/*
 * main-Methode für Applikation
 */

   public static void main (String[] args) {
     modeApplet=false;
	 Frame f=new Frame("RitzelRechner");
	 RitzelRechner ritzelRechner=new RitzelRechner(new Localizer(Locale.getDefault()));	 
	 // The panel is built before it is added to the frame.
	 ritzelRechner.start();
	 f.add("Center",ritzelRechner);
	 f.pack();
	 f.show();
   }

   /*
    * Initalisieren des Panels
     */

   public void start () {
	 startApp();
   }

   public void startApp() {
     KBRSet=new KBlattRitzel();
	 KBRSet.Clear();

     StringTokenizer t=new StringTokenizer(KBlatt.toString(),",");
     while (t.hasMoreTokens()) {
       String str = t.nextToken();
       KBRSet.AddKBlatt(Integer.parseInt(str));
     }
     StringTokenizer t1=new StringTokenizer(Ritzel.toString(),",");
     while (t1.hasMoreTokens()) {
       String str = t1.nextToken();
       KBRSet.AddRitzel(Integer.parseInt(str));
     }

     setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
     grafik = new Ritzelgrafik();
     grafik.breite = graphwidth;
     grafik.hoehe = graphheight;
	 grafik.SetKBlattRitzel(KBRSet);
     // The chart is given half the graph height plus a margin.
     grafik.setPreferredSize(new Dimension(graphwidth+50,graphheight/2+50));
	 controls = new RitzelControls(grafik, KBRSet);
	 // The chart and the controls hold references to each other; Build must run before the panel
	 // is added.
	 grafik.Controls=controls;
	 controls.Build();
	 controls.KBRSet=KBRSet;
	 add(grafik);
	 add(controls);
   }

/*
 * Einlesen des Param Strings
 */

   public void setParams (String params) {
     // Strings KBlatt und Ritzel einlesen
     if (params.startsWith("?")==true) {
       // A query string such as "?KB=42&RZ=11,13" yields "42" for KBlatt and "11,13" for Ritzel.
       params = params.substring(1);
     }
	 StringTokenizer t=new StringTokenizer(params,"&");
     while (t.hasMoreTokens()) {
       String str = t.nextToken();
       if (str.startsWith("KB")) {
          // substring(3) drops the first three characters, such as "KB=", whatever they are; a
          // later token of the same kind replaces an earlier one.
          KBlatt=str.substring(3);
       }
       if (str.startsWith("RZ")) {
	      Ritzel=str.substring(3);
	      // A "/" after the first character clears the sprocket list, so the new set has no
	      // sprockets.
	      if (Ritzel.indexOf("/")>0) Ritzel="";		
       }
     }

    // KBlattRitzel setzen
	KBRSet=new KBlattRitzel();
	KBRSet.Clear();
	// Non-numeric tooth counts throw NumberFormatException.
	StringTokenizer t1=new StringTokenizer(KBlatt,",");
	while (t1.hasMoreTokens()) {
       String str = t1.nextToken();
       KBRSet.AddKBlatt(Integer.parseInt(str));
    }
	StringTokenizer t2=new StringTokenizer(Ritzel,",");
    while (t2.hasMoreTokens()) {
       String str = t2.nextToken();
       KBRSet.AddRitzel(Integer.parseInt(str));
    }

    // Listboxen setzen
	controls.KBRSet=KBRSet; 
    // Buttons are recoloured before the redraw, which passes the new set to the chart.
    controls.SetListBoxes();
	controls.NeuZeichnen();
  }

  /*
   * Methoden zum Setzen und Lesen des Raddurchmessers
   * setWheeldiameter(), getWheeldiameter()
   */
  
  public void setWheeldiameter(int wd){
      umfang=wd;
      controls.TFumf.setText(String.valueOf(wd));
      controls.NeuZeichnen();
  }
  
  public int getWheeldiameter(){
      // 2200 is returned only if getText gives null; non-numeric text throws
      // NumberFormatException.
      int wheelDia=2200;
      if ((controls.TFumf.getText())!=null){  
        wheelDia=Integer.parseInt(controls.TFumf.getText());
      }
      return wheelDia;
  }
}
