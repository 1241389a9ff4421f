package jet.controls;

/** A list of data column names. */
public class JetColumnVector extends JetVector implements JetColumnable {
	/**
	 * The JetColumnable mark lets ColumnableMapping pair it with its "BL" counterpart.
	 */
	public JetColumnVector() {
	}

	public JetColumnVector(JetObject owner, String name) {
		super(owner, name);
	}
}
