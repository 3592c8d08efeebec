/*
 * Builds and shows one modal OK/Cancel settings form made of six panels: device, serial port,
 * proxy, activities, diagram colors and data directory. The form is filled from a Settings object
 * that is re-read first. The device combo and the color buttons rely on parallel arrays
 * (deviceStrings/images, colSq/radBu) that getUserInput fills and that the nested renderer and
 * ButtonAction index into, so these arrays must exist before those helpers run. Activity add,
 * rename and delete, color picks and the directory chooser write into Settings at once, while
 * device, port, proxy and colors are committed only on OK. On Cancel only the data directory is
 * restored.
 */
package dalvatec.setting;

import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.resource.Localizer;
import dalvatec.util.ColoredSquare;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class SettingsDialog {

  /**
   * Holds Integer positions into deviceStrings and images rather than device names;
   * ComboBoxRenderer turns each position into label text and an icon.
   */
  public JComboBox devices;
  public JTextField proxy;

  private Component comp;
  Settings settings;
  private JTextField jtfDataDir;

  private JList activityList;
  /**
   * Color button c gets action number COL_BUTTON + c, so ButtonAction recovers c by subtraction;
   * the base must stay above the activity numbers 1 to 3, or a color button would run an activity
   * branch.
   */
  final int COL_BUTTON = 10;

  ColoredSquare[] colSq;
  JRadioButton[] radBu;
  /**
   * Static so that createImageIcon and the static nested classes can reach it; every new dialog
   * overwrites it.
   */
  private static Localizer local;
  /**
   * Caller-supplied map that receives old-to-new name pairs when an activity is renamed; if it is
   * null, renames are not recorded.
   */
  private Hashtable actChanges;

  /**
   * Parallel to deviceStrings: the same position selects a device's icon and its display text.
   */
  protected ImageIcon[] images;
  protected String[] deviceStrings;

  public SettingsDialog(Component comp, Localizer local) {
      this.comp = comp;
      SettingsDialog.local = local;
  }

  public boolean getUserInput(Settings mysettings, Hashtable argActChanges) {
    settings = mysettings;
    // Reloaded before any field is read, so the form shows what readSettings loads.
    settings.readSettings();

    // save actual settings in case of cancellation
    String bakDataDir = settings.getDataDirectory();

    actChanges = argActChanges;
    Object message[] = new Object[6];

    JPanel devpanel = new JPanel();
    devpanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsDevice")));
    devpanel.setLayout(new GridLayout(1, 1));
    HashMap ccDeviceList = CCDeviceManager.getCCDeviceList();
    deviceStrings = new String[ccDeviceList.size()];
    images = new ImageIcon[deviceStrings.length];
    Integer[] intArray = new Integer[deviceStrings.length];

    // Position idx ties together a device key, its display string, its icon and its combo item.
    // The order follows HashMap iteration, so positions are only consistent within this dialog. If
    // no key equals the stored device name, myidx stays 0 and the first device is preselected.
    Iterator it = ccDeviceList.keySet().iterator();
    int idx = 0, myidx = 0;
    while (it.hasNext()) {
      String tmpKey = (String)it.next();
      // The display text is "key - manufacturer". On OK the text is cut at its first space to
      // recover the key (e.g. "ABC - Maker" gives "ABC"), so a key must contain no space.
      deviceStrings[idx] = tmpKey + " - " + ((CCDevice)ccDeviceList.get(tmpKey)).getCcDeviceManufacturer();
      intArray[idx] = new Integer(idx);
      // The icon path is resources/<key>.gif; when it cannot be found, createImageIcon returns
      // null and the combo row shows only text.
      images[idx] = createImageIcon("resources/" + tmpKey + ".gif");

      if (settings.getCcDevName().equals(tmpKey))
        myidx = idx;
      idx++;
    }

    ComboBoxRenderer renderer = new ComboBoxRenderer(this);
    // This preferred size on the shared renderer label sets the height of every combo row.
    renderer.setPreferredSize(new Dimension(26, 26));

    devices = new JComboBox(intArray);
    devices.setRenderer(renderer);
    devices.setSelectedIndex(myidx);
    devpanel.add(devices);

    JPanel comPanel = new JPanel();
    comPanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsSerialPort")));
    comPanel.setLayout(new GridLayout(2, 1));

    JComboBox combo2 = new JComboBox();
    new Utils(local);
    Vector spNames = null;
    try {spNames = Utils.serialPorts();} catch(Exception e) {
      spNames = new Vector();
      spNames.add(local.getBundleStr("serialPortNoCommAPI"));
    };
    // The first port is the fallback preselection when no entry matches the stored port.
    String preselectSerialPort = spNames.firstElement().toString();

    for (int i = 0; i < spNames.size(); i++) {

		String serialPortName = spNames.get(i).toString();

		// The stored port is only the part before the first space (see the OK branch), while list
		// entries may carry more text, so that part has to match whole.
		if(serialPortName.equals(settings.getCcDevSerialPort()) || serialPortName.startsWith(settings.getCcDevSerialPort() + " "))
			preselectSerialPort = serialPortName;
		
		combo2.addItem(serialPortName);
    }
    combo2.setSelectedItem(preselectSerialPort);
    comPanel.add(new JLabel(local.getBundleStr("serialPortSelect")));
    comPanel.add(combo2);

    proxy = new JTextField();
    proxy.setText(settings.getProxy());

	JPanel proxypanel = new JPanel();
    proxypanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsProxy")));
    proxypanel.setLayout(new GridLayout(1, 1));
    proxypanel.add(proxy);

    // The list shows the Settings activity vector; after each change, ButtonAction calls
    // setListData on it so the display follows the vector.
    activityList = new JList(settings.getActivity());
    activityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JButton newActivity = new JButton(local.getBundleStr("optionsNew"), new ImageIcon(local.getURL("resources/New16.gif")));
    JButton renActivity = new JButton(local.getBundleStr("optionsWrk"), new ImageIcon(local.getURL("resources/Edit16.gif")));
    JButton delActivity = new JButton(local.getBundleStr("optionsDel"), new ImageIcon(local.getURL("resources/Delete16.gif")));

    // The numbers 1, 2 and 3 choose the new, rename and delete branches in
    // ButtonAction.actionPerformed.
    newActivity.addActionListener(new ButtonAction(this, 1));
    renActivity.addActionListener(new ButtonAction(this, 2));
    delActivity.addActionListener(new ButtonAction(this, 3));

    JPanel buttonpanel = new JPanel();
    buttonpanel.setLayout(new GridLayout(1, 3));
    buttonpanel.add(newActivity);
    buttonpanel.add(renActivity);
    buttonpanel.add(delActivity);

    JPanel activityPanel = new JPanel();
    activityPanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsActivity")));
    activityPanel.setLayout(new BoxLayout(activityPanel, BoxLayout.Y_AXIS));

	JScrollPane jsp = new JScrollPane(activityList);
	jsp.setPreferredSize(new Dimension(200, 100));

    activityPanel.add(jsp);
    activityPanel.add(buttonpanel);

    JPanel colorPanel = new JPanel();
    colorPanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsDiaColor")));
    // The rows are fixed at 4, so GridLayout adds columns when there are more than 16 colors.
    colorPanel.setLayout(new GridLayout(4, 4));
    colSq = new ColoredSquare[settings.getColors().size()];
    radBu = new JRadioButton[settings.getColors().size()];

    for (int c = 0; c < settings.getColors().size(); c++) {
      // Each ColoredSquare serves as its radio button's icon, so a later setColor on the square
      // changes the swatch the button shows.
      colSq[c] = new ColoredSquare((Color) settings.getColors().elementAt(c));
      radBu[c] = new JRadioButton(local.getBundleStr("settingsColor") + " " + (c + 1),
                                  (ColoredSquare)colSq[c], false);
      colorPanel.add(radBu[c]);
      radBu[c].addActionListener(new ButtonAction(this, (COL_BUTTON + c)));
    }

    // data directory
	JPanel dirPanel = new JPanel();
    dirPanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsDirectories")));
    dirPanel.setLayout(new GridBagLayout());

    // Read-only: it changes only through the chooser adapter, which keeps it equal to
    // settings.getDataDirectory().
    jtfDataDir = new JTextField(settings.getDataDirectory() + "");
    jtfDataDir.setEditable(false);
    JLabel jlDataDir = new JLabel(local.getBundleStr("settingsDataDirectory"));
    JButton jbDataDir = new JButton(new ImageIcon(local.getURL("resources/Open16.gif")));
    jbDataDir.setText("                       "); // Anpassung an GUI
    jbDataDir.setHorizontalTextPosition(SwingConstants.CENTER);
    jbDataDir.addActionListener(new SettingsDialog_jbDataDir_actionAdapter(this));


    // create data year directory
    JCheckBox jcb1 = new JCheckBox(local.getBundleStr("settingsCreateDataYearDir"));
    jcb1.setSelected(settings.isCreateDataYearDir());

	// create hac2b-XP compatible logfiles
    JCheckBox jcb2 = new JCheckBox(local.getBundleStr("settingsCreateHac2bXpLog"));
    jcb2.setSelected(settings.isCreateHac2bXpLog());

    // Grid layout: row 0 holds the label, the field and the button, and the field takes all extra
    // width (weightx 1.0). The two check boxes span all three columns in rows 1 and 2.
    dirPanel.add(jlDataDir, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 3, 8, 0), 1, 0));
    dirPanel.add(jtfDataDir, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 8, 0), 165, -2));
    dirPanel.add(jbDataDir, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), -77, -8));
    dirPanel.add(jcb1, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets(0, 3, 0, 0), 1, 0));
    dirPanel.add(jcb2, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets(0, 3, 0, 0), 1, 0));
    
    message[0] = devpanel;
    message[1] = comPanel;
    message[2] = proxypanel;
    message[3] = activityPanel;
    message[4] = colorPanel;
    message[5] = dirPanel;

    // Blocks until the form closes; the activity, color and directory listeners above all run
    // while it is open.
    int ret = JOptionPane.showConfirmDialog(comp, message, local.getBundleStr("settingsFurther"), JOptionPane.OK_CANCEL_OPTION);

    try {
      if (ret == JOptionPane.OK_OPTION) {

        settings.setProxy(proxy.getText());
        settings.setCreateDataYearDir(jcb1.isSelected());
        settings.setCreateHac2bXpLog(jcb2.isSelected());

        String tmpCcDevName = deviceStrings[devices.getSelectedIndex()];
        // Recovers the device key from "key - manufacturer" by keeping the text before the first
        // space.
        settings.setCcDevName(tmpCcDevName.substring(0, tmpCcDevName.indexOf(' '))); // cuts off the manufacturer
        String tmpCcDevSerialPort = combo2.getSelectedItem().toString();

        // The localized "not found" and "no comm API" entries are stored as the string "null"; any
        // other entry is expected to have a space after the port name, which is kept.
        if (	tmpCcDevSerialPort.equals(local.getBundleStr("serialPortNotFound")) | 
        		tmpCcDevSerialPort.equals(local.getBundleStr("serialPortNoCommAPI"))	)
          settings.setCcDevSerialPort("null");
        else
          settings.setCcDevSerialPort(tmpCcDevSerialPort.substring(0, tmpCcDevSerialPort.indexOf(' ')));

        // The squares already hold every pick, because ButtonAction updated them together with
        // settings.colors; this copies them back before both saves.
        for (int d = 0; d < settings.colors.size(); d++)
          settings.getColors().set(d, (Color) colSq[d].getColor());
        settings.saveColors();

        settings.saveSettings();
      } else
        settings.setDataDirectory(bakDataDir);

    } catch (Exception ex) {
      // Any exception thrown while committing shows the localized settingsError1 message instead
      // of propagating to the caller.
      JOptionPane.showMessageDialog(comp, local.getBundleStr("settingsError1"), "Error", JOptionPane.ERROR_MESSAGE);
    }
    return false;
  }


  /**
   * Resolves the path through the shared Localizer. It returns null and logs to stderr when the
   * resource is missing, so callers must accept a null icon.
   */
  protected static ImageIcon createImageIcon(String path) {
    URL imgURL = local.getURL(path);
    if (imgURL != null) {
      return new ImageIcon(imgURL);
    } else {
      System.err.println("Couldn't find file: " + path);
      return null;
    }
  }
  
  /**
   * One action class serves every button; no picks the behaviour: 1 new, 2 rename, 3 delete,
   * COL_BUTTON and above a color. Cases 1 and 2 leave the switch and share the name dialog below,
   * while delete and color return early.
   */
  public static class ButtonAction extends AbstractAction {
    private int no;
    final SettingsDialog dialog;

    ButtonAction(SettingsDialog dialog, int argNo) {
        super("Button");
        this.dialog = dialog;
	no = argNo;
    }

    public void actionPerformed(ActionEvent e) {

      // Stays empty for a new activity, so getActivityAVSType("") decides which speed box starts
      // checked.
      String activityName = "";
      Color selcol = Color.white;
      switch (no) {
        case 1:
          break;
        case 2:

          // chosen activity name
          if (dialog.activityList.getSelectedIndex() >= 0) {
            activityName = (String) dialog.activityList.getSelectedValue();
          } else {
            dialog.errorMessage(1);
            return;
          }
          break;
        case 3:

          // delete a selected activity
          if (dialog.activityList.getSelectedIndex() >= 0) {
            // Asks for confirmation first. The name is removed from the vector and saved only if
            // settings.deleteActivity succeeds; otherwise code 2 shows settingsError4.
            String selname = (String) dialog.activityList.getSelectedValue();
            int conf = JOptionPane.showConfirmDialog(dialog.comp, local.getBundleStr("settingsError3") + selname, "Warning", JOptionPane.OK_CANCEL_OPTION);
            if (conf == JOptionPane.OK_OPTION) {
              if (!dialog.settings.deleteActivity(selname))
                dialog.errorMessage(2);
              else {
                dialog.settings.getActivity().removeElement(selname);
                dialog.settings.saveActivity();
              }
            }

            // Runs whether or not the deletion was confirmed, so the list always matches the
            // current vector.
            dialog.activityList.setListData(dialog.settings.activity);
            dialog.activityList.updateUI();
          } else {
            dialog.errorMessage(1);
          }
          return;
        default:

          // chosen color
          if (no >= dialog.COL_BUTTON) {
            selcol = (Color) dialog.settings.colors.elementAt(no - dialog.COL_BUTTON);
            // JColorChooser returns null on cancel; the old color is then kept, but it is still
            // written back and the square is reset to it.
            Color ret = JColorChooser.showDialog(null,local.getBundleStr("settingsChooseCol"), selcol);
            if (ret != null)
                selcol = ret;
            dialog.settings.colors.set((no - dialog.COL_BUTTON), selcol);

            dialog.colSq[no - dialog.COL_BUTTON].setColor(selcol);
            // Deselecting makes the radio button act like a push button, so the same color can be
            // clicked again.
            dialog.radBu[no - dialog.COL_BUTTON].setSelected(false);
            dialog.radBu[no - dialog.COL_BUTTON].updateUI();
          }
          return;
      }

      // rename/new activity
      String dialogName;
      if (no == 1) {
          dialogName = local.getBundleStr("settingsInput");
      } else {
          dialogName = local.getBundleStr("settingsChange");
      }
      Object message[] = new Object[2];

      JPanel valuepanel = new JPanel();
      valuepanel.setLayout(new GridLayout(1, 2));
      valuepanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsActivity")));

      JTextField name = new JTextField(activityName);
      valuepanel.add(new JLabel(local.getBundleStr("settingsLab")));
      valuepanel.add(name);

      // The listeners below keep exactly one box checked: checking one clears the other, and
      // unchecking one checks the other.
      final JCheckBox checkBox1 = new JCheckBox("km/h");
      final JCheckBox checkBox2 = new JCheckBox("min/km");

      JPanel avspanel = new JPanel();
      avspanel.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("settingsAVS")));
      avspanel.setLayout(new GridLayout(1, 2));

      // type 0 is km/h, anything else min/km
      if (dialog.settings.getActivityAVSType(activityName) == 0) {
          checkBox1.setSelected(true);
      } else {
          checkBox2.setSelected(true);
      }
      checkBox1.addActionListener(new java.awt.event.ActionListener() {

          public void actionPerformed(ActionEvent event) {
              if (checkBox1.isSelected()) {
                  checkBox2.setSelected(false);
              }
              else {
                  checkBox2.setSelected(true);
              }
          }
      });
      checkBox2.addActionListener(new java.awt.event.ActionListener() {

          public void actionPerformed(ActionEvent event) {
              if (checkBox2.isSelected()) {
                  checkBox1.setSelected(false);
              }
              else {
                  checkBox1.setSelected(true);
              }
          }
      });
      avspanel.add(checkBox1);
      avspanel.add(checkBox2);

      message[0] = valuepanel;
      message[1] = avspanel;

      int ret = JOptionPane.showConfirmDialog(dialog.comp, message, dialogName, JOptionPane.OK_CANCEL_OPTION);

      // An empty name, or closing the form without OK, leaves the settings untouched.
      if (ret == JOptionPane.OK_OPTION && name != null && name.getText() != null && name.getText().length() > 0) {
          String newName = name.getText();

          // test for invalid signs
          if (newName.indexOf(";") >= 0 || newName.indexOf(",") >= 0) {
              newName = newName.replace(',', '_');
              newName = newName.replace(';', '_');
          }

          // Type 0 is stored for km/h and 1 for min/km, the same coding that getActivityAVSType is
          // tested against above.
          int actAvsType = 0;
          if (!checkBox1.isSelected()) {
              actAvsType = 1;
          }
          // A new name is appended without a check for duplicates, and changeActivity gets the new
          // name as both its new and old argument.
          if (no == 1) {
              // set new activity
              dialog.settings.activity.addElement(newName);
              dialog.settings.changeActivity(newName, newName, actAvsType);
          } else {
              // set changed activity
              int idx = dialog.settings.activity.indexOf(activityName);
              dialog.settings.activity.set(idx, newName);
              dialog.settings.changeActivity(newName, activityName, actAvsType);

              // added for existing files
              if (dialog.actChanges != null && !newName.equals(activityName)) {
                  dialog.actChanges.put(activityName, newName);
              }
          }

          // Every add or rename is saved at once, independent of the main form's OK or Cancel.
          dialog.settings.saveActivity();
          dialog.activityList.setListData(dialog.settings.activity);
          dialog.activityList.updateUI();
      }
    }
  }

  /**
   * Code 1 means nothing is selected (settingsError2) and code 2 means deletion failed
   * (settingsError4); any other code shows an empty message.
   */
  void errorMessage(int no) {
      String message = "";
      if (no == 1) {
          message = local.getBundleStr("settingsError2");
      } else if (no == 2) {
          message = local.getBundleStr("settingsError4");
      }
      JOptionPane.showMessageDialog(comp, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Opens a directories-only chooser that starts at the current data directory. On approval it
   * sets the data directory, updates the read-only field and creates the folder if it is missing.
   */
  class SettingsDialog_jbDataDir_actionAdapter implements ActionListener {
      private SettingsDialog adaptee;
      SettingsDialog_jbDataDir_actionAdapter(SettingsDialog adaptee) {
          this.adaptee = adaptee;
      }

      public void actionPerformed(ActionEvent e) {
          File tmpDir;
          JFileChooser chooser =
                  new JFileChooser(settings.getDataDirectory());
          chooser.setDialogTitle(
            local.getBundleStr("progname") + " - " +
                  local.getBundleStr("settingDirectoryCooser"));
          chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          if (chooser.showDialog(comp, "Ok") == JFileChooser.
                APPROVE_OPTION) {
              settings.setDataDirectory(chooser.getSelectedFile().
                                        getAbsolutePath());
              // The export and import directories are reset to follow the newly chosen data
              // directory.
              settings.setCdmExpDir(settings.getDataDirectory());
              settings.setCdmImpDir(settings.getDataDirectory());

              jtfDataDir.setText(settings.getDataDirectory());
              tmpDir = new File(settings.getDataDirectory());
              if (!tmpDir.exists()) {
                  tmpDir.mkdirs();
              }
          }
      }
  }
  /**
   * This class modifies a JLabel so that it can be used
   * in a ListCellRenderer for a list that contains
   * indices into the device icons and names.
   */
  static class ComboBoxRenderer extends JLabel
      implements ListCellRenderer {

    final SettingsDialog dialog;

    public ComboBoxRenderer(SettingsDialog dialog) {
        this.dialog = dialog;
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }

    /*
     * This method finds the image and text corresponding
     * to the selected value and returns the label, set up
     * to display the text and image.
     */
    public Component getListCellRendererComponent(
                                       JList list,
                                       Object value,
                                       int index,
                                       boolean isSelected,
                                       boolean cellHasFocus) {
      //Get the selected index. (The index param isn't
      //always valid, so just use the value.)
      int selectedIndex = ((Integer) value).intValue();

      // One JLabel instance paints every cell, so the colors, icon and text must be set again on
      // each call, or the values from the previous cell would carry over.
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      //Set the icon and text.
      ImageIcon icon = dialog.images[selectedIndex];
      String dev = dialog.deviceStrings[selectedIndex];
      setIcon(icon);
      setText(dev);
      return this;
    }
  }
}
