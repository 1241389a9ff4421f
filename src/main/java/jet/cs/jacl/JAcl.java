/*
 * Declares an ACL whose entries are grants or denials for users, roles and groups. setName,
 * addEntry, removeEntry and addOwner take a caller and declare NotOwnerException. deleteOwner also
 * declares LastOwnerException, the same pair JOwnerImpl throws when the caller is not an owner or
 * only one owner is left.
 */
package jet.cs.jacl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

/**
 * An access control list of users, roles and groups: grant and denial entries, permissions
 * inherited through roles and groups, and the policies attached to permissions.
 */
public interface JAcl {
	public void setName(Principal caller, String name) throws NotOwnerException;

	public String getName();

	public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	/**
	 * positive true asks for the principal's grant entry, and false for its denial entry.
	 */
	public JAclEntry getJAclEntry(Principal principal, boolean positive);

	public void removeJAclEntry(Principal principal, boolean positive);

	public void removeJAclEntry(String name, int principalType);

	public void removeJAclEntry(int principalType);

	public void removeAllEntries();

	public Enumeration getPermissions(Principal caller);

	public Enumeration entries();

	public boolean checkPermission(Principal caller, Permission perm);

	/**
	 * This overload also receives the realm's users, roles and groups by name through
	 * SecurityData.
	 */
	public boolean checkPermission(Principal caller, SecurityData data, JPermission perm);

	public void setRoleBased(boolean flag);

	/**
	 * The two link exceptions report a permission or a policy that refers to a path or object that
	 * does not exist.
	 */
	public JPermission getPolicyPermission(Principal caller, String permName, int policyIndex)
			throws JPermissionLinkException, JPolicyLinkException;

	public JPermission getPolicyPermission(Principal caller, SecurityData data, String name, int policyIndex)
			throws JPermissionLinkException, JPolicyLinkException;

	public boolean isOwner(Principal owner);

	public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

	public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;
}
