/*
 * Equality and hashing use only the name and the type, so permissions that differ only in policy
 * or in the individual flag are equal. JAclEntryImpl.addPermission therefore treats them as
 * duplicates and keeps the first one.
 */
package jet.cs.jacl;

/**
 * A permission by name and type. Two permissions are equal when name and type are. The
 * individual flag tells a permission granted to the principal itself from an inherited one.
 */
public class JPermissionImpl implements JPermission {
	/**
	 * The five shared constants all have type 0 and no policy.
	 */
	public static final JPermissionImpl READ = new JPermissionImpl("Read", 0);
	public static final JPermissionImpl WRITE = new JPermissionImpl("Write", 0);
	public static final JPermissionImpl EXECUTE = new JPermissionImpl("Execute", 0);
	public static final JPermissionImpl SCHEDULE = new JPermissionImpl("Schedule", 0);
	public static final JPermissionImpl GRANT = new JPermissionImpl("Grant", 0);

	private String name;
	private int type;
	private JPolicy policy;
	private boolean policyIndividual = false;

	public JPermissionImpl(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public JPermissionImpl(String name, int type, JPolicy policy) {
		this(name, type);
		this.policy = policy;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public JPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(JPolicy policy) {
		this.policy = policy;
	}

	public boolean isPolicyIndividual() {
		return policyIndividual;
	}

	public void setPolicyIndividual(boolean b) {
		policyIndividual = b;
	}

	public boolean equals(Object o) {
		if (!(o instanceof JPermission))
			return false;
		JPermission p = (JPermission) o;
		// Any JPermission can compare equal, not only this class. Two null names count as equal.
		return type == p.getType() && (name == null ? p.getName() == null : name.equals(p.getName()));
	}

	public int hashCode() {
		// The name's hash times 31 plus the type, so the same name with types 0 and 1 gives hashes
		// one apart. A null name hashes as 0.
		return (name == null ? 0 : name.hashCode()) * 31 + type;
	}

	public String toString() {
		return name;
	}
}
