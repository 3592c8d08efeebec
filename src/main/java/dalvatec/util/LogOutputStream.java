/*
 * Adapts an OutputStream to a Swing text area by appending each written byte as one character.
 * LogPrintStream uses it as its byte sink.
 */
package dalvatec.util;

import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * A dedicated <code>OutputStream</code> for writing into a
 * {@link JTextArea}
 */
class LogOutputStream extends OutputStream
{

    /*
     *  Private members
     */
    /**
     * The <code>JTextArea</code> into which this stream will write
     */
    private JTextArea logArea;

    /*
     *  Constructors
     */
    /**
     * Create a new instance which will write to the supplied <code>JTextArea</code>
     *
     * @param logArea the JTextArea to write to
     */
    public LogOutputStream(JTextArea logArea)
    {
        this.logArea = logArea;
    } // LogOutputStream(JTextArea)

    /*
     * OutputStream overrides
     */
    /**
     * Write one character of data to the <code>JTextArea</code>
     * contained by this stream
     *
     * @param b the <code>byte</code> to be written
     */
    public void write(int b)
    {
        // A plain cast maps each byte to one char, so a character encoded in several bytes shows
        // up as several characters.
        char c = (char) b;
        // Calls append once per byte, so printing a line updates the document once per character.
        logArea.append(String.valueOf(c));
    } // write(int)
    
} // LogOutputStream
