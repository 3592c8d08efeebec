/*
 * Runs a Swing ProgressMonitor from its own thread, started by the constructor, and mirrors a
 * position that another thread pushes in through setPos. The thread loops until pos reaches max,
 * updating the dialog whenever the formatted percentage changes, and records a cancel in a flag
 * the owner polls through isCanceled.
 */
package dalvatec.rxtx;

import dalvatec.device.NoCCDeviceException;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.ProgressMonitor;

public class ShowProgressMonitor extends Thread	{

	volatile int pos;
	int max;
	volatile boolean isCanceld = false;
	NumberFormat nf = NumberFormat.getPercentInstance();
	ProgressMonitor spProgMon;

//	----------------------------------------------------------------------
	public ShowProgressMonitor(Component comp, Object message, String note, int initPos, int max)	{
//	----------------------------------------------------------------------
		super("ProgessMonitor");
		pos = initPos;
		this.max = max;
		spProgMon = new ProgressMonitor(comp, message, note, 0, max);
		// With both delays at 0 the dialog pops up on the first progress update instead of after
		// the default wait.
		spProgMon.setMillisToDecideToPopup(0);
		spProgMon.setMillisToPopup(0);
		// Starts the bar just above zero, e.g. max 1000 gives 11.
		spProgMon.setProgress(max/100+1);
		start();
	}

	//	----------------------------------------------------------------------
	public void setNote(String note)	{
	//	----------------------------------------------------------------------
		spProgMon.setNote(note);
	}

	//	----------------------------------------------------------------------
	public void setPos(int pos)	{
	//	----------------------------------------------------------------------
		this.pos = pos;
	}

	//	----------------------------------------------------------------------
	public boolean isCanceled()	{
	//	----------------------------------------------------------------------
		return isCanceld;
	}

	//	----------------------------------------------------------------------
	public void updateProgressMonitor() throws NoCCDeviceException
	//	----------------------------------------------------------------------
	{
		String doneOld = null;

		// Ends only when setPos supplies a value of at least max or the user cancels, so the owner
		// has to call setPos(max) to close the dialog.
		while(pos < max) {
			if(spProgMon.isCanceled()) {				// canceld by user
				isCanceld = true;
				spProgMon.close();
				throw new NoCCDeviceException("Reading form serial port is canceld by the user.");
			}
			String done = nf.format( (float)pos/max );
			// A pos of 0 never updates, and an unchanged percentage text skips the Swing calls;
			// the note shows the percentage behind leading spaces.
			if(!done.equals(doneOld) & pos > 0) {
				spProgMon.setNote("                              " + done);
				spProgMon.setProgress(pos);
				doneOld = done;
			}
		}
		spProgMon.close();
	}

	//	----------------------------------------------------------------------
	public void run()
	//	----------------------------------------------------------------------
	{
		// Exceptions, including the cancel exception, are discarded; a cancel is visible only
		// through isCanceled.
		try {
			updateProgressMonitor();
			sleep(800);
		}
		catch (Exception e) {
		}
	}
}
