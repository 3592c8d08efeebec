/*
 * Thrown when no data can be read from the cycle computer or its data is not valid. The message
 * starts with a code (SERIALERROR, SERIALREADERROR, USERCANCEL, DEVICEERROR) that
 * ReadCCDevice evaluates.
 */
package dalvatec.device;

public class NoCCDeviceException extends Exception {

    public NoCCDeviceException(String msg) {
        super(msg);
    }
}
