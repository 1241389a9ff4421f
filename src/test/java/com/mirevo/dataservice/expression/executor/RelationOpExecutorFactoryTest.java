/*
 * Builds two one-column integer relations, A holding 1 and 2 and B holding 2 and 3. It runs them
 * through the executors that RelationOpExecutorFactory returns for a theta join, a right outer
 * join, a full outer join and a Cartesian product. The helpers build the pools, assemble the
 * operator with an A = B condition, and flatten each result into text so the expected rows can be
 * compared as strings.
 */
package com.mirevo.dataservice.expression.executor;

import static org.junit.Assert.assertEquals;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

import java.sql.Types;

import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

import org.junit.Test;

public class RelationOpExecutorFactoryTest {

	/** A relation of one integer column with the values. */
	private static RelationPool pool(String column, int[] values) throws Exception {
		DSDataField field = new DSDataField(column);
		field.setDataType(Types.INTEGER);
		// The pool is named after its column, and rows are appended through the pool's own tuple:
		// reset clears it, putInt fills the single column, and putRecord appends it.
		RelationPool pool = new RelationPool(column, new RelationMetaData(new JAttribute[] { field }));
		PooledRecord record = (PooledRecord) pool.createTuple();
		for (int i = 0; i < values.length; i++) {
			record.reset();
			record.putInt(values[i]);
			record.putRecord();
		}
		// The pool is marked complete before it is returned, so readers see all rows.
		pool.appendFinished();
		return pool;
	}

	/** The rows as "a,b" texts, "-" for a null. */
	private static String rows(IRelationData data) throws Exception {
		StringBuffer sb = new StringBuffer();
		ARelation r = data.createRelation();
		while (r.next()) {
			// Reads columns 1 and 2 of each joined row. wasNull, checked after each getInt, tells
			// a null from a stored value, and a null is printed as -.
			for (int c = 1; c <= 2; c++) {
				int v = r.getInt(c);
				sb.append(c == 1 ? "" : ",").append(r.wasNull() ? "-" : String.valueOf(v));
			}
			sb.append(' ');
		}
		r.close();
		// Rows are separated by spaces and trim drops the trailing one, so two rows read as "2,2
		// -,3".
		return sb.toString().trim();
	}

	private static String join(int type) throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		RelationPool a = pool("A", new int[] { 1, 2 });
		RelationPool b = pool("B", new int[] { 2, 3 });
		// The result metadata joins A's columns and then B's, so in every row column 1 comes from
		// A and column 2 from B.
		RelationMetaData md = new RelationMetaData((RelationMetaData) a.getMetaData(), (RelationMetaData) b.getMetaData());
		IExpressionExecutorEnv env = new IExpressionExecutorEnv();
		env.setContainer(new AttributeContainer());
		// A Cartesian product takes no condition, so it is executed straight away. The other join
		// types share the A = B condition built below.
		if (type == OperatorTypes.CARTESIAN)
			return rows(RelationOpExecutorFactory.getBinaryRelationOpExecutor(of.createCartesianOp(), "x", a, b, md,
					env).execute());
		ITupleExpression on = ef.createBinaryConditionExp(
				of.createBinaryConditionOp(OperatorTypes.EQUALS), ef.createReference("A"), ef.createReference("B"));
		IBinaryRelationOperator op;
		// Every join type gets the same condition and the same 1. Any type other than theta and
		// right outer falls through to the full outer join.
		if (type == OperatorTypes.THETA_JOIN)
			op = of.createThetaJoinOp(inf.createThetaJoinInfo(on, 1));
		else if (type == OperatorTypes.RIGHT_OUTER_JOIN)
			op = of.createRightOuterJoinOp(inf.createRightOuterJoinInfo(on, 1));
		else
			op = of.createFullOuterJoinOp(inf.createFullOuterJoinInfo(on, 1));
		return rows(RelationOpExecutorFactory.getBinaryRelationOpExecutor(op, "x", a, b, md, env).execute());
	}

	/** Joins keep the matching pairs; the outer joins add the unmatched rows of their outer sides with nulls. */
	@Test
	public void joinsKeepMatchesAndOuterRows() throws Exception {
		// With A = {1, 2} and B = {2, 3}, only 2 matches. The right outer join adds B's 3 with a
		// null A, and the full outer join also adds A's 1 with a null B. The Cartesian product
		// pairs all four combinations, going through B for each A in turn.
		assertEquals("2,2", join(OperatorTypes.THETA_JOIN));
		assertEquals("2,2 -,3", join(OperatorTypes.RIGHT_OUTER_JOIN));
		assertEquals("1,- 2,2 -,3", join(OperatorTypes.FULL_OUTER_JOIN));
		assertEquals("1,2 1,3 2,2 2,3", join(OperatorTypes.CARTESIAN));
	}
}
