/*
 * Shows a modal choice list of the serial ports reported by Utils.serialPorts and returns the
 * chosen name cut at its first space. Both static dialogs use the Localizer stored by the most
 * recent constructor call, so an instance has to be built first. Any failure, including an empty
 * port list, is printed and reported as null.
 */
package dalvatec.rxtx;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.awt.Component;
import java.awt.HeadlessException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public class JOptionPaneSerialPort extends JOptionPane {

	private static  int messageType = QUESTION_MESSAGE;
	/**
	 * Static, so a constructor call sets it for every later static dialog, not for one instance.
	 */
	private static Localizer local;

//	-----------------------------------------------------------------------------------------------------------------
	public JOptionPaneSerialPort(Localizer local)  {
//	-----------------------------------------------------------------------------------------------------------------
		super();
		JOptionPaneSerialPort.local = local;
	}

//	-----------------------------------------------------------------------------------------------------------------
	public JOptionPaneSerialPort(Object message, Localizer local)  {
//	-----------------------------------------------------------------------------------------------------------------
		super(message);
		JOptionPaneSerialPort.local = local;
	}

//	-----------------------------------------------------------------------------------------------------------------
	public static String showInputDialog(Component parentComponent, String title) throws HeadlessException
//	-----------------------------------------------------------------------------------------------------------------
	{
		String spName = null;
		try {
			new Utils(local);
			Vector serialPortNames = Utils.serialPorts();
			spName = (String) showInputDialog(parentComponent, local.getBundleStr("serialPortSelect"),
					title, messageType, null, serialPortNames.toArray(), serialPortNames.lastElement());
			// The text before the first space is returned, e.g. "COM1 x" yields "COM1". An entry
			// without a space makes indexOf return -1, substring throws, and the catch returns
			// null.
			if(spName != null)
				return spName.substring(0,spName.indexOf(" "));
			else
				return null;
		}
		catch (Exception x) {
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
			return null;
		}
	}

//	-----------------------------------------------------------------------------------------------------------------
	public static String showInputDialog(Component parentComponent, String title, String initialSerialPort) throws HeadlessException
//	-----------------------------------------------------------------------------------------------------------------
	{
		String spName = null;
		try {
			new Utils(local);
			Vector serialPortNames = Utils.serialPorts();
			String preselectSerialPort = serialPortNames.lastElement().toString();
			if(initialSerialPort != null) {
				Iterator spIt = serialPortNames.iterator();
				while(spIt.hasNext()) {
					String serialPortName = spIt.next().toString();
					// The port name before the first space has to match whole: for initialSerialPort
					// "COM1", entry "COM1 a" matches and "COM10 b" does not. Without
					// a match the last entry stays the default.
					if(serialPortName.equals(initialSerialPort) || serialPortName.startsWith(initialSerialPort + " "))
						preselectSerialPort = serialPortName;
				}
			}
			spName = (String) showInputDialog(parentComponent, local.getBundleStr("serialPortSelect"),
					title, messageType, null, serialPortNames.toArray(), preselectSerialPort);
			if(spName != null)
				return spName.substring(0,spName.indexOf(" "));
			else
				return null;
		}
		catch (Exception x) {
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
			return null;
		}
	}
}
