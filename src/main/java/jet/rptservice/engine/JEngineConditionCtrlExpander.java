package jet.rptservice.engine;

import com.mirevo.util.JRLog;

import jet.controls.JetObject;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.IConditionControlExpander;

/**
 * Finds the control object of a conditional setting at run time: the object named by the key
 * (the setting's instance name) in the report a view engine runs, once the report object that
 * holds the setting is there. Null when the report has no such object or setting.
 */
public class JEngineConditionCtrlExpander implements IConditionControlExpander {

	private JReportEngine engine;

	public JEngineConditionCtrlExpander(JReportEngine engine) {
		this.engine = engine;
	}

	public Object expand(String instName, String key) {
		// A null engine, or an engine with no report yet, gives null rather than an error.
		JetRptReport report = engine == null ? null : engine.getReport();
		if (report == null || instName == null || key == null) {
			return null;
		}
		JetObject holder = report.nameToObject(instName);
		if (holder == null) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, "JEngineConditionCtrlExpander: no report object " + instName);
			}
			return null;
		}
		// The key is looked up inside the holder, not in the whole report, so a same-named object
		// elsewhere is not found.
		return holder.nameToObject(key);
	}
}
