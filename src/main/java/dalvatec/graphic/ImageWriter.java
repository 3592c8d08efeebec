/*
 * Writes a Swing component as a PNG image. The component is sized and laid out first, so one
 * that is not on screen at the moment (for example in a hidden tab) is painted complete.
 */
package dalvatec.graphic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageWriter {

    public static void writePNG(File f, Component c, int width, int height) throws IOException {
        c.setSize(width, height);
        layout(c);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        ImageIO.write(img, "png", f);
    }

    private static void layout(Component c) {
        if (c instanceof Container) {
            ((Container)c).doLayout();
            Component[] children = ((Container)c).getComponents();
            for (int i = 0; i < children.length; i++) {
                layout(children[i]);
            }
        }
    }
}
