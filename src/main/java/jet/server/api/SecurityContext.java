package jet.server.api;

/** Who runs a report: the user whose permissions and record security apply. */
public interface SecurityContext {
	/**
	 * The name matched against the users, groups and roles of security data.
	 */
	public String getUserName();
}
