package jet.controls;

/** A list of business-logic column names. */
public class JetBLColumnVector extends JetColumnVector implements JetBLColumnable {
	/**
	 * The JetBLColumnable mark is what ColumnableMapping checks for a counterpart.
	 */
	public JetBLColumnVector() {
	}

	public JetBLColumnVector(JetObject owner, String name) {
		super(owner, name);
	}
}
