/*
 * Sends every action event from the menu items it is registered on to menuActionPerformed of the
 * given CdmTourEdit.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CdmTourEdit_menuActionAdapter implements ActionListener {
  private CdmTourEdit adaptee;
  CdmTourEdit_menuActionAdapter(CdmTourEdit adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.menuActionPerformed(actionEvent);
  }
}
