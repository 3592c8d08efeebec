/*
 * Forwards the back button's action events to jbBack_actionPerformed on the SimpleHTMLViewer given
 * at construction.
 */
package dalvatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// adapters
class SimpleHTMLViewer_jbBack_actionAdapter implements ActionListener {
  /**
   * Receives every event; set once.
   */
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jbBack_actionAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbBack_actionPerformed(e);
  }
}
