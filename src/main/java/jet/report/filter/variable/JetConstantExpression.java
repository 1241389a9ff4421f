package jet.report.filter.variable;

/**
 * A constant of a saved filter: its value as text.
 */
public class JetConstantExpression extends JetVariableExpression {

	/** Variable (0x8000) and constant (0x2). */
	public static final int CONSTANT = 32770;

	public JetConstantExpression() {
		super(CONSTANT);
	}

	/**
	 * The value is stored as the name, and DisplayName is kept apart from it.
	 */
	public String getValue() {
		return getName();
	}

	public String getInstancePrefix() {
		return "ConstantExpression";
	}
}
