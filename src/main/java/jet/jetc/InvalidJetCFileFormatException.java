package jet.jetc;

import jet.JRException;

/**
 * Thrown when a file is not a binary template or its object tree is broken.
 */
public class InvalidJetCFileFormatException extends JRException {

	public InvalidJetCFileFormatException(int id) {
		super(id);
	}

	public InvalidJetCFileFormatException(int id, Throwable cause) {
		super(id, null, cause);
	}
}
