package jet.thinviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import guitools.toolkit.FigurePeer;

import jet.datastream.JRObjectResult;
import jet.util.PropertySetable;

/**
 * The viewer component of a line shape: drawn from corner to corner of its
 * bounds (a horizontal or vertical line when they are one pixel thin).
 */
public class JReportLine extends JReportBox implements FigurePeer {

    private Color lineColor = Color.black;
    private int lineWidth = 1;

    public void setProperty(PropertySetable ps) {
        super.setProperty(ps);
        if (ps instanceof JRObjectResult) {
            Color c = getColorPropertyByName((JRObjectResult) ps, "LineColor");
            if (c != null)
                lineColor = c;
            // A LineWidth of 0 or less is raised to 1, so the line is always at least one pixel
            // thick.
            lineWidth = Math.max(1, getIntPropertyByName((JRObjectResult) ps, "LineWidth"));
        }
    }

    /**
     * Left empty on purpose: a line has no interior, and paintShape draws all of it.
     */
    public void paintInterior(Graphics g) {
    }

    public void paintShape(Graphics g) {
        Dimension d = getSize();
        g.setColor(lineColor);
        // A bounds no taller than the line width is filled across its whole width. For example,
        // height 1 and lineWidth 1 gives a one-pixel band. Otherwise the line runs corner to
        // corner.
        if (d.height <= lineWidth)
            g.fillRect(0, 0, d.width, lineWidth);
        else if (d.width <= lineWidth)
            g.fillRect(0, 0, lineWidth, d.height);
        else
            g.drawLine(0, 0, d.width - 1, d.height - 1);
    }

    public void paint(Graphics g) {
        paintShape(g);
    }
}
