/*
 * Routes action events from the component it is registered on to jDiagramButton_actionPerformed of
 * the CdmTourEdit given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CdmTourEdit_jDiagramButton_actionAdapter implements ActionListener {
  private CdmTourEdit adaptee;
  CdmTourEdit_jDiagramButton_actionAdapter(CdmTourEdit adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.jDiagramButton_actionPerformed(actionEvent);
  }
}
