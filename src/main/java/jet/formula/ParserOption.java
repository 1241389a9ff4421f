package jet.formula;

/** How formulas are parsed: whether they may declare and use global variables. */
public class ParserOption {
	/**
	 * Global variables are allowed unless turned off.
	 */
	private boolean supportGlobal = true;

	public boolean isSupportGlobal() {
		return supportGlobal;
	}

	public void setSupportGlobal(boolean supportGlobal) {
		this.supportGlobal = supportGlobal;
	}
}
