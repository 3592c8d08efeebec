/*
 * Passes each action event unchanged to actionPerformed of the CdmTourEdit given at construction,
 * so one method serves every registered source.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CdmTourEdit_actionAdapter implements ActionListener {
  private CdmTourEdit adaptee;
  CdmTourEdit_actionAdapter(CdmTourEdit adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.actionPerformed(actionEvent);
  }
}
