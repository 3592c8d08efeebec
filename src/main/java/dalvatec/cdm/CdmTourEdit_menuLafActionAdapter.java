/*
 * Sends action events from the items it is registered on to menuLafActionPerformed of the
 * CdmTourEdit given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CdmTourEdit_menuLafActionAdapter implements ActionListener {
	private CdmTourEdit adaptee;
	CdmTourEdit_menuLafActionAdapter(CdmTourEdit adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.menuLafActionPerformed(actionEvent);
	}
}
