package jet.report.navigation;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JRObjectTemplate;

/**
 * A navigation bar of a report: its navigation items (JetRptNavigationItem children, the
 * buttons to the first, previous, next and last pages and the like), in order.
 */
public class JetRptNavigation extends JRObjectTemplate implements JetContainable, NavigationConstant {

	public static final int NAVIGATION_TYPE = 262185;

	Vector children = new Vector();

	public JetRptNavigation() {
		setObjectType(NAVIGATION_TYPE);
	}

	public String getInstancePrefix() {
		return "Navigation";
	}

	public JetObject add(JetObject child) {
		// Adding a child that is already held does nothing. Otherwise the child is first taken
		// from its old parent, so it is never in two containers.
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

	/**
	 * Nothing is passed on to the children.
	 */
	public void broadcast(JetObject root, int type) {
	}

	public Vector getChildren() {
		// This is the live vector; adding to it directly skips setParent.
		return children;
	}
}
