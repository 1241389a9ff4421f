/*
 * Runs queries against a fresh in-memory HSQLDB table and reads each result set into a
 * Relation4ResultSetPool, checking which rows the pool keeps. The helper ids builds a pool with a
 * condition expression and a row cap and returns the kept IDs in order. The helper rows does the
 * same with a distinct flag, a pushed-down cap and a slowed result set, and returns ID:NAME pairs.
 * Conditions are built from the expression and operator factories held as fields. Each pool is
 * filled by fetchData, walked with a row ID and a tuple, then closed.
 */
package com.mirevo.dataservice.relational.swap;

import static org.junit.Assert.*;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.ExpressionFactoryImpl;
import com.mirevo.dataservice.expression.OperatorFactoryImpl;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rows of a JDBC query read into the pool, with the local condition and the row cap applied.
 */
public class Relation4ResultSetPoolTest {

	private Connection connection;

	private final IExpressionFactory exps = new ExpressionFactoryImpl();

	private final IOperatorFactory ops = new OperatorFactoryImpl();

	@Before
	public void createTable() throws Exception {
		// The nanoTime suffix names a new database for each test, so rows inserted for one test
		// never show up in another.
		connection = DriverManager.getConnection("jdbc:hsqldb:mem:pool" + System.nanoTime(), "SA", "");
		Statement st = connection.createStatement();
		st.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20), PRICE DECIMAL(10,2))");
		st.execute("INSERT INTO T VALUES (1, 'apple', 5.00)");
		st.execute("INSERT INTO T VALUES (2, 'banana', 12.50)");
		st.execute("INSERT INTO T VALUES (3, 'cherry', 30.00)");
		// Row 4 has a null price, which the null comparison cases below rely on.
		st.execute("INSERT INTO T VALUES (4, 'avocado', NULL)");
		st.close();
	}

	@After
	public void dropTable() throws Exception {
		connection.close();
	}

	/**
	 * The field index is the column's position in the SELECT list, counted from 1, matching ID,
	 * NAME, PRICE.
	 */
	private static RdbDataField field(String name, int type, int index) {
		RdbDataField f = new RdbDataField(name);
		f.setDataType(type);
		f.setFieldIndex(index);
		return f;
	}

	/**
	 * A fresh container for each pool, in the same order as the SELECT columns.
	 */
	private static AttributeContainer container() {
		AttributeContainer c = new AttributeContainer();
		c.add(field("ID", Types.INTEGER, 1));
		c.add(field("NAME", Types.VARCHAR, 2));
		c.add(field("PRICE", Types.DECIMAL, 3));
		return c;
	}

	/** The IDs of the rows the pool keeps for the condition, reading at most maxRows rows. */
	private List ids(IExpression condition, int maxRows, boolean cancelFirst) throws Exception {
		AttributeContainer c = container();
		QueryOption option = new QueryOption();
		// Callers pass -1 when every row should be read, as the all-four results show.
		option.setMaxRows(maxRows);
		JAttribute[] attributes = c.getAllElements();
		ResultSet rs = connection.createStatement().executeQuery("SELECT ID, NAME, PRICE FROM T ORDER BY ID");
		// The SQL has no WHERE, so the pool itself applies the condition to each row it reads.
		Relation4ResultSetPool pool = new Relation4ResultSetPool(rs, condition, null, c,
				new RelationOption(option, attributes, null), new DbValue[0], true, null);
		// Cancelling before fetchData leaves the pool without rows.
		if (cancelFirst)
			pool.cancel(null);
		pool.fetchData();
		List ids = new ArrayList();
		IRowID rows = pool.createRowID();
		ITuple t = pool.createTuple();
		// Walks the kept rows in pool order, which follows the query's ORDER BY ID.
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			ids.add(Integer.valueOf(t.getInt(1)));
		}
		pool.close();
		return ids;
	}

	/**
	 * Builds a binary condition from a column reference and a constant given as text, for example
	 * PRICE > '10'.
	 */
	private IExpression compare(int op, String column, String value) throws Exception {
		return exps.createBinaryConditionExp(ops.createBinaryConditionOp(op), exps.createReference(column),
				exps.createConstant(value));
	}

	@Test
	public void keepsTheRowsOfTheLocalCondition() throws Exception {
		// The prices are 5.00, 12.50, 30.00 and null, and only 12.50 and 30.00 exceed 10, so IDs 2
		// and 3 stay. A null condition keeps all four rows.
		assertEquals("[2, 3]", ids(compare(OperatorTypes.MORE_THAN, "PRICE", "10"), -1, false).toString());
		assertEquals("[1, 2, 3, 4]", ids(null, -1, false).toString());
	}

	@Test
	public void conditionRules() throws Exception {
		// like: % any text, _ one character
		assertEquals("[1, 4]", ids(compare(OperatorTypes.LIKE, "NAME", "a%"), -1, false).toString());
		// a comparison with a null value is false; is null finds it
		assertEquals("[1, 2, 3]", ids(compare(OperatorTypes.LESS_THAN_EQUALS, "PRICE", "30"), -1, false).toString());
		assertEquals("[4]", ids(exps.createSingleConditionExp(ops.createSingleConsitionOp(OperatorTypes.IS_NULL),
				exps.createReference("PRICE")), -1, false).toString());
		// between includes both bounds
		assertEquals("[2, 3]", ids(exps.createTripleConditionExp(ops.createTripleConditionOp(OperatorTypes.BETWEEN),
				exps.createReference("ID"), exps.createConstant("2"), exps.createConstant("3")), -1, false).toString());
		// The IN list holds cherry, then apple. The result still comes in row order, [1, 3], not
		// in list order.
		IVariableList list = exps.createVariableList("L");
		list.addConstant(exps.createConstant("cherry"));
		list.addConstant(exps.createConstant("apple"));
		assertEquals("[1, 3]", ids(exps.createBinaryInExp(ops.createInOp(), exps.createReference("NAME"), list), -1,
				false).toString());
		// and / or
		IExpression[] both = { compare(OperatorTypes.MORE_THAN, "ID", "1"), compare(OperatorTypes.LESS_THAN, "ID", "4") };
		// AND of ID > 1 and ID < 4 keeps 2 and 3. With OR, every ID passes at least one side, so
		// all four stay.
		assertEquals("[2, 3]", ids(exps.createMultiLogicExp(ops.createMultiLogicOp(OperatorTypes.AND), both), -1, false)
				.toString());
		assertEquals("[1, 2, 3, 4]", ids(exps.createMultiLogicExp(ops.createMultiLogicOp(OperatorTypes.OR), both), -1,
				false).toString());
	}

	@Test
	public void rowCapAndCancel() throws Exception {
		// the cap counts rows read, kept or not
		assertEquals("[2]", ids(compare(OperatorTypes.MORE_THAN, "PRICE", "10"), 2, false).toString());
		// In the case above, a cap of 2 reads only rows 1 and 2, and only row 2 passes the price
		// filter, which gives [2]. Here, cancelling before fetchData gives an empty list.
		assertEquals("[]", ids(null, -1, true).toString());
	}

	@Test(expected = DSException.class)
	public void unknownColumnInConditionFails() throws Exception {
		// NOSUCH is not a column of the container, so the call fails with DSException, as the
		// annotation expects.
		ids(compare(OperatorTypes.EQUALS, "NOSUCH", "1"), -1, false);
	}

	/** The rows of the SQL read into a pool with the option, as ID:NAME. */
	private String rows(String sql, QueryOption option, boolean distinct, boolean pushedDown, final long delay)
			throws Exception {
		AttributeContainer c = container();
		// The real result set, to which the proxy below forwards every call.
		final ResultSet read = connection.createStatement().executeQuery(sql);
		// a result set whose rows come slowly, one each delay ms
		ResultSet rs = (ResultSet) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ResultSet.class }, new java.lang.reflect.InvocationHandler() {
					// Sleeps before each next when a delay is given, so the time cap can run out
					// while rows remain.
					public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
						if (m.getName().equals("next") && delay > 0)
							Thread.sleep(delay);
						return m.invoke(read, args);
					}
				});
		RelationOption relationOption = new RelationOption(option, c.getAllElements(), null);
		// Distinct is set on the RelationOption, not on the QueryOption.
		relationOption.setDistinct(distinct);
		Relation4ResultSetPool pool = new Relation4ResultSetPool(rs, null, null, c, relationOption, new DbValue[0], true,
				null);
		// With pushedDown set, the option's row cap is left to the database and the pool keeps
		// every row it gets.
		pool.setPushDownMaxRows(pushedDown);
		pool.fetchData();
		StringBuffer sb = new StringBuffer();
		IRowID rows = pool.createRowID();
		ITuple t = pool.createTuple();
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			sb.append(t.getInt(1)).append(':').append(t.getString(2)).append(' ');
		}
		pool.close();
		return sb.toString().trim();
	}

	/** Distinct keeps the first of equal rows; a time cap (ms) ends the reading; a row cap done by the database is not applied again. */
	@Test
	public void distinctTimeCapAndPushedDownRowCap() throws Exception {
		// The UNION ALL returns every name twice, each with ID 0. Distinct keeps four rows, one
		// per name, in the order first seen.
		assertEquals("0:apple 0:banana 0:cherry 0:avocado", rows(
				"SELECT 0, NAME, PRICE FROM T UNION ALL SELECT 0, NAME, PRICE FROM T", new QueryOption(), true, false, 0));

		QueryOption timed = new QueryOption();
		// The cap is 500 ms and each next sleeps 300 ms. The first row arrives in time, but the
		// second call already ends past 500 ms, so reading stops before row 4.
		timed.setMaxDuration(500);
		String read = rows("SELECT ID, NAME, PRICE FROM T ORDER BY ID", timed, false, false, 300);
		assertTrue(read, read.startsWith("1:apple") && !read.endsWith("4:avocado"));

		QueryOption capped = new QueryOption();
		capped.setMaxRows(2);
		// Without push-down the pool itself stops at two rows.
		assertEquals("1:apple 2:banana", rows("SELECT ID, NAME, PRICE FROM T ORDER BY ID", capped, false, false, 0));
		// With push-down the same cap of 2 is not applied again, and because this SQL has no
		// limit, all four rows come back.
		assertEquals("1:apple 2:banana 3:cherry 4:avocado", rows("SELECT ID, NAME, PRICE FROM T ORDER BY ID", capped,
				false, true, 0));
	}
}
