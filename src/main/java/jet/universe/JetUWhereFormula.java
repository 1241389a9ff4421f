package jet.universe;

/**
 * A formula of the catalog used as the filter (where condition) of a branch of a hierarchical
 * data source. It is an ordinary catalog formula; the report names it per branch, and the
 * query engine hands back the branch path to formula table with these objects as values, so the
 * formula is known by its resource name.
 */
public class JetUWhereFormula extends JetUFormula {

	public JetUWhereFormula() {
	}

	/**
	 * The name, description and expression are passed on unchanged; the formula is known by this
	 * name in the branch path table.
	 */
	public JetUWhereFormula(String name, String desc, String expression) {
		super(name, desc, expression);
	}
}
