package jet.util;

import jet.connect.DbValue;

/** Turns the values of a column into text. */
public interface DbValueFormat {
	/** @return the text of the value, "" for a null value */
	public String format(DbValue value);

	public String getPattern();
}
