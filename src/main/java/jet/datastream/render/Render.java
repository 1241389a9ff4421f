package jet.datastream.render;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import jet.datastream.DSField;
import jet.datastream.JRVisiableResult;
import jet.report.JetRptBox;
import jet.util.FontSets;

/**
 * Draws a field of a result page: its background, its border and its
 * content. The field's size is in units; painting is done in pixels of the
 * field's resolution, the graphics being placed at the field's corner.
 */
public class Render {

    protected JRVisiableResult parent;

    /*
     * the viewer component the render paints for, if any
     */
    protected Object component;

    /**
     * -1 means not set: the size of the parent is used.
     */
    protected int width = -1;
    protected int height = -1;

    /**
     * Set when the field draws the background and border itself, so paint does not draw them a
     * second time.
     */
    protected boolean paintCalledByField;

    public Render(JRVisiableResult parent) {
        this.parent = parent;
    }

    /**
     * the field the render draws (null for a render of another object).
     */
    public DSField getParent() {
        return parent instanceof DSField ? (DSField) parent : null;
    }

    public void setComponent(Object c) {
        component = c;
    }

    protected java.awt.image.ImageObserver imageObserver;

    public void setImageObserver(java.awt.image.ImageObserver o) {
        imageObserver = o;
    }

    public void setPaintCalledByField(boolean b) {
        paintCalledByField = b;
    }

    public int getX() {
        return parent.getX();
    }

    public int getY() {
        return parent.getY();
    }

    public int getWidth() {
        return width == -1 ? parent.getWidth() : width;
    }

    public void setWidth(int w) {
        width = w;
    }

    public int getHeight() {
        return height == -1 ? parent.getHeight() : height;
    }

    public void setHeight(int h) {
        height = h;
    }

    public String getText() {
        // A null text becomes "", so callers can trim and measure it without a check.
        String s = parent.toString();
        return s == null ? "" : s;
    }

    /**
     * how far (in units) the content reaches past the right edge.
     */
    public int getRightOverflow() {
        return 0;
    }

    /**
     * the rotation of the content in radians (the "Rotate" property is in
     * degrees).
     */
    public double getRotation() {
        // Only an Integer counts; any other value, or none, gives 0. For example, 90 gives about
        // 1.571.
        Object o = property("Rotate");
        if (o instanceof Integer)
            return Math.toRadians(((Integer) o).intValue());
        return 0;
    }

    /**
     * the rotation turns about the centre of the field.
     */
    public int getRotationX() {
        // In pixels: a field one inch (UNITS_PER_INCH units) wide at resolution 96 turns about x
        // 48.
        return pixel(getWidth()) / 2;
    }

    public int getRotationY() {
        return pixel(getHeight()) / 2;
    }

    /**
     * A lookup that throws counts as a missing property, so painting goes on with the default.
     */
    protected Object property(String name) {
        try {
            jet.util.Propertiable p = parent.getPropertyByName(name);
            return p == null ? null : p.getObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected int intProperty(String name, int def) {
        Object o = property(name);
        return o instanceof Integer ? ((Integer) o).intValue() : def;
    }

    protected boolean booleanProperty(String name) {
        Object o = property(name);
        return o instanceof Boolean && ((Boolean) o).booleanValue();
    }

    protected int pixel(int unit) {
        // Multiplying before dividing keeps precision; the result is truncated. For example, half
        // an inch at resolution 96 gives 48 pixels.
        return unit * parent.getResolution() / Unit.UNITS_PER_INCH;
    }

    protected Font getFont() {
        String face = (String) property("FontFace");
        // the size is in units (a point is 80 units), as the template keeps it
        int size = intProperty("FontSize", 10 * Unit.UNITS_PER_INCH / 72);
        int style = Font.PLAIN;
        if (booleanProperty("Bold"))
            style |= Font.BOLD;
        if (booleanProperty("Italic"))
            style |= Font.ITALIC;
        // The font is sized in pixels of the field's resolution, as the drawing is.
        float pixelSize = Unit.convertUnitToPixel((float) size, parent.getResolution());
        try {
            return FontSets.getFont(face == null ? "Dialog" : face, style, pixelSize);
        } catch (RuntimeException e) {
            // If FontSets throws, a plain AWT font is used instead, its size rounded to whole
            // pixels.
            return new Font(face == null ? "Dialog" : face, style, Math.round(pixelSize));
        }
    }

    public void paintFieldBackground(Graphics2D g) {
        paintFieldBackground((Graphics) g);
    }

    /**
     * fills the field with its "Background" colour unless it is transparent.
     */
    public void paintFieldBackground(Graphics g) {
        Object bg = property("Background");
        // Alpha 0 means transparent, and nothing is filled; a value that is not a Color is ignored
        // too.
        if (bg instanceof Color && ((Color) bg).getAlpha() != 0) {
            g.setColor((Color) bg);
            g.fillRect(0, 0, pixel(getWidth()), pixel(getHeight()));
        }
    }

    public void paintFieldBorder(Graphics2D g) {
        paintFieldBorder((Graphics) g);
    }

    /**
     * draws the sides whose line style is not 0, in the border colour, read
     * through the fields of the template's box.
     */
    public void paintFieldBorder(Graphics g) {
        // Without a JetRptBox template only the colour is set and no side is drawn; the property
        // names come from the box's fields.
        JetRptBox box = parent.getTemplate() instanceof JetRptBox ? (JetRptBox) parent.getTemplate() : null;
        Object bc = property(box == null ? "BorderColor" : box.borderColor.getName());
        g.setColor(bc instanceof Color ? (Color) bc : Color.black);
        // Less one pixel, so the right and bottom lines fall inside the field.
        int w = pixel(getWidth()) - 1;
        int h = pixel(getHeight()) - 1;
        if (box != null && intProperty(box.top.getName(), 0) != 0)
            g.drawLine(0, 0, w, 0);
        if (box != null && intProperty(box.bottom.getName(), 0) != 0)
            g.drawLine(0, h, w, h);
        if (box != null && intProperty(box.left.getName(), 0) != 0)
            g.drawLine(0, 0, 0, h);
        if (box != null && intProperty(box.right.getName(), 0) != 0)
            g.drawLine(w, 0, w, h);
    }

    /**
     * draws the content; a render of a kind of its own draws more.
     */
    public void paint(Graphics2D g) {
        // Subclasses call this first and then draw their content over it.
        if (!paintCalledByField) {
            paintFieldBackground(g);
            paintFieldBorder(g);
        }
    }

    /**
     * A Graphics that is not a Graphics2D gets nothing drawn; RenderGraphicsToolkit gives an image
     * to draw on in that case.
     */
    public void paint(Graphics g) {
        if (g instanceof Graphics2D)
            paint((Graphics2D) g);
    }

    private java.awt.image.BufferedImage cacheImage;

    /**
     * the render drawn into an image of its size in pixels of its field's
     * resolution; the image is kept until clearCacheRender.
     */
    public java.awt.Image getImage() {
        // The image is drawn once; later changes of size or properties do not show until
        // clearCacheRender. A size of zero or less gives null and keeps nothing.
        if (cacheImage == null) {
            int w = pixel(getWidth());
            int h = pixel(getHeight());
            if (w <= 0 || h <= 0)
                return null;
            cacheImage = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = cacheImage.createGraphics();
            try {
                paint(g);
            } finally {
                g.dispose();
            }
        }
        return cacheImage;
    }

    /** lets go of the image kept by getImage. */
    public void clearCacheRender() {
        cacheImage = null;
    }
}
