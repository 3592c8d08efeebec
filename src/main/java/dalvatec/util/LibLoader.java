/*
 * Loads a native library by copying it from the classpath into a temporary file and passing that
 * file's path to System.load. The library therefore needs no entry on java.library.path. The
 * constructor does all the work, and any failure reaches the caller as an exception.
 */
package dalvatec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LibLoader {


	public LibLoader(String libName) throws Exception {
		loadCommLib(libName);
	}

    private void loadCommLib(String path) throws Exception {
        // mapLibraryName adds the platform prefix and suffix, so "foo" becomes "libfoo.so" on
        // Linux and "foo.dll" on Windows.
        String libName = System.mapLibraryName(path);
        System.out.println("Trying to load: " + libName);
        System.out.println("java.library.path=" + System.getProperty("java.library.path"));
        System.out.println("user.dir=" + System.getProperty("user.dir"));

        // copy the library from the classpath into a temporary file and load it from there
        File f;
        try (InputStream is =  getClass().getClassLoader().getResourceAsStream(libName)) {
            f = File.createTempFile("lib", "");
            f.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(f);
            byte[] b = new byte[1000];
            int len;
            // read returns -1 at end of stream and ends the copy.
            while ((len = is.read(b)) >= 0) {
                fos.write(b, 0, len);
            }
            fos.close();
        }
        System.load(f.getAbsolutePath());
    }

}
