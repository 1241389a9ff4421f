package jet.jetc;

/**
 * Thrown when an XML template or catalog can not be checked against its schema.
 */
public class LoadXSDException extends JetRptReportIOException {

	public LoadXSDException(int id) {
		super(id);
	}

	public LoadXSDException(int id, Throwable cause) {
		super(id, null, cause);
	}

	public LoadXSDException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
