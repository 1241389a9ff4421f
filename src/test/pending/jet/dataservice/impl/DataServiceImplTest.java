package jet.dataservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import com.mirevo.api.datatypes.Types;
import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;

import jet.connect.DbChar;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.query.IterativeQuery;
import jet.dataservice.api.DataServiceConfig;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.query.parser.QueryParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Queries sent to the data service run in its data engine on an embedded database: a dynamic
 * query on a result set, a component filter and an iterative query on its rows.
 */
public class DataServiceImplTest {

	private Connection connection;

	private DataServiceImpl service;

	private String url;

	private String dataSource;

	@Before
	public void start() throws Exception {
		url = "jdbc:hsqldb:mem:dsi" + System.nanoTime();
		connection = DriverManager.getConnection(url, "SA", "");
		Statement st = connection.createStatement();
		st.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))");
		st.execute("INSERT INTO T VALUES (1, 'apple')");
		st.execute("INSERT INTO T VALUES (2, 'banana')");
		st.execute("INSERT INTO T VALUES (3, 'cherry')");
		st.execute("INSERT INTO T VALUES (4, 'banana')");
		st.close();
		service = new DataServiceImpl(new DataServiceConfig(null, System.getProperty("java.io.tmpdir")
				+ File.separator, null));
	}

	@After
	public void stop() throws Exception {
		service.clear();
		connection.close();
	}

	/** A dynamic query of the rows of the table, sent to the service. */
	private JDynamicQuery sendTable() throws Exception {
		ResultSet rs = connection.createStatement().executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
		JDynamicQuery query = service.getQueryFactory().createDynammicQuery();
		query.setMappingNames(new String[] { "ID", "NAME" });
		query.setDataDescription(DataDescription.create(rs, (JetUUniverse) null, null, null,
				new MappingNameBindInfo[] { new MappingNameBindInfo("ID", 1), new MappingNameBindInfo("NAME", 2) }));
		service.sendQuery(query);
		return query;
	}

	private static IExpression idMoreThan(int value) throws Exception {
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		IConstant c = f.createConstant(String.valueOf(value));
		c.setDataType(Types.INTEGER);
		return f.createBinaryConditionExp(ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(
				OperatorTypes.MORE_THAN), (IVariableExpression) f.createReference("ID"), c);
	}

	private static String rows(IRelationData relation) throws Exception {
		StringBuffer sb = new StringBuffer();
		IRowID rows = relation.createRowID();
		ITuple t = relation.createTuple();
		int name = relation.getMetaData().findColumn("NAME");
		int id = relation.getMetaData().findColumn("ID");
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			sb.append(sb.length() == 0 ? "" : ",").append(t.getInt(id)).append(':').append(t.getString(name));
		}
		relation.removeTuple(t);
		return sb.toString();
	}

	/** A catalog of the table, with the query Q1 on it, registered with the service. */
	private CatalogKey registerCatalog() throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
		db.addConnection(con);
		con.fetchSupportInfo();
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery psql = new RptPsqlQuery("Q1");
		psql.setUniverse(catalog, db.getResourceName());
		psql.setUConnection(con);
		psql.reloadFromQueryTree(QueryParser.parse("SELECT T.ID, T.NAME FROM T"));
		db.addQuery(new JetUQuery("Q1", psql));
		dataSource = db.getResourceName();
		return service.registCatalog(new CatalogKey("test.cat", 1, 1), catalog);
	}

	@Test
	public void aCatalogQueryRunsOnItsConnectionWithItsFilterAndSort() throws Exception {
		CatalogKey key = registerCatalog();
		JDataSourceQuery query = service.getQueryFactory().createDataSourceQuery(key);
		query.setDataSourceName(dataSource);
		query.setQueryName("Q1");
		query.setMappingNames(new String[] { "ID", "NAME" });
		query.setFilters(idMoreThan(1));
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(""));
		query.setSpecialFields(fields);
		service.sendQuery(query);
		assertEquals("2:banana,3:cherry,4:banana", rows(service.getRelation(query.getQueryId())));
	}

	@Test
	public void aDynamicQueryOnAResultSetIsRunAndReadAsAResultSet() throws Exception {
		JDynamicQuery query = sendTable();
		ResultSet rs = service.getDataResult(query.getQueryId());
		StringBuffer sb = new StringBuffer();
		while (rs.next())
			sb.append(rs.getInt("ID")).append(rs.getString("NAME"));
		assertEquals("1apple2banana3cherry4banana", sb.toString());
		assertEquals(4, service.getDataCacheInfo(query.getQueryId()).getUsedMemory());
		// the bind info of the result set, as the query was prepared with it
		String[][] bind = service.getBindInfo(query.getQueryId());
		assertEquals("NAME", bind[0][1]);
		assertEquals("NAME", bind[1][1]);
	}

	@Test
	public void aComponentFilterKeepsTheRowsOfItsBaseThatMeetItsFilterUnderTheirRowIDs() throws Exception {
		JDynamicQuery base = sendTable();
		JComponentFilterQuery filter = service.getQueryFactory().createComponentFilterQuery();
		filter.setBaseId(base.getQueryId());
		filter.setComponentFilter(idMoreThan(1));
		service.sendQuery(filter);
		IRelationData relation = service.getRelation(filter.getQueryId());
		assertEquals("2:banana,3:cherry,4:banana", rows(relation));
		// the value list of the filtered rows: sorted, each value once
		JDbBufferData values = service.getValueList(new int[] { filter.getQueryId() }, "NAME", false);
		JDbBufferCursor cursor = values.createCursor();
		JRecord record = cursor.createRecord();
		StringBuffer sb = new StringBuffer();
		while (cursor.next()) {
			record.setPosition(cursor.getPosition());
			record.refresh();
			sb.append(record.getCell("NAME").toString()).append(' ');
		}
		assertEquals("banana cherry ", sb.toString());
	}

	@Test
	public void anIterativeQueryReadsTheRowsOfItsBaseAgainWithItsOwnFilter() throws Exception {
		JDynamicQuery base = sendTable();
		IterativeQuery iterative = new IterativeQuery();
		service.queryKeys.getQueryId(iterative);
		iterative.setBaseId(base.getQueryId());
		iterative.setInputMappingNames(new String[] { "ID", "NAME" });
		iterative.setMappingNames(new String[] { "ID", "NAME" });
		iterative.setFilters(idMoreThan(2));
		// as the service prepares the iterative query of a shared raw data query
		iterative.setManager(service.engine.getQueryManager());
		service.engine.prepareQuery(new JQuery[] { iterative });
		assertEquals("3:cherry,4:banana", rows(service.getRelation(iterative.getQueryId())));
		// the base keeps all its rows
		assertEquals("1:apple,2:banana,3:cherry,4:banana", rows(service.getRelation(base.getQueryId())));
	}

	@Test
	public void aReleasedResultIsBuiltAgainOnTheNextReadUntilTheQueryIsClosed() throws Exception {
		JDynamicQuery base = sendTable();
		JComponentFilterQuery filter = service.getQueryFactory().createComponentFilterQuery();
		filter.setBaseId(base.getQueryId());
		filter.setComponentFilter(idMoreThan(3));
		service.sendQuery(filter);
		IRelationData first = service.getRelation(filter.getQueryId());
		// the refresh of a realtime query releases its result
		new DSTimerTask(filter.getQueryId(), 0, 0, service.engine).run();
		IRelationData second = service.getRelation(filter.getQueryId());
		assertEquals(false, first == second);
		assertEquals("4:banana", rows(second));

		service.closeQuery(filter.getQueryId());
		assertNull(service.getQuery(filter.getQueryId()));
		try {
			service.getRelation(filter.getQueryId());
			fail();
		} catch (DSException expected) {
		}
	}
}
