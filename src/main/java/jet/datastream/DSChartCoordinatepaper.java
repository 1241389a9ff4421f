package jet.datastream;

/**
 * The coordinate paper of a chart result: it holds the paper's own child
 * components (DSChartCoordinatePaperChild).
 */
public class DSChartCoordinatepaper extends DSContainer {

    /**
     * The clone is a new paper that dup fills in from this one.
     */
    @Override
    public Object clone() {
        return dup(new DSChartCoordinatepaper());
    }
}
