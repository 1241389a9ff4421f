/*
 * Adds shape fields to the box viewer. The object type picks the shape, and the angles, corner
 * size and border style come from named properties. paint fills the shape with the background,
 * then outlines it in the border color inherited from the box.
 */
package jet.thinviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import guitools.toolkit.FigurePeer;
import guitools.toolkit.Unit;

import jet.datastream.JRObjectResult;
import jet.util.PropertySetable;

/**
 * The viewer component of a box shape (rectangle, rounded rectangle, oval or
 * arc): its inside is filled, then its outline drawn unless its border style
 * is 0 (none).
 */
public class JReportGTBox extends JReportBox implements FigurePeer {

    private int shapeType;
    private int startAngle;
    private int arcAngle;
    private int corner;
    private int borderStyle;

    public void setProperty(PropertySetable ps) {
        super.setProperty(ps);
        if (ps instanceof JRObjectResult) {
            JRObjectResult r = (JRObjectResult) ps;
            shapeType = r.getObjectType();
            startAngle = getIntPropertyByName(r, "StartAngle");
            arcAngle = getIntPropertyByName(r, "ArcAngle");
            // CornerFactor is in report units and is converted to pixels at the resolution set by
            // the box's setProperty, which runs first.
            corner = Unit.convertUnitToPixel(getIntPropertyByName(r, "CornerFactor"), resolution);
            borderStyle = getIntPropertyByName(r, "BorderStyle");
        }
    }

    /**
     * 18: arc (from "StartAngle" over "ArcAngle"), 19: oval, 20: rounded rectangle (corner
     * from "CornerFactor"), others rectangle.
     */
    public void paintInterior(Graphics g) {
        Color bg = getBackground();
        // A null or fully transparent background gives no fill, but the outline is still drawn.
        if (bg == null || bg.getAlpha() == 0)
            return;
        Dimension d = getSize();
        g.setColor(bg);
        // The shaped fills use width and height minus 1 to match their outlines, while a plain
        // rectangle fills the full size.
        if (shapeType == 18)
            g.fillArc(0, 0, d.width - 1, d.height - 1, startAngle, arcAngle);
        else if (shapeType == 19)
            g.fillOval(0, 0, d.width - 1, d.height - 1);
        else if (shapeType == 20)
            g.fillRoundRect(0, 0, d.width - 1, d.height - 1, corner, corner);
        else
            g.fillRect(0, 0, d.width, d.height);
    }

    public void paintShape(Graphics g) {
        if (borderStyle == 0)
            return;
        Dimension d = getSize();
        g.setColor(borderColor);
        if (shapeType == 18)
            g.drawArc(0, 0, d.width - 1, d.height - 1, startAngle, arcAngle);
        else if (shapeType == 19)
            g.drawOval(0, 0, d.width - 1, d.height - 1);
        else if (shapeType == 20)
            g.drawRoundRect(0, 0, d.width - 1, d.height - 1, corner, corner);
        else
            g.drawRect(0, 0, d.width - 1, d.height - 1);
    }

    /**
     * Unlike the box, no shadow or side lines are drawn here, only the fill and then the outline
     * on top.
     */
    public void paint(Graphics g) {
        paintInterior(g);
        paintShape(g);
    }
}
