/*
 * Checks when two JoinObjects count as equal and what merging them yields, then how JoinArithmetic
 * orders a list of joins into groups of connected tables.
 */
package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.*;

import com.mirevo.dataservice.expression.ExpressionFactoryImpl;
import com.mirevo.dataservice.expression.OperatorFactoryImpl;

import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.ITupleExpression;

import org.junit.Test;

/**
 * Joins of the same two tables in the same state are one join on both conditions.
 */
public class JoinObjectTest {

	@Test
	public void equalJoinsMergeTheirConditions() throws Exception {
		IExpressionFactory exps = new ExpressionFactoryImpl();
		IOperatorFactory ops = new OperatorFactoryImpl();
		ITupleExpression c1 = exps.createBinaryConditionExp(ops.createBinaryConditionOp(OperatorTypes.EQUALS),
				exps.createReference("A.ID"), exps.createReference("B.ID"));
		ITupleExpression c2 = exps.createBinaryConditionExp(ops.createBinaryConditionOp(OperatorTypes.EQUALS),
				exps.createReference("A.K"), exps.createReference("B.K"));
		// ab and ba name the tables in the opposite order and in lower case, yet the test expects
		// them equal with equal hash codes.
		JoinObject ab = new JoinObject("A", "B", c1, 0);
		JoinObject ba = new JoinObject("b", "a", c2, 0);
		assertEquals(ab, ba);
		assertEquals(ab.hashCode(), ba.hashCode());
		// Same tables but join type 2 instead of 0 makes the joins unequal; type 2 is the one
		// printed as LEFT OUTER JOIN.
		assertFalse(ab.equals(new JoinObject("A", "B", c2, 2)));

		// Merging two equal joins puts their two conditions into one logical expression.
		JoinObject both = ab.merge(ba);
		assertTrue(ExpressionToolKit.isLogicExp(both.getJoinExp().expressionType()));
		assertEquals(" LEFT OUTER JOIN ", JoinObject.getJoinType(2));
	}

	@Test
	public void joinsAreGroupedSoEachJoinsAModelAlreadyIn() {
		JoinObject cd = new JoinObject("C", "D", null, 0);
		JoinObject ef = new JoinObject("E", "F", null, 0);
		JoinObject ab = new JoinObject("A", "B", null, 0);
		JoinObject bc = new JoinObject("B", "C", null, 2);
		// Given cd, ef, ab, bc, the first group starts at cd (tables C, D), takes bc because it
		// shares C, then ab because it shares B. ef shares no table with that group, so it forms a
		// second group on its own.
		JoinObject[][] groups = new JoinArithmetic(new JoinObject[] { cd, ef, ab, bc }).getSortedJoin();
		assertEquals(2, groups.length);
		assertArrayEquals(new JoinObject[] { cd, bc, ab }, groups[0]);
		assertArrayEquals(new JoinObject[] { ef }, groups[1]);
	}
}
