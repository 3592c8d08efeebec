/*
 * Starts the Swing user interface from an applet. init sets the cross-platform look and feel,
 * makes a new JFrame the root for option dialogs, builds an MTBTouren panel bound to this applet
 * and shows it in that frame.
 */
package dalvatec;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * BikeExperience Applet
 */
public class MTBTourenApplet extends Applet {
	/** Id for serialization */
	private static final long serialVersionUID = 8257188102676076731L;

	public void init() {
		final Applet thisApplet=this;
	    // The version check compares strings and only prints a warning, and init goes on either
	    // way.
	    if (System.getProperty("java.version").compareTo("1.1.2")<0) {
	      System.out.println("Swing must be run with a 1.1 or higher version VM");
	    }

	    /*
	     * Set the look and feel.
	     */
	    try {
	      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	    } catch (Exception exc) {
	      System.err.println(new StringBuffer("Error loading L&F: ").append(exc).toString());
	    }
	    JFrame frame=new JFrame();
	    // Dialogs opened with a null parent, as Maintenance does, are owned by this frame.
	    JOptionPane.setRootFrame(frame);
	    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	    MTBTouren demo=new MTBTouren(thisApplet,1,"de");
	    frame.getContentPane().removeAll();
	    frame.getContentPane().setLayout(new BorderLayout());
	    frame.getContentPane().add( demo, "Center" );
	    // The panel holds the bXp size stored in the settings; the frame takes it, centred.
	    frame.setLocation(screen.width/2-demo.getWidth()/2,screen.height/2-demo.getHeight()/2);
	    frame.setSize(demo.getSize());
	    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    frame.show();
	}
	
	
}
