/*
 * Answers questions about a whole report by walking its object tree: its sub reports, bursting
 * schemas, parameters and data sets. Queries over sub reports resolve each one's target report and
 * skip reports already visited, so report cycles end.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportset.JetRptReport;

/**
 * Logic of a report: its sub reports, parameters, data sets and bursting.
 */
public interface ReportLogic {

	Vector getAllSubReport(JetRptReport report);

	BurstingSchema[] getBurstingSchemas(JetRptReport report);

	List getMappingFields(JetRptReport report);

	Hashtable getParameters(JetRptReport report, boolean withGroupParams);

	Hashtable getParameters(JetRptReport report, boolean withGroupParams, boolean withSubReports);

	Vector getRtnVlParamNames(JetRptReport report);

	/**
	 * Returns null when the named report cannot be found or its report set file fails to load.
	 */
	JetRptReport getSubOrLinkReport(JetRptSubReport subReport);

	Hashtable getUnmatchedChartBindDataContainerList(JetRptReport report);

	List getUsedDataSet(JetRptReport report);

	boolean hasRecSecInSubReport(JetRptReport report);

	boolean isBurstingReport(JetRptReport report);

	boolean isPortletReport(JetRptReport report);
}
