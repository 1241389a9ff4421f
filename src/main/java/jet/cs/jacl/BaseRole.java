package jet.cs.jacl;

import java.util.Vector;

/** A role, with the roles it inherits from. */
public class BaseRole extends BasePrincipal {
	/**
	 * Role names, not objects. The getter returns the live Vector.
	 */
	private Vector parentRoleNames = new Vector();

	public BaseRole(String name) {
		super(name);
	}

	public Vector getParentRoleNames() {
		return parentRoleNames;
	}
}
