/*
 * A small browser window: a read-only editor pane shows the page at a URL, and a tool bar offers
 * back, forward, home (the start URL), save (copies the current page's source to a file the user
 * picks) and close. Activated hyperlinks open in the same window and are added to the history;
 * going to a new page drops the pages ahead of the current one. The three-argument constructor
 * shows the window itself, the four-argument one leaves that to the caller.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;

public class SimpleHTMLViewer extends JFrame {
    private static final long serialVersionUID = 1L;
    private final Localizer local;
    private final URL homeURL;
    /**
     * Visited URLs in order; histPos is the index of the page shown and starts at -1, so the
     * constructor's first goTo brings it to 0 with one entry.
     */
    private final List<URL> history = new ArrayList<URL>();
    private int histPos = -1;

    JEditorPane jepHtmlViewer = new JEditorPane();
    JButton jbBack = new JButton();
    JButton jbForward = new JButton();
    JButton jbHome = new JButton();
    JButton jbSave = new JButton();
    JButton jbClose = new JButton();

    /**
     * Calls the four-argument constructor, which already loads the start page, and only then shows
     * the frame.
     */
    public SimpleHTMLViewer(String title, URL url, Localizer local) {
        this(title, url, local, false);
        setVisible(true);
    }

    /**
     * No caller shows what flag means; it has no effect. This constructor does not show the
     * window.
     */
    public SimpleHTMLViewer(String title, URL url, Localizer local, boolean flag) {
        this.local = local;
        homeURL = url;
        setTitle(title);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        jbBack.setText(local.getBundleStr("htmlViewerBack"));
        jbForward.setText(local.getBundleStr("htmlViewerForward"));
        jbHome.setText(local.getBundleStr("htmlViewerHome"));
        jbSave.setText(local.getBundleStr("fileChooserSave"));
        jbClose.setText(local.getBundleStr("htmlViewerClose"));
        jbBack.addActionListener(new SimpleHTMLViewer_jbBack_actionAdapter(this));
        jbForward.addActionListener(new SimpleHTMLViewer_jbForward_actionAdapter(this));
        jbHome.addActionListener(new SimpleHTMLViewer_jbHome_actionAdapter(this));
        jbSave.addActionListener(new SimpleHTMLViewer_jbSave_actionAdapter(this));
        jbClose.addActionListener(new SimpleHTMLViewer_jbClose_actionAdapter(this));
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(jbBack);
        toolBar.add(jbForward);
        toolBar.add(jbHome);
        toolBar.add(jbSave);
        toolBar.add(jbClose);

        jepHtmlViewer.setEditable(false);
        jepHtmlViewer.setContentType("text/html");
        jepHtmlViewer.addHyperlinkListener(new SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter(this));

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jepHtmlViewer), BorderLayout.CENTER);
        setSize(640, 600);
        // Centring needs the size set first; null centres the frame on the screen.
        setLocationRelativeTo(null);
        // Loading the first page comes last, since showPage uses the buttons and the editor pane
        // set up above.
        goTo(url);
    }

    private void goTo(URL url) {
        // Drops every entry after the current one before appending. Example: history A,B,C with
        // histPos 0 after two backs; goTo(D) removes C and B, leaving A,D with histPos 1, so
        // forward is disabled.
        while (history.size() > histPos + 1)
            history.remove(history.size() - 1);
        history.add(url);
        histPos++;
        showPage();
    }

    private void showPage() {
        URL url = history.get(histPos);
        // Button states follow the position: at index 0 of two entries back is off and forward on,
        // at index 1 the reverse.
        jbBack.setEnabled(histPos > 0);
        jbForward.setEnabled(histPos < history.size() - 1);
        try {
            // A failure only reaches stderr; the URL stays in the history and the position is not
            // moved back.
            jepHtmlViewer.setPage(url);
        } catch (IOException e) {
            System.err.println("Error: cannot show page " + url + ": " + e.getMessage());
        }
    }

    void jbBack_actionPerformed(ActionEvent e) {
        // Back and forward only move the position and leave the history intact, so pages left
        // behind can be reached again until a goTo trims them.
        if (histPos > 0) {
            histPos--;
            showPage();
        }
    }

    void jbForward_actionPerformed(ActionEvent e) {
        if (histPos < history.size() - 1) {
            histPos++;
            showPage();
        }
    }

    void jbHome_actionPerformed(ActionEvent e) {
        // Home goes through goTo, so the start page becomes a new entry after the current one and
        // the pages ahead are dropped, instead of returning to index 0.
        goTo(homeURL);
    }

    void jbSave_actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(local.getBundleStr("fileChooserSaveTitle"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        // The page is read again from its URL, not taken from the editor pane, so the file gets
        // the source as served; an existing file is overwritten without asking.
        try (InputStream in = history.get(histPos).openStream()) {
            Files.copy(in, chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            System.err.println("Error: cannot save page to " + chooser.getSelectedFile() + ": " + ex.getMessage());
            // The user sees the localized text with the file path appended right after it.
            JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite") + chooser.getSelectedFile(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    void jbClose_actionPerformed(ActionEvent e) {
        // Same effect as the window's close box, since the close operation is DISPOSE_ON_CLOSE.
        dispose();
    }

    void jepHtmlViewer_hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks count, not the entered and exited events of hovering; a link that yields no
        // URL is ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
            goTo(e.getURL());
    }
}
