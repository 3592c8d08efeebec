/*
 * M30-M33 from the menus: switching the look and feel, the log window, the help texts, the HTML
 * manual and the about box with its configuration, licence, credits and version check against a
 * version file on this machine, and the exit that stores the window's size and place for the
 * next start.
 */
package dalvatec;

import static dalvatec.PlanAndReportFixture.bundle;
import static dalvatec.PlanAndReportFixture.button;
import static dalvatec.PlanAndReportFixture.click;
import static dalvatec.TourLogFixture.menuItem;
import static dalvatec.PlanAndReportFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.Permission;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import dalvatec.ui.AboutBox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * Each test starts the program from a fixture and drives it only through menu items, buttons and
 * the windows they open, checking the results in the look and feel, windows, dialog texts and
 * settings file.
 */
public class ProgramMenuTest {

    /**
     * Matches a showing frame whose title plus " - " starts with titleStart, so "Name - " finds a
     * frame titled exactly "Name" as well as "Name - something". For "about" it also accepts any
     * showing AboutBox. No match fails the test with an AssertionError.
     */
    static Window showing(String titleStart) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof Frame && (((Frame) w).getTitle() + " - ").startsWith(titleStart)) return w;
        if (titleStart.equals("about"))
            for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof AboutBox) return w;
        throw new AssertionError("no window " + titleStart);
    }

    @Test
    public void lookAndFeelAndLogWindow() throws Exception {
        MTBTouren t = PlanAndReportFixture.start();
        click(menuItem(t, "java"));
        assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        assertTrue(menuItem(t, "java").isSelected() && !menuItem(t, "skin").isSelected());
        click(menuItem(t, "local"));
        assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        assertTrue(menuItem(t, "local").isSelected() && !menuItem(t, "java").isSelected());
        click(menuItem(t, "skin"));
        assertEquals("com.l2fprod.gui.plaf.skin.SkinLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
        assertTrue(menuItem(t, "skin").isSelected() && !menuItem(t, "local").isSelected());

        click(menuItem(t, "log"));
        assertTrue(t.rso.isShowing() && menuItem(t, "log").isSelected());
        // This line reaches the log window's text area only while the log window is open, which
        // the click above ensures.
        System.err.println("a line for the log window");
        assertTrue(DialogAnswerer.findAll(t.rso, JTextArea.class).get(0).getText().contains("a line for the log window"));
        // A second click on the same item closes the window and clears the item's check.
        click(menuItem(t, "log"));
        assertTrue(!t.rso.isShowing() && !menuItem(t, "log").isSelected());
    }

    @Test(timeout = 60000)
    public void helpManualAndAboutBox() throws Exception {
        HttpServer server = null;
        // Port 8765 on localhost serves version.properties with version=3.1. If the port is
        // already bound, server stays null and the version answer is checked more loosely.
        try { // the version file, unless its server already runs on this machine
            server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
            server.createContext("/version.properties", new HttpHandler() {
                public void handle(HttpExchange x) throws java.io.IOException {
                    byte[] body = "version=3.1\n".getBytes();
                    // The length sent equals the body length, so the client reads exactly
                    // "version=3.1\n".
                    x.sendResponseHeaders(200, body.length);
                    OutputStream out = x.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
        } catch (java.net.BindException e) {
            server = null;
        }
        MTBTouren t = PlanAndReportFixture.start();
        // Started before the clicks, so the help text, the power notice and the version answer
        // land in seen in click order, at indexes 0, 1 and 2.
        DialogAnswerer answerer = DialogAnswerer.start(new String[0]);
        click(menuItem(t, "hilfe"));
        click(menuItem(t, "power"));
        click(menuItem(t, "html"));
        Window manual = showing("Help");
        JEditorPane page = DialogAnswerer.findAll(manual, JEditorPane.class).get(0);
        // setPage loads in the background; this polls up to 50 times 100 ms, about 5 s, for the
        // page URL to appear.
        for (int i = 0; i < 50 && page.getPage() == null; i++) Thread.sleep(100); // loads in the background
        assertTrue(page.getPage().toString().endsWith("helpfiles/bXpKurzanleitung.html"));

        click(menuItem(t, "about"));
        Window about = showing("about");
        click(button(about, "Konfiguration"));
        assertTrue(DialogAnswerer.findAll(showing("Tourenbuch V3.0 - Configuration"), JEditorPane.class).get(0).getText().contains("user.dir="));
        click(button(about, "Lizenz"));
        showing("Tourenbuch V3.0 - License");
        click(button(about, "Danksagung"));
        showing("Tourenbuch V3.0 - Credits");
        click(button(about, "Version prüfen"));
        // Waits for the answerer before the server stops, so the version request has been
        // answered.
        answerer.finish();
        if (server != null) server.stop(0);

        assertTrue(answerer.seen.get(0), answerer.seen.get(0).contains(bundle("helpLabel1")));
        assertTrue(answerer.seen.get(1), answerer.seen.get(1).contains(bundle("noticePower1")));
        String version = answerer.seen.get(2);
        // With this server the answer must name version 3.1; otherwise either the up-to-date text
        // or any "ist verfügbar." answer passes.
        if (server != null) assertTrue(version, version.contains("Tourenbuch V3.1 ist verfügbar."));
        else assertTrue(version, version.contains(bundle("versionOk")) || version.contains("ist verfügbar."));
    }

    @Test(timeout = 60000)
    public void exitStoresTheWindowsSizeAndPlace() throws Exception {
        PlanAndReportFixture.start();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                MTBTable.userinput = false;
                MTBTouren.main(new String[0]);
            }
        });
        // progname + " - " matches the main frame whether its title is only the program name or
        // goes on after " - ".
        final JFrame frame = (JFrame) showing(bundle("progname") + " - ");
        final Rectangle placed = new Rectangle(100, 150, 1000, 700);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame.setBounds(placed);
            }
        });
        // The window system may apply setBounds later, so this polls up to about 5 s until the
        // frame reports the new bounds.
        for (int i = 0; i < 50 && !frame.getBounds().equals(placed); i++) Thread.sleep(100);
        // Grants every permission but turns System.exit into a SecurityException carrying the
        // status, so the exit item ends neither the JVM nor the test. The catch expects that
        // exception as the cause of an InvocationTargetException with message "exit 0".
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(menuItem(frame, "exit"));
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            // Removing the manager in finally keeps it from affecting later tests.
            System.setSecurityManager(null);
        }
        String history = read("settings.ini");
        // The exit must have written the placed bounds, width,height and x,y, into settings.ini.
        assertTrue(history, history.contains("bxpSize=1000,700") && history.contains("bxpLocation=100,150"));
        // Disposed, so the next lookup finds only the frame from the second start.
        frame.dispose();

        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                MTBTable.userinput = false;
                MTBTouren.main(new String[0]);
            }
        });
        Window next = showing(bundle("progname") + " - ");
        // The second start reads settings.ini back; the frame must come up at 100,150 with size
        // 1000,700.
        for (int i = 0; i < 50 && !next.getBounds().equals(placed); i++) Thread.sleep(100);
        assertEquals(placed, next.getBounds());
    }
}
