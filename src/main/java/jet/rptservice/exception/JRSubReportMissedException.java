package jet.rptservice.exception;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Thrown when the template of a subreport can not be found or loaded.
 */
public class JRSubReportMissedException extends JRScheduleException {

	public JRSubReportMissedException(int id, Throwable cause) {
		// No message arguments; cause holds the failure to load.
		super(id, null, cause);
	}
}
