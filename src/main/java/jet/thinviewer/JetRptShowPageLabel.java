package jet.thinviewer;

/**
 * Shows which page the viewer is on ("page N of M").
 */
public interface JetRptShowPageLabel {

    /**
     * @param finished whether the report is laid out to its end (the total is final)
     */
    public void setCurrentPageNumber(int current, int total, boolean finished);
}
