package jet.report.filter.variable;

/**
 * A reference of a saved filter to a field. A plain reference names a field of the data
 * component (0x8001); a reference to a field of a query (0x8020) also holds that query.
 */
public class JetReferenceExpression extends JetVariableExpression {

	public static final int REFERENCE = 32769;
	public static final int QUERYINFO_REFERENCE = 32800;

	public JetFilterQueryInfoProperty queryInfo;

	public JetReferenceExpression() {
		// The expression starts as a plain reference (0x8001). setType(QUERYINFO_REFERENCE) marks
		// a reference to a query field.
		super(REFERENCE);
		queryInfo = new JetFilterQueryInfoProperty(this, "QueryInfo");
	}

	/** The field part of the name, after the last dot of a qualified name. */
	public String getAtrributeName() {
		String s = getName();
		if (s == null)
			return null;
		// lastIndexOf gives -1 when there is no dot, so "a.b.c" yields "c" and "c" stays "c".
		return s.substring(s.lastIndexOf('.') + 1);
	}

	public JetFilterQueryInfoProperty getQueryInfoProperty() {
		return queryInfo;
	}

	public String getInstancePrefix() {
		return "ReferenceExpression";
	}
}
