/*
 * Holds the parameters for opening a serial port: port name, baud rate, flow control in and out,
 * data bits, stop bits and parity, each coded as the gnu.io.SerialPort constant.
 */
package dalvatec.rxtx;

public class SerialParameters	{

	private String portName;
	private int baudRate;
	private int flowControlIn;
	private int flowControlOut;
	private int databits;
	private int stopbits;
	private int parity;

	public SerialParameters(String portName, int baudRate, int flowControlIn, int flowControlOut,
			int databits, int stopbits, int parity)	{
		this.portName = portName;
		this.baudRate = baudRate;
		this.flowControlIn = flowControlIn;
		this.flowControlOut = flowControlOut;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
	}

	public String getPortName()	{
		return portName;
	}

	public int getBaudRate()	{
		return baudRate;
	}

	public void setBaudRate(int baudRate)	{
		this.baudRate = baudRate;
	}

	public int getFlowControlIn()	{
		return flowControlIn;
	}

	public int getFlowControlOut()	{
		return flowControlOut;
	}

	public int getDatabits()	{
		return databits;
	}

	public void setDatabits(int databits)	{
		this.databits = databits;
	}

	public int getStopbits()	{
		return stopbits;
	}

	public void setStopbits(int stopbits)	{
		this.stopbits = stopbits;
	}

	public int getParity()	{
		return parity;
	}

	public void setParity(int parity)	{
		this.parity = parity;
	}
}
