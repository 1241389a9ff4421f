package jet.exception;

import jet.JRException;

/** A formula with a syntax error; it names the formula. */
public class FormulaSyntaxErrorException extends JRException {
	private String formulaName;

	public FormulaSyntaxErrorException(String msg) {
		super(msg);
	}

	public FormulaSyntaxErrorException(String formulaName, String msg) {
		// The name comes before the message, as in "f1: missing )". Only this constructor sets
		// formulaName; the others leave it null.
		super(formulaName + ": " + msg);
		this.formulaName = formulaName;
	}

	public FormulaSyntaxErrorException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}

	public String getFormulaName() {
		return formulaName;
	}

	/** @return the text of the syntax error */
	public String getErrorStr() {
		return getMessage();
	}
}
