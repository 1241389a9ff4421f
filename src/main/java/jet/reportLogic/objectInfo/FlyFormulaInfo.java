package jet.reportLogic.objectInfo;

/**
 * What the public API tells of a formula defined in a report on the fly.
 */
public class FlyFormulaInfo extends BusinessEntityInfo {

	private String expression;
	/**
	 * sqlType stays 0, and canBeUsedInDynamicMeasure false, until set.
	 */
	private int sqlType;
	private boolean canBeUsedInDynamicMeasure;

	/**
	 * rcName is the resource the formula is defined on; the formula's own name is its qualified
	 * name.
	 */
	public FlyFormulaInfo(String rcName, int type, String blQualifyName, String displayName, String expression) {
		// The superclass takes the qualified name first and the resource name third, a different
		// order from this constructor.
		super(blQualifyName, type, rcName, displayName);
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public boolean isCanBeUsedInDynamicMeasure() {
		return canBeUsedInDynamicMeasure;
	}

	public void setCanBeUsedInDynamicMeasure(boolean canBeUsedInDynamicMeasure) {
		this.canBeUsedInDynamicMeasure = canBeUsedInDynamicMeasure;
	}
}
