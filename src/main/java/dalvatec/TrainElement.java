/*
 * Builds a panel with a label of the given text beside an empty text field, inside an etched
 * border whose title is a fixed string.
 */
package dalvatec;

import dalvatec.util.Utils;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TrainElement extends JPanel {
	public TrainElement( String text ) {
		setLayout( new BorderLayout() );
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel,BoxLayout.X_AXIS) );
		panel.setBorder( Utils.createTitledEtchedBorder("Montag, 07.01.2006") );
		panel.add( new JLabel(text) );
		panel.add( new JTextField() );
		add(panel,BorderLayout.CENTER);
	}
}
