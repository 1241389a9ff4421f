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
        // the type the engine's results, the exporters and the viewer know a body by
        setObjectType(262177);
        cache = new JetBoolean(this, "Cache", true);
    }

    public String getInstancePrefix() {
        return "ReportBody";
    }
}
