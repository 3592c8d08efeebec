/*
 * Test helper: draws the pages of a Printable into images, the way a printer job hands them to
 * it (one call per page index until NO_SUCH_PAGE), and tells where ink landed on a page.
 */
package dalvatec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

public class PrintedPages {

    public static List<BufferedImage> print(Printable printable, PageFormat format) throws Exception {
        List<BufferedImage> pages = new ArrayList<BufferedImage>();
        int w = (int) format.getWidth(), h = (int) format.getHeight();
        for (int i = 0; ; i++) {
            BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.black);
            if (printable.print(g, format, i) == Printable.NO_SUCH_PAGE) return pages;
            pages.add(page);
        }
    }

    /** Whether the page has ink and all of it lies inside the imageable area (give or take 4 points). */
    public static boolean inkInsideImageable(BufferedImage page, PageFormat format) {
        Rectangle area = new Rectangle((int) format.getImageableX(), (int) format.getImageableY(),
                                       (int) format.getImageableWidth(), (int) format.getImageableHeight());
        area.grow(4, 4);
        Rectangle ink = inked(page);
        return ink != null && area.contains(ink);
    }

    /** The smallest rectangle holding every pixel of the page that is not white. */
    public static Rectangle inked(BufferedImage page) {
        Rectangle r = null;
        for (int y = 0; y < page.getHeight(); y++)
            for (int x = 0; x < page.getWidth(); x++)
                if ((page.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    if (r == null) r = new Rectangle(x, y, 1, 1);
                    else r.add(new Rectangle(x, y, 1, 1));
                }
        return r;
    }
}
