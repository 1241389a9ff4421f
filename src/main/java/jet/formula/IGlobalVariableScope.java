package jet.formula;

import jet.connect.DbValue;

/**
 * The global variables of formulas in one scope (the data source, the report, ...). The
 * generated formula classes read and write them by name and give each its first value once.
 */
public interface IGlobalVariableScope {
	/** makes the variable, a null value of the formula data type, unless it is there already */
	public void registerGlobalVariable(String name, int type);

	/** @return the value of the variable, null for a variable not registered */
	public DbValue getGlobalVariable(String name);

	public boolean isGlobalVarInitiated(String name);

	/**
	 * true once the first value is given; false makes the formulas give it again.
	 */
	public void setGlobalVarInitiated(String name, boolean initiated);
}
