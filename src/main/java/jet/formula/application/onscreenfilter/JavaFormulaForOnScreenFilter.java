package jet.formula.application.onscreenfilter;

import jet.connect.DbValue;
import jet.formula.JavaFormula;

/**
 * The formula run-time of an on-screen filter: it only carries the current record, for the
 * special group formulas that put the values of a column into their ranges. It compiles no
 * formula of its own.
 */
public class JavaFormulaForOnScreenFilter extends JavaFormula {
	public boolean hasFormula(String name) {
		// Always false: no name has a formula here.
		return false;
	}

	public DbValue execFormula(String name, int index) {
		// Every name fails, since there is no formula to run.
		throw new IllegalArgumentException("no formula " + name + " in an on-screen filter");
	}
}
