package jet.thinviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import guitools.toolkit.FigurePeer;

import jet.datastream.JRObjectResult;
import jet.util.PropertySetable;

/**
 * The viewer component of a box shape (rectangle, rounded rectangle or
 * oval): its inside is filled, then its outline drawn.
 */
public class JReportGTBox extends JReportBox implements FigurePeer {

    private Color lineColor = Color.black;
    private int shapeType;

    public void setProperty(PropertySetable ps) {
        super.setProperty(ps);
        if (ps instanceof JRObjectResult) {
            JRObjectResult r = (JRObjectResult) ps;
            Color c = getColorPropertyByName(r, "Foreground");
            if (c != null)
                lineColor = c;
            shapeType = r.getObjectType();
        }
    }

    /**
     * 19: rounded rectangle, 20: oval, others rectangle.
     */
    public void paintInterior(Graphics g) {
        Color bg = getBackground();
        if (bg == null || bg.getAlpha() == 0)
            return;
        Dimension d = getSize();
        g.setColor(bg);
        if (shapeType == 20)
            g.fillOval(0, 0, d.width - 1, d.height - 1);
        else if (shapeType == 19)
            g.fillRoundRect(0, 0, d.width - 1, d.height - 1, d.width / 5, d.height / 5);
        else
            g.fillRect(0, 0, d.width, d.height);
    }

    public void paintShape(Graphics g) {
        Dimension d = getSize();
        g.setColor(lineColor);
        if (shapeType == 20)
            g.drawOval(0, 0, d.width - 1, d.height - 1);
        else if (shapeType == 19)
            g.drawRoundRect(0, 0, d.width - 1, d.height - 1, d.width / 5, d.height / 5);
        else
            g.drawRect(0, 0, d.width - 1, d.height - 1);
    }

    public void paint(Graphics g) {
        paintInterior(g);
        paintShape(g);
    }
}
