package jet.cs.jacl;

import java.util.Vector;

/** A group, with the groups it inherits from and the roles attached to it. */
public class BaseGroup extends BasePrincipal {
	/**
	 * Group and role names, not objects. The getters return these live Vectors, so callers edit
	 * them in place.
	 */
	private Vector parentGroupNames = new Vector();
	private Vector roleNames = new Vector();

	public BaseGroup(String name) {
		super(name);
	}

	public Vector getParentGroupNames() {
		return parentGroupNames;
	}

	public Vector getRoleNames() {
		return roleNames;
	}
}
