package jet.report;

/**
 * Column attributes a data component adds over those of its data set; several components
 * may share one set (they refer to it by ColumnAttrs).
 */
public class JetRptExdColumns extends JetRptColumns {

    /**
     * A fixed prefix, the same for every instance of this class.
     */
    public String getInstancePrefix() {
        return "ExdColumns";
    }
}
