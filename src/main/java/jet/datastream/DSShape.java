package jet.datastream;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import guitools.toolkit.Unit;
import jet.JRStopEngineException;

/**
 * A shape (line, box, ...) of a result page; a shape that spans sections
 * is attached to the sections it starts and ends in.
 */
public class DSShape extends JRVisiableResult {

    private int topAttachIndex = -1;
    private int bottomAttachIndex = -1;

    public void setTopAttachIndex(int topAttachIndex) {
        this.topAttachIndex = topAttachIndex;
    }

    public int getTopAttachIndex() {
        return topAttachIndex;
    }

    public void setBottomAttachIndex(int bottomAttachIndex) {
        this.bottomAttachIndex = bottomAttachIndex;
    }

    public int getBottomAttachIndex() {
        return bottomAttachIndex;
    }

    /**
     * Draws the shape in its bounds: a line (type 22) from corner to corner in its "LineColor"; a
     * box filled with its "Background" and, unless its "BorderStyle" is 0, outlined in its
     * "BorderColor": an arc (18, from "StartAngle" over "ArcAngle", filled as a pie), an oval (19),
     * a rounded rectangle (20, its corner "CornerFactor") or a rectangle.
     */
    @Override
    public void paint(Graphics g) {
        Rectangle r = getBounds();
        // The width and height are reduced by 1 so that the outline's right and bottom edges fall
        // inside the bounds. Example: a 100×40 box is drawn as 0..99 × 0..39.
        int w = r.width - 1;
        int h = r.height - 1;
        int type = getObjectType();
        Shape s;
        // Each kind of object type gets its own shape geometry.
        if (type == 22)
            s = new Line2D.Double(0, 0, w, h);
        else if (type == 18)
            s = new Arc2D.Double(0, 0, w, h, number("StartAngle"), number("ArcAngle"), Arc2D.PIE);
        else if (type == 19)
            s = new Ellipse2D.Double(0, 0, w, h);
        else if (type == 20)
            s = new RoundRectangle2D.Double(0, 0, w, h, pixels("CornerFactor"), pixels("CornerFactor"));
        else
            s = new Rectangle(0, 0, w, h);
        Graphics2D g2 = (Graphics2D) g;
        // Pure stroke control keeps the geometry exact instead of normalizing strokes to pixels.
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // Every non-line shape must have a "Background" property. A non-Color value means no fill.
        Object bg = type == 22 ? null : getPropertyByName("Background").getObject();
        if (bg instanceof Color) {
            g2.setColor((Color) bg);
            g2.fill(s);
        }
        if (type == 18)
            ((Arc2D) s).setArcType(Arc2D.OPEN);
        Object line = type == 22 ? getPropertyByName("LineColor").getObject()
                : number("BorderStyle") == 0 ? null : getPropertyByName("BorderColor").getObject();
        if (line instanceof Color) {
            g2.setColor((Color) line);
            // The stroke is at least 1 pixel wide, so a width of 0 still draws a visible line.
            g2.setStroke(new BasicStroke(Math.max(1, pixels(type == 22 ? "LineWidth" : "BorderWidth"))));
            g2.draw(s);
        }
    }

    private int number(String name) {
        // The named property must exist and hold a Number. Otherwise this throws.
        return ((Number) getPropertyByName(name).getObject()).intValue();
    }

    private int pixels(String name) {
        // The stored value is in report units and is converted to pixels at the object's
        // resolution.
        return Unit.convertUnitToPixel(number(name), getResolution());
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // The attach indexes come before the base properties, matching writeProperties and the two
        // 4-byte ints in propLength.
        topAttachIndex = in.readInt();
        bottomAttachIndex = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(topAttachIndex);
        out.writeInt(bottomAttachIndex);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        len += 4;
        len += 4;
        return len;
    }

    @Override
    public Object clone() {
        DSShape c = new DSShape();
        super.dup((JRVisiableResult) c);
        c.topAttachIndex = topAttachIndex;
        c.bottomAttachIndex = bottomAttachIndex;
        return c;
    }
}
