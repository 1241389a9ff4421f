package jet.reportLogic.objectLogic;

import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptAction;

/**
 * Logic of the event actions of a report.
 */
public interface EventActionLogic {

	void addActionToActionContainer(JetRptActionContainer container, RptAction action);

	void removeActionFromActionContainer(JetRptActionContainer container, RptAction action);
}
