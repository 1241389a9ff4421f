package jet.net2;

import java.net.URLConnection;

/** Is told how the report server answers the connections of the client. */
public interface ConnectionListener {
	/** the server ended the session */
	public void logout();

	/** the server refused the connection (HTTP 401) */
	public void unauthorized(URLConnection conn);

	public boolean isUnauthorized(URLConnection conn);

	/** the server accepted the connection */
	public void authorized(URLConnection conn);
}
