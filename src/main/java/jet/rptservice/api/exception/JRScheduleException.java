package jet.rptservice.api.exception;

import jet.JRException;

/**
 * Thrown when a report run can not be scheduled or carried on; the id names the message of the error resource.
 */
public class JRScheduleException extends JRException {

	public JRScheduleException() {
		super();
	}

	public JRScheduleException(int id) {
		super(id);
	}

	public JRScheduleException(int id, Throwable cause) {
		// No message arguments are passed with this id.
		super(id, null, cause);
	}

	public JRScheduleException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}

	public JRScheduleException(Throwable cause) {
		// Id 0 is used when only a cause is given.
		super(0, null, cause);
	}
}
