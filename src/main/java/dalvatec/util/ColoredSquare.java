/*
 * Icon showing a filled rectangle in one colour with a thin dark grey border, used as a colour
 * swatch or legend marker. The colour can be changed later; components showing the icon pick it
 * up when they repaint.
 */
package dalvatec.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColoredSquare implements Icon {
    private final int width;
    private final int height;
    private Color color;

    public ColoredSquare(Color color) {
        this(12, 12, color);
    }

    public ColoredSquare(int width, int height, Color color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(Color.darkGray);
        g.drawRect(x, y, width - 1, height - 1);
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
