package jet.universe.psql;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * The saved form of one AND condition of a query: the logic joining it to the condition before
 * it, the left operand, the operator and the right operand; the four entries a query keeps for
 * each of them in its AND conditions.
 */
public class JetPsqlAndCondition extends JetObject {
	public JetString logic = new JetString(this, "Logic");
	public JetString left = new JetString(this, "Left");
	public JetString operator = new JetString(this, "Operator");
	public JetString right = new JetString(this, "Right");

	public JetPsqlAndCondition() {
	}

	/**
	 * Values are kept as given, null included; the query builds one of these from each group of
	 * four entries.
	 */
	public JetPsqlAndCondition(String logic, String left, String operator, String right) {
		this.logic.set(logic);
		this.left.set(left);
		this.operator.set(operator);
		this.right.set(right);
	}

	public String getInstancePrefix() {
		return "PsqlAndCondition";
	}
}
