/*
 * Shows the chainring tooth counts 20 to 59 as a 4 by 10 grid of toggle buttons. A white button
 * means that count is in the controls' KBRSet and a grey button means it is not. A click flips the
 * colour, adds the count to or removes it from KBRSet, and asks the controls to redraw.
 */
package dalvatec.util;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class KBSelection extends JPanel implements ActionListener
{
  JTextField s, e;
  RitzelControls mControls;
  /**
   * Indexed directly by tooth count, but only slots 20 to 59 get a button, so lower slots stay
   * null.
   */
  JButton button[] = new JButton[60];

  protected void addTextfeld( String name, GridBagLayout gridbag, GridBagConstraints c ) 
		    {
        JLabel text = new JLabel( name );
        gridbag.setConstraints( text, c );
        add( text );
    }

  public KBSelection(RitzelControls controls)
  {
    mControls = controls;
    GridLayout grid = new GridLayout(4,10);
    setLayout(grid);

    for (int i=20;i<60;i++)
    {
      button[i] = new JButton(new Integer(i).toString());
      button[i].setBackground(Color.lightGray);
      button[i].setBorder(RitzelRechner.border);
      add(button[i]);
      button[i].addActionListener(this);
    }

    // KBRSet is 1-based, so entries 1 through nKBlatt mark the counts already chosen as white.
    for (int nr=1;nr<mControls.KBRSet.nKBlatt+1;nr++)
    {
      button[mControls.KBRSet.nZKBlatt[nr]].setBackground(Color.white);
    }
  }

  public void actionPerformed(ActionEvent ev)
  {
    String label = ev.getActionCommand();

    // The button label is its tooth count, so parsing the action command gives back the array
    // index.
    int i = new Integer( label ).intValue();
    // The background colour is the only record of whether the button is selected.
    if ( button[i].getBackground() == Color.lightGray)
    {
      button[i].setBackground(Color.white);
      mControls.KBRSet.AddKBlatt(i);
      mControls.NeuZeichnen();
    }
    else
    {
      button[i].setBackground(Color.lightGray);    
      mControls.KBRSet.RemoveKBlatt(i);
      mControls.NeuZeichnen();
    }
  }
}
