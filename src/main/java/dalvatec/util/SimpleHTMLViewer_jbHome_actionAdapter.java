/*
 * Forwards the home button's action events to jbHome_actionPerformed on the SimpleHTMLViewer given
 * at construction.
 */
package dalvatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleHTMLViewer_jbHome_actionAdapter implements ActionListener {
  /**
   * Receives every event; set once.
   */
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jbHome_actionAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbHome_actionPerformed(e);
  }
}
