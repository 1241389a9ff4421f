package jet.report;

/**
 * Hears when a report has changed so much that its data source was prepared again.
 */
public interface JReportChangeListener {

    /**
     * Called with the report panel whose data source was prepared again.
     */
    public void reportChanged(JetRptReportPanel report);
}
