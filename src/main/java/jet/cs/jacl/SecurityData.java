/*
 * Holds three separate tables keyed by principal name, so one name can be both a user and a role.
 * Adding a principal whose name is already present replaces the earlier one. A null name lookup
 * returns null instead of reaching Hashtable, while adding a principal with a null name throws
 * NullPointerException from Hashtable.put.
 */
package jet.cs.jacl;

import java.util.Hashtable;

/** The users, roles and groups of the security realm, by name. */
public class SecurityData {
	private Hashtable users = new Hashtable();
	private Hashtable roles = new Hashtable();
	private Hashtable groups = new Hashtable();

	public void addUser(BaseUser user) {
		users.put(user.getName(), user);
	}

	public void addRole(BaseRole role) {
		roles.put(role.getName(), role);
	}

	public void addGroup(BaseGroup group) {
		groups.put(group.getName(), group);
	}

	public BaseUser getUser(String name) {
		return name == null ? null : (BaseUser) users.get(name);
	}

	public BaseRole getRole(String name) {
		return name == null ? null : (BaseRole) roles.get(name);
	}

	public BaseGroup getGroup(String name) {
		return name == null ? null : (BaseGroup) groups.get(name);
	}
}
