/*
 * Tests IExpressionInitiator, which holds a filter, a result set, parameters and a map from
 * qualified column names to result-set column names, and on each initiate call returns the filter
 * with mapped, selected column references turned into constants holding the current row's values.
 * The helper initiator builds a fresh in-memory ORDERS table per test, and condition builds a
 * comparison of a column reference with a constant.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;

import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.calculate.ICalculateExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.formula.ParamDesc;
import jet.formula.SpecFormulaString;

import org.junit.Before;
import org.junit.Test;

/** A filter whose column references take the values of each result-set row in turn. */
public class IExpressionInitiatorTest {
	private IExpressionFactory ef;
	private IOperatorFactory of;

	@Before
	public void factories() throws Exception {
		ef = ExpressionFactoryCreator.getIExpressionFactory();
		of = ExpressionFactoryCreator.getIOperatorFactory();
	}

	/** The rows ('EAST', 5) and ('WEST', 7) of ORDERS (REGION, AMOUNT) in rs[0], with the filter set up on them; CITY is mapped but not selected. */
	private static IExpressionInitiator initiator(String db, IExpression filter, ResultSet[] rs) throws Exception {
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		// Each test passes its own database name, so CREATE TABLE ORDERS meets no table left by
		// another test.
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:" + db, "SA", "");
		c.createStatement().execute("CREATE TABLE ORDERS (REGION VARCHAR(10), AMOUNT INT)");
		c.createStatement().execute("INSERT INTO ORDERS VALUES ('EAST', 5), ('WEST', 7)");
		// Ordering by REGION puts EAST first and WEST second.
		rs[0] = c.createStatement().executeQuery("SELECT REGION, AMOUNT FROM ORDERS ORDER BY REGION");
		Hashtable mapping = new Hashtable();
		mapping.put("ORDERS.REGION", "REGION");
		mapping.put("ORDERS.AMOUNT", "AMOUNT");
		mapping.put("ORDERS.CITY", "CITY");
		// No parameters are given.
		return new IExpressionInitiator(filter, rs[0], new ParamDesc[0], mapping);
	}

	private IBooleanExpression condition(int op, String column, String value) throws Exception {
		// The reference is the left operand and the constant the right, which is where leftValue
		// looks after initiate.
		return ef.createBinaryConditionExp(of.createBinaryConditionOp(op), ef.createQueryInfoReference(column, null),
				ef.createConstant(value));
	}

	/**
	 * Works only once initiate has swapped the reference for an IConstant; otherwise the cast
	 * fails.
	 */
	private static String leftValue(IExpression condition) {
		return ((IConstant) ((IBinary) condition).getExpression1()).getValue();
	}

	/** Two conditions joined by and: each row's filter holds that row's values. */
	@Test
	public void eachRowOfAnAndFilterTakesItsOwnValues() throws Exception {
		ResultSet[] rs = new ResultSet[1];
		IExpressionInitiator initiator = initiator("iexpinitand", ef.createBinaryLogicExp(
				of.createBinaryLogicOp(OperatorTypes.AND), condition(OperatorTypes.EQUALS, "ORDERS.REGION", "EAST"),
				condition(OperatorTypes.MORE_THAN, "ORDERS.AMOUNT", "6")), rs);

		// The cursor must stand on a row before initiate reads it.
		rs[0].next();
		IBinary first = (IBinary) initiator.initiate(rs[0]);
		assertEquals("EAST", leftValue(first.getExpression1()));
		// The AMOUNT condition gets 5 although 5 is not more than 6: values are put in without
		// judging the condition.
		assertEquals("5", leftValue(first.getExpression2()));
		rs[0].next();
		IBinary second = (IBinary) initiator.initiate(rs[0]);
		assertEquals("WEST", leftValue(second.getExpression1()));
		assertEquals("7", leftValue(second.getExpression2()));
	}

	/** A condition on a calculation of a column keeps the calculation. */
	@Test
	public void aConditionOnACalculationKeepsIt() throws Exception {
		ResultSet[] rs = new ResultSet[1];
		// REGION is wrapped in a SpecFormulaString calculation, so the condition's left side is a
		// calculation rather than a bare reference.
		ICalculateExpression group = ef.createSingleCalculateExp(of.createSingleSpecFuncCalculateOp(new SpecFormulaString()),
				ef.createQueryInfoReference("ORDERS.REGION", null));
		IExpressionInitiator initiator = initiator("iexpinitcalc", ef.createBinaryConditionExp(
				of.createBinaryConditionOp(OperatorTypes.EQUALS), group, ef.createConstant("E")), rs);

		rs[0].next();
		assertTrue(((IBinary) initiator.initiate(rs[0])).getExpression1() instanceof ICalculateExpression);
	}

	/** A reference whose mapping name is no column of the result set stays a reference. */
	@Test
	public void aReferenceToAColumnNotSelectedStaysAReference() throws Exception {
		ResultSet[] rs = new ResultSet[1];
		IExpressionInitiator initiator = initiator("iexpinitcity", condition(OperatorTypes.EQUALS, "ORDERS.CITY", "Rome"), rs);

		rs[0].next();
		// CITY is mapped but absent from the select list, so no row value exists for it and the
		// reference keeps its name.
		assertEquals("ORDERS.CITY", ((IBinary) initiator.initiate(rs[0])).getExpression1().getName());
	}
}
