/*
 * Makes a window-closing request run the same exit handler as the Exit menu item, without passing
 * the event on.
 */
package dalvatec.cdm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CyclingDataManagerUI_windowAdapter extends WindowAdapter {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_windowAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e) {
		adaptee.jMenuItemExit_actionPerformed();
	}
}
