/*
 * Forwards action events from the registered component, unchanged, to
 * jMenuItemPgmSettings_actionPerformed of the CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemPgmSettings_actionAdapter implements ActionListener {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_jMenuItemPgmSettings_actionAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.jMenuItemPgmSettings_actionPerformed(actionEvent);
	}
}
