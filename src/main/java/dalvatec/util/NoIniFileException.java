/*
 * Thrown by IniFileHandler when its ini file does not exist or may not be accessed. It is a
 * FileNotFoundException, so callers treat it as "file not there yet".
 */
package dalvatec.util;

import java.io.FileNotFoundException;

public class NoIniFileException extends FileNotFoundException {
    private static final long serialVersionUID = 1L;

    public NoIniFileException(String msg) {
        super(msg);
    }
}
