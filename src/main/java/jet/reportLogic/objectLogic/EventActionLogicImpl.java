package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.controls.JetObject;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptAction;

/**
 * Keeps the actions of a report in its action container, one copy of each: an action equal to one
 * the container holds is shared.
 */
class EventActionLogicImpl implements EventActionLogic {

	public RptAction addActionToActionContainer(JetRptActionContainer container, RptAction action) {
		// With no container or no action, nothing is added and the action is returned unchanged.
		if (container == null || action == null)
			return action;
		Vector children = container.getChildren();
		// indexOf uses equals, so for an equal action the one already held is returned; callers
		// must keep using the returned action.
		int index = children.indexOf(action);
		if (index >= 0)
			return (RptAction) children.elementAt(index);
		// The action must be a JetObject, or the cast throws ClassCastException.
		container.add((JetObject) action);
		return action;
	}

	public void removeActionFromActionContainer(JetRptActionContainer container, RptAction action) {
		if (container != null && action instanceof JetObject)
			container.remove((JetObject) action);
	}
}
