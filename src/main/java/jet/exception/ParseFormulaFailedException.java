package jet.exception;

import java.util.Vector;

import jet.JRException;
/** A formula that can not be parsed. */
public class ParseFormulaFailedException extends JRException {
	/** the errors of the formulas that could not be parsed */
	private Vector errors;

	/** @param errors the FormulaSyntaxErrorExceptions of the formulas; the message joins theirs */
	public ParseFormulaFailedException(Vector errors) {
		// The message has each error's message on its own line, so a null or empty vector gives an
		// empty message.
		super(joined(errors));
		this.errors = errors;
	}

	private static String joined(Vector errors) {
		StringBuffer sb = new StringBuffer();
		// A null vector counts as empty.
		for (int i = 0; errors != null && i < errors.size(); i++) {
			if (i > 0)
				sb.append('\n');
			Object e = errors.elementAt(i);
			// Entries that are not Throwables are shown by String.valueOf, so a null entry reads
			// "null".
			sb.append(e instanceof Throwable ? ((Throwable) e).getMessage() : String.valueOf(e));
		}
		return sb.toString();
	}

	public Vector getErrors() {
		return errors;
	}

	/**
	 * These constructors leave errors null, so getErrors returns null for them.
	 */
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
