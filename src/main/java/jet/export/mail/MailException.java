package jet.export.mail;

import jet.JRException;

/**
 * Thrown when a mail can not be made or sent: an attachment can not be zipped, does not fit
 * the size limit, or a message fails. The text is looked up in the error resource by the id.
 */
public class MailException extends JRException {

	public MailException(int id) {
		super(id);
	}

	/**
	 * The single argument is wrapped into the argument array, and no cause is kept.
	 */
	public MailException(int id, String arg) {
		super(id, new Object[] {arg}, null);
	}

	public MailException(int id, Throwable cause) {
		super(id, null, cause);
	}

	public MailException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
