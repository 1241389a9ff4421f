/*
 * Defines the bit flags that make up expression type codes and turns a code into readable text.
 * getExpressionName asks ExpressionToolKit's predicates about the code. It joins an optional
 * unchecked prefix, at most one arity word and one kind word, then the code in decimal.
 */
package jet.dataengine.api.expression;

/**
 * The flags an expression type code is made of (see ExpressionToolKit's predicates), and the
 * readable name of a code.
 */
public class ExpressionTypes {
	/**
	 * Each constant is a different single bit, from 0x1000 up to 0x400000, so flags combine with
	 * OR, e.g. BINARY | BOOLEAN = 0x140000.
	 */
	public static final int VARIABLE = 0x8000;
	public static final int TUPLE = 0x1000;
	public static final int SET = 0x2000;
	public static final int CALCULATE = 0x4000;
	public static final int RELATION = 0x10000;
	public static final int SINGLE = 0x20000;
	public static final int BINARY = 0x40000;
	public static final int TRIPLE = 0x80000;
	public static final int BOOLEAN = 0x100000;
	public static final int MULTI = 0x200000;
	public static final int UNCHECKED = 0x400000;

	private ExpressionTypes() {
	}

	/** The kinds the code belongs to, e.g. "binary condition expression". */
	public static String getExpressionName(int type) {
		StringBuffer sb = new StringBuffer();
		if (ExpressionToolKit.isUnCheckedExp(type))
			sb.append("unchecked ");
		// Only the first arity predicate that holds adds a word, in the order single, binary,
		// triple, multi.
		if (ExpressionToolKit.isSingleExp(type))
			sb.append("single ");
		else if (ExpressionToolKit.isBinaryExp(type))
			sb.append("binary ");
		else if (ExpressionToolKit.isTripleExp(type))
			sb.append("triple ");
		else if (ExpressionToolKit.isMultiExp(type))
			sb.append("multi ");
		// The first matching kind in this order names the code; a code that no predicate matches
		// is just an expression.
		if (ExpressionToolKit.isReference(type))
			sb.append("reference");
		else if (ExpressionToolKit.isConstant(type))
			sb.append("constant");
		else if (ExpressionToolKit.isFormula(type))
			sb.append("formula");
		else if (ExpressionToolKit.isParameter(type))
			sb.append("parameter");
		else if (ExpressionToolKit.isVariableList(type))
			sb.append("variable list");
		else if (ExpressionToolKit.isSortExp(type))
			sb.append("sort expression");
		else if (ExpressionToolKit.isTopNExp(type))
			sb.append("topN expression");
		else if (ExpressionToolKit.isConditionExp(type))
			sb.append("condition expression");
		else if (ExpressionToolKit.isLogicExp(type))
			sb.append("logic expression");
		else if (ExpressionToolKit.isCalculateExp(type))
			sb.append("calculate expression");
		else if (ExpressionToolKit.isRelationExp(type))
			sb.append("relation expression");
		else if (ExpressionToolKit.isSetExp(type))
			sb.append("set expression");
		else if (ExpressionToolKit.isTupleExp(type))
			sb.append("tuple expression");
		else if (ExpressionToolKit.isVariableExp(type))
			sb.append("variable");
		else
			sb.append("expression");
		// The code is printed in decimal, e.g. 0x40000 as 262144.
		return sb.append(" (").append(type).append(')').toString();
	}
}
