package jet.rptservice.exception;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Thrown when a report template can not be run as it stands.
 */
public class JRSInvalidTemplateException extends JRScheduleException {

	/**
	 * Only a message id; no cause is kept.
	 */
	public JRSInvalidTemplateException(int id) {
		super(id);
	}
}
