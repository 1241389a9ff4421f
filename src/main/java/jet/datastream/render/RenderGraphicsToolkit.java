package jet.datastream.render;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Gives a render a Graphics2D to draw on.
 */
public class RenderGraphicsToolkit {

    /**
     * null when the graphics can be drawn on directly (it is a Graphics2D);
     * otherwise an image of the size of the bounds, to be drawn on and then
     * copied onto the graphics.
     */
    public static BufferedImage convertGraphicsToGraphics2D(Graphics g, Rectangle bounds) {
        if (g instanceof Graphics2D)
            return null;
        // At least 1 by 1 pixel, since BufferedImage throws on a size of zero or less. ARGB keeps
        // pixels that are not drawn transparent when the image is copied.
        return new BufferedImage(Math.max(1, bounds.width), Math.max(1, bounds.height),
                BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * The bounds of the text drawn in the font, with anti-aliased fractional metrics.
     */
    public static Rectangle2D getBounds(String text, Font font) {
        // With no transform, the bounds do not depend on any graphics' scale.
        return font.getStringBounds(text, new FontRenderContext(null, true, true));
    }
}
