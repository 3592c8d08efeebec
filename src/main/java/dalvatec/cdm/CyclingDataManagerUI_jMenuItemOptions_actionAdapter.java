/*
 * Forwards action events of the options menu item to jMenuItemOptions_actionPerformed of the
 * CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemOptions_actionAdapter implements ActionListener {
  CyclingDataManagerUI adaptee;

  CyclingDataManagerUI_jMenuItemOptions_actionAdapter(CyclingDataManagerUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuItemOptions_actionPerformed(e);
  }
}
