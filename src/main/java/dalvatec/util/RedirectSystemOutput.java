/*
 * Builds a console window with a scrolling text area fed by System.out and System.err and a button
 * that copies the whole log to the system clipboard. The constructor replaces both standard
 * streams for the whole JVM, so creating the frame starts the capture even before it is shown.
 * Output printed earlier stays with the previous streams. Closing the window only hides it, and
 * capture goes on while it is hidden.
 */
package dalvatec.util;

import dalvatec.graphic.UIColors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Frame containing a text area and hooking up
 * <code>System.out</code> and <code>System.err</code> to it.
 */
public class RedirectSystemOutput extends javax.swing.JFrame {

	private static final long serialVersionUID = 1639167035488727250L;

	private JTextArea logArea;

	/**
	 * Create a new instance of the form.
	 */
	public RedirectSystemOutput(String title) {
		// This class is a JFrame, so in the constructor
		// we will initialize our elements

		setSize(new Dimension(500, 600));
		setResizable(true);

		// Set the title
		setTitle(title);
		// The default close action is disabled; processWindowEvent hides the frame instead, so the
		// log survives and the frame can be shown again.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setBackground(UIColors.ColorGray86);

		JPanel cp = (JPanel) this.getContentPane();
		cp.setLayout(new BorderLayout());

		// Add our scroll pane and text area
		JScrollPane scroller = new JScrollPane();
		logArea = new JTextArea();

		logArea.setOpaque(true);
		logArea.setBackground(UIColors.ColorGray86);

		// Keep the caret at the end of the text
		logArea.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent x) {
				// Moving the caret to the end after every change makes the scroll pane follow the
				// newest output.
				logArea.setCaretPosition(logArea.getText().length());
			}

			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}
		});

		scroller.getViewport().add(logArea, null);
		cp.add(scroller, BorderLayout.CENTER);

		JPanel jBCbPanel = new JPanel();
		jBCbPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		jBCbPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		jBCbPanel.setBackground(UIColors.ColorGray86);
		
		JButton jBC2Cb = new JButton("Copy to Clipboard");
		jBC2Cb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Document doc = logArea.getDocument();
				StringSelection sel;
				
				try {
					// The range 0 to getLength takes the whole log.
					sel = new StringSelection(doc.getText(0, doc.getLength()));
					Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(sel, null);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
					String errorText = e1.getClass().getName() + ": " + e1.getMessage();
					// After construction, System.err writes into this log area.
					System.err.println(errorText);
					}

			}
		});
		jBCbPanel.add(jBC2Cb);

		getContentPane().add(jBCbPanel, BorderLayout.SOUTH);
		
		
		// Set System.out and System.err to be a print stream which writes
		// to the JTextArea.
		//
		// See the LogPrintStream for details as to how this works.
		LogPrintStream out = new LogPrintStream(logArea);
		// Both streams share one PrintStream, so normal and error output interleave in the order
		// they arrive.
		System.setOut(out);
		System.setErr(out);

	} // RedirectSystemOutput(String)

	
	/**
	 * Hide this window when it is closed
	 * 
	 * @param e
	 *            The window event
	 */
	protected void processWindowEvent(WindowEvent e){
		super.processWindowEvent(e);
		// Runs after the superclass has handled the event, and hides the frame instead of
		// disposing it.
		if (e.getID() == WindowEvent.WINDOW_CLOSING){
			hide();
		}
	} // processWindowEvent(WindowEvent)


} // RedirectSystemOutput
