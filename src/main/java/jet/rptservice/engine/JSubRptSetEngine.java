package jet.rptservice.engine;

import jet.report.JetRptSubReport;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Engine of the report set of a sub report. It runs inside the main report set engine: it shares
 * the main engine's environment, data service and catalog key, and its view engines are
 * JSubReportEngines that write into the parent view engine's communicator.
 */
public class JSubRptSetEngine extends JRptSetEngine {

	private JReportEngine parentViewEngine;
	private JReportEngine mainViewEngine;
	private String fullPath;
	private boolean shared;
	private int rsdKey;

	public JSubRptSetEngine(JReportEngine parentViewEngine, JReportEngine mainViewEngine, String fullPath,
			JetRptReportSet reportSet, boolean shared) {
		this.parentViewEngine = parentViewEngine;
		this.mainViewEngine = mainViewEngine;
		this.fullPath = fullPath;
		// The full path also serves as the set name.
		this.rptSetName = fullPath;
		this.reportSet = reportSet;
		this.shared = shared;
		// This must come after parentViewEngine is set, because getMainRptSetEngine reads it.
		// Universe, data service, catalog key and environment come from the main engine, not from
		// the report set.
		JRptSetEngine main = getMainRptSetEngine();
		this.universe = main.getUniverse();
		this.dataService = main.getDataService();
		this.catalogKey = main.getCatalogKey();
		this.engineEnv = main.getEngineEnv();
	}

	/** The engine of the top report set, whose settings this engine runs with. */
	public JRptSetEngine getMainRptSetEngine() {
		// The parent's set engine may itself be a sub set; asking it for its main engine then
		// climbs a level further.
		return parentViewEngine.getRptSetEngine().getMainRptSetEngine();
	}

	/** The view engine of the main report that holds this sub report set. */
	public JReportEngine getMainViewEngine() {
		JRptSetEngine rse = mainViewEngine.getRptSetEngine();
		// For nested sub report sets, this recurses until the holder is no longer a sub set, so
		// the result is always a top-level view engine.
		if (rse instanceof JSubRptSetEngine) {
			return ((JSubRptSetEngine) rse).getMainViewEngine();
		}
		return mainViewEngine;
	}

	public JReportEngine getParentViewEngine() {
		return parentViewEngine;
	}

	public String getFullPath() {
		return fullPath;
	}

	public boolean isShared() {
		return shared;
	}

	public int getRSDKey() {
		return rsdKey;
	}

	public void setRSDKey(int rsdKey) {
		this.rsdKey = rsdKey;
	}

	/**
	 * These read the main engine on every call, so stopping, type and identity always follow the
	 * top engine.
	 */
	public int getType() {
		return getMainRptSetEngine().getType();
	}

	public String getUID() {
		return getMainRptSetEngine().getUID();
	}

	public String getKey() {
		return getMainRptSetEngine().getKey();
	}

	public String getCallerId() {
		return getMainRptSetEngine().getCallerId();
	}

	public boolean isStopping() {
		return getMainRptSetEngine().isStopping();
	}

	public boolean isRsd() {
		return getMainRptSetEngine().isRsd();
	}

	public boolean isBurstingRsd() {
		return getMainRptSetEngine().isBurstingRsd();
	}

	protected JRSReportEngine createReportEngine(String rptName, JetRptReport report) {
		return new JSubRSReportEngine(this, rptName, report);
	}

	/** The view engine of a report and view of this set (current ones when null). */
	public JReportEngine getViewEngine(String rptName, String viewName) {
		// Only null falls back to the current report here; an empty name is passed on as it is.
		return getReportViewEngine(rptName == null ? reportSet.getCurReportId() : rptName, viewName);
	}

	/**
	 * Creates (or finds) the view engine that runs the report and view a sub report names. An
	 * empty report or view name takes the current one of the sub report set.
	 */
	public JSubReportEngine initSubViewEngine(JetRptSubReport subReport, ReportViewCenter parentViewCenter) {
		String rptName = subReport.report.get();
		// Blank or whitespace-only names take the current report. A report name this set does not
		// know gives null.
		if (rptName == null || rptName.trim().length() == 0) {
			rptName = reportSet.getCurReportId();
		}
		JRSReportEngine re = getReportEngine(rptName);
		if (re == null) {
			return null;
		}
		String viewName = subReport.view.get();
		if (viewName == null || viewName.trim().length() == 0) {
			viewName = re.getReport().getCurViewName();
		}
		// Report engines built by createReportEngine make JSubReportEngine views, and this cast
		// relies on that.
		return (JSubReportEngine) re.getViewEngine(viewName);
	}

	public String toString() {
		return "JSubRptSetEngine[" + fullPath + "]";
	}
}
