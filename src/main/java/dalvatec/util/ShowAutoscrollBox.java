/*
 * Opens a centred, fixed-size window with a logo on top, a read-only editor pane showing the page
 * from the given URL, and Copy and OK buttons. The scroll pane has no scroll bars; instead, a 30
 * ms Swing timer calls actionPerformed, which waits about 100 ticks and then moves the viewport
 * down one pixel per tick until the end of the content. Activated hyperlinks open through
 * BrowserControl. OK stops the timer and disposes of the window.
 */
package dalvatec.util;

import dalvatec.graphic.UIColors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Window that shows a page and scrolls it automatically after a short delay.
 */
public class ShowAutoscrollBox extends JFrame implements ActionListener {

  private static final long serialVersionUID = 436677755506621804L;
  
  private JScrollPane jScrollPane = new JScrollPane();
  private JEditorPane jAutoscrollPane = new JEditorPane();

  /**
   * Intervall is the current vertical view offset in pixels, and waitInt counts timer ticks before
   * scrolling starts.
   */
  private int Intervall = 0;
  private int waitInt = 0;

  private Timer timer;
  private String progName;
  private ImageIcon logo;
  
  public ShowAutoscrollBox(String progName,
                           URL page,
                           ImageIcon logo) {
    this.progName = progName;
    this.logo = logo;
    jbInit();
    try {
      // If loading fails, the error is only printed; the window still opens, and the timer still
      // runs.
      jAutoscrollPane.setPage(page);
    }catch(IOException e) {
      e.printStackTrace();
      String msg = e.getClass().getName()+": "+e.getMessage();
      System.err.println(msg);
    }
    this.setVisible(true);
    // Start it up
    timer = new Timer(30,this);
    timer.start();
  }

  // Component initialization
  private void jbInit() {

    int winWidth = 478;
    int winHeight = 478;
    
    // Set border for application window
    setTitle(progName);
    getContentPane().setLayout(new BorderLayout(0,10));
    setSize(new Dimension(winWidth, winHeight));
    // Center the window on your screen!
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the window; for example, a 1920×1080 screen gives a location of (721, 301).
    setLocation(screen.width/2 -winWidth/2,screen.height/2 - winHeight/2);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setResizable(false);
    setBackground(UIColors.ColorGray86);

    // Put the logo on top of the JFrame
    JButton jBIcon = new JButton(logo);
    getContentPane().add(jBIcon, BorderLayout.NORTH);
     
    jAutoscrollPane.setAutoscrolls(true);
    jAutoscrollPane.setDoubleBuffered(true);
    jAutoscrollPane.setEditable(false);
    jAutoscrollPane.setBackground(UIColors.ColorGray86);
    jAutoscrollPane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent evt) {
        jepHyperlinkUpdate(evt);
      }
    });

    jScrollPane.setViewportView(jAutoscrollPane);
    // With both bars disabled, the view moves only through setViewPosition in actionPerformed.
    jScrollPane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    jScrollPane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    getContentPane().add(jScrollPane, BorderLayout.CENTER);
    
    JPanel btnPanel = new JPanel();
    btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
    btnPanel.setBackground(UIColors.ColorGray86);

    JButton jBC2Cb = new JButton("Copy to Clipboard");
    jBC2Cb.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Get the content of editor window
        Document doc = jAutoscrollPane.getDocument();
        try {
          // getText returns the document's text content, so the clipboard receives the text only,
          // without markup.
          StringSelection sel = new StringSelection(doc.getText(0, doc.getLength()));
          // Get clipboard
          Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
          // Set clipboard content for the class
          clipboard.setContents(sel, null);
        } catch (BadLocationException e1) {
          e1.printStackTrace();
          String msg = e1.getClass().getName()+": "+e1.getMessage();
          System.err.println(msg);
        }
      }
    });
    btnPanel.add(jBC2Cb);

    JLabel space = new JLabel("          ");
    btnPanel.add(space);

    JButton jBOk = new JButton("OK");
    jBOk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });
    btnPanel.add(jBOk);
    getContentPane().add(btnPanel, BorderLayout.SOUTH);
    this.setVisible(true);
  }

  private void jButton1ActionPerformed(ActionEvent evt) {
    // Stopping the timer first prevents further ticks from repainting or scrolling the disposed
    // frame.
    timer.stop();
    this.setVisible(false);
    this.dispose();
  }

  // Autoscroller !
  public void actionPerformed(ActionEvent e) {
    // Stops once the offset passes the content height minus the visible height; for example, 900 −
    // 400 stops at 501. Intervall stays 0 during the wait, so the > 10 guard keeps the timer from
    // stopping before scrolling has begun, even when the content is shorter than the view.
    if ((Intervall>10 ) &
        ( Intervall> (jAutoscrollPane.getSize().getHeight()-
                      jScrollPane.getSize().getHeight())) ) {
      timer.stop();
    } else {
      waitInt++;
      // Scrolling begins on tick 101, about 3 seconds after the timer starts.
      if(waitInt>100) { // start autoscroller
        JViewport View = jScrollPane.getViewport();
        // Post-increment, so the first position used is 0 and each later tick moves down one
        // pixel.
        View.setViewPosition(new Point(0,Intervall++));
      }
      this.repaint();
    }
  }

  public void jepHyperlinkUpdate(HyperlinkEvent e) {
    // Only clicks (ACTIVATED) open a link; hovering (ENTERED/EXITED) is ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      URL link = e.getURL();
      if (link != null) {
        String url = link.toExternalForm();
        BrowserControl bc = new BrowserControl();
        bc.displayURL(url);
      }
    }
  }

}
