package jet.util;

import java.sql.Timestamp;

import jet.parameter.UserInput;

/**
 * The values a caller gives a report parameter: what the user entered, one item a value, and
 * the moment that relative dates among them are taken from.
 */
public interface ParameterValueDesc {
	/**
	 * The values are as entered; relative dates among them are resolved against getTimeBaseline.
	 */
	public UserInput[] getUserInputValue();

	/** @return the moment relative dates are counted from, null for now */
	public Timestamp getTimeBaseline();
}
