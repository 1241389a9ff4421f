/*
 * Declares a factory method for every kind of expression node: variables (references, constants,
 * formulas, parameters, lists), tuple conditions and logic, calculations, sort and top N sets,
 * relation operations and unchecked nodes. Overloads differ by the operand kinds they accept. A
 * combination with no overload cannot compile, and one that does compile can still fail at build
 * time with a ConditionException. Nodes are built bottom up: the operands first, then the node
 * that holds them.
 */
package jet.dataengine.api.expression;

import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;

import jet.dataengine.api.expression.calculate.ICalculateExpression;
import jet.dataengine.api.expression.calculate.ISingleCalculateExpression;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.IIn;
import jet.dataengine.api.expression.tuple.op.IMultiLogicOperator;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IDataContainerReference;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IQueryInfoFormula;
import jet.dataengine.api.expression.variable.IQueryInfoReference;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.universe.tools.QueryInfo;

/**
 * Builds expression nodes. Operands are checked when a node is built: a wrong operand kind gives
 * a ConditionException.
 */
public interface IExpressionFactory {
	// variables
	IReference createReference(String name) throws ConditionException;

	/** A reference whose name is qualified with its relation when qualify is set. */
	IReference createReference(String name, boolean qualify) throws ConditionException;

	/**
	 * Same name-only form as createReference, but yields a data container reference.
	 */
	IDataContainerReference createDataContainerReference(String name) throws ConditionException;

	/**
	 * Takes a QueryInfo alongside the name, as createQueryInfoFormula does for formulas.
	 */
	IQueryInfoReference createQueryInfoReference(String name, QueryInfo queryInfo) throws ConditionException;

	/**
	 * The value is given as text; the overload below adds the special-field flag.
	 */
	IConstant createConstant(String value) throws ConditionException;

	/** A constant that holds a special field's value when isSpecialField is set. */
	IConstant createConstant(String value, boolean isSpecialField) throws ConditionException;

	/**
	 * A formula is made from its name only; createQueryInfoFormula adds a QueryInfo.
	 */
	IFormula createFormula(String name) throws ConditionException;

	IQueryInfoFormula createQueryInfoFormula(String name, QueryInfo queryInfo) throws ConditionException;

	/**
	 * There is no single-argument form: isRefParameter must always be given.
	 */
	IParameter createParameter(String name, boolean isRefParameter) throws ConditionException;

	/**
	 * A named list of values, the form createBinaryInExp takes as its right side.
	 */
	IVariableList createVariableList(String name) throws ConditionException;

	/**
	 * The two boolean constants fit wherever a logic operand must be an IBooleanExpression.
	 */
	IBooleanExpression getBooleanTrue();

	IBooleanExpression getBooleanFalse();

	// tuple expressions
	ISingleConditionExpression createSingleConditionExp(ISingleConditionOperator op, IVariableExpression exp)
			throws ConditionException;

	/**
	 * A single logic operator takes either a boolean expression or a variable as its operand.
	 */
	ISingleLogicExpression createSingleLogicExp(ISingleLogicOperator op, IBooleanExpression exp)
			throws ConditionException;

	ISingleLogicExpression createSingleLogicExp(ISingleLogicOperator op, IVariableExpression exp)
			throws ConditionException;

	/**
	 * The four overloads cover each pairing of variable and calculated operand, so a calculated
	 * value may stand on either side of a comparison.
	 */
	IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, IVariableExpression exp1,
			IVariableExpression exp2) throws ConditionException;

	IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, ICalculateExpression exp1,
			IVariableExpression exp2) throws ConditionException;

	IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, IVariableExpression exp1,
			ICalculateExpression exp2) throws ConditionException;

	/**
	 * Both sides calculated is allowed as well.
	 */
	IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, ICalculateExpression exp1,
			ICalculateExpression exp2) throws ConditionException;

	/**
	 * IN has its own method: the left side is one variable, the right side a variable list.
	 */
	IBinaryConditionExpression createBinaryInExp(IIn op, IVariableExpression exp, IVariableList values)
			throws ConditionException;

	/**
	 * Logic operands pair boolean expressions and variables in all four orders; calculated values
	 * are not accepted here.
	 */
	IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IBooleanExpression exp1,
			IBooleanExpression exp2) throws ConditionException;

	IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IVariableExpression exp1,
			IBooleanExpression exp2) throws ConditionException;

	IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IBooleanExpression exp1,
			IVariableExpression exp2) throws ConditionException;

	/**
	 * With both operands variables, neither side needs to be built as a boolean expression first.
	 */
	IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IVariableExpression exp1,
			IVariableExpression exp2) throws ConditionException;

	/**
	 * Only the first operand of a triple condition may be calculated; the other two must be
	 * variables.
	 */
	ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, IVariableExpression exp1,
			IVariableExpression exp2, IVariableExpression exp3) throws ConditionException;

	ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, ICalculateExpression exp1,
			IVariableExpression exp2, IVariableExpression exp3) throws ConditionException;

	/**
	 * A multi logic node takes any number of operands of any expression kind, as an array.
	 */
	IMultiLogicExpression createMultiLogicExp(IMultiLogicOperator op, IExpression[] exps) throws ConditionException;

	// calculate expressions
	ISingleCalculateExpression createSingleCalculateExp(IOperator op, IVariableExpression exp)
			throws ConditionException;

	// set expressions
	ISortExpression createSortExp(ISortOperator op) throws ConditionException;

	/**
	 * Sort and top N each come in three forms: operator alone, over a tuple expression, or over a
	 * set expression.
	 */
	ISortExpression createSortExp(ITupleExpression exp, ISortOperator op) throws ConditionException;

	ISortExpression createSortExp(ISetExpression exp, ISortOperator op) throws ConditionException;

	/**
	 * The operator-only form builds a top N node with no input expression.
	 */
	ITopNExpression createTopNExp(ITopNOperator op) throws ConditionException;

	ITopNExpression createTopNExp(ITupleExpression exp, ITopNOperator op) throws ConditionException;

	ITopNExpression createTopNExp(ISetExpression exp, ITopNOperator op) throws ConditionException;

	// relation expressions
	/** The relation model of the schema as a relation expression named name. */
	IRelationExpression createRelationModelExp(String name, String modelName, JRelationalSchema schema,
			RelationModel model) throws ConditionException;

	/** An operator (project, extend, select, sort) on a relation expression, named name. */
	ISingleRelationExpression createSingleRelationExp(String name, ISingleRelationOperator op,
			IRelationExpression exp) throws ConditionException;

	/** A join or cartesian product of two relation expressions, named name. */
	IBinaryRelationExpression createBinaryRelationExp(String name, IBinaryRelationOperator op,
			IRelationExpression exp1, IRelationExpression exp2) throws ConditionException;

	// unchecked expressions, kept as written until they are checked against a catalog
	IUnCheckedVariableExpression createUnCheckedVariableExpression(String value, boolean isConstantValue)
			throws ConditionException;

	/**
	 * Unchecked nodes take only unchecked operands and a general IOperator, in one, two, three or
	 * array form.
	 */
	IUnCheckedSingleExpression createUnCheckedSingleExpression(IOperator op, IUnCheckedExpression exp)
			throws ConditionException;

	/**
	 * Takes two unchecked operands with any IOperator; nothing in the signature ties the operator
	 * to a binary kind.
	 */
	IUnCheckedBinaryExpression createUnCheckedBinaryExpression(IOperator op, IUnCheckedExpression exp1,
			IUnCheckedExpression exp2) throws ConditionException;

	/**
	 * Three unchecked operands, mirroring createTripleConditionExp but with no operand kinds
	 * fixed.
	 */
	IUnCheckedTripleExpression createUnCheckedTripleExpression(IOperator op, IUnCheckedExpression exp1,
			IUnCheckedExpression exp2, IUnCheckedExpression exp3) throws ConditionException;

	/**
	 * The array form allows any number of unchecked operands.
	 */
	IUnCheckedMultiExpression createUnCheckedMultiExpression(IOperator op, IUnCheckedExpression[] exps)
			throws ConditionException;
}
