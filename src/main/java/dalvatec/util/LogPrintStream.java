/*
 * Wraps a LogOutputStream so that print and println output lands in the given text area.
 */
package dalvatec.util;

import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * A dedicated <code>PrintStream</code> which has this stream's <code>OutputStream</code>
 * set to a <code>LogOutputStream</code>
 */
class LogPrintStream extends PrintStream
{

    /*
     * Constructors
     */
    /**
     * Create a new instance
     *
     * @param  logArea the <code>JTextArea</code> to write to
     */
    public LogPrintStream(JTextArea logArea)
    {
        // LogOutputStream keeps no buffer, so bytes reach the text area as they are written.
        super(new LogOutputStream(logArea));
    } // LogPrintStream(JTextArea)

} // LogPrintStream
