/*
 * Applet entry point that shows one tour's profile. It builds a German Localizer and ends init
 * if that fails. It then embeds a Profil2D without a frame (so no heart-rate or exit button), for
 * the file named by the "tour" parameter, with a 140–160 zone and its area hidden.
 */
package dalvatec.profil2d;

import dalvatec.resource.Localizer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

/**
 * Implementierung eines zweidimensionalen Prols basierend auf den
 * Entfernungs-Erfassungsdaten eines Bike-Computer 
 * */

public class ProfilApplet extends Applet {

	private static final long serialVersionUID = -3536118685536113097L;
	public static Localizer local;
	
	

    public void init() {
        setLayout(new BorderLayout());

		Locale locale = Locale.GERMAN;

		// only start if we know where our resources are placed 
		try{
		    // A RuntimeException here ends init without creating the profile.
		    local = new Localizer(locale); 
		}catch(RuntimeException e){
			System.err.println("resources/dalvatec.properties not found");
			return;
		}

    	Profil2D profil = new Profil2D(getParameter("tour"), null, "dalvaTec", 140, 160, false, local);
        setSize(700, 500);
        add("Center", profil);
    }
    
    private static final class AppCloser extends WindowAdapter {
    	public void windowClosing(WindowEvent e) { System.exit(0); } 
    }
    
}
