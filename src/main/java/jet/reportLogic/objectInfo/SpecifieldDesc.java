package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * One named group of a specified grouping: the values that satisfy operator with operands fall
 * into the group called groupName.
 */
public class SpecifieldDesc {

	private String groupName;
	private int operator;
	private Vector operands;

	public SpecifieldDesc(String groupName, int operator, Vector operands) {
		this.groupName = groupName;
		this.operator = operator;
		// The operand vector is kept as given, so later changes to it change which values fall
		// into the group.
		this.operands = operands;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getOperator() {
		return operator;
	}

	public Vector getOperands() {
		return operands;
	}
}
