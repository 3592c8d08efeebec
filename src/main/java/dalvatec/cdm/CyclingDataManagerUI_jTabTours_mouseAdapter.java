/*
 * Forwards only mouse clicks to jTabTours_mouseClicked of the given CyclingDataManagerUI; presses,
 * releases and moves are ignored.
 */
package dalvatec.cdm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CyclingDataManagerUI_jTabTours_mouseAdapter extends MouseAdapter {
  CyclingDataManagerUI adaptee;

  CyclingDataManagerUI_jTabTours_mouseAdapter(CyclingDataManagerUI adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.jTabTours_mouseClicked(e);
  }
}
