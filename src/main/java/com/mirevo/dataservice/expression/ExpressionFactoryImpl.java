/*
 * Turns operators and operands into expression tree nodes. Each public create method first rejects
 * null arguments through need and then builds one node object. The overloads for conditions, logic
 * and ranges differ only in their parameter types, and each set funnels into one private helper.
 * References, formulas and parameters go through check, which looks their names up in the catalog
 * given to the constructor. The universe, data source name and query name are set once when the
 * factory is made, and every later call reads them without changing them, so one factory serves
 * one data source and query.
 */
package com.mirevo.dataservice.expression;

import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.expression.variable.RelationModelExpressionImpl;
import com.mirevo.dataservice.expression.variable.XMLRelationModelExpressionImpl;
import com.mirevo.dataservice.expression.relational.SingleRelationExpressionImpl;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.expression.calculate.SingleCalculateExpressionImpl;
import com.mirevo.dataservice.expression.relational.BinaryRelationExpressionImpl;
import com.mirevo.dataservice.expression.set.SetExpressionImpl;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.BinaryLogicExpressionImpl;
import com.mirevo.dataservice.expression.tuple.BooleanExpressionImpl;
import com.mirevo.dataservice.expression.tuple.MultiLogicExpressionImpl;
import com.mirevo.dataservice.expression.tuple.SingleConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.SingleLogicExpressionImpl;
import com.mirevo.dataservice.expression.tuple.TripleConditionExpressionImpl;
import com.mirevo.dataservice.expression.unchecked.UnCheckedBinaryExpressionImpl;
import com.mirevo.dataservice.expression.unchecked.UnCheckedMultiExpressionImpl;
import com.mirevo.dataservice.expression.unchecked.UnCheckedSingleExpressionImpl;
import com.mirevo.dataservice.expression.unchecked.UnCheckedTripleExpressionImpl;
import com.mirevo.dataservice.expression.unchecked.UnCheckedVariableExpressionImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.DataContainerReferenceImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.expression.variable.ParameterImpl;
import com.mirevo.dataservice.expression.variable.QueryInfoFormulaImpl;
import com.mirevo.dataservice.expression.variable.QueryInfoReferenceImpl;
import com.mirevo.dataservice.expression.variable.ReferenceImpl;
import com.mirevo.dataservice.expression.variable.VariableListImpl;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IUnCheckedExpression;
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
import jet.universe.JetUUniverse;
import jet.universe.tools.QueryInfo;

/**
 * Builds the nodes of expressions. A missing operator or operand gives ConditionException 8500.
 * A factory bound to a catalog marks a reference, formula or parameter whose name the data source
 * (or the query, when one is given) does not know as an error (see IVariableExpression.isError).
 */
public class ExpressionFactoryImpl implements IExpressionFactory {

	/**
	 * Catalog that check looks names up in; while it is null, which is the case after the
	 * no-argument constructor, no variable is ever marked.
	 */
	private JetUUniverse universe;

	/**
	 * Passed unchanged, together with queryName, to every getResourceByName lookup in check.
	 */
	private String dataSourceName;

	private String queryName;

	/**
	 * Stays -1 on an unbound factory; this class only hands it back through getScopeType and never
	 * uses it itself.
	 */
	private int scopeType = -1;

	/**
	 * Binds nothing, so check returns every variable unmarked and getScopeType gives -1.
	 */
	public ExpressionFactoryImpl() {
	}

	/**
	 * Stores the arguments as given, with no null checks; passing a null universe here also turns
	 * name checking off.
	 */
	public ExpressionFactoryImpl(JetUUniverse universe, String dataSourceName, String queryName, int scopeType) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		this.scopeType = scopeType;
	}

	public int getScopeType() {
		return scopeType;
	}

	/**
	 * The single message argument is the description of what was missing, so createReference(null)
	 * fails with code 8500 and "reference name".
	 */
	private static void need(Object o, String what) throws ConditionException {
		if (o == null)
			throw new ConditionException(8500, new Object[] { what });
	}

	/** Marks the variable when the bound catalog does not know its name. */
	private IVariableExpression check(IVariableExpression v, String name) {
		// A null name cannot arrive from the create methods, because they call need first; this
		// guard covers an unbound factory.
		if (universe == null || name == null)
			return v;
		// Keeps only the text after the last dot, so "sales.amount" becomes "amount" and "a.b.c"
		// becomes "c". A name with no dot is used as it is.
		String shortName = name.indexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : name;
		// A match on either the full name or the short name leaves the variable clean; it is
		// marked only when both lookups return null.
		if (universe.getResourceByName(dataSourceName, queryName, name) == null
				&& universe.getResourceByName(dataSourceName, queryName, shortName) == null) {
			// The flags are set on the object that was passed in, and that same object is
			// returned, so the caller receives the marked instance.
			v.setIsError(true);
			v.setErrorDescription("unknown name : " + name);
		}
		return v;
	}

	// variables

	public IReference createReference(String name) throws ConditionException {
		need(name, "reference name");
		// The cast holds because check returns the object it was given, which here is a
		// ReferenceImpl.
		return (IReference) check(new ReferenceImpl(name), name);
	}

	public IReference createReference(String name, boolean qualify) throws ConditionException {
		need(name, "reference name");
		ReferenceImpl reference = new ReferenceImpl(name);
		// The flag is set before check runs, so the returned reference carries both the flag and
		// any error mark.
		reference.setIsQualifyName(qualify);
		return (IReference) check(reference, name);
	}

	public IDataContainerReference createDataContainerReference(String name) throws ConditionException {
		need(name, "reference name");
		// Data container references skip check, so the catalog never marks them, even on a bound
		// factory.
		return new DataContainerReferenceImpl(name);
	}

	public IQueryInfoReference createQueryInfoReference(String name, QueryInfo queryInfo) throws ConditionException {
		need(name, "reference name");
		// Query-info references are not looked up in the catalog either; the given QueryInfo is
		// passed on without a null check.
		return new QueryInfoReferenceImpl(name, queryInfo);
	}

	public IConstant createConstant(String value) throws ConditionException {
		// The value is not checked, so a null value still yields a constant.
		return new ConstantImpl(value);
	}

	public IConstant createConstant(String value, boolean isSpecialField) throws ConditionException {
		return new ConstantImpl(value, isSpecialField);
	}

	public IFormula createFormula(String name) throws ConditionException {
		need(name, "formula name");
		// Formulas are checked against the catalog in the same way as references.
		return (IFormula) check(new FormulaImpl(name), name);
	}

	public IQueryInfoFormula createQueryInfoFormula(String name, QueryInfo queryInfo) throws ConditionException {
		need(name, "formula name");
		// Unlike createFormula, this variant skips check and is never marked.
		return new QueryInfoFormulaImpl(name, queryInfo);
	}

	public IParameter createParameter(String name, boolean isRefParameter) throws ConditionException {
		need(name, "parameter name");
		// The parameter is checked by its name, whatever isRefParameter says.
		return (IParameter) check(new ParameterImpl(name, isRefParameter), name);
	}

	public IVariableList createVariableList(String name) throws ConditionException {
		// Neither the name nor the list gets any null check or catalog lookup.
		return new VariableListImpl(name);
	}

	public IBooleanExpression getBooleanTrue() {
		// Returns the shared constant rather than a new node, so every call gives the same
		// instance.
		return BooleanExpressionImpl.TRUE;
	}

	public IBooleanExpression getBooleanFalse() {
		return BooleanExpressionImpl.FALSE;
	}

	// tuple expressions

	public ISingleConditionExpression createSingleConditionExp(ISingleConditionOperator op, IVariableExpression exp)
			throws ConditionException {
		// The operator is tested before the operand, so when both are null the error names the
		// operator.
		need(op, "operator");
		need(exp, "operand");
		return new SingleConditionExpressionImpl(op, exp);
	}

	public ISingleLogicExpression createSingleLogicExp(ISingleLogicOperator op, IBooleanExpression exp)
			throws ConditionException {
		need(op, "operator");
		need(exp, "operand");
		return new SingleLogicExpressionImpl(op, exp);
	}

	/**
	 * This is the same as the overload above but takes a variable as the operand; both build a
	 * SingleLogicExpressionImpl.
	 */
	public ISingleLogicExpression createSingleLogicExp(ISingleLogicOperator op, IVariableExpression exp)
			throws ConditionException {
		need(op, "operator");
		need(exp, "operand");
		return new SingleLogicExpressionImpl(op, exp);
	}

	/**
	 * Shared by the four createBinaryConditionExp overloads and by createBinaryInExp. Each of them
	 * widens its operands to IExpression, so the node built is the same whatever the operand types
	 * are. Arguments are tested in the order operator, left, right.
	 */
	private IBinaryConditionExpression binaryCondition(IBinaryConditionOperator op, IExpression exp1, IExpression exp2)
			throws ConditionException {
		need(op, "operator");
		need(exp1, "left operand");
		need(exp2, "right operand");
		return new BinaryConditionExpressionImpl(op, exp1, exp2);
	}

	public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, IVariableExpression exp1,
			IVariableExpression exp2) throws ConditionException {
		return binaryCondition(op, exp1, exp2);
	}

	public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, ICalculateExpression exp1,
			IVariableExpression exp2) throws ConditionException {
		return binaryCondition(op, exp1, exp2);
	}

	public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, IVariableExpression exp1,
			ICalculateExpression exp2) throws ConditionException {
		return binaryCondition(op, exp1, exp2);
	}

	public IBinaryConditionExpression createBinaryConditionExp(IBinaryConditionOperator op, ICalculateExpression exp1,
			ICalculateExpression exp2) throws ConditionException {
		return binaryCondition(op, exp1, exp2);
	}

	public IBinaryConditionExpression createBinaryInExp(IIn op, IVariableExpression exp, IVariableList values)
			throws ConditionException {
		// The IN operator is passed as a binary condition operator, and the value list becomes the
		// right operand; a null list fails as "right operand".
		return binaryCondition(op, exp, values);
	}

	/**
	 * Shared by the four createBinaryLogicExp overloads and tests its arguments in the same order
	 * as binaryCondition.
	 */
	private IBinaryLogicExpression binaryLogic(IBinaryLogicOperator op, IExpression exp1, IExpression exp2)
			throws ConditionException {
		need(op, "operator");
		need(exp1, "left operand");
		need(exp2, "right operand");
		return new BinaryLogicExpressionImpl(op, exp1, exp2);
	}

	public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IBooleanExpression exp1,
			IBooleanExpression exp2) throws ConditionException {
		return binaryLogic(op, exp1, exp2);
	}

	public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IVariableExpression exp1,
			IBooleanExpression exp2) throws ConditionException {
		return binaryLogic(op, exp1, exp2);
	}

	public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IBooleanExpression exp1,
			IVariableExpression exp2) throws ConditionException {
		return binaryLogic(op, exp1, exp2);
	}

	public IBinaryLogicExpression createBinaryLogicExp(IBinaryLogicOperator op, IVariableExpression exp1,
			IVariableExpression exp2) throws ConditionException {
		return binaryLogic(op, exp1, exp2);
	}

	/**
	 * The second and third operands are reported as the lower and upper bound. For a value x
	 * between 1 and 10, exp1 is x, exp2 is 1 and exp3 is 10.
	 */
	private ITripleConditionExpression triple(ITripleConditionOperator op, IExpression exp1, IExpression exp2,
			IExpression exp3) throws ConditionException {
		need(op, "operator");
		need(exp1, "operand");
		need(exp2, "lower bound");
		need(exp3, "upper bound");
		return new TripleConditionExpressionImpl(op, exp1, exp2, exp3);
	}

	public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, IVariableExpression exp1,
			IVariableExpression exp2, IVariableExpression exp3) throws ConditionException {
		return triple(op, exp1, exp2, exp3);
	}

	public ITripleConditionExpression createTripleConditionExp(ITripleConditionOperator op, ICalculateExpression exp1,
			IVariableExpression exp2, IVariableExpression exp3) throws ConditionException {
		return triple(op, exp1, exp2, exp3);
	}

	public IMultiLogicExpression createMultiLogicExp(IMultiLogicOperator op, IExpression[] exps)
			throws ConditionException {
		need(op, "operator");
		need(exps, "operands");
		// Each element is tested, and the first null one fails with "operand" and no index. An
		// empty array passes and gives a node with no operands.
		for (int i = 0; i < exps.length; i++)
			need(exps[i], "operand");
		return new MultiLogicExpressionImpl(op, exps);
	}

	// calculate expressions

	public ISingleCalculateExpression createSingleCalculateExp(IOperator op, IVariableExpression exp)
			throws ConditionException {
		need(op, "operator");
		need(exp, "operand");
		return new SingleCalculateExpressionImpl(op, exp);
	}

	// set expressions: of all rows (no operand), of the rows of a condition or of another set

	public ISortExpression createSortExp(ISortOperator op) throws ConditionException {
		need(op, "operator");
		// A null operand means the sort applies to all rows. The two overloads below do not test
		// their exp, so passing null to them gives this same node.
		return new SetExpressionImpl(SetExpressionImpl.SORT, op, null);
	}

	public ISortExpression createSortExp(ITupleExpression exp, ISortOperator op) throws ConditionException {
		need(op, "operator");
		return new SetExpressionImpl(SetExpressionImpl.SORT, op, exp);
	}

	public ISortExpression createSortExp(ISetExpression exp, ISortOperator op) throws ConditionException {
		need(op, "operator");
		return new SetExpressionImpl(SetExpressionImpl.SORT, op, exp);
	}

	public ITopNExpression createTopNExp(ITopNOperator op) throws ConditionException {
		need(op, "operator");
		// This works like the sort variant but builds a top-N node: a null operand means all rows.
		return new SetExpressionImpl(SetExpressionImpl.TOPN, op, null);
	}

	public ITopNExpression createTopNExp(ITupleExpression exp, ITopNOperator op) throws ConditionException {
		need(op, "operator");
		return new SetExpressionImpl(SetExpressionImpl.TOPN, op, exp);
	}

	public ITopNExpression createTopNExp(ISetExpression exp, ITopNOperator op) throws ConditionException {
		need(op, "operator");
		return new SetExpressionImpl(SetExpressionImpl.TOPN, op, exp);
	}

	// relation expressions

	public IRelationExpression createRelationModelExp(String name, String modelName, JRelationalSchema schema,
			RelationModel model) throws ConditionException {
		need(model, "relation model");
		// A TransformRelationModel gets the XML variant of the node and any other model gets the
		// plain one. The name, model name and schema are passed on untested.
		if (model instanceof TransformRelationModel)
			return new XMLRelationModelExpressionImpl(name, modelName, schema, (TransformRelationModel) model);
		return new RelationModelExpressionImpl(name, modelName, schema, model);
	}

	public ISingleRelationExpression createSingleRelationExp(String name, ISingleRelationOperator op,
			IRelationExpression exp) throws ConditionException {
		need(op, "operator");
		need(exp, "relation");
		// Only the operator and the relation are tested; the name may be null.
		return new SingleRelationExpressionImpl(name, op, exp);
	}

	public IBinaryRelationExpression createBinaryRelationExp(String name, IBinaryRelationOperator op,
			IRelationExpression exp1, IRelationExpression exp2) throws ConditionException {
		need(op, "operator");
		need(exp1, "relation");
		need(exp2, "relation");
		// Both relations are tested, and a null in either one fails as "relation" without saying
		// which side it was.
		return new BinaryRelationExpressionImpl(name, op, exp1, exp2);
	}

	// unchecked expressions

	public IUnCheckedVariableExpression createUnCheckedVariableExpression(String value, boolean isConstantValue)
			throws ConditionException {
		// This has no checks at all, so a null value is accepted.
		return new UnCheckedVariableExpressionImpl(value, isConstantValue);
	}

	public IUnCheckedSingleExpression createUnCheckedSingleExpression(IOperator op, IUnCheckedExpression exp)
			throws ConditionException {
		need(op, "operator");
		need(exp, "operand");
		return new UnCheckedSingleExpressionImpl(op, exp);
	}

	public IUnCheckedBinaryExpression createUnCheckedBinaryExpression(IOperator op, IUnCheckedExpression exp1,
			IUnCheckedExpression exp2) throws ConditionException {
		need(op, "operator");
		need(exp1, "left operand");
		need(exp2, "right operand");
		return new UnCheckedBinaryExpressionImpl(op, exp1, exp2);
	}

	public IUnCheckedTripleExpression createUnCheckedTripleExpression(IOperator op, IUnCheckedExpression exp1,
			IUnCheckedExpression exp2, IUnCheckedExpression exp3) throws ConditionException {
		// The labels match those of triple, so the error messages read the same for checked and
		// unchecked range expressions.
		need(op, "operator");
		need(exp1, "operand");
		need(exp2, "lower bound");
		need(exp3, "upper bound");
		return new UnCheckedTripleExpressionImpl(op, exp1, exp2, exp3);
	}

	public IUnCheckedMultiExpression createUnCheckedMultiExpression(IOperator op, IUnCheckedExpression[] exps)
			throws ConditionException {
		need(op, "operator");
		need(exps, "operands");
		// Only the array is tested here; its elements are not, unlike in createMultiLogicExp, so
		// null entries reach the node.
		return new UnCheckedMultiExpressionImpl(op, exps);
	}
}
