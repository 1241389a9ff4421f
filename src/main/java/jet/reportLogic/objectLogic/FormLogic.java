package jet.reportLogic.objectLogic;

import jet.report.JRObjectTemplate;
import jet.report.JetRptForm;

/**
 * Logic of the forms of a report.
 */
public interface FormLogic {

	/**
	 * The nearest enclosing form, or null for a null object or one outside any form.
	 */
	JetRptForm getObjectBelongFrom(JRObjectTemplate object);
}
