/*
 * Example applet host: does the part of a browser's applet host that the three applets need.
 * It gives the named applet a stub with the name=value parameters from the command line, calls
 * init() and start(), and shows the applet in a frame.
 *
 *   java -cp "target/bxp.jar:target/lib/*" examples/AppletHost.java dalvatec.profil2d.ProfilApplet tour=my.tur
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub {

    private final Map<String, String> params = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        show(args);
    }

    /** Starts the applet named by args[0] with the parameters args[1..] and returns it. */
    public static Applet show(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(host);
        Frame frame = new Frame(args[0]);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.add(applet);
        applet.init();
        applet.start();
        // the size the applet gave itself in init() stands in for the page's width and height
        applet.setPreferredSize(applet.getSize());
        frame.pack();
        frame.setVisible(true);
        return applet;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        try {
            return new File(".").getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
