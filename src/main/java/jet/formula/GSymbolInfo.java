package jet.formula;

/** A global variable of formulas: it keeps the formula that declares it. */
public class GSymbolInfo extends SymbolInfo {
	private static final long serialVersionUID = 1L;
	private String declareFormula;

	public GSymbolInfo(String name, int type, int scope, String declareFormula) {
		// A global variable has no expression of its own, so null is passed for it.
		super(name, null, type, -1, 4, -1, false);
		setScope(scope);
		this.declareFormula = declareFormula;
	}

	/** @return the name of the formula that declares the variable */
	public String getDeclareFormula() {
		return declareFormula;
	}
}
