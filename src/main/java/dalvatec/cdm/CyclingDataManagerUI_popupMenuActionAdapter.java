/*
 * Forwards action events from the registered popup items, unchanged, to popupMenuActionPerformed
 * of the CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_popupMenuActionAdapter implements ActionListener {
  private CyclingDataManagerUI adaptee;
  CyclingDataManagerUI_popupMenuActionAdapter(CyclingDataManagerUI adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.popupMenuActionPerformed(actionEvent);
  }
}
