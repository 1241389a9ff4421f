/*
 * Builds the operator objects that expression trees hold: logic, condition, calculation, set
 * (sort, top-N) and relation operators. Most methods take an OperatorTypes code, and
 * OperatorToolKit.createOPerator picks which one to call from a parsed operator string. Set and
 * relation operators instead take an information object. That object has to be built first by
 * IOperatorInforFactory.
 */
package jet.dataengine.api.expression;

import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;

import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.IIn;
import jet.dataengine.api.expression.tuple.op.IMultiLogicOperator;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;
import jet.formula.SpecFormulaInfo;

/**
 * Builds operators from their type codes (see OperatorTypes). An unknown code gives a
 * ConditionException.
 */
public interface IOperatorFactory {
	/**
	 * Takes no type code because NOT (0x11500001) is the only code in OperatorTypes that has both
	 * the SINGLE and LOGIC flags.
	 */
	ISingleLogicOperator createNotOp() throws ConditionException;

	/**
	 * OperatorToolKit calls this with IS_NULL or IS_NOT_NULL.
	 */
	ISingleConditionOperator createSingleConsitionOp(int operatorType) throws ConditionException;

	/**
	 * OperatorToolKit sends here every binary condition code except IN and NOT_IN, such as LIKE,
	 * EQUALS or LESS_THAN.
	 */
	IBinaryConditionOperator createBinaryConditionOp(int operatorType) throws ConditionException;

	/**
	 * IN and NOT IN take no code and return IIn, which is itself a binary condition operator.
	 */
	IIn createInOp() throws ConditionException;

	IIn createNotInOp() throws ConditionException;

	IBinaryLogicOperator createBinaryLogicOp(int operatorType) throws ConditionException;

	/**
	 * OperatorToolKit calls this with BETWEEN or NOT_BETWEEN, whose tests have three operands.
	 */
	ITripleConditionOperator createTripleConditionOp(int operatorType) throws ConditionException;

	/**
	 * OperatorToolKit calls this with AND or OR.
	 */
	IMultiLogicOperator createMultiLogicOp(int operatorType) throws ConditionException;

	IOperator createSingleCalculateOp(int operatorType) throws ConditionException;

	/**
	 * OperatorToolKit falls back to this for binary codes that are not conditions; from parsed
	 * text these are only PLUS, MINUS, MULTIPLY and DIVIDE.
	 */
	IOperator createBinaryCalculateOp(int operatorType) throws ConditionException;

	/**
	 * Built from the formula's SpecFormulaInfo rather than from a type code.
	 */
	IOperator createSingleSpecFuncCalculateOp(SpecFormulaInfo info) throws ConditionException;

	/**
	 * The sort and top-N operators return the information they are given here through
	 * getOperatorInformation.
	 */
	ISortOperator createSortOp(ISortInformationCollector info) throws ConditionException;

	ITopNOperator createTopNOp(ITopNInformation info) throws ConditionException;

	/** The cartesian product of two relations. */
	IBinaryRelationOperator createCartesianOp() throws ConditionException;

	/** Operators on one relation, with the information made by the operator information factory. */
	ISingleRelationOperator createProjectOp(IOperatorInformation info) throws ConditionException;

	ISingleRelationOperator createExtendOp(IOperatorInformation info) throws ConditionException;

	ISingleRelationOperator createSelectOp(IOperatorInformation info) throws ConditionException;

	/**
	 * Two overloads: one takes several sort keys through a collector, the other takes a single
	 * key.
	 */
	ISingleRelationOperator createRelationSortOp(ISortInformationCollector info) throws ConditionException;

	ISingleRelationOperator createRelationSortOp(ISortInformation info) throws ConditionException;

	/** Local joins, with the join information made by the operator information factory. */
	IJoinOperator createThetaJoinOp(IOperatorInformation info) throws ConditionException;

	/**
	 * The outer joins take the same kind of join information as the theta join.
	 */
	IJoinOperator createLeftOuterJoinOp(IOperatorInformation info) throws ConditionException;

	IJoinOperator createRightOuterJoinOp(IOperatorInformation info) throws ConditionException;

	IJoinOperator createFullOuterJoinOp(IOperatorInformation info) throws ConditionException;

	/** An operator kept as its text, for unchecked expressions. */
	IOperator createUnCheckedOperator(String operationString) throws ConditionException;
}
