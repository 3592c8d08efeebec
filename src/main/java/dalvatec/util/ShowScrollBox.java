/*
 * Opens a resizable 500x600 window, centred on the screen, that shows the given text in a
 * read-only editor pane of the given content type inside a scroll pane. The constructor builds
 * everything and shows the window itself, so creating the object is enough to display it. A bottom
 * button row copies the document's plain text to the system clipboard or closes the window.
 * Activated hyperlinks are passed to jepHyperlinkUpdate, which hands their URL to
 * BrowserControl.displayURL.
 */
package dalvatec.util;

import dalvatec.graphic.UIColors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ShowScrollBox extends JFrame {
  private static final long serialVersionUID = -1110843853150143517L;
  private JEditorPane jContentPane = new JEditorPane();
  public ShowScrollBox(String title,String type,String text) {
    final int winWidth = 500;
    final int winHeight = 600;
    this.setTitle(title);
    this.getContentPane().setLayout(new BorderLayout(0, 10));
    this.setSize(new Dimension(winWidth, winHeight));
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the window: on a 1920x1080 screen the corner is at x = 960 - 250 = 710 and y = 540 -
    // 300 = 240.
    this.setLocation(screen.width/2 - winWidth/2, screen.height/2 - winHeight/2);
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    this.setResizable(true);
    this.setBackground(UIColors.ColorGray86);
    
    jContentPane = new JEditorPane();
    jContentPane.setEditable(false);
    jContentPane.setOpaque(false);
    // The content type is set before the document property and the text, because setContentType
    // installs a new editor kit and document that parse the later setText.
    jContentPane.setContentType(type);
    // Set on the new document before setText, so a charset declared inside HTML text does not
    // interrupt loading of the string that is already decoded.
    jContentPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
    jContentPane.setText(text);
    jContentPane.setEditable(false);
    jContentPane.setBackground(UIColors.ColorGray86);
    jContentPane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent evt) {
        jepHyperlinkUpdate(evt);
      }
    });
    
    JScrollPane jScrollPane = new JScrollPane();
    jScrollPane.setBackground(UIColors.ColorGray86);
    jScrollPane.setViewportView(jContentPane);

    this.getContentPane().add(jScrollPane,BorderLayout.CENTER);
    
    JPanel btnPanel = new JPanel();
    btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
    btnPanel.setBackground(UIColors.ColorGray86);
    
    JButton jBC2Cb = new JButton("Copy to Clipboard");
    jBC2Cb.addActionListener(new java.awt.event.ActionListener() { 
      public void actionPerformed(ActionEvent e){
        Document doc = jContentPane.getDocument();
        try {
          // Copies the document's text content rather than the source markup, so HTML arrives
          // without its tags.
          StringSelection sel = new StringSelection(doc.getText(0, doc.getLength()));
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
        } catch (BadLocationException e1) {
          e1.printStackTrace();
          String msg = e1.getClass().getName() + ": " + e1.getMessage();
          System.err.println(msg);
        }
      }
    });
    btnPanel.add(jBC2Cb);
    
    btnPanel.add(new JLabel("          "));
    JButton jBOk = new JButton("OK");
    jBOk.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) {
        // Hiding before dispose removes the window at once; dispose then releases its native
        // resources.
        setVisible(false);
        dispose();
      }
    });
    btnPanel.add(jBOk);

    this.getContentPane().add(btnPanel,BorderLayout.SOUTH);
    // Shown last, after both the scroll pane and the button row have been added.
    this.setVisible(true);
  }

  /**
   * Method called when using hyperlinks
   * @param e HyperlinkEvent
   */
  public void jepHyperlinkUpdate(HyperlinkEvent e) {
    // Only a click (ACTIVATED) opens a link; hover events and links whose URL is null are ignored.
    if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
      String url = e.getURL().toExternalForm();
      if (url != null) {
        new BrowserControl();
        BrowserControl.displayURL(url);
      }
    }
  }
}
