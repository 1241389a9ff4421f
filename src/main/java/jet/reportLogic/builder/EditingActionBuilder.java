package jet.reportLogic.builder;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.ireport.IReport;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptView;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.PropertyAction;
import jet.reportset.JetRptReport;

/**
 * A builder of the action of an edit of report objects.
 */
public abstract class EditingActionBuilder implements ActionBuilder {
	/**
	 * There is one action per builder, and every grow adds its step to it.
	 */
	private Action action = new Action();

	/** The action the builder adds its atomic actions to. */
	public Action getAction() {
		return action;
	}

	/**
	 * Grows the container by the width and height an object in it grew by (a shrink leaves it).
	 */
	protected void resetContainerSize(IReport report, JetContainable container, int deltaWidth, int deltaHeight) {
		// Only JetObject containers carry properties that can grow.
		if (!(container instanceof JetObject))
			return;
		JetObject obj = (JetObject) container;
		// With no current view, the edits are not made properties of a view.
		JetRptView view = report instanceof JetRptReport ? ((JetRptReport) report).getCurrentViewObject() : null;
		// The first property grows by deltaWidth and the second by deltaHeight.
		grow(view, obj, PropertyNameConstant.getNameByID(1823), deltaWidth);
		grow(view, obj, PropertyNameConstant.getNameByID(912), deltaHeight);
	}

	private void grow(JetRptView view, JetObject obj, String propName, int delta) {
		// Zero and negative deltas add no step, so a container never shrinks here.
		if (delta <= 0 || !(obj.nameToProperty(propName) instanceof JetUnitNumber))
			return;
		int size = ((JetUnitNumber) obj.nameToProperty(propName)).getUnit();
		PropertyAction action = new PropertyAction();
		// Example: unit 200 and delta 15 set the text "215".
		action.prepareToEditProperty(view, obj, propName, String.valueOf(size + delta), false);
		getAction().addAtomicAction(action);
	}
}
