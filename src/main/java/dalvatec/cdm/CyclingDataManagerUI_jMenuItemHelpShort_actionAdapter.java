/*
 * Forwards action events from the registered component, unchanged, to
 * jMenuItemHelpShort_actionPerformed of the CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemHelpShort_actionAdapter implements ActionListener {
  private CyclingDataManagerUI adaptee;
  CyclingDataManagerUI_jMenuItemHelpShort_actionAdapter(CyclingDataManagerUI adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.jMenuItemHelpShort_actionPerformed(actionEvent);
  }
}
