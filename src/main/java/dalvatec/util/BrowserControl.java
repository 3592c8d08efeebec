/*
 * Opens a URL in the system's web browser: through java.awt.Desktop where browsing is supported,
 * otherwise with the xdg-open command. Failures are only reported on System.err.
 */
package dalvatec.util;

import java.awt.Desktop;
import java.net.URI;

public class BrowserControl {
    public static void displayURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
            else
                Runtime.getRuntime().exec(new String[] {"xdg-open", url});
        } catch (Exception e) {
            System.err.println("Error: could not display URL " + url + ": " + e.getMessage());
        }
    }
}
