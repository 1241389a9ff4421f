package jet.rptservice.api.infocenter;

import jet.reportset.JetRptReportSet;

/**
 * The center of a report set while it runs: its reports and data sets.
 */
public interface IReportSetCenter {

	String getRptSetName();

	JetRptReportSet getRptSet();

	/**
	 * Names of the reports and data sets of the one report set this center holds.
	 */
	String[] getReportNames();

	String[] getDataSetNames();
}
