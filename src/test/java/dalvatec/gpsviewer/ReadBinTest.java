/*
 * B1: ReadBin dumps a 2400 by 2400 grid of 16-bit little-endian values and counts what follows.
 */
package dalvatec.gpsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The grid is 2400 × 2400 × 2 = 11,520,000 bytes. The six bytes past it are the trailing
 * remainder, which the test expects reported as "Rest: 3".
 */
public class ReadBinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dumpsGridRowsAndCountsTheRest() throws Exception {
        byte[] grid = new byte[2400 * 2400 * 2 + 6];
        // The first eight bytes are read as little-endian pairs: ff 00 → 255, 00 80 → -32768, 01
        // 00 → 1 and fe ff → -2. Every later value stays 0, which gives the prefix checked below.
        byte[] first = {(byte) 0xff, 0, 0, (byte) 0x80, 1, 0, (byte) 0xfe, (byte) 0xff};
        System.arraycopy(first, 0, grid, 0, first.length);
        File file = tmp.newFile("grid.dat");
        Files.write(file.toPath(), grid);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, false, "ISO-8859-1"));
        try {
            ReadBin.main(new String[] {file.getPath()});
        } finally {
            System.setOut(old);
        }
        // The split accepts both \n and \r\n line endings.
        String[] lines = out.toString("ISO-8859-1").split("\r?\n");
        // Expects 2400 grid rows, then the end marker, then the remainder line.
        assertEquals(2402, lines.length);
        assertTrue(lines[0].startsWith("L0 255 -32768 1 -2 0 "));
        assertTrue(lines[2399].startsWith("L2399 0 "));
        assertEquals("End of File", lines[2400]);
        assertEquals("Rest: 3", lines[2401]);
    }
}
