/*
 * Calls jMenuItemExit_actionPerformed on the given CyclingDataManagerUI for each action; the event
 * itself is dropped because that method takes none.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemExit_actionAdapter implements ActionListener {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_jMenuItemExit_actionAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemExit_actionPerformed();
	}
}
