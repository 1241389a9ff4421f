/*
 * Builds relation expressions over in-memory models through the expression, operator and
 * operator-information factories, and checks the metadata they derive. A projection keeps the
 * listed columns, a theta join places both sides' columns side by side, and dependencies name the
 * base models. Mismatched columns or wrong operator information raise ConditionException. A bad
 * projection is accepted when built and fails only when getResultMetaData is called.
 */
package com.mirevo.dataservice.expression.relational;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.relational.localrelation.ThetaJoinImpl;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.ITupleExpression;

import org.junit.Test;

public class RelationExpressionTest {

	/**
	 * A relation model whose content elements are DSDataFields with no data type set, named by the
	 * given strings in order.
	 */
	private static TransformRelationModel model(String name, String[] fields) {
		TransformRelationModel model = new TransformRelationModel(name);
		for (int i = 0; i < fields.length; i++)
			model.addContentElement(new DSDataField(fields[i]));
		return model;
	}

	/**
	 * An equality condition between two column references, named by their column names.
	 */
	private static ITupleExpression equal(IExpressionFactory ef, IOperatorFactory of, String a, String b)
			throws ConditionException {
		return ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.EQUALS), ef.createReference(a),
				ef.createReference(b));
	}

	/** Models projected and joined as the query tools build them; the join keeps both sides' columns. */
	@Test
	public void projectAndJoinTwoModels() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		IRelationExpression m1 = ef.createRelationModelExp("A", "A", null, model("A", new String[] { "ID", "NAME" }));
		IRelationExpression m2 = ef.createRelationModelExp("B", "B", null, model("B", new String[] { "AID" }));
		IRelationExpression p1 = ef.createSingleRelationExp("PROJECT(A)",
				of.createProjectOp(inf.createProjectInfo(new String[][] { { "NAME", "ID" }, { "N", "I" } })), m1);
		assertEquals(2, p1.getResultMetaData().getColumnCount());

		// The join condition compares ID, which the projection keeps, with B's AID, and the same 1
		// is passed with it.
		IJoinOperator join = of.createThetaJoinOp(inf.createThetaJoinInfo(equal(ef, of, "ID", "AID"), 1));
		IRelationExpression joined = ef.createBinaryRelationExp("(PROJECT(A) JOIN B)", join, p1, m2);
		JRelationMetaData md = joined.getResultMetaData();
		// The two projected columns plus B's one make 3. B's AID sits last at 1-based position 3,
		// so the left side's columns come before the right side's.
		assertEquals(3, md.getColumnCount());
		assertEquals("AID", md.getColumnName(3));
		// Dependencies are traced through the projection down to the base models A and B, listed
		// from left to right.
		assertArrayEquals(new String[] { "A", "B" }, ExpressionToolKit.getDependentRelationModelExpressionNames(joined));
		assertTrue(((BinaryRelationExpressionImpl) joined).getOperator() instanceof ThetaJoinImpl);
		// The binary expression keeps the very operator instance it was given.
		assertSame(join, ((BinaryRelationExpressionImpl) joined).getOperator());
	}

	/** A projection of a column the source lacks, and operators given the wrong information, are refused. */
	@Test
	public void wrongColumnsAndInformationAreRefused() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		IRelationExpression m1 = ef.createRelationModelExp("A", "A", null, model("A", new String[] { "ID" }));
		// X is named as both source and target, but model A has only ID. Building the expression
		// still succeeds, and the error appears only when the metadata is requested.
		IRelationExpression p = ef.createSingleRelationExp("PROJECT(A)",
				of.createProjectOp(inf.createProjectInfo(new String[][] { { "X" }, { "X" } })), m1);
		try {
			p.getResultMetaData();
			throw new AssertionError("missing column accepted");
		} catch (ConditionException expected) {
		}
		try {
			// The operator factory checks what kind of information it receives, so project
			// information given to a theta join is refused when the operator is created.
			of.createThetaJoinOp(inf.createProjectInfo(new String[][] { { "ID" }, { "ID" } }));
			throw new AssertionError("project information accepted by a join");
		} catch (ConditionException expected) {
		}
	}
}
