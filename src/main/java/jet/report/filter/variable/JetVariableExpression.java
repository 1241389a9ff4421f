package jet.report.filter.variable;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.filter.JetFilterExpression;

/**
 * A variable of a saved filter: a name and the text it is shown with, and its kind as an
 * expression type code (see ExpressionToolKit's predicates).
 */
public abstract class JetVariableExpression extends JetFilterExpression {

	public JetNumber expressionType;
	public JetString name;
	public JetString displayName;

	public JetVariableExpression(int type) {
		// Each subclass fixes the kind at construction, but setType can change it later, for
		// example to a query kind.
		expressionType = new JetNumber(this, "ExpressionType", type);
		name = new JetString(this, "Name");
		displayName = new JetString(this, "DisplayName");
	}

	public int getType() {
		return expressionType.get();
	}

	public void setType(int type) {
		expressionType.set(type);
	}

	public String getName() {
		return name.get();
	}

	public String getDisplayName() {
		return displayName.get();
	}
}
