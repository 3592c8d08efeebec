/*
 * Shows a 4×6 grid of toggle buttons labelled 11 to 34, where each button's array index equals its
 * tooth count. A button's background is its state: white means the cog is in mControls.KBRSet, and
 * light gray means it is not. A click flips the colour, adds or removes that cog, and asks the
 * controls to redraw.
 */
package dalvatec.util;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Controls für das wählen verschiedener Ritzel

class RzSelection extends JPanel implements ActionListener {
	JTextField s, e;
	public JButton button[]=new JButton[60]; // Knöpfe, Index = Zähnezahl
	RitzelControls mControls;

	public RzSelection(RitzelControls controls) {
      JButton b=null;
      mControls=controls;
		// Anlegen der Knöpfe
		GridLayout grid = new GridLayout(4, 6);
		setLayout(grid);
		for(int i=11;i<35;i++){
			button[i] = new JButton(new Integer(i).toString());
			button[i].setSize(10,10);
			button[i].setBackground(Color.lightGray);
			button[i].setBorder(RitzelRechner.border);
			add(button[i]);
			button[i].addActionListener(this);
		}
		// Farbwechsel für die aktuell gewählten Ritzel
		for (int nr=1; nr<mControls.KBRSet.nRitzel+1;nr++){
			// Marks the cogs already in the set. Only slots 11–34 hold buttons, so every current
			// cog count must lie in that range.
			button[mControls.KBRSet.nZRitzel[nr]].setBackground(Color.white);
		}
	}

	// Ein Button wurde gedückt

	public void actionPerformed(ActionEvent ev) {
		String label=ev.getActionCommand();
		// The action command is the button label, so parsing it yields the tooth count and the
		// array index.
		int i=new Integer(label).intValue();
		if (button[i].getBackground() == Color.lightGray) {
			button[i].setBackground(Color.white);
			mControls.KBRSet.AddRitzel(i);
			mControls.NeuZeichnen();
		}else{
			button[i].setBackground(Color.lightGray);
			mControls.KBRSet.RemoveRitzel(i);
			mControls.NeuZeichnen();
		}

	}
}
