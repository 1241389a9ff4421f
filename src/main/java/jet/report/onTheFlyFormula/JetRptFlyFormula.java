package jet.report.onTheFlyFormula;

import jet.controls.JetString;
import jet.report.JetRptObject;
import jet.universe.JetUFormula;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A formula a report adds on the fly to the business logic of one of its data sources: a
 * detail (element type 7) named in the business logic by its qualified name, shown under its
 * display name, computed by its expression into the column of its mapping name. It is kept in
 * the report's JetRptFlyFormulaMeasureSet of that data source.
 */
public class JetRptFlyFormula extends JetRptObject implements BLNode {

	/**
	 * Formulas are element type 7 and measures (JetRptFlyMeasure) are 5.
	 */
	public static final int DETAIL = 7;

	public JetString blQualifyName;
	public JetString displayName;
	public JetString qualifiedDisplayName;
	public JetString mappingName;
	public JetString expression;

	/**
	 * Not saved with the object; getJetUFormula builds it again when it is needed.
	 */
	private transient JetUFormula uFormula;

	public JetRptFlyFormula() {
		blQualifyName = new JetString(this, "BLQualifyName");
		displayName = new JetString(this, "DisplayName");
		qualifiedDisplayName = new JetString(this, "QualifiedDisplayName");
		mappingName = new JetString(this, "MappingName");
		expression = new JetString(this, "Expression");
	}

	public String getInstancePrefix() {
		return "FlyFormula";
	}

	public int getElementType() {
		return DETAIL;
	}

	public String getBLQualifyName() {
		return blQualifyName.get();
	}

	public String getDisplayName() {
		return displayName.get();
	}

	/**
	 * This method and getQualifiedDisplayName return the same property. Scope matches nodes
	 * through this one.
	 */
	public String getQualifyDisplayName() {
		return qualifiedDisplayName.get();
	}

	public String getQualifiedDisplayName() {
		return qualifiedDisplayName.get();
	}

	/** On-the-fly formulas belong to no business logic of the catalog. */
	public JBusinessLogic getBusinessLogic() {
		return null;
	}

	public String getMappingName() {
		return mappingName.get();
	}

	/** The name the query results and other formulas refer to the formula by. */
	public String getRefMappingName() {
		// Same value as getMappingName.
		return mappingName.get();
	}

	public String getFormulaExpression() {
		return expression.get();
	}

	/**
	 * The catalog formula that computes this one: named by the mapping name, with the display
	 * name as its description. It is made again when the expression or the name has changed.
	 */
	public JetUFormula getJetUFormula() {
		String name = getMappingName();
		String expr = getFormulaExpression();
		// Names and expressions are compared so that null equals null. A change to the display
		// name alone keeps the old formula and its old description.
		if (uFormula == null || !equal(uFormula.getResourceName(), name)
				|| !equal(uFormula.getExpression(), expr))
			uFormula = new JetUFormula(name, getDisplayName(), expr);
		return uFormula;
	}

	private static boolean equal(String a, String b) {
		// Two nulls are equal; null and any string are not.
		return a == null ? b == null : a.equals(b);
	}
}
