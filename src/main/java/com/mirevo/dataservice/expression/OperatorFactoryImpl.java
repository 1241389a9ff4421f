/*
 * Maps operator type codes to new operator objects. Each typed create method switches on the code
 * it is given, or tests its bits, and any code it does not accept is passed to wrong. AND and OR
 * go through one helper, so the same codes serve binary and multi-way logic. Relation and join
 * operators check the kind of the information object they are given before using it. The class
 * keeps no state, and each call returns a new object.
 */
package com.mirevo.dataservice.expression;

import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.expression.calculate.op.CalculateOperatorImpl;
import com.mirevo.dataservice.expression.calculate.op.SpecialFuncImpl;
import com.mirevo.dataservice.expression.relational.localrelation.FullOuterJoinImpl;
import com.mirevo.dataservice.expression.relational.localrelation.LeftOuterJoinImpl;
import com.mirevo.dataservice.expression.relational.localrelation.RightOuterJoinImpl;
import com.mirevo.dataservice.expression.relational.localrelation.ThetaJoinImpl;
import com.mirevo.dataservice.expression.relational.op.CartesianImpl;
import com.mirevo.dataservice.expression.relational.op.SingleRelationOperatorImpl;
import com.mirevo.dataservice.expression.set.op.SetOperatorImpl;
import com.mirevo.dataservice.expression.tuple.op.BinaryConditionOperatorImpl;
import com.mirevo.dataservice.expression.tuple.op.EqualsImpl;
import com.mirevo.dataservice.expression.tuple.op.InImpl;
import com.mirevo.dataservice.expression.tuple.op.LogicOperatorImpl;
import com.mirevo.dataservice.expression.tuple.op.NotImpl;
import com.mirevo.dataservice.expression.tuple.op.SingleConditionOperatorImpl;
import com.mirevo.dataservice.expression.tuple.op.TripleConditionOperatorImpl;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorTypes;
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
 * Builds the operators of expressions from their type codes (OperatorTypes); a code of the wrong
 * kind gives ConditionException 8501.
 */
public class OperatorFactoryImpl implements IOperatorFactory {

	/**
	 * Puts the code into the message in hexadecimal, with no prefix and no leading zeros:
	 * 0x04000000 appears as "4000000".
	 */
	private static ConditionException wrong(int operatorType) {
		return new ConditionException(8501, new Object[] { Integer.toHexString(operatorType) });
	}

	public ISingleLogicOperator createNotOp() throws ConditionException {
		// Each call makes a new object; the factory does not cache operators.
		return new NotImpl();
	}

	public ISingleConditionOperator createSingleConsitionOp(int operatorType) throws ConditionException {
		// Only the two null tests are accepted here; every other code, even a valid binary one,
		// goes to wrong.
		switch (operatorType) {
		case OperatorTypes.IS_NULL:
			return new SingleConditionOperatorImpl(operatorType, "isnull");
		case OperatorTypes.IS_NOT_NULL:
			return new SingleConditionOperatorImpl(operatorType, "notnull");
		}
		throw wrong(operatorType);
	}

	public IBinaryConditionOperator createBinaryConditionOp(int operatorType) throws ConditionException {
		switch (operatorType) {
		case OperatorTypes.EQUALS:
			// EQUALS has its own class, while the other comparisons share
			// BinaryConditionOperatorImpl and differ only in their code and symbol.
			return new EqualsImpl();
		case OperatorTypes.NOT_EQUALS:
			return new BinaryConditionOperatorImpl(operatorType, "!=");
		case OperatorTypes.MORE_THAN:
			return new BinaryConditionOperatorImpl(operatorType, ">");
		case OperatorTypes.MORE_THAN_EQUALS:
			return new BinaryConditionOperatorImpl(operatorType, ">=");
		case OperatorTypes.LESS_THAN:
			return new BinaryConditionOperatorImpl(operatorType, "<");
		case OperatorTypes.LESS_THAN_EQUALS:
			return new BinaryConditionOperatorImpl(operatorType, "<=");
		case OperatorTypes.LIKE:
			return new BinaryConditionOperatorImpl(operatorType, "like");
		case OperatorTypes.NOT_LIKE:
			return new BinaryConditionOperatorImpl(operatorType, "notlike");
		case OperatorTypes.IN:
			// The flag marks negation: false for IN and true for NOT_IN, the same as createInOp
			// and createNotInOp below.
			return new InImpl(false);
		case OperatorTypes.NOT_IN:
			return new InImpl(true);
		}
		throw wrong(operatorType);
	}

	public IIn createInOp() throws ConditionException {
		return new InImpl(false);
	}

	public IIn createNotInOp() throws ConditionException {
		return new InImpl(true);
	}

	public IBinaryLogicOperator createBinaryLogicOp(int operatorType) throws ConditionException {
		return logic(operatorType);
	}

	/**
	 * Serves both createBinaryLogicOp and createMultiLogicOp. Its return type is handed back as
	 * both operator interfaces, so AND and OR are the only codes accepted for either one.
	 */
	private LogicOperatorImpl logic(int operatorType) throws ConditionException {
		switch (operatorType) {
		case OperatorTypes.AND:
			return new LogicOperatorImpl(operatorType, "and");
		case OperatorTypes.OR:
			return new LogicOperatorImpl(operatorType, "or");
		}
		throw wrong(operatorType);
	}

	public ITripleConditionOperator createTripleConditionOp(int operatorType) throws ConditionException {
		switch (operatorType) {
		case OperatorTypes.BETWEEN:
			return new TripleConditionOperatorImpl(operatorType, "between");
		case OperatorTypes.NOT_BETWEEN:
			return new TripleConditionOperatorImpl(operatorType, "notbetween");
		}
		throw wrong(operatorType);
	}

	public IMultiLogicOperator createMultiLogicOp(int operatorType) throws ConditionException {
		return logic(operatorType);
	}

	/** An arithmetic operator on one value; any calculate code (0x04000000) is taken. */
	public IOperator createSingleCalculateOp(int operatorType) throws ConditionException {
		// Every bit of CALCULATE must be set and the other bits are not looked at. So 0x04000003
		// passes, since masking it leaves 0x04000000, while 0x00000003 masks to 0 and is rejected.
		if ((operatorType & OperatorTypes.CALCULATE) != OperatorTypes.CALCULATE)
			throw wrong(operatorType);
		return new CalculateOperatorImpl(operatorType);
	}

	public IOperator createBinaryCalculateOp(int operatorType) throws ConditionException {
		// The four arithmetic codes are accepted at once. Any other code must carry both the
		// BINARY and the CALCULATE bits.
		switch (operatorType) {
		case OperatorTypes.PLUS:
		case OperatorTypes.MINUS:
		case OperatorTypes.MULTIPLY:
		case OperatorTypes.DIVIDE:
			return new CalculateOperatorImpl(operatorType);
		}
		if ((operatorType & (OperatorTypes.BINARY | OperatorTypes.CALCULATE)) == (OperatorTypes.BINARY | OperatorTypes.CALCULATE))
			return new CalculateOperatorImpl(operatorType);
		throw wrong(operatorType);
	}

	public IOperator createSingleSpecFuncCalculateOp(SpecFormulaInfo info) throws ConditionException {
		// A null info fails with code 8501 and the text "special function", since there is no type
		// code to show.
		if (info == null)
			throw new ConditionException(8501, new Object[] { "special function" });
		return new SpecialFuncImpl(info);
	}

	public ISortOperator createSortOp(ISortInformationCollector info) throws ConditionException {
		// The sort information is not tested, so a null is passed on to the operator.
		return new SetOperatorImpl(SetOperatorImpl.SORT, info);
	}

	public ITopNOperator createTopNOp(ITopNInformation info) throws ConditionException {
		// As with sort, a null top-N information is passed on untested.
		return new SetOperatorImpl(SetOperatorImpl.TOPN, info);
	}

	public IBinaryRelationOperator createCartesianOp() throws ConditionException {
		return new CartesianImpl();
	}

	public ISingleRelationOperator createProjectOp(IOperatorInformation info) throws ConditionException {
		// The information must be of the PROJECT kind; passing an EXTEND information object, for
		// example, fails through info.
		return new SingleRelationOperatorImpl(OperatorTypes.PROJECT, info(info, OperatorInfoToolkit.PROJECT_INFORMATION));
	}

	public ISingleRelationOperator createExtendOp(IOperatorInformation info) throws ConditionException {
		return new SingleRelationOperatorImpl(OperatorTypes.EXTEND, info(info, OperatorInfoToolkit.EXTEND_INFORMATION));
	}

	public ISingleRelationOperator createSelectOp(IOperatorInformation info) throws ConditionException {
		return new SingleRelationOperatorImpl(OperatorTypes.SELECT, info(info, OperatorInfoToolkit.SELECT_INFORMATION));
	}

	public ISingleRelationOperator createRelationSortOp(ISortInformationCollector info) throws ConditionException {
		// The relation sort overloads do not test their information; both build the same operator
		// code.
		return new SingleRelationOperatorImpl(OperatorTypes.RELATION_SORT, info);
	}

	public ISingleRelationOperator createRelationSortOp(ISortInformation info) throws ConditionException {
		return new SingleRelationOperatorImpl(OperatorTypes.RELATION_SORT, info);
	}

	/**
	 * A null or mismatched information object raises a ConditionException with a plain message and
	 * no numeric code, unlike wrong.
	 */
	private static IOperatorInformation info(IOperatorInformation info, int informationType) throws ConditionException {
		if (info == null || info.informationType() != informationType)
			throw new ConditionException("wrong operator information");
		return info;
	}

	public IJoinOperator createThetaJoinOp(IOperatorInformation info) throws ConditionException {
		// All four join kinds go through joinInfo, so each one needs JOIN information and fails
		// the same way without it.
		return new ThetaJoinImpl(joinInfo(info));
	}

	public IJoinOperator createLeftOuterJoinOp(IOperatorInformation info) throws ConditionException {
		return new LeftOuterJoinImpl(joinInfo(info));
	}

	public IJoinOperator createRightOuterJoinOp(IOperatorInformation info) throws ConditionException {
		return new RightOuterJoinImpl(joinInfo(info));
	}

	public IJoinOperator createFullOuterJoinOp(IOperatorInformation info) throws ConditionException {
		return new FullOuterJoinImpl(joinInfo(info));
	}

	private static IOperatorInformation joinInfo(IOperatorInformation info) throws ConditionException {
		if (info == null || info.informationType() != OperatorInfoToolkit.JOIN_INFORMATION)
			throw new ConditionException("no join information");
		return info;
	}

	public IOperator createUnCheckedOperator(String operationString) throws ConditionException {
		// The string is passed on as it is, with no check.
		return new UnCheckedOperatorImpl(operationString);
	}
}
