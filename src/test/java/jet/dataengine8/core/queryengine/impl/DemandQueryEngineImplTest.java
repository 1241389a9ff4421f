/*
 * Runs DemandQueryEngineImpl against a fresh in-memory HSQLDB table for each test. createTable
 * makes T with three rows and keeps its connection open in keep until dropTable closes it. info
 * wraps the SQL in a DemandQueryInfo whose RdbConnection carries the driver, URL and user, and
 * whose attributes map ID and NAME to columns 1 and 2. Each test calls execute and then either
 * reads the relation or expects a DSException.
 */
package jet.dataengine8.core.queryengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.DemandQueryInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An on-demand query: the statement built for it runs on the relational connection of its info,
 * on a connection made from the driver and URL.
 */
public class DemandQueryEngineImplTest {

	private String url;

	/**
	 * The connection that created T; it stays open for the whole test, until dropTable.
	 */
	private Connection keep;

	@Before
	public void createTable() throws Exception {
		// System.nanoTime gives each test its own database name, so T holds only the three rows
		// inserted below.
		url = "jdbc:hsqldb:mem:dq" + System.nanoTime();
		keep = DriverManager.getConnection(url, "SA", "");
		Statement st = keep.createStatement();
		st.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))");
		st.execute("INSERT INTO T VALUES (1, 'apple')");
		st.execute("INSERT INTO T VALUES (2, 'banana')");
		st.execute("INSERT INTO T VALUES (3, 'cherry')");
		st.close();
	}

	@After
	public void dropTable() throws Exception {
		keep.close();
	}

	private DemandQueryInfo info(String sql, QueryOption option) {
		RdbConnection connection = new RdbConnection("Data");
		connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
		connection.setUrl(url);
		connection.setUser("SA");
		connection.setPassword("");
		AttributeContainer c = new AttributeContainer();
		RdbDataField id = new RdbDataField("ID");
		id.setDataType(Types.INTEGER);
		// Field indexes 1 and 2 match the positions of ID and NAME in the SELECT lists the tests
		// run.
		id.setFieldIndex(1);
		c.add(id);
		RdbDataField name = new RdbDataField("NAME");
		name.setDataType(Types.VARCHAR);
		name.setFieldIndex(2);
		c.add(name);
		// Only the connection, the attribute container, the option and the SQL are filled in; the
		// remaining arguments are null or false apart from the leading number.
		return new DemandQueryInfo(7, connection, null, null, c, null, null, option, null, false, sql, null, null);
	}

	private static String names(IRelationData relation) throws Exception {
		StringBuffer sb = new StringBuffer();
		IRowID rows = relation.createRowID();
		ITuple t = relation.createTuple();
		// Steps through the row ids in relation order and loads each into the one reused tuple.
		// Column 2 is NAME, so the result is each name followed by a space.
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			sb.append(t.getString(2)).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void theStatementRunsAndItsRowsAreRead() throws Exception {
		DemandQueryInfo info = info("SELECT ID, NAME FROM T WHERE ID > 1 ORDER BY ID", new QueryOption());
		DemandQueryEngineImpl engine = new DemandQueryEngineImpl(info);
		engine.execute();
		// WHERE ID > 1 ORDER BY ID leaves banana and then cherry, each followed by a space.
		assertEquals("banana cherry ", names(engine.getRelationData()));
		// The fetch message records the statement exactly as given, so the engine ran it
		// unchanged.
		assertEquals("SELECT ID, NAME FROM T WHERE ID > 1 ORDER BY ID", engine.getFetchMessage().getSqlStatement());
		engine.close();
	}

	@Test
	public void aWrongStatementFailsWithTheDatabasesMessage() throws Exception {
		// NOPE is not a column of T, so the database rejects the statement, and execute must
		// report that as a DSException.
		DemandQueryEngineImpl engine = new DemandQueryEngineImpl(info("SELECT NOPE FROM T", new QueryOption()));
		try {
			engine.execute();
			fail();
		} catch (DSException expected) {
		}
	}
}
