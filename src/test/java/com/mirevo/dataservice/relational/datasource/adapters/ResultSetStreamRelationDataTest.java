/*
 * Feeds rows from an in-memory HSQLDB table through ResultSetStreamRelationData with an ID
 * not-equal-2 filter and a four-row read cap, then walks them once with a row cursor and a tuple.
 * The data receives its JDBC result set through setResultset before the cursor is created. A close
 * listener records that the resources were released once the rows were exhausted.
 */
package com.mirevo.dataservice.relational.datasource.adapters;

import static org.junit.Assert.*;

import com.mirevo.api.datatypes.Types;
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

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.listener.JCloseResoueceListener;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

import org.junit.Test;

/**
 * The fast pass: rows of a JDBC result set are filtered as they are read, only the current row is
 * there, and the result set is released once the rows are done.
 */
public class ResultSetStreamRelationDataTest {

	@Test
	public void rowsPassOnceAndTheResultSetIsReleasedAtTheEnd() throws Exception {
		// The database name is made unique with the current nanosecond time, so each run starts
		// from a fresh, empty table.
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:stream" + System.nanoTime(), "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE T (ID INTEGER)");
		for (int i = 1; i <= 5; i++)
			st.execute("INSERT INTO T VALUES (" + i + ")");
		AttributeContainer container = new AttributeContainer();
		RdbDataField id = new RdbDataField("ID");
		id.setDataType(Types.INTEGER);
		container.add(id);
		IExpressionFactory exps = new ExpressionFactoryImpl();
		IOperatorFactory ops = new OperatorFactoryImpl();
		// The constant is given as the text "2", yet row 2 is still excluded, so it is compared
		// against the integer column.
		IExpression odd = exps.createBinaryConditionExp(ops.createBinaryConditionOp(OperatorTypes.NOT_EQUALS),
				exps.createReference("ID"), exps.createConstant("2"));
		QueryOption option = new QueryOption();
		// The cap limits the rows read from the result set before filtering, which is why three
		// rows come out rather than four.
		option.setMaxRows(4);
		final ResultSet rs = st.executeQuery("SELECT ID FROM T ORDER BY ID");
		ResultSetStreamRelationData data = new ResultSetStreamRelationData(odd, null, container, new DbValue[0],
				new RelationOption(option, container.getAllElements(), null), false, null);
		data.setResultset(rs);
		final boolean[] released = { false };
		// The listener only flags that the data has released its result set.
		data.addCloseResourceListener(new JCloseResoueceListener() {
			public void closeResource() {
				released[0] = true;
			}
		});
		IRowID rows = data.createRowID();
		ITuple t = data.createTuple();
		StringBuffer ids = new StringBuffer();
		while (rows.next()) {
			// Only the current row is held, so the tuple is initialised with each row ID while the
			// cursor rests on it.
			t.init(rows.getCurrentRowID());
			ids.append(t.getInt(1));
		}
		// row 2 is filtered out, row 5 is past the cap of 4 rows read
		assertEquals("134", ids.toString());
		// size counts the rows that passed the filter.
		assertEquals(3, rows.size());
		assertTrue(released[0]);
		// Going back to row 1 after the pass throws DSException, because rows already passed are
		// not kept.
		try {
			t.init(1);
			fail("a passed row cannot be read again");
		} catch (jet.dataengine.api.DSException e) {
		}
		c.close();
	}
}
