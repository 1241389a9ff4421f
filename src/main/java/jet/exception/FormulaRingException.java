package jet.exception;

import jet.JRException;
/** Formulas that refer to each other in a ring. */
public class FormulaRingException extends JRException {
	/**
	 * Each constructor passes its arguments on to JRException unchanged.
	 */
	public FormulaRingException() {
		super();
	}

	public FormulaRingException(String msg) {
		super(msg);
	}

	public FormulaRingException(int id) {
		super(id);
	}

	public FormulaRingException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
