/*
 * Being JetBLColumnable lets ColumnableMapping accept this property as the business-logic
 * counterpart of a column property.
 */
package jet.controls;

/** A property naming a business-logic column. */
public class JetBLColumnName extends JetColumnName implements JetBLColumnable {
	public JetBLColumnName() {
	}

	public JetBLColumnName(JetObject owner, String name) {
		super(owner, name);
	}

	public JetBLColumnName(JetObject owner, String name, String def) {
		super(owner, name, def);
	}
}
