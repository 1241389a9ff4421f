package jet.security;

import java.util.Vector;

import jet.cs.jacl.BaseGroup;
import jet.cs.jacl.BaseRole;
import jet.cs.jacl.BaseUser;
import jet.cs.jacl.SecurityData;

/**
 * The groups and roles a user has, with those they inherit: the groups of the user and all
 * their parent groups, the roles of the user and of those groups and all their parent roles.
 * In the security of pages and records a group name is marked by groupPrefix and a role name by
 * rolePrefix.
 */
public class AncestorPrinciple {
	public static final String groupPrefix = "$GROUP$";
	public static final String rolePrefix = "$ROLE$";

	private Vector groupNames = new Vector();
	private Vector roleNames = new Vector();

	/**
	 * @param data the users, groups and roles; null for none
	 * @param user the user name
	 */
	public AncestorPrinciple(SecurityData data, String user) {
		// With no data or an unknown user both lists stay empty.
		BaseUser u = data == null ? null : data.getUser(user);
		if (u == null)
			return;
		Vector groups = u.getGroupNames();
		for (int i = 0; i < groups.size(); i++)
			addGroup(data, (String) groups.elementAt(i));
		Vector roles = u.getParentRoleNames();
		for (int i = 0; i < roles.size(); i++)
			addRole(data, (String) roles.elementAt(i));
	}

	private void addGroup(SecurityData data, String name) {
		// The check stops cycles and repeats among parent groups, so each name is listed once and
		// the recursion ends.
		if (groupNames.contains(name))
			return;
		// The name is kept even when data has no such group, so an unknown group is still listed.
		groupNames.addElement(name);
		BaseGroup g = data.getGroup(name);
		if (g == null)
			return;
		for (int i = 0; i < g.getRoleNames().size(); i++)
			addRole(data, (String) g.getRoleNames().elementAt(i));
		for (int i = 0; i < g.getParentGroupNames().size(); i++)
			addGroup(data, (String) g.getParentGroupNames().elementAt(i));
	}

	private void addRole(SecurityData data, String name) {
		// The check stops cycles among parent roles, so each role is listed once and the recursion
		// ends.
		if (roleNames.contains(name))
			return;
		roleNames.addElement(name);
		BaseRole r = data.getRole(name);
		if (r == null)
			return;
		for (int i = 0; i < r.getParentRoleNames().size(); i++)
			addRole(data, (String) r.getParentRoleNames().elementAt(i));
	}

	/** @return the names of the user's groups, inherited ones included */
	public Vector getGroupNameList() {
		// The list itself, not a copy; changes to it change this object.
		return groupNames;
	}

	/** @return the names of the user's roles, inherited ones included */
	public Vector getRoleNameList() {
		return roleNames;
	}
}
