package jet.upgrade;

/** A report of a version that can not be upgraded. */
public class JUpgradeNotSupportedException extends JUpgradeException {
	public JUpgradeNotSupportedException() {
		super();
	}

	public JUpgradeNotSupportedException(String msg) {
		super(msg);
	}

	/**
	 * The id is a message number; UpgradeUtil passes NOT_SUPPORTED.
	 */
	public JUpgradeNotSupportedException(int id) {
		super(id);
	}

	public JUpgradeNotSupportedException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
