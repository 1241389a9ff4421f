package jet.universe.businesslogic.impl;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetString;
import jet.universe.JetUTreeNode;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A node of a business logic in the catalog tree. Its qualified name is the names of the
 * categories it is in and its own name, joined by dots ("Sales.Region.Country"); the business
 * logic itself is not part of it.
 */
public abstract class BLNodeImpl extends JetUTreeNode implements BLNode {
	public JetString name = new JetString(this, "Name");
	public JetString displayName = new JetString(this, "DisplayName");

	public BLNodeImpl() {
	}

	public BLNodeImpl(String name, String displayName) {
		this.name.set(name);
		this.displayName.set(displayName);
	}

	public String getName() {
		return name.get();
	}

	/** The display name, or the name when no display name is given. */
	public String getDisplayName() {
		String display = displayName.get();
		// An empty display name counts as none.
		return display == null || display.length() == 0 ? getName() : display;
	}

	public String getBLQualifyName() {
		return qualify(this, false);
	}

	public String getQualifyDisplayName() {
		return qualify(this, true);
	}

	private static String qualify(BLNodeImpl node, boolean display) {
		StringBuffer sb = new StringBuffer(display ? node.getDisplayName() : node.getName());
		Object parent = node.getParent();
		// Stops below the business logic, so its name is never part of a qualified name; it also
		// stops at any parent that is not a node. Example: Country in category Region in category
		// Sales gives "Sales.Region.Country".
		while (parent instanceof BLNodeImpl && !(parent instanceof JBusinessLogic)) {
			BLNodeImpl p = (BLNodeImpl) parent;
			// Each ancestor is put in front: "Region.Country", then "Sales.Region.Country".
			sb.insert(0, '.').insert(0, display ? p.getDisplayName() : p.getName());
			parent = p.getParent();
		}
		return sb.toString();
	}

	/** The business logic the node is in, or null when it is in none. */
	public BusinessLogic getBusinessLogic() {
		Object node = getParent();
		// Walks up through any JetObject ancestors, not only nodes; gives null when the chain ends
		// in null.
		while (node instanceof JetObject && !(node instanceof BusinessLogic))
			node = ((JetObject) node).getParent();
		return (BusinessLogic) node;
	}

	/** The children of the node that are of the class, in order. */
	protected Vector childrenOf(Class c) {
		Vector v = new Vector();
		// Direct children only, in child order.
		for (int i = 0; i < children.size(); i++)
			if (c.isInstance(children.elementAt(i)))
				v.addElement(children.elementAt(i));
		return v;
	}
}
