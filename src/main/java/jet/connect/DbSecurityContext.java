package jet.connect;

import jet.server.api.SecurityContext;

/**
 * A copy of the security context a query runs under, kept with the query so that later changes
 * to the caller's context do not reach it.
 */
public class DbSecurityContext implements SecurityContext {
	private String userName;

	/** Takes the values of the other context; a null context leaves this one empty. */
	public void set(SecurityContext context) {
		// Only the user name is copied, so the copy holds nothing else of the caller's context.
		userName = context == null ? null : context.getUserName();
	}

	public String getUserName() {
		return userName;
	}
}
