/*
 * Breaks a field's text into lines and places each line's baseline in units. layout computes both
 * on the first call to getVLines or getEveryLinePos, and the result is then kept. paint and
 * getRightOverflow work from those lines. Positions given through setEveryLinePos are replaced
 * when the lines are first needed, because that runs layout.
 */
package jet.datastream.render;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import jet.datastream.DSField;
import jet.datastream.JRVisiableResult;

/**
 * Draws the text of a field, broken into lines: at the field's line break
 * positions when it has them, else at its line ends, and at the width of
 * the field when "WordWrap" is set.
 */
public class RenderText extends Render {

    /*
     * the lines, and the {x, y} of each line's baseline in units from the field's corner
     */
    Vector vLines;
    int[][] everyLinePos;

    public RenderText(JRVisiableResult parent) {
        super(parent);
    }

    public void setEveryLinePos(int[][] pos) {
        everyLinePos = pos;
    }

    public int[][] getEveryLinePos() {
        if (everyLinePos == null)
            layout();
        return everyLinePos;
    }

    public Vector getVLines() {
        if (vLines == null)
            layout();
        return vLines;
    }

    /**
     * A 1x1 image gives font metrics without a screen; getFont already sizes the font in pixels of
     * the field's resolution, so widths come out in those pixels.
     */
    private FontMetrics metrics(Font f) {
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            return g.getFontMetrics(f);
        } finally {
            g.dispose();
        }
    }

    /**
     * breaks the text into lines and places them by the "Alignment"
     * (0 left, 1 right, 2 centre).
     */
    void layout() {
        String text = getText();
        vLines = new Vector();
        DSField field = getParent();
        // Each row is {start, length} into the text; only the rows from the start line to the end
        // line are taken, a negative end line meaning up to the last row.
        int[][] pos = field == null ? null : field.getLineBreakPos();
        if (pos != null) {
            int st = Math.max(0, field.getStartLine());
            int end = field.getEndLine() < 0 ? pos.length - 1 : Math.min(pos.length - 1, field.getEndLine());
            for (int i = st; i <= end; i++) {
                // Both ends are clipped to the text length, so with a text of length 10 the row
                // {8, 5} gives substring(8, 10).
                int b = Math.min(pos[i][0], text.length());
                int e = Math.min(pos[i][0] + pos[i][1], text.length());
                vLines.addElement(text.substring(b, e));
            }
        } else {
            Font font = getFont();
            FontMetrics fm = metrics(font);
            int maxWidth = pixel(getWidth());
            boolean wrap = booleanProperty("WordWrap");
            // The limit -1 keeps trailing empty strings, so a text ending in a line end gives a
            // last empty line; \r\n is tried first, so it counts as one break.
            String[] paras = text.split("\r\n|\r|\n", -1);
            for (int p = 0; p < paras.length; p++) {
                String s = paras[p];
                if (!wrap || fm.stringWidth(s) <= maxWidth) {
                    vLines.addElement(s);
                    continue;
                }
                while (s.length() > 0) {
                    int n = s.length();
                    // n shrinks to the longest prefix that fits but never below one character, so
                    // a glyph wider than the field still moves on.
                    while (n > 1 && fm.stringWidth(s.substring(0, n)) > maxWidth)
                        n--;
                    // A cut line ends after the last blank before the cut instead, keeping the
                    // blank on it: "ab cd" cut at n=4 gives "ab " then "cd". A blank at index 0 is
                    // not used.
                    int blank = s.lastIndexOf(' ', n - 1);
                    if (n < s.length() && blank > 0)
                        n = blank + 1;
                    vLines.addElement(s.substring(0, n));
                    s = s.substring(n);
                }
            }
        }
        Font font = getFont();
        FontMetrics fm = metrics(font);
        int res = parent.getResolution();
        // Pixel metrics go back to units by UNITS_PER_INCH / resolution, with integer division.
        int lineHeight = fm.getHeight() * Unit.UNITS_PER_INCH / res;
        int ascent = fm.getAscent() * Unit.UNITS_PER_INCH / res;
        int align = intProperty("Alignment", 0);
        everyLinePos = new int[vLines.size()][2];
        for (int i = 0; i < vLines.size(); i++) {
            int w = fm.stringWidth((String) vLines.elementAt(i)) * Unit.UNITS_PER_INCH / res;
            int x = 0;
            if (align == 1)
                x = getWidth() - w;
            else if (align == 2)
                x = (getWidth() - w) / 2;
            everyLinePos[i][0] = Math.max(0, x);
            // The first baseline sits one ascent below the top, and each following line is one
            // line height lower.
            everyLinePos[i][1] = ascent + i * lineHeight;
        }
    }

    @Override
    public int getRightOverflow() {
        Vector lines = getVLines();
        FontMetrics fm = metrics(getFont());
        int max = 0;
        for (int i = 0; i < lines.size(); i++)
            max = Math.max(max, fm.stringWidth((String) lines.elementAt(i)));
        // The widest line in units minus the field width; a line that fits gives 0.
        int over = max * Unit.UNITS_PER_INCH / parent.getResolution() - getWidth();
        return over > 0 ? over : 0;
    }

    @Override
    public void paint(Graphics2D g) {
        // Background and border come first, unless the field paints them itself.
        super.paint(g);
        Vector lines = getVLines();
        int[][] pos = getEveryLinePos();
        g.setFont(getFont());
        Object fg = property("Foreground");
        g.setColor(fg instanceof Color ? (Color) fg : Color.black);
        // Unit positions are turned into pixels, as the graphics is in pixels of the field's
        // resolution, placed at the field's corner.
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), pixel(pos[i][0]), pixel(pos[i][1]));
    }
}
