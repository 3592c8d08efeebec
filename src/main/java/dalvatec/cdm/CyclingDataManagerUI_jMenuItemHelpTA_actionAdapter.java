/*
 * Forwards action events from the registered item to jMenuItemHelpTA_actionPerformed of the
 * CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemHelpTA_actionAdapter implements ActionListener {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_jMenuItemHelpTA_actionAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemHelpTA_actionPerformed(e);
	}
}
