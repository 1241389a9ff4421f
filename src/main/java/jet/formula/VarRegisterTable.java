package jet.formula;

import java.util.Hashtable;

/**
 * The variables and fields that the formulas of a class use, as the generated class declares
 * them: variables by name to their SymbolInfo (or to the class name of an imported class),
 * fields by name to their SymbolInfo.
 */
public class VarRegisterTable {
	/**
	 * Values are a SymbolInfo or a class name String, so readers must check the type.
	 */
	public Hashtable variables = new Hashtable();
	public Hashtable fields = new Hashtable();
}
