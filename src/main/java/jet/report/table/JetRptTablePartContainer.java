package jet.report.table;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * Common parent of the holders in a table's grid (the grid itself, its row group and its column
 * group), keeping their children in order.
 */
public abstract class JetRptTablePartContainer extends JetRptObject implements JetContainable {

	Vector children = new Vector();

	public JetObject add(JetObject child) {
		return add(child, children.size());
	}

	/** Adds the child at the index, or at the end when the index is out of range. */
	public JetObject add(JetObject child, int index) {
		// A child this holder already has is left alone; it is not moved to the new index.
		if (!children.contains(child)) {
			JetContainable parent = child.getParent();
			// The child is taken from its old holder first, so it sits in one place only.
			if (parent != null)
				parent.remove(child);
			// A negative index, or one past the end, appends the child.
			if (index < 0 || index > children.size())
				index = children.size();
			children.insertElementAt(child, index);
			child.setParent(this);
		}
		return child;
	}

	public JetObject remove(JetObject child) {
		if (children.contains(child)) {
			// beforeRemoved runs while the child still has its parent and is still in the list.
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
