package jet.rptservice.design;

/**
 * The design status of a report set saved before a change, to be given back to
 * ReportTools.restoreRptSetStatus. The report set keeps nothing to restore yet, so a status
 * holds no state of its own.
 */
public class RptSetStatus {

	/**
	 * Holds no fields, so all instances are alike.
	 */
	public RptSetStatus() {
	}
}
