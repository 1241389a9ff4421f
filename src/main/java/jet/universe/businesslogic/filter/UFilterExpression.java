package jet.universe.businesslogic.filter;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * The saved form of a filter: a search condition over the names of a catalog (@name for a field,
 * formula or parameter), written as it is after WHERE.
 */
public class UFilterExpression extends JetObject {
	public JetString expression = new JetString(this, "Expression");

	public UFilterExpression() {
	}

	public UFilterExpression(String expression) {
		// A null or blank expression means no filter: Jet2IExpression.convert then returns null.
		this.expression.set(expression);
	}

	public String getExpression() {
		return expression.get();
	}

	public String getInstancePrefix() {
		return "FilterExpression";
	}
}
