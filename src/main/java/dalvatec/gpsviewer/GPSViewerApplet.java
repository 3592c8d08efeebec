/*
 * Applet entry point that builds a German Localizer, creates a GPSViewer with it and fills the
 * viewer from the applet parameters waypoints and tracks. The viewer is then added to the center
 * of a BorderLayout. The Localizer is kept in a public static field.
 */
package dalvatec.gpsviewer;

import dalvatec.resource.Localizer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

// Applet zur Anzeige von GPS-Tracks

public class GPSViewerApplet
extends Applet {

	private static final long serialVersionUID = 4237323710620158765L;
	/** Lokalisationshilfe fuer Applet */
	public static Localizer local;

	// Definition der Methode init() als Einstiegspunkt fuer die Applet-Klasse
	public void init() {

		// BorderLayout als Basislayout definieren
		setLayout(new BorderLayout());

		// Default-Sprache laden
		Locale locale = Locale.GERMANY;

		// A RuntimeException while building the Localizer ends init without creating the viewer.
		try {
			local = new Localizer(locale);
		} catch (RuntimeException mre) { 
			System.err.println("resources/dalvatec.properties not found");
			return;
		}
		// Viewer erzeugen und mit Wegpunkten und Tracks aus den Applet-Parametern fuellen
		GPSViewer panel = new GPSViewer(null, "GPSViewer 1.0", local);
		// getParameter returns null when the page sets no such parameter, and that value reaches
		// readWaypoints and initTracks unchanged.
		panel.readWaypoints(getParameter("waypoints"));
		panel.initTracks(getParameter("tracks"));
		
		// Applet-Groesse im Code festlegen
		this.setSize( 400 ,400 );

		// Viewer zum Hauptcontainer addieren
		add("Center", panel);

	}

	//Zur Beruecksichtung der Systemereignisse des GUIs
	private static final class AppCloser extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			System.exit(0);
		}
	}
}
