/*
 * Builds the saved tree form of filters from the expression engine's objects. Leaves are
 * references, constants or formulas, each given the same text as name and display name. Inner
 * nodes are tuple nodes that record an expression type code, an operator code and their operands
 * as children in order. createFromIExression converts a whole IExpression tree recursively, depth
 * first. It throws ConditionException at the first node it cannot represent.
 */
package jet.reportLogic.objectLogic;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IMulti;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IQueryInfoFormula;
import jet.dataengine.api.expression.variable.IQueryInfoReference;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.report.filter.tuple.JetLogicExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.universe.tools.QueryInfo;

/**
 * Makes the saved form of filters: variables (references, constants, formulas) and tuple nodes
 * (conditions and logic), each tuple node holding the expression type and operator type codes of
 * the engine's expression, and its operands in order.
 */
public class JetFilterExpressionFactory {
	// expression type codes of the tuple nodes
	static final int SINGLE_CONDITION = 0x121002, BINARY_CONDITION = 0x141002, TRIPLE_CONDITION = 0x181002;
	/**
	 * createFromIExression does not use these codes; it copies the engine's own expressionType()
	 * into each node, so only the three create helpers below rely on them.
	 */
	static final int SINGLE_LOGIC = 0x121001, BINARY_LOGIC = 0x141001, MULTI_LOGIC = 0x301001;

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private JetFilterExpressionFactory() {
	}

	public static JetRptTypedFilterExpression createTypedFilterExpression(int type) {
		return new JetRptTypedFilterExpression(type);
	}

	public static JetReferenceExpression createReferenceExpression(String name, String displayName) {
		JetReferenceExpression jre = new JetReferenceExpression();
		jre.name.set(name);
		jre.displayName.set(displayName);
		return jre;
	}

	/**
	 * The constant's value is stored in the name property; createFromIExression passes the
	 * IConstant's value as both value and display name.
	 */
	public static JetConstantExpression createConstantExpression(String value, String displayName) {
		JetConstantExpression jce = new JetConstantExpression();
		jce.name.set(value);
		jce.displayName.set(displayName);
		return jce;
	}

	public static JetFormulaExpression createFormulaExpression(String name, String displayName) {
		JetFormulaExpression jfe = new JetFormulaExpression();
		jfe.name.set(name);
		jfe.displayName.set(displayName);
		return jfe;
	}

	/**
	 * exp1 becomes the first child and exp2 the second, so the operand order of the condition is
	 * kept.
	 */
	public static JetLogicExpression createBinaryConditionExpression(int operatorType, JetFilterExpression exp1,
			JetFilterExpression exp2) {
		return createTuple(BINARY_CONDITION, operatorType, new JetFilterExpression[] { exp1, exp2 });
	}

	public static JetLogicExpression createTripleConditionExpression(int operatorType, JetFilterExpression exp1,
			JetFilterExpression exp2, JetFilterExpression exp3) {
		return createTuple(TRIPLE_CONDITION, operatorType, new JetFilterExpression[] { exp1, exp2, exp3 });
	}

	public static JetLogicExpression createBinaryLogicExpression(int operatorType, JetFilterExpression exp1,
			JetFilterExpression exp2) {
		return createTuple(BINARY_LOGIC, operatorType, new JetFilterExpression[] { exp1, exp2 });
	}

	/**
	 * Children are added in array order; the array itself must be non-null because its length is
	 * read.
	 */
	static JetLogicExpression createTuple(int expressionType, int operatorType, JetFilterExpression[] operands) {
		JetLogicExpression jle = new JetLogicExpression();
		jle.expressionType.set(expressionType);
		jle.operatorType.set(operatorType);
		for (int i = 0; i < operands.length; i++)
			jle.add(operands[i]);
		return jle;
	}

	/**
	 * The saved form of the expression.
	 *
	 * @throws ConditionException for an expression that is neither a variable nor a tuple
	 */
	public static JetFilterExpression createFromIExression(IExpression ie) throws ConditionException {
		// A null operand anywhere in a tuple therefore becomes a null child of its saved node.
		if (ie == null)
			return null;
		if (ie instanceof IVariableExpression) {
			JetFilterExpression v;
			// When a reference also carries query info, it is marked QUERYINFO_REFERENCE and its
			// query info is copied; formulas follow the same pattern below.
			if (ie instanceof IReference) {
				JetReferenceExpression jre = createReferenceExpression(ie.getName(), ie.getName());
				if (ie instanceof IQueryInfoReference) {
					jre.setType(JetReferenceExpression.QUERYINFO_REFERENCE);
					setQueryInfo(jre.queryInfo, ((IQueryInfoReference) ie).getQueryInfo());
				}
				v = jre;
			} else if (ie instanceof IConstant) {
				v = createConstantExpression(((IConstant) ie).getValue(), ((IConstant) ie).getValue());
			} else if (ie instanceof IFormula) {
				JetFormulaExpression jfe = createFormulaExpression(ie.getName(), ie.getName());
				if (ie instanceof IQueryInfoFormula) {
					jfe.setType(JetFormulaExpression.QUERYINFO_FORMULA);
					setQueryInfo(jfe.queryInfo, ((IQueryInfoFormula) ie).getQueryInfo());
				}
				v = jfe;
			} else {
				throw new ConditionException("cannot save the expression " + ie.toExpString());
			}
			return v;
		}
		// Any non-variable must be a tuple in the engine's sense before its operands are read.
		if (!ExpressionToolKit.isTupleExp(ie.expressionType()))
			throw new ConditionException("cannot save the expression " + ie.toExpString());
		IExpression[] operands;
		int operatorType;
		// The tests run in order ISingle, IBinary, ITriple, IMulti, and the first match decides
		// the operand count.
		if (ie instanceof ISingle) {
			operands = new IExpression[] { ((ISingle) ie).getExpression() };
			operatorType = ((ISingle) ie).getOperator().operatorType();
		} else if (ie instanceof IBinary) {
			operands = new IExpression[] { ((IBinary) ie).getExpression1(), ((IBinary) ie).getExpression2() };
			operatorType = ((IBinary) ie).getOperator().operatorType();
		} else if (ie instanceof ITriple) {
			ITriple t = (ITriple) ie;
			operands = new IExpression[] { t.getExpression1(), t.getExpression2(), t.getExpression3() };
			operatorType = t.getOperator().operatorType();
		} else if (ie instanceof IMulti) {
			operands = ((IMulti) ie).getExpressions();
			operatorType = ((IMulti) ie).getOperator().operatorType();
		} else {
			throw new ConditionException("cannot save the expression " + ie.toExpString());
		}
		// For (A = 1) AND (B > 2) this yields a binary logic node whose two children are condition
		// nodes, each holding a reference and a constant.
		JetFilterExpression[] jOperands = new JetFilterExpression[operands.length];
		// An operand that cannot be saved throws out of the whole call, so no partial tree is
		// returned.
		for (int i = 0; i < operands.length; i++)
			jOperands[i] = createFromIExression(operands[i]);
		return createTuple(ie.expressionType(), operatorType, jOperands);
	}

	/**
	 * A null QueryInfo leaves the property untouched; the last two values are always set to null.
	 */
	private static void setQueryInfo(jet.report.filter.variable.JetFilterQueryInfoProperty p, QueryInfo qi) {
		if (qi != null)
			p.set(qi.getQueryType(), qi.getDSName(), qi.getQueryName(), qi.getBCName(), null, null);
	}
}
