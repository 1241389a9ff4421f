package jet.util;

import jet.connect.DbValue;

/**
 * A condition on a column: the column, a comparison operator and the value to compare with.
 * Sub-report links and drill-down filters hand their conditions on as DbValueComparers.
 */
public class DbValueComparer {
	/** the operators, by their number */
	public static final String[] strOper = {"=", "<>", ">", ">=", "<", "<="};

	public String columnName;
	public DbValue value;
	/**
	 * Operator numbers index strOper, and compare() switches on the same numbers.
	 */
	public int operator = 0;

	public DbValueComparer() {
	}

	public DbValueComparer(String columnName, DbValue value, int operator) {
		this.columnName = columnName;
		this.value = value;
		this.operator = operator;
	}

	/** @return the number of the operator, 0 (equal) for an unknown one */
	public static int getOperatorForName(String name) {
		if (name != null) {
			// The name is trimmed, so " >= " still matches.
			name = name.trim();
			for (int i = 0; i < strOper.length; i++)
				if (strOper[i].equals(name))
					return i;
			// "!=" is taken as "<>", number 1.
			if (name.equals("!="))
				return 1;
		}
		return 0;
	}

	/** the operators in words, by their number */
	private static final String[] wordOper = {"equal", "not equal", "greater than", "greater than or equal",
			"less than", "less than or equal"};

	/**
	 * @return the number of the operator, given as a sign or in words ("greater than or equal"),
	 *         with the column on its left; 0 (equal) for an unknown one
	 */
	public static int getOperatorForNameLeft(String name) {
		if (name != null) {
			String n = name.trim();
			// Words are matched with case ignored. The signs below must match exactly.
			for (int i = 0; i < wordOper.length; i++)
				if (wordOper[i].equalsIgnoreCase(n))
					return i;
		}
		// No word matched, so the signs are tried. An unknown name ends as 0.
		return getOperatorForName(name);
	}

	public String getOperString() {
		return strOper[operator];
	}

	public DbValue getValue() {
		return value;
	}

	/** @return the text of the value, null for no value */
	public String getValueString() {
		return value == null ? null : value.toString();
	}

	public String getColumnName() {
		return columnName;
	}

	/** @return whether v stands in the relation of the operator to the value */
	public boolean compare(DbValue v) {
		// A missing value on either side fails every operator, "<>" too.
		if (v == null || value == null)
			return false;
		// v stands on the left: with operator 2, compare is true when v > value.
		int c = v.compareTo(value);
		switch (operator) {
			case 1: return c != 0;
			case 2: return c > 0;
			case 3: return c >= 0;
			case 4: return c < 0;
			case 5: return c <= 0;
			default: return c == 0;
		}
	}

	public String toString() {
		return columnName + " " + strOper[operator] + " " + value;
	}
}
