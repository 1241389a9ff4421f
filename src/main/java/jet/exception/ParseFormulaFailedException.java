package jet.exception;

import jet.JRException;
/** A formula that can not be parsed. */
public class ParseFormulaFailedException extends JRException {
	public ParseFormulaFailedException() {
		super();
	}

	public ParseFormulaFailedException(String msg) {
		super(msg);
	}

	public ParseFormulaFailedException(int id) {
		super(id);
	}

	public ParseFormulaFailedException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
