package jet.rptservice.exception;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Thrown when a parameter given to the report service is missing or not valid.
 */
public class JRSInvalidParameterException extends JRScheduleException {

	/**
	 * Only a message id, with no arguments and no cause.
	 */
	public JRSInvalidParameterException(int id) {
		super(id);
	}

	/**
	 * args and cause are passed to JRScheduleException as they are.
	 */
	public JRSInvalidParameterException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
