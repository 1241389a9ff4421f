/*
 * Declares the national language support steps for reports. ObjectLogicFactory.getNLSLogic returns
 * the one NLSLogicImpl.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import jet.ireport.IReport;
import jet.report.JetRptObject;
import jet.reportset.JetRptReportSet;
import jet.util.nls.NLSApplyParam;
import jet.util.nls.NLSBundle;

/**
 * Logic of the national language support of a report.
 */
public interface NLSLogic {

	/**
	 * abstractNLSBundle has three overloads: for a report set and a locale, for a report and a
	 * locale, and for filling a given bundle from one object.
	 */
	NLSBundle abstractNLSBundle(JetRptReportSet reportSet, Locale locale);

	NLSBundle abstractNLSBundle(IReport report, Locale locale);

	boolean doProcessNLS(IReport report, NLSApplyParam param);

	boolean isReportNLSEmpty(IReport report, NLSApplyParam param);

	void doParameterPromptNLS(NLSApplyParam param, Map params, Hashtable paramTable);

	void undoParameterPromptNLS(Hashtable paramTable);

	void abstractNLSBundle(NLSBundle nlsBundle, JetRptObject object);
}

