/*
 * Pairs a single-relation operator type code with the information it runs with, such as a
 * projection's column names or an extension's formulas. SingleRelationExpressionImpl reads the
 * information back through getOperatorInformation to work out the result's columns.
 */
package com.mirevo.dataservice.expression.relational.op;

import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * An operator on one relation (project, extend, select, sort), with the information it runs with.
 */
public class SingleRelationOperatorImpl implements ISingleRelationOperator {

	private int operatorType;

	private IOperatorInformation info;

	public SingleRelationOperatorImpl(int operatorType, IOperatorInformation info) {
		this.operatorType = operatorType;
		this.info = info;
	}

	public int operatorType() {
		return operatorType;
	}

	public IOperatorInformation getOperatorInformation() {
		return info;
	}

	public String getOperationString() {
		switch (operatorType) {
		case OperatorTypes.PROJECT:
			return "PROJECT";
		case OperatorTypes.EXTEND:
			return "EXTEND";
		case OperatorTypes.SELECT:
			return "SELECT";
		// Any code other than PROJECT, EXTEND or SELECT is written as SORT, including codes no
		// case names.
		default:
			return "SORT";
		}
	}

	public String toString() {
		return getOperationString();
	}
}
