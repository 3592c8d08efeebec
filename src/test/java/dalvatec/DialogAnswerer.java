/*
 * Test helper: answers the modal dialogs the program opens, so that no test waits on one. Every
 * modal dialog that shows up is recorded (title and texts), then the next queued answer is given:
 * the text of a button to press or else of a combo item to pick, for a file chooser the path (or
 * a File[] of several files) to approve, or a Step run on the dialog, which is closed after it if
 * still open. With no answer queued the dialog is closed.
 */
package dalvatec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class DialogAnswerer extends Thread {

    /** Work on a modal dialog, run on the event thread. */
    public interface Step {
        void run(Dialog d) throws Exception;
    }

    private final LinkedList<Object> answers = new LinkedList<Object>();
    /** One entry per dialog seen: its title, then its texts, separated by '|'. */
    public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean running = true;

    public static DialogAnswerer start(String... answers) {
        DialogAnswerer a = new DialogAnswerer();
        a.answer((Object[]) answers);
        a.setDaemon(true);
        a.start();
        return a;
    }

    public synchronized DialogAnswerer answer(Object... more) {
        for (Object o : more) answers.add(o);
        return this;
    }

    public void finish() {
        running = false;
    }

    /** The entries seen so far joined in one string, for contains checks. */
    public String seenText() {
        synchronized (seen) {
            return String.join("\n", seen);
        }
    }

    public void run() {
        while (running) {
            try {
                Thread.sleep(150);
                if (!running) break;
                for (final Window w : Window.getWindows()) {
                    if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) {
                        EventQueue.invokeAndWait(new Runnable() {
                            public void run() {
                                handle((Dialog) w);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(Dialog d) {
        if (!d.isShowing()) return;
        StringBuilder text = new StringBuilder(String.valueOf(d.getTitle()));
        collect(d, text);
        seen.add(text.toString());
        Object answer;
        synchronized (this) {
            answer = answers.poll();
        }
        if (answer instanceof Step) {
            try {
                ((Step) answer).run(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!d.isShowing()) return;
        } else if (answer != null) {
            JFileChooser chooser = find(d, JFileChooser.class);
            if (chooser != null) {
                if (answer instanceof File[]) chooser.setSelectedFiles((File[]) answer);
                else chooser.setSelectedFile(new File((String) answer));
                chooser.approveSelection();
                return;
            }
            for (AbstractButton b : findAll(d, AbstractButton.class)) {
                if (answer.equals(b.getText())) {
                    b.doClick();
                    return;
                }
            }
            for (JComboBox<?> c : findAll(d, JComboBox.class))
                for (int i = 0; i < c.getItemCount(); i++)
                    if (answer.equals(c.getItemAt(i))) {
                        c.setSelectedIndex(i);
                        return;
                    }
            seen.add("no button " + answer);
        }
        d.dispose();
    }

    private static void collect(Component c, StringBuilder text) {
        if (c instanceof JOptionPane) text.append('|').append(((JOptionPane) c).getMessage());
        if (c instanceof JLabel) text.append('|').append(((JLabel) c).getText());
        if (c instanceof JTextComponent) text.append('|').append(((JTextComponent) c).getText());
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) collect(child, text);
    }

    private static <T> T find(Component c, Class<T> type) {
        List<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T> List<T> findAll(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) found.addAll(findAll(child, type));
        return found;
    }
}
