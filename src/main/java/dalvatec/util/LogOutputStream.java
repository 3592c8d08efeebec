/*
 * Adapts an OutputStream to a Swing text area by decoding the written bytes into characters.
 * LogPrintStream uses it as its byte sink.
 */
package dalvatec.util;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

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

    /**
     * Decodes the written bytes using the platform default charset
     */
    private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);

    /**
     * Bytes of a character that is not yet complete
     */
    private final ByteBuffer pending = ByteBuffer.allocate(16);

    /**
     * Characters decoded from the pending bytes
     */
    private final CharBuffer decoded = CharBuffer.allocate(16);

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
     * Write one byte of data; a character reaches the <code>JTextArea</code>
     * once all its bytes have been written
     *
     * @param b the <code>byte</code> to be written
     */
    public void write(int b)
    {
        // Bytes are collected until they form a whole character in the default charset.
        pending.put((byte) b);
        pending.flip();
        decoder.decode(pending, decoded, false);
        pending.compact();
        decoded.flip();
        // Calls append once per decoded character, so printing a line updates the document once per character.
        if (decoded.hasRemaining())
        {
            logArea.append(decoded.toString());
        }
        decoded.clear();
    } // write(int)
    
} // LogOutputStream
