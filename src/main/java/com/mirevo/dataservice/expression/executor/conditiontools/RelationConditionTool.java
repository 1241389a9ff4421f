package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

/**
 * Applies a set expression (sort, top N, one on the result of another) to the rows of a relation
 * once they are read. The rows are given back in the new order; no expression leaves the relation
 * as it is. The filter of the rows is applied while they are read, so a set expression here works
 * on all the rows: one over a condition is refused (error 5140).
 */
public class RelationConditionTool {

	private static DSLog log = DSLog.getDSLog(RelationConditionTool.class.getName());

	private IExpression expression;

	private RelationConditionTool(IExpression expression) {
		this.expression = expression;
	}

	/**
	 * @param formula, container and specialFields are those of the query; the rows already hold
	 *        the values of its formulas
	 */
	public static RelationConditionTool getInstance(IExpression expression, AttributeContainer container,
			JavaFormula formula, SpecialFields specialFields) {
		return new RelationConditionTool(expression);
	}

	/**
	 * A null expression gives back the same data.
	 */
	public IRelationData doAction(IRelationData data) throws DSException {
		return apply(expression, data);
	}

	private static IRelationData apply(IExpression exp, IRelationData data) throws DSException {
		if (exp == null)
			return data;
		// Anything that is not a set expression, such as a condition, is refused with error 5140.
		if (!ExpressionToolKit.isSetExp(exp.expressionType()))
			throw new DSException(5140, new Object[] { "set expression type error" });
		ISetExpression set = (ISetExpression) exp;
		// the inner set expression first: its result is what this one orders or cuts
		IRelationData input = apply(set.getExpression(), data);
		IOperator op = set.getOperator();
		// Sort and top N both wrap the input with the operator's information; the name is empty
		// and debug output follows the log level.
		if (op instanceof ISortOperator)
			return new SetExpRelationData("", input, ((ISortOperator) op).getOperatorInformation(), log,
					log.isDebugEnabled());
		if (op instanceof ITopNOperator)
			return new SetExpRelationData("", input, ((ITopNOperator) op).getOperatorInformation(), log,
					log.isDebugEnabled());
		// Any other operator is refused.
		throw new DSException(5140, new Object[] { "set expression type error" });
	}
}
