/*
 * Reacts only to a window-closing request, passing it to windowPerformed of the given CdmTourEdit;
 * other window events do nothing.
 */
package dalvatec.cdm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CdmTourEdit_windowAdapter extends WindowAdapter {
	CdmTourEdit adaptee;

	CdmTourEdit_windowAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e) {
		adaptee.windowPerformed(e);
	}
}
