package jet.upgrade;

import jet.report.JetRptObject;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

/**
 * Brings a loaded report to the current form, a report set bound to a catalog. A report set is
 * kept as it is; a single report is put into a new report set. A report of a form that can not
 * be converted is refused with message 215003.
 */
public class UpgradeUtil {
	public static final int NOT_SUPPORTED = 215003;

	/** upgrades a report that carries its own catalog */
	public static JetRptObject upgradeRpt(JetRptObject rpt) throws JUpgradeNotSupportedException {
		// With no catalog given, the report set keeps the catalog it already has, if any.
		return upgradeRpt(rpt, null);
	}

	/** upgrades a report with the catalog it is to use */
	public static JetRptObject upgradeRpt(JetRptObject rpt, JetUUniverse catalog) throws JUpgradeNotSupportedException {
		JetRptReportSet set;
		if (rpt instanceof JetRptReportSet) {
			set = (JetRptReportSet) rpt;
		} else if (rpt instanceof JetRptReport) {
			// The new set holds just this one report.
			set = new JetRptReportSet();
			set.addReport((JetRptReport) rpt);
		} else {
			// Anything that is neither a report set nor a report is refused.
			throw new JUpgradeNotSupportedException(NOT_SUPPORTED);
		}
		// A catalog already on the set is kept; the given one only fills a missing one.
		if (catalog != null && set.getUniverse() == null)
			set.setUniverse(catalog);
		return set;
	}
}
