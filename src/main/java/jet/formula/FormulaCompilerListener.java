package jet.formula;

import java.util.Vector;

/** Is told when the formulas of a compile are translated to Java. */
public interface FormulaCompilerListener {
	/** @param errors the FormulaSyntaxErrorExceptions of the formulas that could not be parsed; empty when all parsed */
	public void translateComplete(Vector errors);
}
