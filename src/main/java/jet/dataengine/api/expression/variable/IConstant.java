package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.ConditionException;

/**
 * A literal operand. Its value is kept as text, and its data type is held apart from it.
 */
public interface IConstant extends IVariableExpression {
	/** The text of the value. */
	String getValue();

	void setValue(String value);

	/** Sets the value from an object (a date, a number ...), kept as its text. */
	void setObjectValue(Object value) throws ConditionException;

	/** The data type of the value (com.mirevo.api.datatypes.Types). */
	int getDataType();

	void setDataType(int dataType);

	boolean isNull();

	void setNull(boolean isNull);

	/** True for the constant that stands for all values of a multi-value parameter. */
	boolean isAll();

	void setIsAll(boolean isAll);

	/** True when the constant holds a special field's value. */
	boolean isSpecialField();
}
