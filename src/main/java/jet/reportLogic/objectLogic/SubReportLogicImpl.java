package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetObject;
import jet.report.JetRptSubReport;

/**
 * The sub reports: a sub report names a report of a report set, with its links to the main report.
 */
class SubReportLogicImpl implements SubReportLogic {

	/**
	 * A new sub report of the report in the report set, shown in the view under the display name,
	 * with its sub links, parameter links and return values.
	 */
	public JetRptSubReport createSubReport(String reportSetName, String reportName, String viewName,
			String displayName, Vector subLinks, Vector paramLinks, Vector returnValues) {
		// Links, parameter links and return values are added as children in that order; a null
		// vector adds nothing.
		JetRptSubReport sub = new JetRptSubReport();
		sub.setEditable();
		sub.reportSet.set(reportSetName);
		sub.report.set(reportName);
		sub.view.set(viewName);
		sub.subDispName.set(displayName);
		addAll(sub, subLinks);
		addAll(sub, paramLinks);
		addAll(sub, returnValues);
		return sub;
	}

	/**
	 * Each element must be a JetObject, because the cast fails otherwise; a null vector is
	 * skipped.
	 */
	private void addAll(JetRptSubReport sub, Vector children) {
		for (int i = 0; children != null && i < children.size(); i++)
			ObjectLogicFactory.getBasicComponentLogic().add(sub, (JetObject) children.elementAt(i));
	}

	/**
	 * The fields of the main report the sub report may be grouped by, each to the group fields of the
	 * sub report it is mapped to; a field with no mapping stands for itself.
	 */
	public Map getSubreportGroupFieldMapping(JetRptSubReport subReport) {
		// A copy of the mapping is filled in, so the self entries added below never reach the sub
		// report's own mapping.
		Hashtable map = new Hashtable(subReport.vAvlGrpFldsMap.getMappingHash());
		Vector fields = subReport.getAvlGroupFields();
		for (int i = 0; fields != null && i < fields.size(); i++) {
			Object name = fields.elementAt(i);
			// A Hashtable takes no null key, so null names are skipped; a field that is already
			// mapped keeps its mapping. Example: fields {A, B} with mapping {A=[X]} give {A=[X],
			// B=[B]}.
			if (name != null && !map.containsKey(name)) {
				List self = new Vector(1);
				self.add(name);
				map.put(name, self);
			}
		}
		return map;
	}
}
