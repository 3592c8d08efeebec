/*
 * Listener for the BxpCdmEvent objects that BxpCdmEventService hands between the main program and
 * the data manager.
 */
package dalvatec.util;

import java.util.EventListener;

public interface BxpCdmEventListener extends EventListener {
    void bXpCdmEventOccurred(BxpCdmEvent e);
}
