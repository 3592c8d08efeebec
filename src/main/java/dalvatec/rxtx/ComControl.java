/*
 * Reads a fixed-length record from a serial port on its own thread into a byte array the caller
 * supplies. run opens the port, writes a byte on each pass until the port reports incoming data,
 * drains what arrived into byteData and advances posIndex until recordLength bytes are in or
 * stopIt is called. Another thread follows progress through isOpen, getPos and isDataReceived,
 * while serialEvent, called by the serial library, sets isDataReceived. Errors inside run are
 * printed and close the port, so a caller sees failure as isOpen being false or posIndex no longer
 * growing.
 */
package dalvatec.rxtx;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class ComControl extends Thread implements SerialPortEventListener	{

	private CommPortIdentifier portId;
	private int BUFFERSIZE = 1024;
	private int recordLength;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Staging buffer for one pass of the read loop; its length caps how many bytes one pass copies
	 * into byteData. setBufferSize replaces it and has to be called before start.
	 */
	private byte[] inputBuffer = new byte[BUFFERSIZE];
	/**
	 * Shared with the caller, who reads it once posIndex reaches recordLength; it needs room for
	 * every byte received, up to posIndex plus one full pass.
	 */
	private byte[] byteData;
	private volatile int posIndex = 0;

	private SerialPort serialPort;
	private SerialParameters portParams;
	private volatile boolean open;
	/**
	 * Cleared by stopIt from another thread or by a read error; run checks it once per pass.
	 */
	private volatile boolean cont = true;
	private volatile boolean isDataReceived = false;

//---------------------------------------------------------------------
	public ComControl(SerialParameters portParams, byte[] byteData, int recordLength)	{
//---------------------------------------------------------------------
		this.portParams = portParams;
		this.recordLength = recordLength;
		this.byteData = byteData;
		open = false;
	}

//---------------------------------------------------------------------
	public void stopIt()	{
//---------------------------------------------------------------------
		cont = false;
	}

//---------------------------------------------------------------------
	public void openConnection() throws SerialConnectionException
	{
//---------------------------------------------------------------------
		open = false;
//		Open serial port
		try {
			portId = CommPortIdentifier.getPortIdentifier(portParams.getPortName());
		}
		catch (NoSuchPortException e) {
			throw new SerialConnectionException(e.getMessage());
		}

		try {
			// Opens under the owner name given here and waits up to 5000 ms for another owner to
			// release the port before PortInUseException.
			serialPort = (SerialPort)portId.open("de.dalvatec.device.ComControl",5000);
		}
		catch (PortInUseException e) {
			throw new SerialConnectionException("SERIALERROR: Port in use");
		}

//		Set connection parameters, if set fails return
		try	{
			setConnectionParameters();
		}
		catch (SerialConnectionException e) {
			// Every failure after the port is opened closes it before rethrowing, so a failed
			// openConnection holds no port and leaves open false.
			serialPort.close();
			throw new SerialConnectionException(e.getMessage());
		}

//		Open the input and output streams for the connection.  If they won't
//		open, close the port before throwing an exception.

		try {
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
		}
		catch (IOException e) {
			serialPort.close();
			throw new SerialConnectionException("SERIALERROR: Opening i/o streams");
		}

//		Add event listeners
		try	{
			serialPort.addEventListener(this);
		}
		catch (TooManyListenersException e) {
			serialPort.close();
			throw new SerialConnectionException("SERIALERROR: " + e.getMessage());
		}

//		Set notifyOnDataAvailable to true to allow event driven input.
		serialPort.notifyOnDataAvailable(true);

//		Set receive timeout to allow breaking out of polling loop during
//		input handling.
		try	{
			// With a 10 ms receive timeout a read with nothing pending returns 0 instead of
			// blocking, which is what ends the inner read loop in run.
			serialPort.enableReceiveTimeout(10);
		}
		catch (UnsupportedCommOperationException e) {
			serialPort.close();
			throw new SerialConnectionException("SERIALERROR: Setting receive timeout");
		}

		open = true;
	}

//---------------------------------------------------------------------
	public void closeConnection()	{
//---------------------------------------------------------------------
		if(!open)
			return;

//		If port is alread closed just return.
		if(serialPort != null) {
			// Events are switched off and the listener removed first, then the streams, then the
			// port; a stream close failure is printed and the port is still closed.
			serialPort.notifyOnDataAvailable(false);
			serialPort.removeEventListener();
			try	{
				inputStream.close();
				outputStream.close();
			}
			catch (IOException e) {
				System.err.println(e);
			}
			serialPort.close();
		}
		serialPort = null;
		open = false;
	}

//---------------------------------------------------------------------
	public void setConnectionParameters() throws SerialConnectionException
	{
//---------------------------------------------------------------------
//		Save state of parameters before trying a set.
		int oldBaudRate = serialPort.getBaudRate();
		int oldDatabits = serialPort.getDataBits();
		int oldStopbits = serialPort.getStopBits();
		int oldParity	= serialPort.getParity();

		try {
			serialPort.setSerialPortParams
				(portParams.getBaudRate(),portParams.getDatabits(),portParams.getStopbits(),portParams.getParity());
		}
		catch (UnsupportedCommOperationException e) {
			// portParams is overwritten with the values read from the port before the attempt, so
			// it again describes the settings in force before this call.
			portParams.setBaudRate(oldBaudRate);
			portParams.setDatabits(oldDatabits);
			portParams.setStopbits(oldStopbits);
			portParams.setParity(oldParity);
			throw new SerialConnectionException("SERIALERROR: Port - unsupported serial parameter");
		}

		try	{
			// Input and output flow-control flags are combined with bitwise OR into the single
			// mode the port accepts.
			serialPort.setFlowControlMode(portParams.getFlowControlIn() | portParams.getFlowControlOut());
		}
		catch (UnsupportedCommOperationException e) {
			throw new SerialConnectionException("SERIALERROR: Port - unsupported flow control");
		}
	}

//---------------------------------------------------------------------
	public boolean isOpen() {
//---------------------------------------------------------------------
		return open;
	}

//---------------------------------------------------------------------
	public byte[] getData()
//---------------------------------------------------------------------
	{
		return byteData;
	}

//---------------------------------------------------------------------
	public int getPos()
//---------------------------------------------------------------------
	{
		return posIndex;
	}

//---------------------------------------------------------------------
	public void setBufferSize(int nBytes)
//---------------------------------------------------------------------
	{
		BUFFERSIZE = nBytes;
		inputBuffer = new byte[BUFFERSIZE];
	}

// ----------------------------------------------------------------------------
	public void run()
//-----------------------------------------------------------------------------
	{
		int j = 0;
		int k = 0;

		posIndex = 0;

		try {
			openConnection();
			while((posIndex < recordLength) & cont)	{
				try {
					k = 0;
					j = 0;
					// The byte 0xD8 is written on every pass until serialEvent has seen
					// DATA_AVAILABLE; after that the loop only reads.
					if(!isDataReceived)
						sendData(0xD8);
					// Fills inputBuffer from offset j until a read returns 0, either on receive
					// timeout or because a full buffer requests 0 bytes. Example: with a 1024-byte
					// buffer, reads of 300 and 200 bytes then a timed-out read leave j = 500.
					while((k=inputStream.read(inputBuffer,j,inputBuffer.length-j)) > 0)
						j+=k;
					// Bytes land at posIndex onward, so byteData accumulates across passes in
					// arrival order.
					for(int i=0; i < j; i++)
						byteData[posIndex+i] = inputBuffer[i];
					posIndex += j;
					// The 25 ms pause lets more bytes collect before the next pass.
					sleep(25);
				}
				catch (IOException e) {
					cont = false;
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage();
					System.err.println(msg);
					// Rethrown only to reach the outer catch, which closes the port, prints it and ends run.
					throw new SerialConnectionException ("SERIALREADERROR: I/O exception while reading from serial port");
				}
			}
			closeConnection();
		}
		catch (Exception x) {
			closeConnection();
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
		}
	}

// ----------------------------------------------------------------------------
	public void serialEvent(SerialPortEvent event)
// ----------------------------------------------------------------------------
	{
		switch (event.getEventType())	{
			case SerialPortEvent.DATA_AVAILABLE:
				// Only the first DATA_AVAILABLE changes state; the flag is never reset, so it
				// stays true for the life of this object.
				if(!isDataReceived)
					isDataReceived = true;
				break;
			default:
				break;
		}
	}

// ----------------------------------------------------------------------------
	public boolean sendData(int data)
// ----------------------------------------------------------------------------
	{
		try	{
			// Returns false before openConnection has set the stream or when the write fails; only
			// the low eight bits of data are sent.
			if(outputStream == null)
				return false;
			outputStream.write(data);
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

//---------------------------------------------------------------------
	public boolean isDataReceived()	{
//---------------------------------------------------------------------
		return isDataReceived;
	}
}
