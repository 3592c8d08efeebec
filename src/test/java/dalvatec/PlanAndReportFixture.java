/*
 * Test helper for the reports, training plan, options, maintenance and program menu jobs: writes
 * a tour log of three years (activities Bike and Run, equipment Rennrad and Laufschuh) into the
 * working directory, starts bXp on it as main does, finds menu items and buttons as a user sees
 * them, and works through a chain of modal dialogs step by step.
 */
package dalvatec;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;

public class PlanAndReportFixture {

    /** This year; the tours lie in Y-2, Y-1 and Y. */
    static final int Y = Calendar.getInstance().get(Calendar.YEAR);

    static final String OPTIONS = "[Biker]\ndist=7000\nalt=60000\npulsemin=60\npulsemax=190\nbirthday=01.01.1970\n"
            + "bikes=Rennrad;Laufschuh\n\n"
            + "[Rennrad]\nweight=9.0\nactivity=Bike\nwheeldiameter=2100\nchainwheels=39,53\nsprockets=12,13,14,15,17,19,21,23\n\n"
            + "[Laufschuh]\nweight=0.6\nactivity=Run\n\n"
            + "[LimitsPulseTrain]\nK0;60,122;153,51,102\nGA1;122,138;170,0,0\nGA2;138,158;204,102,0\nWSA;150,174;255,153,0\n"
            + "KA;150,168;255,238,34\nSK;162,180;204,0,0\nST;162,174;237,203,152\n\n"
            + "[LimitsPulseStat]\nZone 1;0,120;153,51,102\nZone 2;120,150;170,0,0\nZone 3;150,250;204,102,0\n\n"
            + "[LimitsSpeed]\nZone 1;0,15;153,51,102\nZone 2;15,30;170,0,0\nZone 3;30,200;204,102,0\n\n"
            + "[LimitsGrad]\nZone 1;-100,0;153,51,102\nZone 2;0,100;170,0,0\n\n"
            + "[LimitsPower]\nZone 1;0,150;153,51,102\nZone 2;150,2000;170,0,0\n";

    static String tours() {
        int a = Y - 2, b = Y - 1;
        return "10\n"
            + "12.03." + a + ";Feldberg;02:20:33;45.3;850;1450;58.2;133;Rennrad;GA1;300;82;12;171; ;09:30;Bike\n"
            + "05.04." + a + ";Stadtlauf;00:48:00;10.2;60;320;14.0;150;Laufschuh;GA2;260;0;8;165; ;17:00;Run\n"
            + "02.11." + a + ";Schauinsland;03:05:10;62.0;1320;1284;61.5;141;Rennrad;GA2;280;85;24;178; ;08:15;Bike\n"
            + "20.12." + a + ";Waldlauf;01:10:00;14.5;180;450;15.2;145;Laufschuh;GA1;260;0;15;170; ;18:00;Run\n"
            + "15.01." + b + ";Winterrunde;01:30:00;35.0;300;600;45.0;130;Rennrad;K0;250;80;3;160; ;11:00;Bike\n"
            + "10.03." + b + ";Intervall;00:45:00;9.8;50;300;18.0;160;Laufschuh;SK;260;0;10;182; ;07:00;Run\n"
            + "22.05." + b + ";Kaiserstuhl;04:10:00;102.4;1100;560;65.0;138;Rennrad;GA1;200;88;22;175; ;09:00;Bike\n"
            + "14.08." + b + ";Halbmarathon;01:45:30;21.1;120;350;16.0;158;Laufschuh;WSA;260;0;21;180; ;09:00;Run\n"
            + "03.12." + b + ";Belchen;03:40:00;70.3;1600;1414;62.0;142;Rennrad;KA;300;75;14;176; ;10:00;Bike\n"
            + "05.01." + Y + ";Neujahrslauf;00:55:00;11.0;80;320;14.5;148;Laufschuh;GA2;260;0;2;166; ;16:00;Run\n";
    }

    /** Starts bXp on the sample tours with fresh settings, plan and maintenance log. */
    static MTBTouren start() throws Exception {
        return start(null);
    }

    /** The same with the given training plan file. */
    static MTBTouren start(String trainPlan) throws Exception {
        for (String f : new String[] {"settings.ini", "collateral.dat", "trainplan.ini", "maintenance.txt", "tours.bak", "options.dat"})
            new File(f).delete();
        write("options.ini", OPTIONS);
        write("tours.txt", tours());
        if (trainPlan != null) write("trainplan.ini", trainPlan);
        MTBTable.userinput = false; // as at a fresh start of the program
        return new MTBTouren(2, "de");
    }

    static void write(String name, String text) throws Exception {
        Files.write(new File(name).toPath(), text.getBytes("ISO-8859-1"));
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(name).toPath()), "ISO-8859-1");
    }

    static String bundle(String key) {
        return MTBTouren.local.getBundleStr(key);
    }

    /**
     * Clicks on the event thread, as a user does, and returns when the action is done; a modal
     * dialog shown from the event thread is answered without the race of a show from another
     * thread.
     */
    static void click(final AbstractButton b) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** The button with the given text, or whose icon was loaded from a file of that name. */
    static AbstractButton button(Component c, String text) {
        for (AbstractButton b : DialogAnswerer.findAll(c, AbstractButton.class))
            if (text.equals(b.getText()) || (b.getIcon() != null && String.valueOf(b.getIcon()).endsWith(text)))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Work on one modal dialog, run on the event thread. */
    interface Step {
        void run(Dialog d) throws Exception;
    }

    /**
     * Works through modal dialogs in the order they come up: each step waits for the newest
     * showing modal dialog with its title and is run there by the event thread, which may open
     * the next dialog. A step may leave its dialog open for a later step. Exceptions of the steps
     * are kept in errors.
     */
    static class DialogSteps extends Thread {
        private final LinkedList<Object[]> steps = new LinkedList<Object[]>();
        private final List<Window> seen = new ArrayList<Window>();
        final List<Throwable> errors = new ArrayList<Throwable>();

        DialogSteps then(String title, Step step) {
            steps.add(new Object[] {title, step});
            return this;
        }

        DialogSteps go() {
            setDaemon(true);
            start();
            return this;
        }

        boolean done() {
            synchronized (steps) {
                return steps.isEmpty();
            }
        }

        public void run() {
            while (!done()) {
                try {
                    Thread.sleep(200);
                    final Dialog[] top = new Dialog[1];
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            for (Window w : Window.getWindows())
                                if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !seen.contains(w))
                                    seen.add(w);
                            for (Window w : seen)
                                if (w.isShowing()) top[0] = (Dialog) w;
                        }
                    });
                    final Object[] step;
                    synchronized (steps) {
                        step = steps.peek();
                        if (top[0] == null || !String.valueOf(top[0].getTitle()).equals(step[0])) continue;
                        steps.poll();
                    }
                    final Dialog d = top[0];
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                ((Step) step[1]).run(d);
                            } catch (Throwable e) {
                                errors.add(e);
                                d.dispose();
                            }
                        }
                    });
                    Thread.sleep(300);
                } catch (Exception e) {
                    errors.add(e);
                }
            }
        }
    }
}
