package jet.rptservice.engine;

import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;

/**
 * Engine of one report of a sub report set. Its view engines are sub report engines that lay out
 * into the communicator of the parent view engine.
 */
public class JSubRSReportEngine extends JRSReportEngine {

	public JSubRSReportEngine(JSubRptSetEngine rptSetEngine, String rptName, JetRptReport report) {
		super(rptSetEngine, rptName, report);
	}

	protected JReportEngine createViewEngine(JetRptReport view) {
		// The constructor takes only a JSubRptSetEngine, so this cast holds. Each view engine
		// writes into the parent view engine's communicator.
		JSubRptSetEngine sub = (JSubRptSetEngine) rptSetEngine;
		return new JSubReportEngine(sub.getUniverse(), view, sub.getParentViewEngine().communicator, sub.getDataService());
	}
}
