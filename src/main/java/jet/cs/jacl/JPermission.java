package jet.cs.jacl;

import java.security.acl.Permission;

/** A named permission of a type, with the policy that limits it (null for none). */
public interface JPermission extends Permission {
	public String getName();

	public int getType();

	/**
	 * Null when no policy limits the permission.
	 */
	public JPolicy getPolicy();

	public void setPolicy(JPolicy policy);
}
