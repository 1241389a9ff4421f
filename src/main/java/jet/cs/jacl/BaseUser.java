package jet.cs.jacl;

import java.util.Vector;

/** A user, with the roles and groups it belongs to. */
public class BaseUser extends BasePrincipal {
	/**
	 * Role and group names. The getters return the live Vectors, so callers edit them in place.
	 */
	private Vector parentRoleNames = new Vector();
	private Vector groupNames = new Vector();

	public BaseUser(String name) {
		super(name);
	}

	public Vector getParentRoleNames() {
		return parentRoleNames;
	}

	public Vector getGroupNames() {
		return groupNames;
	}
}
