/*
 * Forwards action events from the registered items, unchanged, to menuLafActionPerformed of the
 * CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_menuLafActionAdapter implements ActionListener {
  private CyclingDataManagerUI adaptee;
  CyclingDataManagerUI_menuLafActionAdapter(CyclingDataManagerUI adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.menuLafActionPerformed(actionEvent);
  }
}
