/*
 * M32: the about box's version check against a version file served on the bundle's versionFile
 * address (newer, up to date with the file kept in stubs/www, server down), and a link in the
 * about text reaching the browser that the system's lookup starts (stubs/browser, named by
 * $BROWSER in the pom, records the URL in browser-urls.txt).
 */
package dalvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.DialogAnswerer;
import dalvatec.resource.Localizer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AboutBoxTest {

    static Localizer local = new Localizer(Locale.GERMAN);
    static byte[] served;

    /**
     * Finds the button labelled with the third ';'-separated entry of noticeOptions and clicks it
     * on the event thread, waiting until the click returns. It then returns the last dialog text
     * the answerer recorded, which is the result of that check.
     */
    private String check(AboutBox about, DialogAnswerer answerer) throws Exception {
        String label = local.getBundleStr("noticeOptions").split(";")[2];
        for (final JButton b : DialogAnswerer.findAll(about, JButton.class))
            if (b.getText().equals(label))
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
        return answerer.seen.get(answerer.seen.size() - 1);
    }

    @Test
    public void versionCheckReportsNewerCurrentAndError() throws Exception {
        URL file = new URL(local.getBundleStr("versionFile"));
        // The server listens on localhost at the port of the bundle's versionFile URL, and the
        // context is that URL's path, so the about box's request reaches it.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", file.getPort()), 0);
        // The handler reads the static served array on each request, so the test can change the
        // reply between checks.
        server.createContext(file.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        DialogAnswerer answerer = DialogAnswerer.start(new String[0]);
        AboutBox about = new AboutBox(new JFrame(), "bXp", "Test", local);

        // A file announcing version 9.1 is expected to be reported as "bXp V9.1".
        served = "version=\"9.1\";\n".getBytes("ISO-8859-1");
        assertTrue(check(about, answerer).contains("bXp V9.1"));
        served = Files.readAllBytes(new File("../../stubs/www/version.properties").toPath());
        assertTrue(check(about, answerer).contains(local.getBundleStr("versionOk")));
        // Once the server is stopped, the next check cannot connect and must report versionErr.
        server.stop(0);
        assertTrue(check(about, answerer).contains(local.getBundleStr("versionErr")));
        about.dispose();
    }

    @Test
    public void linkInAboutTextReachesTheBrowser() throws Exception {
        File log = new File("browser-urls.txt");
        log.delete();
        AboutBox about = new AboutBox(new JFrame(), "bXp", "Test", local);
        JEditorPane pane = DialogAnswerer.findAll(about, JEditorPane.class).get(0);
        // Takes the href of the first anchor in the about text, then fires the same activation a
        // click would.
        HTMLDocument.Iterator link = ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A);
        String href = (String) link.getAttributes().getAttribute(HTML.Attribute.HREF);
        pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(href)));
        // Polls for up to 100 × 100 ms for the log file. The extra 200 ms lets the writer finish
        // the line before it is read.
        for (int i = 0; i < 100 && !log.exists(); i++)
            Thread.sleep(100);
        Thread.sleep(200);
        assertEquals(href, Files.readAllLines(log.toPath()).get(0));
        about.dispose();
    }
}
