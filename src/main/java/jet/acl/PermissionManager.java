package jet.acl;

import java.security.acl.NotOwnerException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.cs.jacl.BaseUser;
import jet.cs.jacl.JAclEntry;
import jet.cs.jacl.JAclImpl;
import jet.cs.jacl.JPermission;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.cs.jacl.SecurityData;
import jet.reportset.JSecurityEntryException;
import jet.rptengine.JEngineInitializer;
import jet.server.api.SecurityContext;
import jet.universe.JetUAcl;
import jet.universe.JetUDatabase;
import jet.universe.exception.SecurityEntryException;

/**
 * What the access list of a data source gives one user: the columns the user may see (granted
 * to the user or inherited from its roles and groups, less those denied) and the row-level
 * security policy of the user, the policies granted joined by OR.
 */
public class PermissionManager {
	private String userName;
	/** upper-case names of the columns the user may see; ALL_COLUMNS for all */
	private Hashtable allowed = new Hashtable();
	/** upper-case names of the columns the user's own entries deny, which a grant of all columns leaves denied */
	private Hashtable ownDenials = new Hashtable();
	private JetPolicy policy;

	public PermissionManager(JetAcl acl, String userName) throws ACLException, JSecurityEntryException, NotOwnerException,
			JPermissionLinkException, JPolicyLinkException {
		// A missing user fails here rather than being looked up under a null name.
		if (userName == null)
			throw new JSecurityEntryException(225007, new Object[] {"no user"}, null);
		init(acl, userName, null);
	}

	public PermissionManager(JetAcl acl, SecurityContext context) throws ACLException, JSecurityEntryException,
			NotOwnerException, JPermissionLinkException, JPolicyLinkException {
		this(acl, context == null ? null : context.getUserName());
	}

	/**
	 * @param securityName the name of the access list of the database
	 * @throws SecurityEntryException when the database has no access list of the name, or it can
	 *         not be read
	 */
	public PermissionManager(JetUDatabase database, String userName, String securityName) throws SecurityEntryException,
			NotOwnerException, JPermissionLinkException, JPolicyLinkException {
		JetAcl acl = aclOf(database, securityName);
		try {
			init(acl, userName, null);
		} catch (ACLException e) {
			// The access list error is rethrown as the catalog's security error, keeping only its
			// message.
			throw new SecurityEntryException(e.getMessage());
		}
	}

	public PermissionManager(JetUDatabase database, String securityName, SecurityContext context) throws SecurityEntryException,
			NotOwnerException, JPermissionLinkException, JPolicyLinkException {
		this(database, context == null ? null : context.getUserName(), securityName);
	}

	private static JetAcl aclOf(JetUDatabase database, String securityName) throws SecurityEntryException {
		JetUAcl u = database == null || securityName == null ? null : database.getAclByResourceName(securityName);
		// A missing database, name, entry or list all fail the same way.
		if (u == null || u.getAcl() == null)
			throw new SecurityEntryException("no security entry " + securityName);
		return u.getAcl();
	}

	private void init(JetAcl acl, String user, SecurityData data) throws ACLException, NotOwnerException,
			JPermissionLinkException, JPolicyLinkException {
		userName = user;
		if (data == null)
			data = JEngineInitializer.getSecurityData();
		// With no security data, the user is made known with no roles or groups.
		if (data == null) {
			data = new SecurityData();
			data.addUser(new BaseUser(user));
		}
		JAclImpl jacl = acl.createJAcl(data);
		// A user the data does not know is still checked, as a bare principal.
		BaseUser principal = data.getUser(user) == null ? new BaseUser(user) : data.getUser(user);
		Enumeration perms = jacl.getPermissions(principal);
		while (perms != null && perms.hasMoreElements()) {
			JPermission p = (JPermission) perms.nextElement();
			if (p.getType() == JetAcl.COLUMN_PERMISSION)
				allowed.put(p.getName(), p);
		}
		// Only the user's own deny entry is read here; denials through roles or groups are not
		// kept in ownDenials.
		JAclEntry own = jacl.getJAclEntry(principal, false);
		perms = own == null ? null : own.permissions();
		while (perms != null && perms.hasMoreElements()) {
			JPermission p = (JPermission) perms.nextElement();
			if (p.getType() == JetAcl.COLUMN_PERMISSION)
				ownDenials.put(p.getName(), p);
		}
		JPermission rls = jacl.getPolicyPermission(principal, JetAcl.POLICY_NAME, JetAcl.POLICY_PERMISSION);
		// A policy of another kind is ignored, leaving the user with no row policy.
		if (rls != null && rls.getPolicy() instanceof JetPolicy)
			policy = (JetPolicy) rls.getPolicy();
	}

	public String getUserName() {
		return userName;
	}

	public boolean isAllowAllColumns() {
		// A grant of all columns counts only when the user's own entries deny none.
		return allowed.containsKey(JetAcl.ALL_COLUMNS) && ownDenials.isEmpty();
	}

	/** @return whether the user may see no column */
	public boolean isDenyAllColumns() {
		return allowed.isEmpty();
	}

	/** @return those of the column names the user may not see */
	public Vector getDeniedColumns(Vector columns) {
		Vector denied = new Vector();
		if (isAllowAllColumns())
			return denied;
		for (int i = 0; i < columns.size(); i++) {
			String c = (String) columns.elementAt(i);
			// A column is denied when the user's own entries deny it, or when neither it nor all
			// columns is granted; null names are skipped.
			if (c != null && (ownDenials.containsKey(c.toUpperCase())
					|| !allowed.containsKey(c.toUpperCase()) && !allowed.containsKey(JetAcl.ALL_COLUMNS)))
				denied.addElement(c);
		}
		return denied;
	}

	/** @return whether the user is given a row policy */
	public boolean isValidRLS() {
		return policy != null;
	}

	public JetPolicy getRLSPolicy() {
		return policy;
	}
}
