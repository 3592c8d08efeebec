/*
 * Forwards only mouse clicks to jTableTP_mouseClicked of the given CdmTourEdit; all other mouse
 * events are ignored.
 */
package dalvatec.cdm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CdmTourEdit_jTableTP_mouseAdapter extends MouseAdapter {
	CdmTourEdit adaptee;
	
	CdmTourEdit_jTableTP_mouseAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e) {
		adaptee.jTableTP_mouseClicked(e);
	}
}
