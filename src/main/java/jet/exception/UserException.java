package jet.exception;

import jet.JRException;
/** An error in the report definition or in what the user gave. */
public class UserException extends JRException {
	public UserException() {
		super();
	}

	public UserException(String msg) {
		super(msg);
	}

	public UserException(int id) {
		super(id);
	}

	public UserException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}

	/** @return the message id of the error */
	public int getErrorKey() {
		// id is the field JRException keeps; the message constructors here do not set it.
		return id;
	}
}
