package jet.report.filter.variable;

/**
 * A formula of a saved filter. A plain formula is one of the data component (0x8004); a
 * formula of a query (0x8080) also holds that query.
 */
public class JetFormulaExpression extends JetVariableExpression {

	public static final int FORMULA = 32772;
	public static final int QUERYINFO_FORMULA = 32896;

	public JetFilterQueryInfoProperty queryInfo;

	public JetFormulaExpression() {
		// The expression starts as a plain formula (0x8004). setType(QUERYINFO_FORMULA) marks a
		// formula taken from a query.
		super(FORMULA);
		queryInfo = new JetFilterQueryInfoProperty(this, "QueryInfo");
	}

	public String getFormulaName() {
		return getName();
	}

	public JetFilterQueryInfoProperty getQueryInfoProperty() {
		return queryInfo;
	}

	public String getInstancePrefix() {
		return "FormulaExpression";
	}
}
