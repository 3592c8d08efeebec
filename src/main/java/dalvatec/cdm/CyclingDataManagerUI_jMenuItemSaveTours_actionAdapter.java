/*
 * Forwards action events of the save-tours menu item to jMenuItemSaveTours_actionPerformed of the
 * CyclingDataManagerUI given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CyclingDataManagerUI_jMenuItemSaveTours_actionAdapter implements ActionListener {
  CyclingDataManagerUI adaptee;

  CyclingDataManagerUI_jMenuItemSaveTours_actionAdapter(CyclingDataManagerUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuItemSaveTours_actionPerformed(e);
  }
}
