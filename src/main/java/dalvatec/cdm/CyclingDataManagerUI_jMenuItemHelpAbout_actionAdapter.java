/*
 * Forwards action events of the help-about menu item to jMenuItemHelpAbout_actionPerformed of the
 * CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemHelpAbout_actionAdapter implements ActionListener {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_jMenuItemHelpAbout_actionAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemHelpAbout_actionPerformed(e);
	}
}
