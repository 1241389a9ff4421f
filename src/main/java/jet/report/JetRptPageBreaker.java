package jet.report;

/**
 * A flow mark in a report body: the components after it start on a new page of the same
 * page panel.
 */
public class JetRptPageBreaker extends JetRptObject {

    /**
     * It adds no properties; only its position among the body's children counts.
     */
    public String getInstancePrefix() {
        return "PageBreaker";
    }
}
