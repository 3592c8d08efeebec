/*
 * Builds a plain-text diagnostic report: program name, version and authors from the Localizer
 * bundle, the locale country, the look-and-feel, operating-system and JVM properties, and path
 * entries printed one per line. The Localizer sits in a static field set by the constructor, so an
 * instance must exist before dumpInfo runs, and every instance uses the last Localizer given. The
 * Settings overload adds the CC device settings and serial-port information to the base report.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;

import javax.swing.UIManager;

public class CreateDumpInfo
{
    private static Localizer local;
    
    /** Creates a new instance of CreateDumpInfo */
    public CreateDumpInfo(Localizer local)
    {
        CreateDumpInfo.local =  local;
    }
    
    public String dumpInfo()
    {
        StringBuffer buf = new StringBuffer();
        String osName =  System.getProperties().getProperty("os.name").toLowerCase();
        // Separator for splitting the path properties: ';' when os.name starts with "windows", ':'
        // otherwise.
        char osPathSep =  (osName != null && osName.startsWith("windows") ? ';' : ':');
        buf.append(local.getBundleStr("progname") + " " + local.getBundleStr("version")).append("\n");
        buf.append(local.getBundleStr("copyright") + " by " +
                         local.getBundleStr("author") + " & " +
                         local.getBundleStr("author2") ).append("\n");
        buf.append("location=" + local.getLoc().getCountry() ).append("\n");
        buf.append("look&feel class=" +  UIManager.getLookAndFeel().getClass().getName()).append("\n");
        buf.append("look&feel name=" +  UIManager.getLookAndFeel().getName()).append("\n");
        UIManager.getInstalledLookAndFeels();
        buf.append("os.name=" + System.getProperties().getProperty("os.name")).append("\n");
        buf.append("os.arch=" + System.getProperties().getProperty("os.arch")).append("\n");
        buf.append("os.version=" + System.getProperties().getProperty("os.version")).append("\n");
        buf.append("user.dir=" + System.getProperty("user.dir")).append("\n");
        buf.append("java.io.tmpdir=" + System.getProperties().getProperty("java.io.tmpdir")).append("\n");
        buf.append("java.vm.version=" + System.getProperty("java.vm.version")).append("\n");
        buf.append("java.home=" + System.getProperty("java.home")).append("\n");
        buf.append("java.ext.dirs=" + System.getProperty("java.ext.dirs") + "\n").append("\n");
        // Each separator becomes a newline, so a library path "a:b" is printed as "a" and "b" on
        // separate lines.
        buf.append("java.library.path=\n" + System.getProperty("java.library.path").replace(osPathSep, '\n') + "\n").append("\n");
        buf.append("java.class.path=\n" + System.getProperty("java.class.path").replace(osPathSep, '\n'));
        return buf.append("\n").toString();
    }
    
    public String dumpInfo( Settings settings)
    {
        // Starts from the full base report, so these lines always follow the class path.
        StringBuffer buf =  new StringBuffer(dumpInfo());
        buf.append("CC Device=" + settings.getCcDevName()).append("\n");
        buf.append("CC Devive Serial Port=" + settings.getCcDevSerialPort()).append("\n");
        try
        {
            buf.append("Comm API=" + Utils.commApiInstalled()).append("\n");
            // A Utils instance is built with the same Localizer before the serial ports are
            // listed.
            new Utils(local);
            buf.append("Serielle Ports=" + Utils.serialPorts().toString()).append("\n");
        }
        catch(Exception e)
        {
            // Any exception is printed with its stack trace, written to standard error and
            // appended to the report, so a partial dump is still returned and lines added before
            // the failure stay in it.
            e.printStackTrace();
            String msg =  e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
            buf.append(msg).append("\n");
        }
        return buf.toString();
    }
}
