package jet.jetc;

import jet.JRException;

/**
 * Thrown when a report object can not be written to or read from its file; the schema failures
 * of the XML forms (LoadXSDException) are of this kind.
 */
public class JetRptReportIOException extends JRException {

	public JetRptReportIOException(String msg) {
		super(msg);
	}

	public JetRptReportIOException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public JetRptReportIOException(int id) {
		super(id);
	}

	public JetRptReportIOException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
