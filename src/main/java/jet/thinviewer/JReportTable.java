package jet.thinviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import jet.datastream.JRObjectResult;
import jet.export.util.CCUtil;

/**
 * The viewer component of a table: its frame and background are painted
 * before the sections over it, its column lines (interior) after them.
 */
public class JReportTable extends JReportContainer {

    public void paint(Graphics g) {
        // Only the background is filled here; the column lines come from paintInterior.
        if (hasEraser()) {
            g.setColor(getBackground());
            Dimension d = getSize();
            g.fillRect(0, 0, d.width, d.height);
        }
    }

    /**
     * the border of the table ("ShowBorder") and the lines between its
     * columns.
     */
    public void paintInterior(Graphics g) {
        Dimension d = getSize();
        g.setColor(Color.black);
        if (data instanceof JRObjectResult && CCUtil.getBooleanPropertyByName((JRObjectResult) data, "ShowBorder"))
            g.drawRect(0, 0, d.width - 1, d.height - 1);
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            int x = c.getX() + c.getWidth();
            // A line on the right edge is skipped. With width 100, a column ending at 99 gives x =
            // 99, which is not below 99, so no line is drawn over the border.
            if (x < d.width - 1)
                g.drawLine(x, 0, x, d.height - 1);
        }
    }
}
