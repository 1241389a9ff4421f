package jet.upgrade;

import jet.JRException;
/** An error while a report is upgraded to the current version. */
public class JUpgradeException extends JRException {
	public JUpgradeException() {
		super();
	}

	public JUpgradeException(String msg) {
		super(msg);
	}

	/**
	 * The id is a message number, such as UpgradeUtil.NOT_SUPPORTED.
	 */
	public JUpgradeException(int id) {
		super(id);
	}

	public JUpgradeException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
