package jet.lc;

/** The body of a library component: the report objects it shows. */
public class LCBody extends LCBox {
	/**
	 * Prefix for the instance names of this part.
	 */
	public String getInstancePrefix() {
		return "Body";
	}
}
