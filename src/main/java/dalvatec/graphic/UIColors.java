/*
 * Gathers the colours shared by the program's panels, diagrams and graphs as public static fields,
 * plus a fixed colour list for pie slices.
 */
package dalvatec.graphic;

import java.awt.Color;
import java.awt.SystemColor;

/**
 * The fields are public and not final, so assigning one anywhere changes that colour for every
 * later reader in the program.
 */
public class UIColors {
	// misc colors
	public static Color ColorEdit = new Color(201,201,255);
	public static Color ColorAqua = new Color(0,121,189);
	public static Color ColorGold = new Color(255,204,0);
	public static Color ColorTableSelectionBackground = new Color(241,241,160); //yellow-grayish
	// others
	public static Color ColorBackgroundLow = new Color(153, 255, 51);
	public static Color ColorBackgroundMid = new Color(255, 255, 102);
	public static Color ColorBackgroundHigh = new Color(255, 153, 51);
	public static Color ColorBorderShadow = new Color(165, 163, 151); 
	// diagram colors
	public static Color ColorSkyHigh = new Color(68,119,187);
	public static Color ColorSkyLow = new Color(221,238,255);
	public static Color ColorEarth = new Color(255,153,0);
	public static Color ColorPeak = Color.white;
	public static Color ColorGray86 = new Color(221, 221, 221); // light gray for background
	// graph colors
	public static Color ColorDiagPulse = Color.red;
	public static Color ColorDiagBackgroundHFZone = Color.lightGray;
	public static Color ColorDiagAxis = Color.darkGray;
	public static Color ColorDiagMark = Color.darkGray;
	public static Color ColorDiagCmpTour = Color.magenta;
	public static Color ColorDiagTour = Color.gray;
	public static Color ColorDiagLabel = Color.darkGray;
	public static Color ColorDiagText = Color.blue;
	/**
	 * SystemColor.control follows the platform's control colour, unlike the fixed RGB values
	 * above.
	 */
	public static Color ColorDiagBackgroundText = SystemColor.control;

    /**
     * Builds a new nine-entry array on each call, so one caller changing its array does not affect
     * another; more than nine slices means reusing indices.
     */
    public static Color[] getPieColors() {
    	Color[] colors = {new Color(153,51,102),
    			new Color(170,0,0),
    			new Color(204,102,0),
    			new Color(255,153,0),
    			new Color(255,238,34),
    			new Color(204,0,0),
    			new Color(237,203,152),
    			new Color(55,153,0),
    			new Color(255,0,255)
    	};
        return colors;
    }
    
}
