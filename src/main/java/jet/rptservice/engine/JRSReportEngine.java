package jet.rptservice.engine;

import java.util.Hashtable;
import java.util.Vector;

import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Engine of one report of a report set: it owns the report center and creates one view engine
 * (JReportEngine with its ReportViewCenter) per view of the report when the view is first asked for.
 */
public class JRSReportEngine {

	protected JRptSetEngine rptSetEngine;
	protected String rptName;
	protected JetRptReport report;
	protected ReportCenter rptCenter;
	protected Hashtable viewEngines = new Hashtable();
	protected Vector viewOrder = new Vector();

	public JRSReportEngine(JRptSetEngine rptSetEngine, String rptName, JetRptReport report) {
		this.rptSetEngine = rptSetEngine;
		this.rptName = rptName;
		this.report = report;
		ReportSetCenter rsc = rptSetEngine.getReportSetCenter();
		this.rptCenter = new ReportCenter(rsc, rptName, report);
		// The set engine may have no report set center yet; the report center is then kept here
		// only and not registered with it.
		if (rsc != null) {
			rsc.setReportCenter(rptName, rptCenter);
		}
	}

	public JRptSetEngine getRptSetEngine() {
		return rptSetEngine;
	}

	public String getRptName() {
		return rptName;
	}

	public JetRptReport getReport() {
		return report;
	}

	public ReportCenter getReportCenter() {
		return rptCenter;
	}

	public boolean hasViewEngine(String viewName) {
		if (viewName == null) {
			viewName = report.getCurViewName();
		}
		// With no name given and no current view on the report, the answer is false.
		return viewName != null && viewEngines.containsKey(viewName);
	}

	/** The engine of a view (the current view when viewName is null), created on first use. */
	public synchronized JReportEngine getViewEngine(String viewName) {
		if (viewName == null) {
			viewName = report.getCurViewName();
		}
		if (viewName == null) {
			return null;
		}
		JReportEngine ve = (JReportEngine) viewEngines.get(viewName);
		if (ve == null) {
			JetRptReport view = rptSetEngine.getReportSet().getReportView(rptName, viewName);
			if (view == null) {
				return null;
			}
			// Order matters: the view center is made before the report center takes it from the
			// engine. The engine is cached only after every step, so a failure leaves no half-made
			// entry.
			ve = createViewEngine(view);
			new ReportViewCenter(ve, rptCenter, viewName, view);
			rptCenter.setReportViewCenter(viewName, ve.getReportViewCenter());
			rptSetEngine.initViewEngine(ve);
			viewEngines.put(viewName, ve);
			viewOrder.addElement(viewName);
		}
		return ve;
	}

	protected JReportEngine createViewEngine(JetRptReport view) {
		return new JReportEngine(rptSetEngine.getUniverse(), view, false, null, rptSetEngine.getDataService());
	}

	/** The view engines created so far, in the order they were created. */
	public Vector getCreatedViewEngines() {
		Vector v = new Vector();
		// viewOrder supplies the creation order, which the Hashtable does not keep.
		for (int i = 0; i < viewOrder.size(); i++) {
			Object ve = viewEngines.get(viewOrder.elementAt(i));
			if (ve != null) {
				v.addElement(ve);
			}
		}
		return v;
	}

	public void clearMem() {
		for (int i = 0; i < viewOrder.size(); i++) {
			JReportEngine ve = (JReportEngine) viewEngines.get(viewOrder.elementAt(i));
			if (ve != null) {
				ve.clearMem();
			}
		}
		// Emptying both maps makes the next getViewEngine build a fresh engine for any view.
		viewEngines.clear();
		viewOrder.clear();
		rptCenter.clearMem();
	}
}
