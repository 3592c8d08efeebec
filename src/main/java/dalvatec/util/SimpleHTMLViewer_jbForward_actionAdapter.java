/*
 * Forwards the forward button's action events to jbForward_actionPerformed on the SimpleHTMLViewer
 * given at construction.
 */
package dalvatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleHTMLViewer_jbForward_actionAdapter implements ActionListener {
  /**
   * Receives every event; set once.
   */
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jbForward_actionAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbForward_actionPerformed(e);
  }
}
