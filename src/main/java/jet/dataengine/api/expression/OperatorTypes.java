package jet.dataengine.api.expression;

/**
 * Type codes of the operators. A code is made of bit flags: the arity (0x10000000 single,
 * 0x20000000 binary, 0x40000000 triple, 0x80000000 multi), the family (0x01000000 tuple with
 * 0x00100000 boolean, 0x00200000 condition, 0x00400000 logic; 0x04000000 calculate;
 * 0x08000000 relation) and the operator's own bit in the low bits.
 */
public class OperatorTypes {
	/**
	 * Low bits only tell apart the operators of one family. The same low bit recurs across
	 * families (NOT, IS_NULL and IN all end in 1), so compare whole codes.
	 */
	public static final int NOT = 0x11500001;
	public static final int IS_NULL = 0x11300001;
	public static final int IS_NOT_NULL = 0x11300002;
	public static final int IN = 0x21300001;
	public static final int NOT_IN = 0x21300002;
	public static final int LIKE = 0x21300004;
	public static final int NOT_LIKE = 0x21300008;
	public static final int EQUALS = 0x21300010;
	public static final int NOT_EQUALS = 0x21300020;
	public static final int MORE_THAN = 0x21300040;
	public static final int MORE_THAN_EQUALS = 0x21300080;
	public static final int LESS_THAN = 0x21300100;
	public static final int LESS_THAN_EQUALS = 0x21300200;
	public static final int BETWEEN = 0x41300001;
	public static final int NOT_BETWEEN = 0x41300002;
	public static final int AND = 0x81500002;
	public static final int OR = 0x81500004;
	public static final int PLUS = 0x24000001;
	public static final int MINUS = 0x24000002;
	public static final int MULTIPLY = 0x24000004;
	public static final int DIVIDE = 0x24000008;
	public static final int SPECIAL_FUNCTION = 0x14000001;
	/**
	 * CARTESIAN has no low bit of its own; the joins add one.
	 */
	public static final int CARTESIAN = 0x28000000;
	public static final int EXTEND = 0x18000004;
	public static final int PROJECT = 0x18000001;
	public static final int SELECT = 0x18000002;
	public static final int RELATION_SORT = 0x18000008;
	public static final int THETA_JOIN = 0x28000001;
	public static final int LEFT_OUTER_JOIN = 0x28000002;
	public static final int RIGHT_OUTER_JOIN = 0x28000004;
	public static final int FULL_OUTER_JOIN = 0x28000008;

	public static final int SINGLE = 0x10000000;
	public static final int BINARY = 0x20000000;
	public static final int TRIPLE = 0x40000000;
	/**
	 * This sets the sign bit, so MULTI is negative; the masks still work bitwise.
	 */
	public static final int MULTI = 0x80000000;
	/**
	 * CONDITION and LOGIC include the tuple and boolean bits, so a test against them needs all
	 * three.
	 */
	public static final int CONDITION = 0x01300000;
	public static final int LOGIC = 0x01500000;
	public static final int CALCULATE = 0x04000000;
	public static final int RELATION = 0x08000000;

	/**
	 * CODES, NAMES and SYMBOLS are parallel, so keep them the same length and order. The null
	 * symbols of special function and cartesian are never matched. Relation codes other than
	 * CARTESIAN are not listed, so getOpTypeName gives null for them.
	 */
	private static final int[] CODES = { NOT, IS_NULL, IS_NOT_NULL, IN, NOT_IN, LIKE, NOT_LIKE, EQUALS,
			NOT_EQUALS, MORE_THAN, MORE_THAN_EQUALS, LESS_THAN, LESS_THAN_EQUALS, BETWEEN, NOT_BETWEEN, AND, OR,
			PLUS, MINUS, MULTIPLY, DIVIDE, SPECIAL_FUNCTION, CARTESIAN };

	private static final String[] NAMES = { "NOT", "IS NULL", "IS NOT NULL", "IN", "NOT IN", "LIKE",
			"NOT LIKE", "EQUALS", "NOT EQUALS", "MORE THAN", "MORE THAN EQUALS", "LESS THAN",
			"LESS THAN EQUALS", "BETWEEN", "NOT BETWEEN", "AND", "OR", "+", "-", "*", "/",
			"SPECIAL FUNCTION", "CARTESIAN" };

	/** The operators as they are written in expression text, in the order of CODES. */
	private static final String[] SYMBOLS = { "not", "isnull", "notnull", "in", "notin", "like", "notlike",
			"==", "!=", ">", ">=", "<", "<=", "between", "notbetween", "and", "or", "+", "-", "*", "/", null,
			null };

	private OperatorTypes() {
	}

	/** The name of an operator type, e.g. "MORE THAN EQUALS"; null for an unknown code. */
	public static String getOpTypeName(int operatorType) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == operatorType)
				return NAMES[i];
		}
		return null;
	}

	/**
	 * The type of the operator written as text ("=", "==", "<>", "!=", "and", "&&", "not in" ...,
	 * any case, spaces ignored); -1 when the text names no operator.
	 */
	public static int getOpType(String operationString) {
		if (operationString == null)
			return -1;
		// Whitespace inside is dropped too: "Not In" becomes "notin", "is not null" becomes
		// "isnotnull" and "= =" becomes "==". Empty text matches nothing and gives -1.
		String s = operationString.trim().toLowerCase();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i)))
				sb.append(s.charAt(i));
		}
		s = sb.toString();
		// These aliases are not in SYMBOLS. "isnotnull" is an alias, while "notnull" is the table
		// form.
		if (s.equals("="))
			return EQUALS;
		if (s.equals("<>"))
			return NOT_EQUALS;
		if (s.equals("&&"))
			return AND;
		if (s.equals("||"))
			return OR;
		if (s.equals("!"))
			return NOT;
		if (s.equals("isnotnull"))
			return IS_NOT_NULL;
		for (int i = 0; i < SYMBOLS.length; i++) {
			if (s.equals(SYMBOLS[i]))
				return CODES[i];
		}
		return -1;
	}
}
