package jet.datastream;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

/**
 * Measures the texts of paragraphs.
 */
public class ParagraphTools {

    /**
     * One context with no transform, antialiased and with fractional metrics. FontRenderContext is
     * immutable, so a single instance serves every call.
     */
    private static final FontRenderContext PRECISE = new FontRenderContext(null, true, true);

    /**
     * the width in pixels of the text in the font: with fractional metrics
     * (rounded up) when high precision is asked, else with the integer
     * metrics the screen uses.
     */
    public static int textWidthUsePrecision(String text, Font font, boolean highPrecision) {
        if (text == null || text.length() == 0 || font == null)
            return 0;
        // Rounded up so the width is never less than the text: 10.2 gives 11.
        if (highPrecision)
            return (int) Math.ceil(font.getStringBounds(text, PRECISE).getWidth());
        // The 1x1 image only supplies a Graphics for integer metrics, and it is disposed in the
        // finally block.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        try {
            return g.getFontMetrics(font).stringWidth(text);
        } finally {
            g.dispose();
        }
    }
}
