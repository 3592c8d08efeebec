/*
 * Forwards action events of the show-log check box item to
 * jCheckBoxMenuItemShowLog_actionPerformed of the CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jCheckBoxMenuItemShowLog_actionAdapter implements ActionListener {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_jCheckBoxMenuItemShowLog_actionAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jCheckBoxMenuItemShowLog_actionPerformed(e);
	}
}
