/*
 * Tests ResultSetQueryEngineImpl on result sets that each test opens itself, over a fresh
 * in-memory table of two rows. info wraps a result set in a ResultSetQueryInfo of type RESULT_SET,
 * with an attribute container mapping ID and NAME to columns 1 and 2. execute reads the rows into
 * the relation data. The tests check the ids read, that the result set ends up closed, the added
 * fetch time column, and that a null result set is refused when the engine is built.
 */
package jet.dataengine8.core.queryengine.impl;

import static org.junit.Assert.*;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.query.DynamicQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A dynamic query on a result set given at run time: execute reads its rows into the relation and
 * releases the result set.
 */
public class ResultSetQueryEngineImplTest {

	private Connection connection;

	@Before
	public void createTable() throws Exception {
		// nanoTime gives each test a new database, so T holds only the two rows below.
		connection = DriverManager.getConnection("jdbc:hsqldb:mem:rsq" + System.nanoTime(), "SA", "");
		Statement st = connection.createStatement();
		st.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))");
		st.execute("INSERT INTO T VALUES (1, 'apple')");
		st.execute("INSERT INTO T VALUES (2, 'banana')");
		st.close();
	}

	@After
	public void dropTable() throws Exception {
		connection.close();
	}

	private static AttributeContainer container() {
		AttributeContainer c = new AttributeContainer();
		RdbDataField id = new RdbDataField("ID");
		id.setDataType(Types.INTEGER);
		id.setFieldIndex(1);
		c.add(id);
		RdbDataField name = new RdbDataField("NAME");
		name.setDataType(Types.VARCHAR);
		name.setFieldIndex(2);
		c.add(name);
		return c;
	}

	private ResultSetQueryInfo info(ResultSet rs) {
		return new ResultSetQueryInfo(ResultSetQueryInfo.RESULT_SET, new DynamicQuery(), false, rs, 1, null,
				container(), null, null, null, null, false, null, null, null);
	}

	private static List ids(IRelationData relation) throws Exception {
		List ids = new ArrayList();
		IRowID rows = relation.createRowID();
		ITuple t = relation.createTuple();
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			ids.add(Integer.valueOf(t.getInt(1)));
		}
		return ids;
	}

	@Test
	public void executeReadsTheGivenResultSetAndClosesIt() throws Exception {
		// The test opens this result set and hands it to the engine, which must close it during
		// execute.
		ResultSet rs = connection.createStatement().executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
		ResultSetQueryEngineImpl engine = new ResultSetQueryEngineImpl(info(rs), null);
		engine.execute();
		assertEquals("[1, 2]", ids(engine.getRelationData()).toString());
		assertTrue(rs.isClosed());
		engine.close();
	}

	@Test
	public void fetchTimeIsAddedAsLastColumn() throws Exception {
		ResultSetQueryInfo info = info(connection.createStatement().executeQuery("SELECT ID, NAME FROM T"));
		// Set on the info before the engine is built, so execute appends the fetch time column.
		info.setNeedSystemRefreshTime(true);
		ResultSetQueryEngineImpl engine = new ResultSetQueryEngineImpl(info, null);
		engine.execute();
		assertEquals(3, engine.getRelationData().getMetaData().getColumnCount());
		// Attributes are numbered from 1, so attribute 3 is the one after ID and NAME.
		assertEquals(AQueryEngine.FETCH_TIME_COLUMN, engine.getRelationData().getMetaData().getAttribute(3).getAliasName());
		engine.close();
	}

	@Test(expected = IllegalStateException.class)
	public void aMissingResultSetIsRefused() throws Exception {
		// The constructor checks the result set, so the refusal comes before any execute.
		new ResultSetQueryEngineImpl(info(null), null);
	}
}
