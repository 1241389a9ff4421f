/*
 * Declares building a sub report from names plus three vectors of links, and reading its
 * group-field mapping. In SubReportLogicImpl, each vector element becomes a child of the sub
 * report, and each unmapped group field maps to a list holding only itself.
 */
package jet.reportLogic.objectLogic;

import java.util.Map;
import java.util.Vector;
import jet.report.JetRptSubReport;

/**
 * Logic of the sub reports.
 */
public interface SubReportLogic {

	JetRptSubReport createSubReport(String reportSetName, String reportName, String viewName, String displayName,
			Vector subLinks, Vector paramLinks, Vector returnValues);

	Map getSubreportGroupFieldMapping(JetRptSubReport subReport);
}
