/*
 * Reads a cycle computer's raw record into a caller-supplied byte array on its own thread, either
 * from a serial port through ComControl or from a file, and announces the outcome with a
 * BxpCdmEvent. fileName counts as a serial port when it starts with the OS-specific device prefix.
 * While the serial reader runs, this thread polls it, drives a wait popup and a
 * ShowProgressMonitor, and turns a cancel or a 10-second open timeout into exceptions that
 * readCCDevice maps to an event command.
 */
package dalvatec.rxtx;

import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.device.NoCCDeviceException;
import dalvatec.resource.Localizer;
import dalvatec.ui.CreateMessages;
import dalvatec.ui.PopupMessage;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventService;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.SwingUtilities;

public class ReadCCDevice extends Thread	{

	private int rawDataSize;
	private Component comp;
	private boolean cont = true;
	private byte[] byteData;
	private String ccDevName;
	private HashMap ccDeviceList = CCDeviceManager.getCCDeviceList();
	private CCDevice ccDevice;
	private String fileName;

	private static Localizer local;
	private Locale loc;

//	-----------------------------------------------------------------------------------------------------------
	public ReadCCDevice(Component comp, String ccDevName, String fileName, byte[] byteData,
						Locale loc) throws Exception
//	-----------------------------------------------------------------------------------------------------------
{
		super("ReadCCDevice");
		// An unknown ccDevName gives null here, and the getRawDataSize call below then throws
		// NullPointerException out of the constructor.
		ccDevice = (CCDevice) ccDeviceList.get(ccDevName);
		// Building a Localizer replaces the bundle that all Localizer instances share, now set to
		// loc.
		local = new Localizer(loc);
		this.byteData = byteData;
		this.rawDataSize = ccDevice.getRawDataSize();
		this.comp = comp;
		this.ccDevName = ccDevName;
		this.fileName = fileName;
		this.loc = loc;
	}

//	---------------------------------------------------------------
	public void stopIt() {
//	---------------------------------------------------------------
		cont = false;
	}

//	----------------------------------------------------------------------
	public void readCCDevice() throws Exception	{
//	----------------------------------------------------------------------

		String serialPortPrefix = null;
		String osName = System.getProperties().getProperty("os.name").toLowerCase();
		// The prefix decides only whether fileName names a serial port; e.g. on Windows "COM3"
		// takes the serial path and any other path is read as a file.
		if (osName.startsWith("windows"))
			serialPortPrefix = "COM";
		else if (osName.startsWith("solaris") | osName.startsWith("sunos"))
			serialPortPrefix = "/dev/term/";
		else if (osName.startsWith("mac"))
			serialPortPrefix = "/dev/";
		else
			serialPortPrefix = "/dev/tty"; 							// default prefix for other Unix based OS

		// Only names starting with HAC or CM4 are handled; anything else throws
		// NoCCDeviceException, which run discards, so no event is fired.
		if(ccDevName.startsWith("HAC") | ccDevName.startsWith("CM4")) {
			int bXpCdmEventType = 1004;
			String bXpCdmEventCmd = "OK";
			try {
				if(fileName.startsWith(serialPortPrefix)) {
					bXpCdmEventType = 1003;
					readCicloDeviceFromSerialPort();
				}
				else {
					bXpCdmEventType = 1004;
					readCicloDeviceFromFile();
				}
			}
			catch (Exception e) {
				if(e.getMessage() == null)
					e = new Exception(e.toString());
				// The message prefix picks the event command. ComControl catches and prints its
				// own errors in its thread, so from the serial path only this class's timeout and
				// cancel messages arrive here.
				if(e.getMessage().startsWith("SERIALERROR"))
					bXpCdmEventCmd = "SERIALERROR";
				else if(e.getMessage().startsWith("SERIALREADERROR"))
					bXpCdmEventCmd = "SERIALREADERROR";
				else if(e.getMessage().startsWith("USERCANCEL"))
					bXpCdmEventCmd = "USERCANCEL";
				else
					bXpCdmEventCmd = e.getMessage();
				CreateMessages.createErrorMessage(comp, local.getBundleStr("serialPortError"), e.getMessage());
			}
			// Fired after success and after a handled error alike; listeners tell them apart by
			// the command, and the type stays 1003 for the serial path and 1004 for the file path.
			BxpCdmEvent event = new BxpCdmEvent(comp, bXpCdmEventType, this, bXpCdmEventCmd);
			BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
		}
		else {
			String msg = "DEVICEERROR: Unknow CycleComputer device.\n";
			System.err.println(msg);
			throw new NoCCDeviceException("DEVICEERROR: Unknown CycleComputer Device.");
		}
	}

	//	----------------------------------------------------------------------
	private void readCicloDeviceFromSerialPort() throws Exception
	//	----------------------------------------------------------------------
	{
		int pos = 0;
		String doneOld = null;
		NumberFormat nf = NumberFormat.getPercentInstance(loc);

		// ComControl writes into the same byteData array, so the record is in place once getPos
		// reaches rawDataSize.
		ComControl reader = new ComControl(ccDevice.getPortParams(fileName), byteData, rawDataSize);
		reader.start();
		PopupMessage pum = new PopupMessage(comp, local.getBundleStr("serialPortWaitTitle"), local.getBundleStr("serialPortWaitMsg"));
		SwingUtilities.invokeLater(pum);

		long startPortOpen = System.currentTimeMillis();
		while(true) {
			// Polls without pausing until ComControl reports the port open or 10000 ms pass since
			// startPortOpen.
			if(reader.isOpen()) {
				pum.stopIt();
				ShowProgressMonitor spProgMon = new ShowProgressMonitor(comp, local.getBundleStr("spMonMsg1")+" "+fileName, local.getBundleStr("spMonMsg2"), 0, rawDataSize);
				while((pos = reader.getPos()) < rawDataSize)
				{
					if(spProgMon.isCanceled()) {				// canceld by user
						spProgMon.setPos(rawDataSize);
						reader.stopIt();
						throw new NoCCDeviceException("USERCANCEL: Reading form serial port is canceld by the user.");
					}

					String done = nf.format( (float)pos/rawDataSize);
					// Progress is pushed only when the formatted percentage changes and data has
					// started arriving; e.g. with rawDataSize 1000, positions 250 to 259 all
					// format as 25% in an English locale and cause one update.
					if(done.equals(doneOld) | !reader.isDataReceived())
						continue;
					else {
						spProgMon.setPos(pos);
						doneOld = done;
					}
				}
				spProgMon.setPos(rawDataSize);
				reader.stopIt();
				return;
			}
			else {
				if((System.currentTimeMillis() - startPortOpen) > 10000) {
					reader.stopIt();
					pum.stopIt();
					throw new NoCCDeviceException("SERIALERROR: Timeout open serial port.");
				}
			}
		}
	}

// 	-----------------------------------------------------------------------------------------------------------------------------
	private void readCicloDeviceFromFile() throws Exception {
//	-----------------------------------------------------------------------------------------------------------------------------

		BufferedInputStream buffInStream = null;
		try {
			buffInStream = new BufferedInputStream(new FileInputStream(new File(fileName)), rawDataSize);
			for(int i=0; i<rawDataSize; i++) {
				// Reads exactly rawDataSize bytes; a file shorter than that is rejected with an
				// IOException.
				int b = buffInStream.read();
				if(b < 0) {
					buffInStream.close();
					throw new IOException("FILEREADERROR: File is shorter than the device record.");
				}
				byteData[i] = (byte) b;
			}
			buffInStream.close();
		}
		catch(IOException i) {
			throw i;
		}
		catch (NullPointerException e) {
			throw e;
		}
	}

	//------------------------------------------------------------
	public void run()
	//------------------------------------------------------------
	{
		// Exceptions are discarded; results reach other code only through the event fired in
		// readCCDevice.
		try {
			readCCDevice();
		}
		catch (Exception e) {
		}
	}
}
