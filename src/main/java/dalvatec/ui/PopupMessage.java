/*
 * Shows a modal dialog that holds a single centred blue message and cannot be closed by the user.
 * It is meant to be run on its own thread through run(), because setVisible on a modal dialog
 * blocks; another thread ends it with stopIt(), which clears the shared volatile flag and disposes
 * the window. The constructors differ only in the owner passed to JDialog, and all share setup().
 */
package dalvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Popup message, which locks the application
 * No input possible, until this window is closed.
 */

public class PopupMessage extends JDialog implements Runnable {
	private static final long serialVersionUID = -2431733623172754114L;
	/**
	 * volatile so that the false written by stopIt on one thread is seen by the loop in run on
	 * another.
	 */
	private volatile boolean cont = true;
    private String msg, title;
    
    public PopupMessage(Component comp, String title, String msg) {
	super();
	this.msg = msg; this.title = title;
	setup();
    }
    
    public PopupMessage(JFrame comp, String title, String msg) {
	super(comp);
	this.msg = msg; this.title = title;
	setup();
    }
    
    public PopupMessage(JDialog comp, String title, String msg) {
	super(comp);
	this.msg = msg; this.title = title;
	setup();
    }
    
    private void setup() {
	// Get the current screen size 
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

	// The close button is ignored, leaving stopIt as the way to remove the dialog.
	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setModal(true);
        setTitle(title);

    	JPanel panel = new JPanel();
        JLabel label = new JLabel(msg, SwingConstants.CENTER);
        label.setForeground(Color.blue);
    	panel.add(label, BorderLayout.CENTER);
    	getContentPane().add(panel);
    
    	// compute the "size" of the dialog.
        FontMetrics fm = label.getFontMetrics(label.getFont());
        // Size follows the message: text 200 pixels wide gives a width of 250; the centring below
        // then places it at x = 960 - 125 = 835 on a 1920-pixel-wide screen.
        int WIDTH = fm.stringWidth(msg) + 50;
        int HEIGHT = fm.getLeading() + 60;
    
    	setSize(WIDTH, HEIGHT);
        setLocation(screen.width/2 - WIDTH/2, screen.height/2 - HEIGHT/2);
    }
    
    public void run() {
	try {
	    // display the dialog and wait until stopIt() is called
	    setVisible(true);
	    while (cont) {}
	} catch (Exception e) {
	    e.printStackTrace();
	    String msg = new StringBuffer(e.getClass().getName()).append(
					": ").append(e.getMessage()).toString();
	    System.err.println(msg);
	} 
    }
    
    public void stopIt()
    {
	// cont is cleared before dispose so that run, once the modal setVisible returns, sees false
	// and leaves its loop.
	cont = false;
	dispose();
    }

}
