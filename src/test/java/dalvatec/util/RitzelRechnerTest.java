/*
 * R1: the gear calculator started as its main does; chainrings and cogs chosen with its buttons,
 * wheel circumference and cadence entered in its fields, and the speeds read off the chart's
 * scale for km/h and mph; the tooth arrows of the chart.
 */
package dalvatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DebugGraphics;
import javax.swing.JButton;

import org.junit.Test;

import dalvatec.DialogAnswerer;

public class RitzelRechnerTest {

    /**
     * main stores the frame it opens in the static ritzrech field.
     */
    static RitzelRechner start() {
        RitzelRechner.main(new String[0]);
        return RitzelRechner.ritzrech;
    }

    /**
     * A button is matched by the class of its parent panel, so the chainring and cog panels can
     * share tooth labels. If there is no match, an AssertionError names the teeth.
     */
    static JButton button(RitzelRechner r, Class<?> panel, String teeth) {
        for (JButton b : DialogAnswerer.findAll(r, JButton.class))
            if (panel.isInstance(b.getParent()) && teeth.equals(b.getText())) return b;
        throw new AssertionError(teeth);
    }

    /** Paints the chart and returns the x of each label it draws. */
    static Map<String, Integer> labels(final RitzelRechner r) throws Exception {
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // on the event thread, as Ritzelgrafik keeps the graphics of its current paint in a field
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DebugGraphics.setLogStream(new PrintStream(log));
                DebugGraphics g = new DebugGraphics(new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
                g.setDebugOptions(DebugGraphics.LOG_OPTION);
                r.grafik.paint(g);
            }
        });
        Map<String, Integer> x = new HashMap<String, Integer>();
        // Parses the DebugGraphics log for drawString calls. Only the first x of each distinct
        // string is kept.
        Matcher m = Pattern.compile("Drawing string: \"([^\"]*)\" at: java.awt.Point\\[x=(-?\\d+)").matcher(log.toString());
        while (m.find()) if (!x.containsKey(m.group(1))) x.put(m.group(1), Integer.valueOf(m.group(2)));
        return x;
    }

    /** The speed at the gear's triangle, read off the scale between its ticks 10 and 20. */
    static double speedAt(RitzelRechner r, Map<String, Integer> x, int cog) {
        // The pixels per unit come from the "10" and "20" labels. For example, labels at x 100 and
        // 200 give 10 px per unit, so a triangle at randx + 600 reads 60.
        double perUnit = (x.get("20") - x.get("10")) / 10.0;
        return (r.controls.KBRSet.xposRitzel[1][cog] - Ritzelgrafik.randx) / perUnit;
    }

    @Test
    public void speedsFollowWheelCadenceAndUnit() throws Exception {
        RitzelRechner r = start();
        assertTrue(r.isShowing());
        // The buttons toggle: clicking 39 and 53 removes them, 48 adds it, the cogs 13–23 are
        // removed and 16 added. That leaves chainring 48 and cogs 12 and 16.
        assertEquals("39,53", r.getKBlatt());
        for (String t : new String[] {"39", "53", "48"}) button(r, KBSelection.class, t).doClick();
        for (String t : new String[] {"13", "14", "15", "17", "19", "21", "23", "16"}) button(r, RzSelection.class, t).doClick();
        assertEquals("48", r.getKBlatt());
        assertEquals("12,16", r.getRitzel());
        // A selected tooth button has a white background.
        assertEquals(Color.white, button(r, KBSelection.class, "48").getBackground());

        r.controls.TFumf.setText("2500");
        r.controls.TFfreq.setText("100");
        // One action event on the circumference field applies both entered values.
        r.controls.TFumf.postActionEvent();
        Map<String, Integer> x = labels(r);
        assertTrue(x.containsKey("km/h"));
        // Expected speed is 48/12 × 2.5 m × 100 /min × 60 / 1000 = 60 km/h, and 48/16 gives 45.
        assertEquals(60.0, speedAt(r, x, 1), 0.2);
        assertEquals(45.0, speedAt(r, x, 2), 0.2);

        r.controls.cbMph.setState(true);
        // Checkbox.setState fires no item event, so the handler is called directly. The expected
        // 37.29 and 27.97 are 60 and 45 km/h in mph.
        r.controls.itemStateChanged(new ItemEvent(r.controls.cbMph, ItemEvent.ITEM_STATE_CHANGED, "mph", ItemEvent.SELECTED));
        x = labels(r);
        assertTrue(x.containsKey("mph"));
        assertEquals(37.29, speedAt(r, x, 1), 0.2);
        assertEquals(27.97, speedAt(r, x, 2), 0.2);
    }

    @Test
    public void toothArrowsStopAtTheirLimitsAndChainringsAtNine() throws Exception {
        RitzelRechner r = start();
        // Paints once first, so the chart's positions used by the clicks below come from a paint.
        labels(r);
        KBlattRitzel set = r.controls.KBRSet;
        // The clicks land 5 px right of breite - randx. Clicking 9 px above chainring row 2 adds a
        // tooth, and ten clicks stop at the 59 limit.
        int x = r.grafik.breite - Ritzelgrafik.randx + 5;
        for (int i = 0; i < 10; i++)
            r.grafik.mouseClicked(new MouseEvent(r.grafik, MouseEvent.MOUSE_CLICKED, 0, 0, x, set.yposKBlatt[2] - 9, 1, false));
        assertEquals(59, set.nZKBlatt[2]);
        assertEquals(Color.white, button(r, KBSelection.class, "59").getBackground());
        assertEquals(Color.white, button(r, KBSelection.class, "39").getBackground());
        // Clicking 9 px below row 1 removes a tooth, taking 39 to 38. The next 45 clicks would go
        // below zero but stop at 1.
        r.grafik.mouseClicked(new MouseEvent(r.grafik, MouseEvent.MOUSE_CLICKED, 0, 0, x, set.yposKBlatt[1] + 9, 1, false));
        assertEquals("38,59", r.getKBlatt());
        for (int i = 0; i < 45; i++)
            r.grafik.mouseClicked(new MouseEvent(r.grafik, MouseEvent.MOUSE_CLICKED, 0, 0, x, set.yposKBlatt[1] + 9, 1, false));
        assertEquals("1,59", r.getKBlatt());

        labels(r);
        // Clicking 20 through 27 adds chainrings only up to nine in all. With 1 and 59 already
        // chosen, 27 is left out.
        for (int t = 20; t <= 27; t++) button(r, KBSelection.class, String.valueOf(t)).doClick();
        assertEquals("1,59,20,21,22,23,24,25,26", r.getKBlatt());
    }
}
