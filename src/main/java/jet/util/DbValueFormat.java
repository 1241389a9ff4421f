package jet.util;

import jet.connect.DbValue;

/** Turns the values of a column into text. */
public interface DbValueFormat {
	/** @return the text of the value, "" for a null value */
	public String format(DbValue value);

	/** @return the text of an array value, its elements formatted one by one and joined by the delimiter */
	public String format(DbValue value, String delimiter);

	public String getPattern();
}
