/*
 * Builds and shows a fixed-size, modeless about dialog: HTML from a help file, the splash image
 * and a row of buttons. The constructors only store the title, subtitle and localizer, then call
 * setup, which lays out the window, reads the help file, fills in its @ placeholders and makes the
 * dialog visible. Each button opens a secondary view, and clicked links in the text go to
 * BrowserControl. The localizer is held in a static field, so every instance uses the one passed
 * most recently.
 */
package dalvatec.ui;

import dalvatec.graphic.UIColors;
import dalvatec.resource.Localizer;
import dalvatec.util.BrowserControl;
import dalvatec.util.CreateDumpInfo;
import dalvatec.util.LinkLabel;
import dalvatec.util.ShowAutoscrollBox;
import dalvatec.util.ShowScrollBox;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

public class AboutBox extends javax.swing.JDialog
{
  private static final long    serialVersionUID = -3055353446703431663L;
  /**
   * Static but assigned by each constructor through this.local, so creating a second dialog
   * replaces the localizer used by any dialog still open.
   */
  private static Localizer     local;
  private String               title;
  private String               subTitle;

  /**
   * The dialog is owned by the parent if it is a window, otherwise by the window containing it;
   * a null parent gives a dialog without an owner.
   */
  public AboutBox(Component parent, String title, String subTitle,
                  Localizer local) {
    super(ownerOf(parent));
    this.title = title;
    this.subTitle = subTitle;
    this.local = local;

    setup();
  }

  public AboutBox(javax.swing.JDialog parent, String title, String subTitle,
                  Localizer local) {
    super(parent);

    this.title = title;
    this.subTitle = subTitle;
    this.local = local;

    setup();
  }

  public AboutBox(javax.swing.JFrame parent, String title, String subTitle,
                  Localizer local) {
    super(parent);

    this.title = title;
    this.subTitle = subTitle;
    this.local = local;

    setup();
  }

  private static Window ownerOf(Component parent) {
    if (parent == null || parent instanceof Window)
      return (Window) parent;
    return SwingUtilities.getWindowAncestor(parent);
  }

  private static int compareVersions(String a, String b) {
    String splitRe = "(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)";
    String[] pa = a.split(splitRe);
    String[] pb = b.split(splitRe);
    for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
      int c = (pa[i].matches("\\d+") && pb[i].matches("\\d+"))
        ? new java.math.BigInteger(pa[i]).compareTo(new java.math.BigInteger(pb[i]))
        : pa[i].compareTo(pb[i]);
      if (c != 0)
        return c;
    }
    return pa.length - pb.length;
  }

  /**
   * Called once from every constructor, after the fields are set, because it reads title, subTitle
   * and local; it ends by showing the dialog, so constructing an AboutBox is enough to display it.
   */
  private void setup() {
    // Calc the screen coordinates
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    // Create a modeless frame
    setModal(false);
    setTitle(title);

    // Calc the window size and move it to screen center
    final int WIDTH = 650;
    final int HEIGHT = 400;
    setSize(WIDTH, HEIGHT);
    // Centres the window on the screen, for example a 1920x1080 screen gives x = 960 - 325 = 635
    // and y = 540 - 200 = 340.
    setLocation(screen.width / 2 - WIDTH / 2, screen.height / 2 - HEIGHT / 2);

    // Dispose the window on close
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    // Do not allow to resize the window
    setResizable(false);

    // Get the content pane
    getContentPane().setBackground(UIColors.ColorGray86);
    getContentPane().setLayout(new BorderLayout());

    // Create the left panel
    JPanel panelLeft = new JPanel(new BorderLayout());
    panelLeft.setBackground(UIColors.ColorGray86);

    // Add the graphical start to the left panel
    JLabel gfx = new JLabel(new ImageIcon(local.getURL("resources/bxpStart.png")));
    panelLeft.add(gfx, BorderLayout.SOUTH);

    // Add the panel to the frame
    getContentPane().add(panelLeft, BorderLayout.WEST);

    // Create the content panel
    JPanel panelRight = new JPanel();
    panelRight.setBackground(UIColors.ColorGray86);
    panelRight.setLayout(new BorderLayout());

    // Read the about info string from internal file
    InputStream ins = local.getInputStream("helpfiles/"+
      local.getBundleStr("aboutFile"));
    BufferedReader r = null;
    StringBuffer buf = new StringBuffer();

    try
    {
      // If the stream is null, constructing the reader throws a NullPointerException, which is
      // caught below; buf stays empty and the pane shows no text.
      r = new BufferedReader(new InputStreamReader(ins));
      String inLine;

      while ((inLine = r.readLine()) != null)
        buf.append(inLine).append("\n");

      // Reached only when every line was read; after an exception the reader is not closed.
      r.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      String msg = e.getClass().getName()+": "+e.getMessage();
      System.err.println(msg);
    }

    // Add all the system info to the string
    String text = buf.toString().replaceAll("@title", title);
    text = text.replaceFirst("@version", local.getBundleStr("version"));
    text = text.replaceFirst("@subTitle", subTitle);
    text = text.replaceFirst("@build", local.getBundleStr("buildDate"));
    text = text.replaceFirst("@java_version",
                             System.getProperty("java.version"));
    text = text.replaceFirst("@platform", System.getProperty("os.name")+" "+
                                          System.getProperty("os.version"));
    text = text.replaceFirst("@system", System.getProperty("os.arch"));
    // Gives country and language joined by a comma, for example "US,en".
    text = text.replaceFirst("@location", System.getProperty("user.country")+","+
                                          System.getProperty("user.language"));
    text = text.replaceFirst("@copyright", local.getBundleStr("copyright"));

    JEditorPane aboutPane = new JEditorPane();
    aboutPane.setOpaque(false);
    aboutPane.setContentType("text/html");
    // Stops a charset meta tag in the help HTML from making setText fail or reload the document in
    // another encoding.
    aboutPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
    aboutPane.setText(text);
    aboutPane.setEditable(false);
    aboutPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent evt) {
        jepHyperlinkUpdate(evt);
      }
    });

    // Add the editor panel to the content panel
    panelRight.add(aboutPane, BorderLayout.CENTER);

    // noticeOptions must hold at least five ';'-separated labels in the order OK, credits,
    // version, license, config; fewer entries make the indexing below throw
    // ArrayIndexOutOfBoundsException.
    String[] options = local.getBundleStr("noticeOptions").split(";");

    // Create the buttons panel
    JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    // Keeps a 10-pixel gap below and to the right of the buttons.
    btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
    btnPanel.setBackground(UIColors.ColorGray86);

    // Create config button
    JButton configBtn = new JButton(options[4]);
    configBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        showConfig();
      }
    });

    // Add config button to button panel
    btnPanel.add(configBtn);

    // Create license button
    JButton licenseBtn = new JButton(options[3]);
    licenseBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        showLicense();
      }
    });

    // Add license button to button panel
    btnPanel.add(licenseBtn);

    // Create version button
    JButton versionBtn = new JButton(options[2]);
    versionBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        checkVersion();
      }
    });

    // Add version button to button panel
    btnPanel.add(versionBtn);

    // Create credits button
    JButton creditBtn = new JButton(options[1]);
    creditBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        showCredits();
      }
    });

    // Add credit button to button panel
    btnPanel.add(creditBtn);

    // Add some space
    JLabel dummyBtn = new JLabel("          ");
    btnPanel.add(dummyBtn);

    // Create the ok button and add it to the button panel
    JButton okBtn = new JButton(options[0]);
    okBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        close();
      }
    });
    // Pressing Enter anywhere in the dialog triggers OK and closes it.
    getRootPane().setDefaultButton(okBtn);

    // Add the ok button to the button panel
    btnPanel.add(okBtn);

    // Add the  button panel to the content panel
    panelRight.add(btnPanel, BorderLayout.SOUTH);

    // Create another panel for the content panel
    JPanel panelContent = new JPanel();
    panelContent.setBackground(UIColors.ColorGray86);
    panelContent.setLayout(new BorderLayout());

    // Add some space left to the content panel
    panelContent.add(new JLabel("  "), BorderLayout.WEST);

    // Add the right panel to the content panel
    panelContent.add(panelRight, BorderLayout.CENTER);

    // Add the content panel to the frame
    getContentPane().add(panelContent, BorderLayout.CENTER);

    // Show the about box
    setVisible(true);
  }

  /**
   * Shows the text built by CreateDumpInfo in a scroll box titled with the application title,
   * version and "Configuration".
   */
  private void showConfig() {
    CreateDumpInfo sdi = new CreateDumpInfo(local);
    new ShowScrollBox(title+" "+local.getBundleStr("version")+" - Configuration",
      "txt/plain", sdi.dumpInfo());
  }

  /**
   * License and credits use the same steps: resolve a bundle-named file under helpfiles/ and show
   * it with the logo in an auto-scrolling box.
   */
  private void showLicense() {
    String strURL = "helpfiles/"+local.getBundleStr("licensefile");
    URL url = local.getURL(strURL);
    ImageIcon logo = new ImageIcon(local.getURL("resources/bxpLogo.gif"));
    new ShowAutoscrollBox(title+" "+local.getBundleStr("version")+" - License",
                         url, logo);
  }

  private void showCredits() {
    String strURL = "helpfiles/"+local.getBundleStr("creditsfile");
    URL url = local.getURL(strURL);
    ImageIcon logo = new ImageIcon(local.getURL("resources/bxpLogo.gif"));
    new ShowAutoscrollBox(title+" "+local.getBundleStr("version")+" - Credits",
                         url, logo);
  }

  /**
   * Reads the version property from the server file named by versionFile. A missing key counts as
   * an error, and any other value is checked against the local bundle version.
   */
  private void checkVersion() {
    Properties version = Utils.getVersionOnServer(local.getBundleStr("versionFile"));
    if (version.containsKey("version"))
    {
      // Removes quotes and semicolons and adds a V prefix, for example "1.3"; becomes "V1.3" so it
      // matches the local format.
      String versionStr = "V"+version.getProperty("version").replace('"', ' ').
                                      replace(';', ' ').trim();

      // Numeric parts are compared by value, so "V1.10" counts as newer than "V1.9".
      if (compareVersions(versionStr, local.getBundleStr("version")) > 0)
      {
        // JOptionPane stacks these five components vertically; the two blank labels add space
        // around the download link.
        Object[] about = new Object[5];

        String tmp = local.getBundleStr("versionNew").replaceFirst("@app", title);
        tmp = tmp.replaceFirst("@ver", versionStr);

        about[0] = Utils.createLabel(tmp, Color.black);
        about[1] = Utils.createLabel(local.getBundleStr("versionNew1"), Color.black);
        about[2] = Utils.createLabel("                         ", Color.black);
        about[3] = new LinkLabel(title+" Version "+versionStr,
          local.getBundleStr("link2Download"), Color.blue);
        about[4] = Utils.createLabel("                         ", Color.black);

        JOptionPane.showMessageDialog(this, about, title+" "+
          local.getBundleStr("version"), JOptionPane.INFORMATION_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(this, local.getBundleStr("versionOk"),
          title+" "+local.getBundleStr("version"),
          JOptionPane.INFORMATION_MESSAGE);
      }
    } else {
      JOptionPane.showMessageDialog(this, local.getBundleStr("versionErr"),
        title+" "+local.getBundleStr("version"), JOptionPane.ERROR_MESSAGE);
    }
  }

  public void close() {
    dispose();
  }

  private void jepHyperlinkUpdate(HyperlinkEvent e) {
    // Only clicks matter; hovering over a link fires ENTERED or EXITED events, which are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      // Links that cannot be resolved to a URL are ignored
      String url = e.getURL() != null ? e.getURL().toExternalForm() : null;
      if (url != null)
      {
        BrowserControl bc = new BrowserControl();
        bc.displayURL(url);
      }
    }
  }
}
