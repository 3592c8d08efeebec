/*
 * Forwards focus-lost and focus-gained events to the same-named methods of the given CdmTourEdit;
 * other focus callbacks stay the FocusAdapter no-ops.
 */
package dalvatec.cdm;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class CdmTourEdit_focusAdapter extends FocusAdapter {
  private CdmTourEdit adaptee;
  CdmTourEdit_focusAdapter(CdmTourEdit adaptee) {
    this.adaptee = adaptee;
  }
  public void focusLost(FocusEvent focusEvent) {
    adaptee.focusLost(focusEvent);
  }
  public void focusGained(FocusEvent focusEvent) {
    adaptee.focusGained(focusEvent);
  }
}
