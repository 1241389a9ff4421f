package jet.reportLogic.objectLogic;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JRObjectTemplate;
import jet.report.JetRptForm;

/**
 * The forms of a report.
 */
class FormLogicImpl implements FormLogic {

	/** The form the object lies in, or null. */
	public JetRptForm getObjectBelongFrom(JRObjectTemplate object) {
		JetContainable p = object == null ? null : object.getParent();
		// The walk starts at the parent, so the object itself is never returned even when it is a
		// form.
		while (p != null) {
			if (p instanceof JetRptForm)
				return (JetRptForm) p;
			// The walk stops at a parent that is not a JetObject.
			p = p instanceof JetObject ? ((JetObject) p).getParent() : null;
		}
		return null;
	}
}
