package jet.rptservice.exception;

/**
 * Thrown when a report template can not be run as it stands.
 */
public class JRSInvalidTemplateException extends JRScheduleException {

	public JRSInvalidTemplateException(int id) {
		super(id);
	}
}
