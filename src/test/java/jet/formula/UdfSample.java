package jet.formula;

import jet.connect.DbBigInt;

/** a class of user-defined functions, as a formula imports one (for FormulaFunctionsTest) */
public class UdfSample {
	public DbBigInt twice(DbBigInt n) {
		// A null argument gives a null result, not 2 * 0.
		return n.bNull ? new DbBigInt() : new DbBigInt(2 * n.value);
	}
}
