/*
 * File helper: copies a file byte for byte, replacing the target if it exists.
 */
package dalvatec.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class IOFileHandler {
    public static void copyFile(String src, String dest) throws IOException {
        Files.copy(Paths.get(src), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
    }
}
