/*
 * Thrown when the serial port cannot be opened or configured.
 */
package dalvatec.rxtx;

public class SerialConnectionException extends Exception	{

	public SerialConnectionException(String msg)	{
		super(msg);
	}
}
