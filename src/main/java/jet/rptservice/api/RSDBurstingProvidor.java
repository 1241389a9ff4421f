package jet.rptservice.api;

import jet.ie.CLSInfo;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

/**
 * Supplies a bursting run of several report sets over one catalog: the catalog, and for each report
 * set (by index, which is the RSD key of its engine) the report set itself, the reports to run, and
 * the result sets that stand in for its data sets.
 */
public interface RSDBurstingProvidor {

	/** Supplies the catalog of the run. */
	public interface CatalogProvidor {
		JetUUniverse getCatalog();
	}

	/** Supplies one report set. */
	public interface ReportSetProvidor {
		JetRptReportSet getReportSet();
	}

	/** What the run uses of one report set. */
	public interface ReportSetEnv {

		String getReportSetName();

		/**
		 * The reports of this set that the run takes.
		 */
		String[] getReportNames();

		ReportSetProvidor getRptSetProvidor();

		/** The result set and its binding that give the data of a data set. */
		ResultSetProvidor getResultSetProvidor(String dataSetName);

		/** The column level security of a data set, null when it has none. */
		CLSInfo getCLSInfo(String dataSetName);
	}

	CatalogProvidor getCatalogProvidor();

	String[] getReportSetNames();

	/**
	 * index is the position in getReportSetNames and also the RSD key of that report set's engine.
	 */
	ReportSetEnv getReportSetEnv(int index);
}
