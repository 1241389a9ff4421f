package jet.report;

import java.util.StringTokenizer;

import jet.controls.JetString;

/**
 * A polyline of a map or a report: its points are kept in Coordinates as a flat list
 * "x1,y1,x2,y2,..." in units.
 */
public class JetRptPolyLine extends JetRpt2DGeometryObject {

    public JetString coordinates;

    public JetRptPolyLine() {
        super();
        coordinates = new JetString(this, "Coordinates");
    }

    public String getInstancePrefix() {
        return "PolyLine";
    }

    /** The coordinates as x,y pairs; an empty array when none are set. */
    public int[] parsePointsInUnit() {
        // A null string gives no points. Tokens are trimmed, so "10, 20 ,30" gives [10,20,30]. An
        // odd count is not checked, and a non-number throws NumberFormatException.
        String s = coordinates.get();
        if (s == null)
            return new int[0];
        StringTokenizer st = new StringTokenizer(s, ",");
        int[] points = new int[st.countTokens()];
        for (int i = 0; i < points.length; i++)
            points[i] = Integer.parseInt(st.nextToken().trim());
        return points;
    }
}
