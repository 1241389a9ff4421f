/*
 * Builds conditions with the expression and operator factories and checks the formula text that
 * IExpressionConvertFormula.IExpressionToFormula writes for them. It covers an AND of two
 * conditions, a NOT of one condition, and an AND over a single condition. All three checks share
 * one factory pair and the two conditions built from it.
 */
package com.mirevo.dataservice.util;

import static org.junit.Assert.assertEquals;

import com.mirevo.api.datatypes.Types;

import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.variable.IConstant;

import org.junit.Test;

/** A condition turned into the text of a formula: fields as @"name", text constants quoted, numbers not. */
public class IExpressionConvertFormulaTest {
	@Test
	public void aConditionIsWrittenAsAFormula() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IConstant hundred = ef.createConstant("100");
		// With the integer type set, this constant is written bare as 100, while East below has no
		// type and comes out quoted.
		hundred.setDataType(Types.INTEGER);
		IExpression sales = ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.MORE_THAN),
				ef.createReference("Sales"), hundred);
		IExpression region = ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.EQUALS),
				ef.createReference("Region"), ef.createConstant("East"));

		// Each operand and each condition gets its own parentheses and AND becomes &&, so Sales >
		// 100 AND Region = East reads ((@"Sales")>(100))&&((@"Region")==("East")).
		assertEquals("((@\"Sales\")>(100))&&((@\"Region\")==(\"East\"))", IExpressionConvertFormula.IExpressionToFormula(
				ef.createMultiLogicExp(of.createMultiLogicOp(OperatorTypes.AND), new IExpression[] { sales, region }),
				"Area"));
		assertEquals("(!((@\"Sales\")>(100)))", IExpressionConvertFormula.IExpressionToFormula(ef.createSingleLogicExp(
				of.createNotOp(), (IBooleanExpression) sales), "Area"));
		// a list of one condition is that condition
		assertEquals("(@\"Sales\")>(100)", IExpressionConvertFormula.IExpressionToFormula(
				ef.createMultiLogicExp(of.createMultiLogicOp(OperatorTypes.AND), new IExpression[] { sales }), "Area"));
	}
}
