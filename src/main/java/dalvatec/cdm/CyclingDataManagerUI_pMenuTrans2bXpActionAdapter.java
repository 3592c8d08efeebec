/*
 * Forwards action events from the registered component, unchanged, to
 * pMenuTrans2bXpActionPerformed of the CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_pMenuTrans2bXpActionAdapter implements ActionListener {
	private CyclingDataManagerUI adaptee;
  CyclingDataManagerUI_pMenuTrans2bXpActionAdapter(CyclingDataManagerUI adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.pMenuTrans2bXpActionPerformed(actionEvent);
  }
}
