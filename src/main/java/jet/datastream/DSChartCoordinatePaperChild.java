package jet.datastream;

/**
 * A component of the coordinate paper of a chart result.
 */
public class DSChartCoordinatePaperChild extends JRVisiableResult {

    @Override
    public Object clone() {
        // dup into a new instance of this class so the copy keeps its class.
        return dup(new DSChartCoordinatePaperChild());
    }
}
