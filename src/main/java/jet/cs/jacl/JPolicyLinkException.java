package jet.cs.jacl;

/** A policy that refers to a path or object that does not exist. */
public class JPolicyLinkException extends Exception {
	/**
	 * A checked exception, so callers of getPolicyPermission must catch or declare it.
	 */
	public JPolicyLinkException(String msg) {
		super(msg);
	}
}
