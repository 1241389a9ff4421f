package jet.report.tabular;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * Common parent of the holders a tabular keeps as children: its grid rows, its grid columns,
 * its row groups and its column groups, each kept in order.
 */
public abstract class JetRptTabularContainer extends JetRptObject implements JetContainable {

	Vector children = new Vector();

	public JetObject add(JetObject child) {
		// A child this holder already has stays where it is.
		if (!children.contains(child)) {
			JetContainable parent = child.getParent();
			if (parent != null)
				parent.remove(child);
			// Always appends; this holder offers no add at an index.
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

	public Vector getChildren() {
		return children;
	}
}
