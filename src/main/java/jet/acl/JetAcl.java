package jet.acl;

import java.security.acl.NotOwnerException;
import java.util.StringTokenizer;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetVector;
import jet.cs.jacl.BaseGroup;
import jet.cs.jacl.BasePrincipal;
import jet.cs.jacl.BaseRole;
import jet.cs.jacl.BaseUser;
import jet.cs.jacl.JAclEntryImpl;
import jet.cs.jacl.JAclImpl;
import jet.cs.jacl.JPermissionImpl;
import jet.cs.jacl.SecurityData;
import jet.server.api.SecurityContext;

/**
 * The access list of a catalog data source: which columns users, roles and groups may see
 * (column-level security) and the row-level security policies they are given. Administrators
 * are not restricted. Each entry is a text of five parts separated by tabs: the kind of
 * principal (USER, ROLE or GROUP), its name, GRANT or DENY, the kind of permission (COLUMN or
 * POLICY) and its column name ("*" for all columns) or policy condition.
 */
public class JetAcl extends JetObject {
	/** the permission types of the entries */
	public static final int COLUMN_PERMISSION = 1;
	/**
	 * Stored as the type of each permission; PermissionManager keeps only column permissions by
	 * it.
	 */
	public static final int POLICY_PERMISSION = 2;
	/** the name of the permission of a row policy */
	public static final String POLICY_NAME = "RLS";
	/** the column name of a permission on all columns */
	public static final String ALL_COLUMNS = "*";

	public JetBoolean columnSecurity;
	public JetVector administrators;
	public JetVector entries;

	public JetAcl() {
		columnSecurity = new JetBoolean(this, "ColumnSecurity");
		administrators = new JetVector(this, "Administrators");
		entries = new JetVector(this, "Entries");
	}

	public String getInstancePrefix() {
		return "Acl";
	}

	/** @return whether column-level security is on and the list has entries */
	public boolean isValidCLS() {
		// Column security that is on but has no entries is treated as off.
		return columnSecurity.get() && entries.size() > 0;
	}

	public boolean isAdminUser(String userName) {
		if (userName == null)
			return false;
		// Names compare without case; String.valueOf turns a null element into the text "null".
		for (int i = 0; i < administrators.size(); i++)
			if (userName.equalsIgnoreCase(String.valueOf(administrators.elementAt(i))))
				return true;
		return false;
	}

	public boolean isAdmin(SecurityContext context) {
		return context != null && isAdminUser(context.getUserName());
	}

	/**
	 * @param data the users, roles and groups the entries name, with the roles and groups of each
	 *        user
	 * @return the entries as an access list
	 * @throws ACLException for an entry that is not well formed
	 */
	public JAclImpl createJAcl(SecurityData data) throws ACLException, NotOwnerException {
		JAclImpl acl = new JAclImpl(getInstNameDirectly(), data);
		for (int i = 0; i < entries.size(); i++) {
			String text = String.valueOf(entries.elementAt(i));
			StringTokenizer st = new StringTokenizer(text, "\t");
			// StringTokenizer skips empty tokens, so two tabs in a row count as one and such an
			// entry fails this count.
			if (st.countTokens() != 5)
				throw new ACLException("bad access list entry: " + text);
			String kind = st.nextToken(), name = st.nextToken(), grant = st.nextToken(), permKind = st.nextToken(), value = st.nextToken();
			BasePrincipal principal;
			if (kind.equalsIgnoreCase("USER"))
				principal = new BaseUser(name);
			else if (kind.equalsIgnoreCase("ROLE"))
				principal = new BaseRole(name);
			else if (kind.equalsIgnoreCase("GROUP"))
				principal = new BaseGroup(name);
			else
				throw new ACLException("bad principal kind in access list entry: " + text);
			if (!grant.equalsIgnoreCase("GRANT") && !grant.equalsIgnoreCase("DENY"))
				throw new ACLException("GRANT or DENY expected in access list entry: " + text);
			JPermissionImpl perm;
			if (permKind.equalsIgnoreCase("COLUMN"))
				perm = new JPermissionImpl(value.toUpperCase(), COLUMN_PERMISSION);
			else if (permKind.equalsIgnoreCase("POLICY"))
				perm = new JPermissionImpl(POLICY_NAME, POLICY_PERMISSION, new JetPolicy(value));
			else
				throw new ACLException("COLUMN or POLICY expected in access list entry: " + text);
			boolean negative = grant.equalsIgnoreCase("DENY");
			// The flag asks for the positive entry on a grant and the negative one on a deny, so
			// later lines for the same principal add to that entry instead of making another.
			JAclEntryImpl entry = (JAclEntryImpl) acl.getJAclEntry(principal, !negative);
			if (entry == null) {
				entry = new JAclEntryImpl(principal, negative);
				acl.addEntry(null, entry);
			}
			entry.addPermission(perm);
		}
		return acl;
	}
}
