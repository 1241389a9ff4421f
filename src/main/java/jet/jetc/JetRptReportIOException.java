package jet.jetc;

/**
 * Thrown when a report object can not be written to or read from its file; unchecked, so
 * writers may raise it from code that declares no exceptions.
 */
public class JetRptReportIOException extends RuntimeException {

	public JetRptReportIOException(String msg) {
		super(msg);
	}

	public JetRptReportIOException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
