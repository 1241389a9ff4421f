/*
 * Reads a box's look from a result object when setProperty is called, and keeps it in fields that
 * paint uses later. Side styles come from the template's named fields only when the template is a
 * JetRptBox; otherwise they are left unchanged, and width and color are read by their plain names.
 * paint draws a gray shadow strip along the right and bottom edges, then the background, then each
 * side's line inside the area that is left.
 */
package jet.thinviewer;

import java.awt.Color;
import java.awt.Graphics;

import guitools.toolkit.TComponent;

import jet.datastream.JRObjectResult;
import jet.export.util.CCUtil;
import jet.report.JetRptBox;
import jet.udo.JRObjectLinkRender;
import jet.util.PropertySetable;

/**
 * The viewer component of a boxed object of a result page: it takes the
 * object's background, border lines and shadow and draws them.
 */
public class JReportBox extends TComponent implements JRObjectLinkRender {

    protected PropertySetable data;

    protected int resolution = 96;

    /*
     * line style of each side (0: none, 5: double), and their width in pixels
     */
    protected int topStyle;
    protected int bottomStyle;
    protected int leftStyle;
    protected int rightStyle;
    protected int borderWidth = 1;
    protected Color borderColor = Color.black;

    protected boolean drawShadow;
    protected int shadowWidth;

    public void setProperty(PropertySetable ps) {
        data = ps;
        // Any other property set is still returned by getProperties, but it leaves the drawing
        // fields and the background unchanged.
        if (!(ps instanceof JRObjectResult))
            return;
        JRObjectResult r = (JRObjectResult) ps;
        resolution = r.getResolution();
        // a box's border and shadow are read through its template's fields
        JetRptBox box = r.getTemplate() instanceof JetRptBox ? (JetRptBox) r.getTemplate() : null;
        if (box != null) {
            topStyle = getIntPropertyByName(r, box.top.getName());
            bottomStyle = getIntPropertyByName(r, box.bottom.getName());
            leftStyle = getIntPropertyByName(r, box.left.getName());
            rightStyle = getIntPropertyByName(r, box.right.getName());
        }
        // A width of 0 or less falls back to 1 pixel.
        int w = getIntPropertyByName(r, box == null ? "BorderWidth" : box.borderWidth.getName());
        borderWidth = w > 0 ? w : 1;
        Color c = getColorPropertyByName(r, box == null ? "BorderColor" : box.borderColor.getName());
        if (c != null)
            borderColor = c;
        drawShadow = box != null && getBooleanPropertyByName(r, box.drawShadow.getName());
        // When drawShadow is set, a ShadowWidth of 0 or less still gives a 1 pixel shadow; with no
        // shadow the width is 0, so paint uses the whole size.
        shadowWidth = drawShadow ? Math.max(1, getIntPropertyByName(r, "ShadowWidth")) : 0;
        setBackground(getColorPropertyByName(r, "Background"));
    }

    public PropertySetable getProperties() {
        return data;
    }

    protected int getIntPropertyByName(JRObjectResult r, String name) {
        return CCUtil.getIntPropertyByName(r, name);
    }

    protected boolean getBooleanPropertyByName(JRObjectResult r, String name) {
        return CCUtil.getBooleanPropertyByName(r, name);
    }

    protected String getStringPropertyByName(JRObjectResult r, String name) {
        return CCUtil.getStringPropertyByName(r, name);
    }

    protected Color getColorPropertyByName(JRObjectResult r, String name) {
        return CCUtil.getColorPropertyByName(r, name);
    }

    /**
     * background, shadow (right and bottom) and border lines.
     */
    public void paint(Graphics g) {
        java.awt.Dimension d = getSize();
        // For example, a 100x50 box with a 3 pixel shadow draws in 97x47, and the gray strips
        // cover x 97 to 99 and y 47 to 49, each starting 3 pixels in from the top left.
        int w = d.width - shadowWidth;
        int h = d.height - shadowWidth;
        if (drawShadow) {
            g.setColor(Color.gray);
            g.fillRect(shadowWidth, h, w, shadowWidth);
            g.fillRect(w, shadowWidth, shadowWidth, h);
        }
        Color bg = getBackground();
        // A null or fully transparent background leaves the area unpainted.
        if (bg != null && bg.getAlpha() != 0) {
            g.setColor(bg);
            g.fillRect(0, 0, w, h);
        }
        g.setColor(borderColor);
        if (topStyle != 0)
            g.fillRect(0, 0, w, lineWidth(topStyle));
        // The bottom and right lines are drawn inward from the edge of the unshadowed area; for
        // example, a double bottom line with border width 2 covers rows h-6 to h-1.
        if (bottomStyle != 0)
            g.fillRect(0, h - lineWidth(bottomStyle), w, lineWidth(bottomStyle));
        if (leftStyle != 0)
            g.fillRect(0, 0, lineWidth(leftStyle), h);
        if (rightStyle != 0)
            g.fillRect(w - lineWidth(rightStyle), 0, lineWidth(rightStyle), h);
    }

    /*
     * a double line (style 5) takes three times the border width
     */
    private int lineWidth(int style) {
        return style == 5 ? 3 * borderWidth : borderWidth;
    }
}
