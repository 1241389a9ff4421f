package jet.reportLogic.objectLogic;

import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptAction;

/**
 * Logic of the event actions of a report.
 */
public interface EventActionLogic {

	/** Adds the action to the container and returns the action the container holds for it. */
	RptAction addActionToActionContainer(JetRptActionContainer container, RptAction action);

	/**
	 * The implementation ignores a null container and an action that is not a JetObject.
	 */
	void removeActionFromActionContainer(JetRptActionContainer container, RptAction action);
}
