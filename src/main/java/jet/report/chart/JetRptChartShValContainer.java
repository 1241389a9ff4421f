package jet.report.chart;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * Common parent of the objects that keep the show-value settings of a chart: each holds its
 * parts as children, in order.
 */
public abstract class JetRptChartShValContainer extends JetRptObject implements JetContainable {

	Vector children = new Vector();

	/** The children of the class, in order. */
	protected Vector childrenOf(Class c) {
		// A new Vector on each call, so changing it leaves the children as they are.
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (c.isInstance(children.elementAt(i)))
				v.addElement(children.elementAt(i));
		}
		return v;
	}

	public JetObject add(JetObject child) {
		// A child added twice keeps one entry. A child of another container is first removed from
		// it, so a child has only one parent.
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
			// beforeRemoved runs while the child still has this parent.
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
	 * The live list, not a copy.
	 */
	public Vector getChildren() {
		return children;
	}
}
