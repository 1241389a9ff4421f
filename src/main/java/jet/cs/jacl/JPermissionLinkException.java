package jet.cs.jacl;

/** A permission that refers to a path or object that does not exist. */
public class JPermissionLinkException extends Exception {
	/**
	 * A checked exception, so callers of getPolicyPermission must catch or declare it.
	 */
	public JPermissionLinkException(String msg) {
		super(msg);
	}
}
