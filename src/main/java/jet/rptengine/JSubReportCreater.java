package jet.rptengine;

import jet.JRStopEngineException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainable;
import jet.datastream.JRObjectResult;
import jet.report.JetRptSubReport;
import jet.rptengine.layoutManager.LayoutManager;

/**
 * Creates the result of a subreport: an empty subreport bound to its template and to the data
 * container it reads, hung under its holder. The layout manager of the subreport then fills it
 * with its sections and tables.
 */
public class JSubReportCreater
{
    public JRObjectResult createSubReport(JReportEngine engine, JetRptSubReport subReport, JRecord record,
            LayoutManager mgr, DSContainable holder) throws JRStopEngineException
    {
        // A recycled object of the subreport's type; it must be a JDSSubReport or the cast throws.
        JDSSubReport result = (JDSSubReport) engine.getRecycler().recycleADSObject(subReport.getObjectType());
        result.setTemplate(subReport);
        result.setDataContainer(engine, subReport);
        // Without a holder, the result has no parent set.
        if (holder != null)
            result.setParent(holder);
        return result;
    }
}
