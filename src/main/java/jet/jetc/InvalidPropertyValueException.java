package jet.jetc;

import jet.JRException;

/**
 * Thrown when a property read from a template holds a value its type does not accept.
 */
public class InvalidPropertyValueException extends JRException {

	public InvalidPropertyValueException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
