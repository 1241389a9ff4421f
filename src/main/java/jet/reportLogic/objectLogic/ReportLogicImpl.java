package jet.reportLogic.objectLogic;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.jetc.ReadFailureException;
import jet.report.JetRptChartPlatform;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportBody;
import jet.report.JetRptSubReport;
import jet.report.bursting.JetRptBurstingSchema;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientSchema;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportLogic.objectInfo.bursting.RecipientMappingIdentifier;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;
import jet.util.TreeIterater;

/**
 * A report as a whole: the resources, parameters and data sets its data containers use, its sub
 * reports and its bursting.
 */
class ReportLogicImpl implements ReportLogic {

	/** The sub reports in the report, in tree order. */
	public Vector getAllSubReport(JetRptReport report) {
		Vector ret = new Vector();
		if (report == null)
			return ret;
		TreeIterater it = new TreeIterater(report, false);
		JetObject obj;
		while ((obj = (JetObject) it.next()) != null) {
			if (obj instanceof JetRptSubReport)
				ret.addElement(obj);
		}
		return ret;
	}

	/** The bursting schemas of the report, with the data sets that cut it; null when there is none. */
	public BurstingSchema[] getBurstingSchemas(JetRptReport report) {
		Vector schemas = getJetRptBurstingSchemas(report);
		// Null rather than an empty array. Callers test for null.
		if (schemas.isEmpty())
			return null;
		BurstingSchema[] ret = new BurstingSchema[schemas.size()];
		for (int i = 0; i < ret.length; i++) {
			JetRptBurstingSchema s = (JetRptBurstingSchema) schemas.elementAt(i);
			// Every schema gets an empty list of recipient mappings.
			ret[i] = new BurstingSchema(s.getBurstingDataSetNames(),
					new BurstingRecipientSchema(new RecipientMappingIdentifier[0]));
		}
		return ret;
	}

	private Vector getJetRptBurstingSchemas(JetRptReport report) {
		Vector ret = new Vector();
		if (report == null)
			return ret;
		TreeIterater it = new TreeIterater(report, false);
		JetObject obj;
		while ((obj = (JetObject) it.next()) != null) {
			if (obj instanceof JetRptBurstingSchema)
				ret.addElement(obj);
		}
		return ret;
	}

	public boolean isBurstingReport(JetRptReport report) {
		Vector schemas = getJetRptBurstingSchemas(report);
		for (int i = 0; i < schemas.size(); i++) {
			// A schema with no data set names does not make the report a bursting one.
			// getBurstingSchemas still returns such a schema.
			if (((JetRptBurstingSchema) schemas.elementAt(i)).getBurstingDataSetNames().length > 0)
				return true;
		}
		return false;
	}

	// the resource info of the report's body with its sections, null when the report has no body
	private DataContainerInfo getInfo(JetRptReport report) {
		JetRptReportBody body = report == null ? null : report.getRptBody();
		if (body == null)
			return null;
		return DataContainerInfoFactory.newInstance().createDataContainerInfo(report.getUniverse(), report, body,
				false, true, true);
	}

	/** The mapped names the data containers of the report use, each once. */
	public List getMappingFields(JetRptReport report) {
		DataContainerInfo info = getInfo(report);
		Vector names = info == null ? null : info.getMappingNames(false);
		// An empty list for a null report or a report without a body.
		return names == null ? new Vector() : names;
	}

	public Hashtable getParameters(JetRptReport report, boolean withGroupParams) {
		// Sub reports are included by default.
		return getParameters(report, withGroupParams, true);
	}

	/**
	 * The parameters the report uses, name to description: those its containers map (with those of
	 * their groups when withGroupParams) and those its data sets ask for; with withSubReports, those
	 * of its sub reports too. A name met first is kept.
	 */
	public Hashtable getParameters(JetRptReport report, boolean withGroupParams, boolean withSubReports) {
		Hashtable params = new Hashtable();
		// done holds the reports already read, so a sub report met twice, or one that leads back
		// to a report in the chain, is read only once.
		collectParameters(report, withGroupParams, withSubReports, params, new Vector());
		return params;
	}

	private void collectParameters(JetRptReport report, boolean withGroupParams, boolean withSubReports,
			Hashtable params, Vector done) {
		if (report == null || done.contains(report))
			return;
		done.addElement(report);
		DataContainerInfo info = getInfo(report);
		if (info != null) {
			// Container parameters go in first, so they win over data set parameters of the same
			// name. The main report wins over its sub reports.
			putAbsent(params, info.getParameters(false, withGroupParams));
			putAbsent(params, info.getDataSetParameters(false));
		}
		if (withSubReports) {
			Vector subs = getAllSubReport(report);
			for (int i = 0; i < subs.size(); i++)
				collectParameters(getSubOrLinkReport((JetRptSubReport) subs.elementAt(i)), withGroupParams, true,
						params, done);
		}
	}

	private static void putAbsent(Hashtable target, Hashtable source) {
		for (Enumeration e = source.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (!target.containsKey(key))
				target.put(key, source.get(key));
		}
	}

	/** The names, in upper case, that sub reports return to the report's containers. */
	public Vector getRtnVlParamNames(JetRptReport report) {
		Vector ret = new Vector();
		DataContainerInfo info = getInfo(report);
		Vector names = info == null ? new Vector() : info.getParamNamesInReturnValue(false);
		for (int i = 0; i < names.size(); i++) {
			// Upper-cased before removing duplicates, so "Amount" and "AMOUNT" give one entry.
			String name = names.elementAt(i).toString().toUpperCase();
			if (!ret.contains(name))
				ret.addElement(name);
		}
		return ret;
	}

	/**
	 * The report a sub report shows: the report of its name in the report set of the main report
	 * when the sub report names that set (or none), else in the report set file it names, read
	 * beside the main one. Null when the report cannot be found.
	 */
	public JetRptReport getSubOrLinkReport(JetRptSubReport subReport) {
		if (subReport == null)
			return null;
		String setName = subReport.reportSet.get();
		String reportName = subReport.report.get();
		JetObject root = JetObject.getRoot(subReport);
		// The root is a report set, or a report outside any set; any other root leaves no main
		// set.
		JetRptReportSet mainSet = root instanceof JetRptReportSet ? (JetRptReportSet) root
				: root instanceof JetRptReport ? ((JetRptReport) root).getReportset() : null;
		// The sets count as the same by file name alone, ignoring case and folder: "a/set1" and
		// "b/SET1" match.
		if (mainSet != null && (setName == null || setName.length() == 0 || isSameSet(mainSet, setName)))
			return mainSet.getReport(reportName);
		// A sub report that names no set, in a report with no main set, shows nothing.
		if (setName == null || setName.length() == 0)
			return null;
		File file = new File(setName);
		// A relative name is read beside the main set, from its full file name's folder or else
		// its path. An absolute name is used as it is.
		if (!file.isAbsolute() && mainSet != null) {
			File dir = mainSet.getFullFileName() != null ? new File(mainSet.getFullFileName()).getParentFile()
					: mainSet.getPath() == null ? null : new File(mainSet.getPath());
			if (dir != null)
				file = new File(dir, setName);
		}
		try {
			// Loads the named set file on each call. A read failure gives null.
			JetRptReportSet set = ReportTools.loadReportSet(file.getPath(), null, true,
					mainSet == null ? null : mainSet.getUniverse());
			return set == null ? null : set.getReport(reportName);
		} catch (ReadFailureException e) {
			return null;
		}
	}

	private boolean isSameSet(JetRptReportSet set, String setName) {
		String full = set.getFullFileName();
		return full != null && new File(full).getName().equalsIgnoreCase(new File(setName).getName());
	}

	/**
	 * The charts of the report that take their data from the container they are in while naming a
	 * data set other than the one that container uses: chart to container.
	 */
	public Hashtable getUnmatchedChartBindDataContainerList(JetRptReport report) {
		Hashtable ret = new Hashtable();
		if (report == null)
			return ret;
		DataContainerLogic dcLogic = ObjectLogicFactory.getDataContainerLogic();
		TreeIterater it = new TreeIterater(report, false);
		JetObject obj;
		while ((obj = (JetObject) it.next()) != null) {
			if (!(obj instanceof JetRptChartPlatform))
				continue;
			JetRptChartPlatform chart = (JetRptChartPlatform) obj;
			Object own = chart.dataSet.getObject();
			// Only charts that inherit their container's data set while naming one of their own
			// are checked.
			if (!dcLogic.isInheritDataSet(chart) || own == null)
				continue;
			JetRptDataContainer bound = dcLogic.getDataContainer(chart, true);
			// The data sets are compared by identity.
			if (bound != null && dcLogic.getUsedDataSet(bound) != own)
				ret.put(chart, bound);
		}
		return ret;
	}

	public List getUsedDataSet(JetRptReport report) {
		return report.getUsedDataSet();
	}

	/** Whether a data set used by a sub report of the report, or by theirs, has record security. */
	public boolean hasRecSecInSubReport(JetRptReport report) {
		return hasRecSecInSubReport(report, new Vector());
	}

	private boolean hasRecSecInSubReport(JetRptReport report, Vector done) {
		// done stops the walk on a report already visited, so sub reports that refer back do not
		// loop.
		if (report == null || done.contains(report))
			return false;
		done.addElement(report);
		Vector subs = getAllSubReport(report);
		for (int i = 0; i < subs.size(); i++) {
			JetRptReport sub = getSubOrLinkReport((JetRptSubReport) subs.elementAt(i));
			if (sub == null)
				continue;
			List used = sub.getUsedDataSet();
			for (int j = 0; j < used.size(); j++) {
				if (used.get(j) instanceof JetRptDataSet && ((JetRptDataSet) used.get(j)).hasRecSec())
					return true;
			}
			if (hasRecSecInSubReport(sub, done))
				return true;
		}
		return false;
	}

	public boolean isPortletReport(JetRptReport report) {
		Object p = report.nameToProperty("PortletReport");
		// False when the property is missing or is not a boolean.
		return p instanceof JetBoolean && ((JetBoolean) p).get();
	}
}
