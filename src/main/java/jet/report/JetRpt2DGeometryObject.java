package jet.report;

/**
 * Common parent of the drawn shapes of a report: the attached shapes (lines, boxes, arcs)
 * and the free polylines.
 */
public abstract class JetRpt2DGeometryObject extends JRObjectTemplate {

    public JetRpt2DGeometryObject() {
        super();
    }

    /**
     * Every drawn shape is viewable, so subclasses need not override this.
     */
    public boolean isViewableObject() {
        return true;
    }
}
