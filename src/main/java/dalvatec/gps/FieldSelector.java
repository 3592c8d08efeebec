/*
 * Lets the user choose, in a dialog, which named columns a comma-separated line contains and in
 * what order, then decodes lines by that order. The constructor receives the column names and the
 * indices of latitude, longitude, height, date and time within them. The dialog moves names
 * between an available list and a chosen list; setStdFields fills the chosen list directly
 * instead. decodeLine maps the n-th token of a line to the n-th chosen name and looks up that
 * name's index in the full list. If the index is one of the five known ones, the token is stored
 * and later returned by the getters.
 */
package dalvatec.gps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The <code>FieldSelector</code> class allows the selection and 
 * order of columns to be read in
 * 
 */
public class FieldSelector
{
  /**
   * input shows the names still available and output shows the chosen ones in column order;
   * ButtonAction refreshes both views from the vectors below.
   */
  private JList input, output;
  private Vector inputData = new Vector();
  /**
   * The order of outputData defines which column of a line holds which field.
   */
  private Vector outputData = new Vector();
  final String SEPARATOR = ","; 
  final String COMMENT = "#"; 
  private String title;
  private String[] fields;
  private String[] fieldNo;
  private String longitude;
  private String latitude;
  private String height;
  private String date;
  private String time;
  
  /**
   * Indices into fields for latitude, longitude, height, date and time; these defaults stay if the
   * constructor gets fewer than five numbers.
   */
  int    FD_LAT = 0;
  int    FD_LON = 1;
  int    FD_HIG = 3;
  int    FD_DAT = 4;
  int    FD_TIM = 6;
  
  /**
   * Standardkonstruktor
   *
   */  
  public FieldSelector(String argTitle, String[] argFields, String[] argFieldNo)
  {
    fields = argFields;
    fieldNo = argFieldNo;

    title = argTitle;

    // Eingangsdaten
    for (int i = 0; i < fields.length; i++)
    {
      inputData.addElement(fields[i]);
    }

    // fieldNo must list, in this order, the positions of latitude, longitude, height, date and
    // time in argFields; a non-numeric entry makes parseInt throw.
    if (fieldNo.length >= 5)
    {
      FD_LAT = Integer.parseInt(fieldNo[0]);
      FD_LON = Integer.parseInt(fieldNo[1]);
      FD_HIG = Integer.parseInt(fieldNo[2]);
      FD_DAT = Integer.parseInt(fieldNo[3]);
      FD_TIM = Integer.parseInt(fieldNo[4]);
    }
    else
    {
      System.err.println("FieldSelector.FieldSelector: Unzulaessige Formatdefinition");
    }

    input = new JList(inputData);
    // output starts with no entries; ButtonAction later fills it from outputData.
    output = new JList();
    
    // Einfachauswahl
    input.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    output.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
  
  /**
   * Soll die Auswahl der Eingangs- und Ausgangsdaten anzeigen.
   *
   */  
  public void getUserInput()
  {
      // Objekt erzeugen
      final Object[] message = new Object[1];

      // Panel erzeugen
      JPanel mainpanel = new JPanel();
      // Three columns: available names, the move buttons, chosen names.
      mainpanel.setLayout(new GridLayout(1,3));
      JPanel left = new JPanel();
      JPanel middle = new JPanel();
      JPanel right = new JPanel();
      TitledBorder titledBorder = new TitledBorder(new EtchedBorder());
      left.setBorder(titledBorder);
      right.setBorder(titledBorder);
      middle.setLayout(new BorderLayout());
            
      // Scrollpanes
      JScrollPane paneLeft = new JScrollPane(input);
      JScrollPane paneRight = new JScrollPane(output);
      paneLeft.setPreferredSize(new Dimension(160, 140));
      paneRight.setPreferredSize(new Dimension(160, 140));

      // Daten hinzufügen
      left.add(paneLeft);
      right.add(paneRight);

      // Buttons einrichten
      JButton buttonLeft = new JButton(
        new ImageIcon(
          FieldSelector.class.getResource("resources/Back16.gif")));
      JButton buttonRight = new JButton(
        new ImageIcon(
          FieldSelector.class.getResource("resources/Forward16.gif")));
      buttonLeft.addActionListener(new ButtonAction(this, 1));
      buttonRight.addActionListener(new ButtonAction(this, 2));
      
      // Panel einrichten
      JPanel buttonPanel = new JPanel();
      // With five rows and eleven components, GridLayout uses three columns. buttonRight therefore
      // lands in the middle of the second row and buttonLeft in the middle of the fourth, with
      // blank labels filling the other cells.
      buttonPanel.setLayout(new GridLayout(5,3));
      buttonPanel.add(new JLabel());
      buttonPanel.add(new JLabel());
      buttonPanel.add(new JLabel());
      buttonPanel.add(new JLabel());
      buttonPanel.add(buttonRight);
      buttonPanel.add(new JLabel());
      buttonPanel.add(new JLabel());
      buttonPanel.add(new JLabel());
      buttonPanel.add(new JLabel());
      buttonPanel.add(new JLabel());
      buttonPanel.add(buttonLeft);
      middle.add(buttonPanel, BorderLayout.CENTER);
      
      // Anzeige einrichten
      mainpanel.add(left);
      mainpanel.add(middle);
      mainpanel.add(right);
                  
      message[0] = mainpanel;
       
      // The dialog is modal and its chosen option is ignored; once it closes, the selection
      // remains in outputData.
      JOptionPane.showConfirmDialog(null, message, title, JOptionPane.DEFAULT_OPTION);
  }

  /**
   * Action shared by both arrow buttons. no 1 moves the selected chosen name back to the available
   * list, and no 2 moves the selected available name to the end of the chosen list.
   */
  public static class ButtonAction extends AbstractAction
  {
    private int no;
    /**
     * As a nested class it may read the owner's private lists and vectors directly.
     */
    final FieldSelector owner;

    ButtonAction(FieldSelector selector, int argNo)
    {
      super("Button");
      owner = selector;
      no = argNo;
    }

    public void actionPerformed(ActionEvent e)
    {
      String selection = null;

      switch (no)
      {
        case 1 : // links
          // With no selection nothing moves, but the views are still refreshed below.
          if (! owner.output.isSelectionEmpty())
          {
            selection = (String) owner.output.getSelectedValue();
            // A name moved back goes to the end of the available list, not to its former place.
            owner.inputData.addElement(selection);
            owner.outputData.removeElement(selection);
          }
          break;

        case 2 : // rechts
          if (! owner.input.isSelectionEmpty())
          {
            selection = (String) owner.input.getSelectedValue();
            owner.inputData.removeElement(selection);
            owner.outputData.addElement(selection);
          }
          break;
      }
      
      // aktualisieren
      owner.input.setListData(owner.inputData);
      owner.output.setListData(owner.outputData);
      owner.input.updateUI();
      owner.output.updateUI();
    }
  }

  /**
   * Soll die Pflichtfelder(Lat/Lon) in der Auswahl vorhanden sein.
   * 
   * @return boolean
   */  
  public boolean checkMinFields()
  {
    // decodeLine can only set latitude and longitude when both names are among the chosen columns.
    if (outputData.contains(fields[FD_LAT]) && outputData.contains(fields[FD_LON]))
      return true;
    else
      return false;
  }
  
  /**
   * Soll die Felder in den Ausgangsfelder setzen.
   *
   */  
  public void setStdFields()
  {
    // The chosen order becomes latitude, longitude, height, date, time, so lines must have their
    // columns in that order; calling this again appends the five names a second time.
    outputData.addElement(fields[FD_LAT]);
    outputData.addElement(fields[FD_LON]);
    outputData.addElement(fields[FD_HIG]);
    outputData.addElement(fields[FD_DAT]);
    outputData.addElement(fields[FD_TIM]);
  }
  
  /**
   * Methode zum Zerlegen einer Zeile.
   *
   */  
  public boolean decodeLine(String argLine)
  {
    // Vorbereitungen
    longitude = "0.0";
    // Defaults that the getters return when a field is missing from the line or was not chosen.
    latitude = "0.0";
    height = "0.0";
    date = "";
    time = "000000";
    
    // Zeile lesen und Token bilden
    if (argLine == null || argLine.length() < 1)
    {
      // Null or empty line; the fields keep the defaults set above.
      return false;
    }
                
    // Kommentar
    if (argLine.indexOf(COMMENT) == 0)
    {
      // Only a # in the first column marks a comment line.
      return false;
    }

    // Trenner
    if (argLine.indexOf(SEPARATOR) < 0)
    {
      // A line without a comma is never decoded, even if it has one useful column.
      return false;
    }

    // StringTokenizer returns no empty tokens, so ",," counts as one separator and later values
    // move one column left.
    StringTokenizer strTok = new StringTokenizer(argLine, SEPARATOR);
    // Example with fields {lat, lon, x, alt, date, y, time} and the default indices, chosen order
    // lon, lat: for "8.5, 49.1", token 0 maps to outputData[0] = lon, whose index 1 equals FD_LON,
    // so longitude becomes "8.5" and "49.1" becomes latitude.
    int num = 0;
    // solange Tokens
    while (strTok.hasMoreTokens())
    {
      // naechstes Token
      String tok = strTok.nextToken();
                    
      // Trim
      tok = tok.trim();
                    
      // interne Feldnummer
      int iNo = getInternalNo(num++);

      // if latitude
      if (iNo == FD_LAT)
      {
        latitude = tok;
      }
       
      // else if longitude
      else if (iNo == FD_LON)
      {
        longitude = tok;
      }
       
      // else if hoehe
      else if (iNo == FD_HIG)
      {
        height = tok;
      }
       
      // else if date
      else if (iNo == FD_DAT)
      {
        date = tok;
      }
       
      // else if time
      else if (iNo == FD_TIM)
      {
        time = tok;
      }
    }
    // Returns true even when no token matched a known field.
    return true;
  }

  /**
   * Methode zum Ermitteln der internen Feldnummer.
   * 
   * @param argFieldNum
   * @return int
   */  
  private int getInternalNo(int argFieldNum)
  {
    // where view position
    if (argFieldNum < outputData.size())
    {
      // Tokens beyond the chosen list, or names not found in fields, give -1, which matches no FD_
      // index, so those columns are ignored; if a name occurs twice in fields, its first index is
      // used.
      String tok = (String) outputData.elementAt(argFieldNum);
 
      // where internal position
      for (int i = 0; i < fields.length; i++)
      {
        if (tok.equals(fields[i]))
        {
          return i;
        }
      }
      return -1;
    }
    else
    {
      return -1;
    }
  }
  
  /**
   * Methode zum Ermitteln der longitude.
   * 
   * @return longitude
   */  
  public String getLongitude()
  {
    return longitude;
  }

  /**
   * Methode zum Ermitteln der latitude.
   *                  
   * @return latitude
   */  
  public String getLatitude()
  {
    return latitude;
  }

  /**
   * Methode zum Ermitteln der Hoehe.
   *                 
   * @return height
   */  
  public String getHeight()
  {
    return height;
  }

  /**
   * Methode zum Ermitteln des Datums.
   *                 
   * @return date
   */  
  public String getDate()
  {
    return date;
  }

  /**
   * Methode zum Ermitteln der Zeit.
   *
   * @return time
   */  
  public String getTime()
  {
    return time;
  }

  /**
   * Methode zum Ermitteln der longitude als double-Wert.
   * 
   * @return double-Wert
   */  
  public double getLonValue()
  {
    // Parses the last decoded text and throws NumberFormatException if it is not a number; after a
    // rejected line it parses the default "0.0".
    return (double) Double.parseDouble(longitude);
  }

  /**
   * Methode zum Ermitteln der latitude als double-Wert.
   * 
   * @return double-Wert
   */  
  public double getLatValue()
  {
    return (double) Double.parseDouble(latitude);
  }

  /**
   * Methode zum Ermitteln der Hoehe als double-Wert.
   * 
   * @return double-Wert
   */  
  public double getHeightValue()
  {
    return (double) Double.parseDouble(height);
  }                
}
