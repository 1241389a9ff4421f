package jet.jetc;

import jet.JRException;

/**
 * Thrown when a binary template was written by a version this reader does not know.
 */
public class InvalidJetCVersionException extends JRException {

	public InvalidJetCVersionException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
