package jet.export.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail server the user and password it asks for.
 */
class MailAuthenticator extends Authenticator {
	private String user;
	private String password;

	MailAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * The same user and password are returned on every request, whichever server asks.
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
