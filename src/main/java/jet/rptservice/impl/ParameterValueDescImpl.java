package jet.rptservice.impl;

import java.sql.Timestamp;

import jet.parameter.UserInput;
import jet.parameter.definition.valuelist.UnevaluatedValueListItem;
import jet.util.ParameterValueDesc;

/**
 * The values of a parameter given as plain texts (e.g. from the parameter file or properties
 * of an engine): each text one value, no expression, relative dates counted from now.
 */
public class ParameterValueDescImpl implements ParameterValueDesc {

	private UserInput[] values;
	/**
	 * Null until setTimeBaseline is called.
	 */
	private Timestamp timeBaseline;

	public ParameterValueDescImpl(String value) {
		// A single text, even a null one, becomes exactly one value.
		this(new String[] { value });
	}

	public ParameterValueDescImpl(String[] values) {
		// A null array gives zero values, never a null array.
		this.values = new UserInput[values == null ? 0 : values.length];
		for (int i = 0; i < this.values.length; i++)
			this.values[i] = new UnevaluatedValueListItem(values[i]);
	}

	public UserInput[] getUserInputValue() {
		return values;
	}

	public Timestamp getTimeBaseline() {
		return timeBaseline;
	}

	public void setTimeBaseline(Timestamp timeBaseline) {
		this.timeBaseline = timeBaseline;
	}

	/**
	 * Example: the values "a" and "b" print as [a, b], and no values print as [].
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(values[i].getUserInput());
		}
		return sb.append(']').toString();
	}
}
