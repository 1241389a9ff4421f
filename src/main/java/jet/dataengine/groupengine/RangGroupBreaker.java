package jet.dataengine.groupengine;

import jet.connect.DbValue;

/**
 * The breaker of a level whose groups are named ranges given in order ("specified order"): a
 * value belongs to the first group whose condition it meets, a condition being an operator and
 * its operands as text. The last group name is that of the "others" group, which gathers the
 * values that meet no condition; when it is empty such values are left out.
 */
public class RangGroupBreaker extends NormalGroupBreaker {
	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int LESS = 2;
	public static final int LESS_EQUAL = 3;
	public static final int GREATER = 4;
	public static final int GREATER_EQUAL = 5;
	/** Between the first and the second operand, both included. */
	public static final int BETWEEN = 6;
	public static final int NOT_BETWEEN = 7;
	/** Equal to one of the operands. */
	public static final int ONE_OF = 8;
	public static final int NOT_ONE_OF = 9;

	private static final String[] PRESENTATION_NAMES = { "is equal to", "is not equal to", "is less than",
			"is less than or equal to", "is greater than", "is greater than or equal to", "is between",
			"is not between", "is one of", "is not one of" };

	/** The group a value in no range goes to, or is left out by. */
	public static final int OTHERS = -1;
	/** The value is in no range and there is no "others" group. */
	public static final int NONE = -2;

	private int[] operators = new int[0];
	/**
	 * Until setProperties there are no operators and no others name, so getGroupIndex returns NONE
	 * for every value.
	 */
	private String[] groupNames = { "" };
	private String[][] operands = new String[0][];

	public RangGroupBreaker(GroupModel model) {
		super(model);
	}

	/** The operator of a presentation name (any case), -1 for an unknown name. */
	public static int getOperatorByName(String name) {
		if (name != null) {
			for (int i = 0; i < PRESENTATION_NAMES.length; i++) {
				// Surrounding spaces are ignored. The index in the table is the operator, so the
				// table's order must follow the constants.
				if (PRESENTATION_NAMES[i].equalsIgnoreCase(name.trim()))
					return i;
			}
		}
		return -1;
	}

	/** The presentation name of an operator, null for an unknown operator. */
	public static String getPresentationName(int operator) {
		if (operator < 0 || operator >= PRESENTATION_NAMES.length)
			return null;
		return PRESENTATION_NAMES[operator];
	}

	/**
	 * @param operators the operator of each named group
	 * @param groupNames the name of each group, then the name of the "others" group ("" for none)
	 * @param operands the operands of each named group
	 */
	public void setProperties(int[] operators, String[] groupNames, String[][] operands) {
		// groupNames needs one entry more than operators, and operands one entry per operator. The
		// arrays are kept as given.
		this.operators = operators;
		this.groupNames = groupNames;
		this.operands = operands;
	}

	/**
	 * The index of the first group whose condition the value meets; OTHERS when it meets none and
	 * there is an "others" group, NONE when there is not.
	 */
	public int getGroupIndex(DbValue value) {
		// The first match wins, so with overlapping ranges the earlier range takes the value.
		for (int i = 0; i < operators.length; i++) {
			if (meets(value, operators[i], operands[i]))
				return i;
		}
		String others = groupNames[groupNames.length - 1];
		return others != null && others.length() > 0 ? OTHERS : NONE;
	}

	/** The name of the group the value belongs to, null when it is left out. */
	public String getGroupName(DbValue value) {
		int index = getGroupIndex(value);
		if (index == NONE)
			return null;
		return index == OTHERS ? groupNames[groupNames.length - 1] : groupNames[index];
	}

	/** True when a record with the current value goes to another group than one with the last. */
	public boolean isBreak(DbValue last, DbValue current) {
		if (last == null)
			return true;
		// Ranges are compared, not values: 3 and 7, both in a range 1 to 10, do not break.
		return getGroupIndex(last) != getGroupIndex(current);
	}

	private static boolean meets(DbValue value, int operator, String[] operands) {
		// A condition with no operands matches nothing, even a NOT condition.
		if (operands == null || operands.length == 0)
			return false;
		switch (operator) {
		case EQUAL:
			return compare(value, operands[0]) == 0;
		case NOT_EQUAL:
			return compare(value, operands[0]) != 0;
		case LESS:
			return compare(value, operands[0]) < 0;
		case LESS_EQUAL:
			return compare(value, operands[0]) <= 0;
		case GREATER:
			return compare(value, operands[0]) > 0;
		case GREATER_EQUAL:
			return compare(value, operands[0]) >= 0;
		case BETWEEN:
			// A missing second operand matches nothing.
			return operands.length > 1 && compare(value, operands[0]) >= 0 && compare(value, operands[1]) <= 0;
		case NOT_BETWEEN:
			return operands.length > 1 && (compare(value, operands[0]) < 0 || compare(value, operands[1]) > 0);
		case ONE_OF:
			return indexOf(value, operands) >= 0;
		case NOT_ONE_OF:
			return indexOf(value, operands) < 0;
		default:
			return false;
		}
	}

	private static int indexOf(DbValue value, String[] operands) {
		for (int i = 0; i < operands.length; i++) {
			if (compare(value, operands[i]) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Compares the value with the operand read as a value of the same kind (a null value comes
	 * first). An operand that cannot be read as such a value compares by text.
	 */
	private static int compare(DbValue value, String operand) {
		// The operand is read into a copy of the value, so the value keeps its own.
		DbValue other = (DbValue) value.clone();
		try {
			other.setValue(operand);
		} catch (RuntimeException e) {
			// Only a RuntimeException falls back to text, where "10" comes before "9".
			return value.toString().compareTo(operand);
		}
		return value.compareTo(other);
	}
}
