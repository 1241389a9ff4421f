package jet.thinviewer;

import jet.datastream.JRObjectResult;
import jet.export.util.CCUtil;
import jet.export.util.FillPatternProperties;
import jet.util.PropertySetable;

/**
 * The viewer component of a section; a section with a fill pattern
 * ("FillPattern" properties) has it drawn over the width of the table above
 * it when there is one.
 */
public class JReportSection extends JReportContainer {

    private FillPatternProperties fillProp;
    /**
     * -1 means no fill width has been set.
     */
    private int fillWidth = -1;

    public void setProperty(PropertySetable ps) {
        super.setProperty(ps);
        // Reset first, so a section reused for another object keeps no pattern or width from the
        // last one.
        fillProp = null;
        fillWidth = -1;
        if (ps instanceof JRObjectResult) {
            JRObjectResult r = (JRObjectResult) ps;
            int style = CCUtil.getIntPropertyByName(r, "PatternStyle");
            // Style 0 means no pattern.
            if (style != 0)
                fillProp = new FillPatternProperties(style, CCUtil.getColorPropertyByName(r, "PatternColor"));
        }
    }

    public FillPatternProperties getFillProp() {
        return fillProp;
    }

    public void setFillWidth(int w) {
        fillWidth = w;
    }

    public int getFillWidth() {
        return fillWidth;
    }
}
