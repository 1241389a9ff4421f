package jet.dataengine.api.expression.variable;

/**
 * An operand naming a column, as sort keys use.
 */
public interface IReference extends IVariableExpression {
	/** The column (attribute) part of the name, without its qualifier. */
	String getAttributeName();

	/** True when the name is qualified with its relation (table.column). */
	boolean isQualifyName();
}
