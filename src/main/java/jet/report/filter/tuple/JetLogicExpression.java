package jet.report.filter.tuple;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.report.filter.JetFilterExpression;

/**
 * A logic node of a saved filter (and, or, not): its operator as an expression type code and
 * its operands, the filter expressions it holds, in order.
 */
public class JetLogicExpression extends JetFilterExpression implements JetContainable {

	public JetNumber expressionType;
	// the operator as an operator type code (see OperatorTypes)
	public JetNumber operatorType;

	Vector children = new Vector(2);

	public JetLogicExpression() {
		expressionType = new JetNumber(this, "ExpressionType");
		operatorType = new JetNumber(this, "OperatorType");
	}

	/**
	 * This gives the expression type code, not the operator. The operator comes from
	 * getOperatorType.
	 */
	public int getType() {
		return expressionType.get();
	}

	public int getOperatorType() {
		return operatorType.get();
	}

	public String getInstancePrefix() {
		return "LogicExpression";
	}

	public JetObject add(JetObject child) {
		// Operands keep the order they were added in. Re-adding one already held changes nothing,
		// and one from another node is taken from that node first.
		if (!children.contains(child)) {
			JetContainable parent = child.getParent();
			if (parent != null)
				parent.remove(child);
			children.addElement(child);
			child.setParent(this);
		}
		return child;
	}

	public JetObject remove(JetObject child) {
		if (children.contains(child)) {
			child.beforeRemoved();
			child.setParent(null);
			children.removeElement(child);
			return child;
		}
		return null;
	}

	public void broadcast(JetObject root, int type) {
	}

	/**
	 * This is the live vector. Changing it directly skips the parent links.
	 */
	public Vector getChildren() {
		return children;
	}
}
