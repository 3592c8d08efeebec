/*
 * Forwards every hyperlink event, of any type, from the editor pane to
 * jepHtmlViewer_hyperlinkUpdate on the SimpleHTMLViewer given at construction.
 */
package dalvatec.util;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter implements HyperlinkListener {
  /**
   * Receives every event; set once.
   */
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void hyperlinkUpdate(HyperlinkEvent e) {
    adaptee.jepHtmlViewer_hyperlinkUpdate(e);
  }
}
