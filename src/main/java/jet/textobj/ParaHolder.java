package jet.textobj;

/**
 * The layout of a paragraph: its lines.
 */
public class ParaHolder extends Holder {
	/**
	 * The paragraph shown; its lines are the sub holders.
	 */
	ParObj par;

	public ParaHolder(ParObj par) {
		this.par = par;
	}

	public ParObj getParObj() {
		return par;
	}
}
