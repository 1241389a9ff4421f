/*
 * Tests operator type codes and turns operator text into operator objects. Each test either masks
 * a code with an arity or family flag from OperatorTypes or compares it with one exact code.
 * createOPerator maps text to a code through OperatorTypes.getOpType and then calls the matching
 * factory method from ExpressionFactoryCreator.
 */
package jet.dataengine.api.expression;

/**
 * Tests on operator type codes (see OperatorTypes), and operators built from their text.
 */
public class OperatorToolKit {
	private OperatorToolKit() {
	}

	/**
	 * Every bit of the mask must be set, not just one of them. CONDITION (0x01300000) and LOGIC
	 * (0x01500000) share 0x01100000, so a test that accepted any one bit would count NOT
	 * (0x11500001) as a condition.
	 */
	private static boolean has(int type, int mask) {
		return (type & mask) == mask;
	}

	public static boolean isSingleOperator(int type) {
		return has(type, OperatorTypes.SINGLE);
	}

	public static boolean isBinaryOperator(int type) {
		return has(type, OperatorTypes.BINARY);
	}

	public static boolean isTernaryOperator(int type) {
		return has(type, OperatorTypes.TRIPLE);
	}

	public static boolean isConditionOperator(int type) {
		return has(type, OperatorTypes.CONDITION);
	}

	public static boolean isLogicOperator(int type) {
		return has(type, OperatorTypes.LOGIC);
	}

	public static boolean isBinaryConditionOperator(int type) {
		// For example, EQUALS (0x21300010) holds BINARY and all of CONDITION, so it passes. PLUS
		// (0x24000001) masked with CONDITION gives 0, so it fails.
		return isBinaryOperator(type) && isConditionOperator(type);
	}

	public static boolean isBinaryLogicOperator(int type) {
		return isBinaryOperator(type) && isLogicOperator(type);
	}

	/** And and or join any number of operands. */
	public static boolean isMultiLogicOperator(int type) {
		// MULTI is the sign bit (0x80000000), so the masked value is negative. The == test in has
		// still matches for AND (0x81500002) and OR (0x81500004).
		return has(type, OperatorTypes.MULTI) && isLogicOperator(type);
	}

	public static boolean isAnd(int type) {
		return type == OperatorTypes.AND;
	}

	public static boolean isOr(int type) {
		return type == OperatorTypes.OR;
	}

	public static boolean isNot(int type) {
		return type == OperatorTypes.NOT;
	}

	public static boolean isEquals(int type) {
		return type == OperatorTypes.EQUALS;
	}

	public static boolean isLike(int type) {
		return type == OperatorTypes.LIKE;
	}

	public static boolean isNotLike(int type) {
		return type == OperatorTypes.NOT_LIKE;
	}

	public static boolean isNull(int type) {
		return type == OperatorTypes.IS_NULL;
	}

	public static boolean isNotNull(int type) {
		return type == OperatorTypes.IS_NOT_NULL;
	}

	public static boolean isBetween(int type) {
		return type == OperatorTypes.BETWEEN;
	}

	public static boolean isNotBetween(int type) {
		return type == OperatorTypes.NOT_BETWEEN;
	}

	/** The relation operator that adds computed columns (formulas) to a relation. */
	public static boolean isExtend(int type) {
		return type == OperatorTypes.EXTEND;
	}

	/**
	 * Builds the checked operator for the text of an unchecked one ("and", "==", "between" ...).
	 */
	public static IOperator createOPerator(String operationString) throws ConditionException {
		// getOpType ignores case and all whitespace, so "NOT IN" and "notin" both give NOT_IN. It
		// returns -1 for null or unknown text.
		int type = OperatorTypes.getOpType(operationString);
		IOperatorFactory factory = ExpressionFactoryCreator.getIOperatorFactory();
		switch (type) {
		case OperatorTypes.NOT:
			return factory.createNotOp();
		case OperatorTypes.IS_NULL:
		case OperatorTypes.IS_NOT_NULL:
			return factory.createSingleConsitionOp(type);
		case OperatorTypes.IN:
			return factory.createInOp();
		case OperatorTypes.NOT_IN:
			return factory.createNotInOp();
		case OperatorTypes.BETWEEN:
		case OperatorTypes.NOT_BETWEEN:
			return factory.createTripleConditionOp(type);
		case OperatorTypes.AND:
		case OperatorTypes.OR:
			return factory.createMultiLogicOp(type);
		// Reached for null text or text that names no operator.
		case -1:
			throw new ConditionException("unknown operator: " + operationString);
		default:
			// Binary conditions such as LIKE, == and <= go to the condition factory. Parsed text
			// can only give PLUS, MINUS, MULTIPLY or DIVIDE at the final line, because the
			// special-function and cartesian codes have no symbol.
			if (isBinaryConditionOperator(type))
				return factory.createBinaryConditionOp(type);
			return factory.createBinaryCalculateOp(type);
		}
	}
}
