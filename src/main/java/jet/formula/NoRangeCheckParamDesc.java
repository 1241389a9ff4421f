package jet.formula;

import java.util.Vector;

import jet.connect.DbValue;

/** A report parameter that takes any value, whether its value list has it or not. */
public class NoRangeCheckParamDesc extends ParamDesc {
	private static final long serialVersionUID = 1L;

	public NoRangeCheckParamDesc(String name, String type, String promptText, Vector limit, Vector values, String userFormat, int operation, int defaultIndex, String binding, boolean isMultipleValue) {
		super(name, type, promptText, limit, values, userFormat, operation, defaultIndex, binding, isMultipleValue);
	}

	/**
	 * The value list and the limits are not checked: every new value is taken.
	 */
	protected boolean isOutOfRange(DbValue newValue) {
		return false;
	}
}
