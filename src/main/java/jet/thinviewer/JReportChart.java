package jet.thinviewer;

import java.awt.Graphics;

import jet.datastream.DSChartPlatform;

/**
 * The viewer component of a chart of a result page: the chart result paints itself.
 */
public class JReportChart extends JReportBox {

    /**
     * Only the chart is drawn here, with no box background, border or shadow.
     */
    public void paint(Graphics g) {
        ((DSChartPlatform) data).paint(g);
    }
}
