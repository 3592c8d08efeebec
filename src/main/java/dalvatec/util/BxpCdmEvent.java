/*
 * Carries application notifications through BxpCdmEventService: each event holds a source, a
 * numeric id taken from the four constants, a publisher object, a command string and a timestamp.
 * The constructor marks events with any of the four known ids as consumed at once, so isConsumed
 * reports true for them from creation, and consume() sets the flag only for those same ids.
 * paramString and toString turn the id, command, timestamp and source into readable text for
 * logging.
 */
package dalvatec.util;

import java.awt.Component;
import java.util.EventObject;

public class BxpCdmEvent extends EventObject
{
    /**
     * Event ids; paramString maps each to its own name and any other id to "unknown type".
     */
    public static final int TOUR_READY_FOR_CARRY_OVER =  1001;
    public static final int TRANSFER_TOURS_TO_BXP =  1002;
    public static final int RECEIVED_SERIALDATA_FROM_CC =  1003;
    public static final int RECEIVED_FILEDATA_FROM_CC =  1004;

    int  id;
    Object publisher;
    /**
     * Starts false; only the four known ids ever set it to true.
     */
    boolean consumed = false;
    String eventCommand;
    /**
     * Timestamp supplied by the caller; it is 0 when the four-argument constructor is used.
     */
    long when;

    /**
     * Creates a new instance of BxpCdmEvent
     */
    public BxpCdmEvent(Object source, int id, Object publisher, String command)
    {
        // Delegates with when = 0L, so events built this way report 0 from getWhen.
        this( source, id, publisher,
              command, 0L);
    }

    /**
     * Creates a new instance of BxpCdmEvent
     */
    public BxpCdmEvent( Object source, int id, Object publisher,
                        String command, long when)
    {
        super(source);
        this.id =  id;
        this.publisher =  publisher;
        this.eventCommand =  command;
        this.when = when;
        // Known ids are consumed on construction; any other id leaves consumed false.
        switch (id)
        {
          case TOUR_READY_FOR_CARRY_OVER:
            consumed = true;
            break;
          case TRANSFER_TOURS_TO_BXP:
            consumed = true;
            break;
          case RECEIVED_SERIALDATA_FROM_CC:
            consumed = true;
            break;
          case RECEIVED_FILEDATA_FROM_CC:
            consumed = true;
            break;
          default:
            break;
        }
    }

    public String getEventCommand()
    {
        return eventCommand;
    }

    public long  getWhen()
    {
        return when;
    }

    public int  getID()
    {
        return id;
    }

    public Object getPublisher()
    {
        return publisher;
    }

    public String paramString()
    {
        String typeStr;
        switch (id)
        {
          case TOUR_READY_FOR_CARRY_OVER:
            typeStr = "TOUR_READY_FOR_CARRY_OVER";
            break;
          case TRANSFER_TOURS_TO_BXP:
            typeStr = "TRANSFER_TOURS_TO_BXP";
            break;
          case RECEIVED_SERIALDATA_FROM_CC:
            typeStr = "RECEIVED_SERIALDATA_FROM_CC";
            break;
          case RECEIVED_FILEDATA_FROM_CC:
            typeStr = "RECEIVED_FILEDATA_FROM_CC";
            break;
          default:
            typeStr = "unknown type";
        }
        // Example: id 1002, command "x" and when 0 give "TRANSFER_TOURS_TO_BXP,cmd=x,when=0".
        return typeStr + ",cmd=" + eventCommand + ",when=" + when;
    }

    public String toString()
    {
        String srcName =  null;
        // Only a Component source supplies a name; if that name is null the source object itself
        // is printed, while any non-Component source is labelled "unknown source name".
        if (source instanceof Component)
        {
            srcName =  ((Component) source).getName();
        }
        else
        {
            srcName =  "unknown source name";
        }
        return getClass().getName() + "[" + paramString() + "] on " + (srcName != null? srcName : source);
    }

    protected void consume()
    {
        // Same id test as the constructor, so events with other ids stay unconsumed.
        switch (id)
        {
          case TOUR_READY_FOR_CARRY_OVER:
            consumed = true;
            break;
          case TRANSFER_TOURS_TO_BXP:
            consumed = true;
            break;
          case RECEIVED_SERIALDATA_FROM_CC:
            consumed = true;
            break;
          case RECEIVED_FILEDATA_FROM_CC:
            consumed = true;
            break;
          default:
            break;
        }
    }

    protected boolean  isConsumed()
    {
        return consumed;
    }

}
