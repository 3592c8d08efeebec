/*
 * Forwards action events of the file-open menu item to jMenuItemFileOpen_actionPerformed of the
 * CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemFileOpen_actionAdapter implements ActionListener {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_jMenuItemFileOpen_actionAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jMenuItemFileOpen_actionPerformed(e);
	}
}
