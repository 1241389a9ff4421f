package jet.report;

import jet.controls.JetBoolean;
import jet.ireport.IRptBody;

/**
 * The body of a page report: the data components of the report, in flow order, between
 * the page start, page breaker and page end marks that bind them to page panels.
 */
public class JetRptReportBody extends JetRptDataContainer implements IRptBody {

    public JetBoolean cache;

    public JetRptReportBody() {
        super();
        cache = new JetBoolean(this, "Cache", true);
    }

    public String getInstancePrefix() {
        return "ReportBody";
    }
}
