/*
 * Test helper: runs the cycle computer stand-in (stubs/CycleComputer.java) behind a pseudo-terminal
 * named after this JVM, and gives the serial library that name before its first use.
 */
package dalvatec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CycleComputerStandIn {

    /** A /dev/tty name, which ReadCCDevice takes for a serial port. */
    public static final String PORT = "/dev/ttyCDM" + ProcessHandle.current().pid();

    static {
        System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
    }

    private final Process process;

    /** Starts the device with the tours (start,interval,points,km), sending at once if fast. */
    public CycleComputerStandIn(boolean fast, String device, String... tours) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "../../stubs/CycleComputer.java"));
        if (fast) cmd.add("-fast");
        cmd.add(device);
        cmd.add(PORT);
        cmd.addAll(Arrays.asList(tours));
        process = new ProcessBuilder(cmd).inheritIO().start();
        for (int i = 0; i < 300 && !new File(PORT).exists(); i++) Thread.sleep(100);
    }

    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
        for (int i = 0; i < 50 && new File(PORT).exists(); i++) Thread.sleep(100);
    }
}
