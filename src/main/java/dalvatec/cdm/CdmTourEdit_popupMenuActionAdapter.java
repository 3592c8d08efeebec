/*
 * Sends action events from popup items it is registered on to popupMenuActionPerformed of the
 * CdmTourEdit given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CdmTourEdit_popupMenuActionAdapter implements ActionListener {
	private CdmTourEdit adaptee;
	CdmTourEdit_popupMenuActionAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.popupMenuActionPerformed(actionEvent);
	}
}
