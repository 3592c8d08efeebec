/*
 * Test helper: builds the raw memory image (.dat) of a cycle computer holding two tours, laid out
 * as the device stores it: settings words, reference date, next-free pointer and a ring of 8-word
 * datasets (AA start, BB and record datasets, DD end). HAC4 and CM4XXM images are hex text, HAC4Pro
 * and HAC5 images little-endian words.
 */
package dalvatec.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DatImages {

    /** Tour 1: 13 points, 1.5 km, 20/21 degrees; tour 2: 7 points, 0.6 km, -10 degrees. */
    public static byte[] build(String dev) {
        boolean text = dev.equals("HAC4") || dev.equals("CM4XXM");
        int[] w = new int[text ? 16386 : dev.equals("HAC4Pro") ? 32840 : 32768];
        int start = text ? 153 : dev.equals("HAC4Pro") ? 0xA0 : 0x400;
        int aa = text ? 0xA1AA : 0x33AA; // Bike; on HAC4Pro/HAC5 mode 3 with 20 s interval
        boolean hac5 = dev.equals("HAC5");
        int[][] sets = {
            {aa, 0, hac5 ? 0x091E : 0x0930, hac5 ? 0x060C : 0x0612, 1234, 0, 500, 100},
            {0x14BB, 90, 0x108A, 0x108A, 0x108A, 0x108A, 0x108A, 0x108A},
            {0x1500, 80, 0xF00F, 0xF00F, 0xF00F, 0xF00F, 0xF00F, 0xF00F},
            {0xDD, 0, 0, 0, 0, 0, 0, 0},
            {aa, 0, hac5 ? 0x0E05 : 0x1405, hac5 ? 0x060D : 0x0613, 1240, 0, 520, 95},
            {0xF6BB, 85, 0x104A, 0x104A, 0x104A, 0x104A, 0x104A, 0x104A},
            {0xDD, 0, 0, 0, 0, 0, 0, 0}};
        for (int k = 0; k < sets.length; k++) System.arraycopy(sets[k], 0, w, start + 8 * k, 8);
        int free = start + 8 * sets.length;
        if (dev.equals("HAC4")) {
            set(w, 129, 0xB735, 0x8E, (free - 1) * 2, 143, 0x2009, 144, 0x0614, 0x82, 2100, 0x83, 75, 0x84, 500,
                0x85, 160, 0x86, 120, 0x89, 0x1000, 0x8A, 0x0530, 0x8D, 1240, 0x94, 0x1001, 0x95, 0x3045);
        } else if (dev.equals("CM4XXM")) {
            set(w, 129, 0xB723, 0x8B, (free - 1) * 2, 136, 0x2009, 135, 0x0614, 0x82, 2100, 0x85, 500, 0x86, 75,
                0x93, 1240, 0x95, 0x3045, 0x97, 0x1001);
        } else if (dev.equals("HAC4Pro")) {
            set(w, 128, 0xC831, 0x95, free * 2, 130, 0x2009, 129, 0x0614, 0x8000, 500, 0x8003, 2100,
                0x800D, 160, 0x800E, 120, 0x8011, 0x1000, 0x8012, 0x0530, 0x8F, 1240, 0x91, 0x3045, 0x93, 0x1001);
        } else {
            set(w, 0x1C0, 0x4F42, 0x1C1, free * 2, 4, 2, 5, 15, 0x43, 2100, 0x0E, 0xA078, 0x10, 0x051E,
                0x1C4, 1240000 & 0xFFFF, 0x1C5, 1240000 >> 16, 0x1C2, 37800);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text) {
            out.writeBytes("AFRO\0".getBytes());
            for (int i = 1; i < w.length; i++) out.writeBytes(String.format("%04X\n", w[i]).getBytes());
            return out.toByteArray();
        }
        out.writeBytes(new byte[] {'A', 'F', 'R', 'O', (byte) (hac5 ? 3 : 2), 0});
        for (int i = 0; i < w.length; i++) {
            out.write(w[i] & 0xFF);
            out.write(w[i] >> 8);
        }
        byte[] image = new byte[hac5 ? 65544 : 65691];
        System.arraycopy(out.toByteArray(), 0, image, 0, out.size());
        return image;
    }

    public static File write(String dev, File dir) throws IOException {
        dir.mkdirs();
        File f = new File(dir, dev + ".dat");
        Files.write(f.toPath(), build(dev));
        return f;
    }

    private static void set(int[] w, int... pairs) {
        for (int i = 0; i < pairs.length; i += 2) w[pairs[i]] = pairs[i + 1];
    }
}
