package jet.datastream;

/**
 * A component of a chart result other than its paper: a label or the legend.
 */
public class DSChartPlatformChild extends DSContainer {

    /**
     * The clone is a new child that dup fills in from this one.
     */
    @Override
    public Object clone() {
        return dup(new DSChartPlatformChild());
    }
}
