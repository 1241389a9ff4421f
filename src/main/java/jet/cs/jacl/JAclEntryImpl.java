package jet.cs.jacl;

import java.security.Principal;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

/** The grant (positive) or denial (negative) entry of one principal, with its permissions. */
public class JAclEntryImpl implements JAclEntry {
	private Principal principal;
	private boolean negative;
	private Vector permissions = new Vector();

	public JAclEntryImpl(Principal principal, boolean negative) {
		this.principal = principal;
		this.negative = negative;
	}

	public Principal getPrincipal() {
		return principal;
	}

	public boolean isNegative() {
		return negative;
	}

	/** @return false when the entry has the permission already */
	public boolean addPermission(Permission permission) {
		// contains uses equals. For JPermissionImpl that means name and type, so the same
		// permission with a different policy still counts as present.
		if (permissions.contains(permission))
			return false;
		permissions.addElement(permission);
		return true;
	}

	public Enumeration permissions() {
		return permissions.elements();
	}

	public Object clone() {
		JAclEntryImpl e = new JAclEntryImpl(principal, negative);
		// The new entry gets its own list, but the permission objects in it are shared.
		e.permissions = (Vector) permissions.clone();
		return e;
	}

	public String toString() {
		// For example "+sales[Read, Write]" for a grant; a denial starts with "-".
		return (negative ? "-" : "+") + principal + permissions;
	}
}
