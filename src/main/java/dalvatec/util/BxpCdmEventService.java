/*
 * Dispatches BxpCdmEvent objects to BxpCdmEventListener instances through one shared service
 * obtained from getEventService. Listeners register with the add method, and fireBxpCdmEvent calls
 * bXpCdmEventOccurred on each registered listener in turn on the caller's thread. The listener
 * list is created only by the first add, so remove and fire do nothing until a listener has been
 * registered.
 */
package dalvatec.util;

import javax.swing.event.EventListenerList;

public class BxpCdmEventService
{
    private EventListenerList listenerList = null;
    private static BxpCdmEventService service = null;

    
    /** Creates a new instance of BxpCdmEventService */
    private BxpCdmEventService()
    {
    }
    
    public static BxpCdmEventService getEventService()
    {
        // Creates the single instance on the first call; later calls return that same object.
        if (service == null)
            service = new BxpCdmEventService();
        return service;
    }
    
    public synchronized void addBxpCdmEventListener(BxpCdmEventListener l)
    {
        if (listenerList == null)
            listenerList =  new EventListenerList();
        // The Class key is loaded by name once and cached in the static field; a lookup failure is
        // rethrown as NoClassDefFoundError.
        if (listenerClass == null)
        {
            try
            {
                listenerClass = Class.forName("dalvatec.util.BxpCdmEventListener");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // add and remove must use the same Class key, because EventListenerList matches entries by
        // key and listener together.
        listenerList.add(listenerClass, l);
    }

    public synchronized void removeBxpCdmEventListener(BxpCdmEventListener l)
    {
        if (listenerList == null) return;
        if (listenerClass == null)
        {
            try
            {
                listenerClass = Class.forName("dalvatec.util.BxpCdmEventListener");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        listenerList.remove(listenerClass, l);
    }

    /**
     * Listener class, resolved lazily by name.
     */
    static Class listenerClass;

    public void fireBxpCdmEvent(BxpCdmEvent event)
    {
        if (listenerList == null) return;
        if (listenerClass == null)
        {
            try
            {
                listenerClass = Class.forName("dalvatec.util.BxpCdmEventListener");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // getListeners returns only the listeners registered under this Class key.
        Object[] listeners =
             listenerList.getListeners(listenerClass);
            for (int i =  0; i < listeners.length; i++)
                ((BxpCdmEventListener)listeners[i]).bXpCdmEventOccurred(event);
    }
}
