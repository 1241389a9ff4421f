package jet.formula;

import java.util.Hashtable;

/**
 * The global variables the formulas of a container declare, by upper-case name to their
 * GSymbolInfo, while the formulas are parsed.
 */
public class VarsTable extends Hashtable {
	public VarsTable() {
	}

	/** forgets every variable, before the formulas are parsed again */
	public void clearUp() {
		// Removes the entries only; the table object stays the one in use.
		clear();
	}
}
