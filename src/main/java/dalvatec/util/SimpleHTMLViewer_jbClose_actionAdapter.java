/*
 * Forwards the close button's action events to jbClose_actionPerformed on the SimpleHTMLViewer
 * given at construction.
 */
package dalvatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleHTMLViewer_jbClose_actionAdapter implements ActionListener {
  /**
   * Receives every event; set once.
   */
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jbClose_actionAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbClose_actionPerformed(e);
  }
}
