package jet.reportLogic.action;

import jet.controls.JetObject;

/**
 * What an action did to one object, for those who show the report: the object, the container it
 * is in, the operation (1 added, 2 removed, 3 changed) and the kind of change.
 */
public class ActionResultInfo {

	private JetObject component;
	private JetObject parentcomponent;
	/**
	 * 0 until setOperation is called; the results built in AtomicAction use 3.
	 */
	private int operation;
	/**
	 * 0 until set; only the data container results from AtomicAction set it, to 31.
	 */
	private int actionType;

	public ActionResultInfo(JetObject component) {
		this.component = component;
	}

	public JetObject getComponent() {
		return component;
	}

	public JetObject getParentcomponent() {
		return parentcomponent;
	}

	public void setParentcomponent(JetObject parentcomponent) {
		this.parentcomponent = parentcomponent;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
