/*
 * Forwards only key-typed events to keyActionPerformed of the given CyclingDataManagerUI; key
 * presses and releases are ignored.
 */
package dalvatec.cdm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CyclingDataManagerUI_keyAdapter extends KeyAdapter {
	CyclingDataManagerUI adaptee;

	CyclingDataManagerUI_keyAdapter(CyclingDataManagerUI adaptee) {
		this.adaptee = adaptee;
	}

	public void keyTyped(KeyEvent e) {
		adaptee.keyActionPerformed(e);
	}
}
