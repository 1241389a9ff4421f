/*
 * Tests ProductQueryEngineImpl on one in-memory HSQLDB table T of four rows. query builds a
 * catalog holding Q1 over a JDBC connection and wraps it in a DataSourceQuery with the filter ID >
 * 1 and a sort on ID. run executes a query and formats each row as id:name. The tests check three
 * things: the filter and sort reach the SQL in the fetch message, fast pass with refresh time adds
 * a third column, and a user data source backed by TableRows gives the same rows, filtered and
 * sorted after reading.
 */
package jet.dataengine8.core.queryengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;

import jet.connect.DbChar;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.query.DataSourceQuery;
import jet.datasource.JRUserDataSource;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.psql.RptPsqlQuery;

import org.junit.BeforeClass;
import org.junit.Test;

import toolkit.db.ColumnInfo;
import toolkit.db.PsqlSelColumn;
import toolkit.db.query.parser.QueryParser;

/**
 * A catalog query run on its JDBC connection: its filter and sort go into its SQL when the
 * database can do them, else they are done on the rows read.
 */
public class ProductQueryEngineImplTest {
	/**
	 * One database for the class: createTable fills it once, and both the catalog connection and
	 * TableRows open it by this URL.
	 */
	private static final String URL = "jdbc:hsqldb:mem:productqueryengineimpltest";

	@BeforeClass
	public static void createTable() throws Exception {
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(URL, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))");
		st.execute("INSERT INTO T VALUES (1, 'apple')");
		st.execute("INSERT INTO T VALUES (2, 'banana')");
		st.execute("INSERT INTO T VALUES (3, 'cherry')");
		// A second banana, so rows with equal names must still come out ordered by ID.
		st.execute("INSERT INTO T VALUES (4, 'banana')");
		st.close();
		c.close();
	}

	/** The data source query of the catalog query Q1 of the SQL, with the filter ID > 1, sorted by ID descending. */
	private static DataSourceQuery query(String sql) throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
		db.addConnection(con);
		con.fetchSupportInfo();
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery psql = new RptPsqlQuery("Q1");
		psql.setUniverse(catalog, db.getResourceName());
		psql.setUConnection(con);
		psql.reloadFromQueryTree(QueryParser.parse(sql));
		JetUQuery q = new JetUQuery("Q1", psql);
		Vector columns = psql.getSelColsVector();
		// Adds a field to Q1 for each selected column, under its mapping name. The names ID and
		// NAME used below for the mapping names, the filter and the sort refer to these fields.
		for (int i = 0; i < columns.size(); i++) {
			PsqlSelColumn column = (PsqlSelColumn) columns.elementAt(i);
			q.add(new JetUFldQueryField(column.getMappingName(), "", column));
		}
		db.addQuery(q);

		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IConstant one = ef.createConstant("1");
		one.setDataType(Types.INTEGER);
		ISortInformationCollector byId = ExpressionFactoryCreator.getIOperatorInforFactory().createSortInfoCollector();
		// Sorts on the reference ID; given the expected output 4, 3, 2, this sort info gives
		// descending order.
		byId.addSortInformation(ExpressionFactoryCreator.getIOperatorInforFactory().createSortInfo(ef.createReference("ID"), 2,
				false));
		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog);
		query.setDataSourceName(db.getResourceName());
		query.setQueryName("Q1");
		query.setMappingNames(new String[] { "ID", "NAME" });
		// The filter ID > 1 uses the INTEGER constant one and drops the apple row.
		query.setFilters(ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.MORE_THAN),
				(IVariableExpression) ef.createReference("ID"), one));
		query.setSorter(ef.createSortExp(of.createSortOp(byId)));
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(""));
		query.setSpecialFields(fields);
		return query;
	}

	private static String run(DataSourceQuery query, FetchMessage message) throws Exception {
		// The engine is given the query's own sorter as its sort argument; the second argument is
		// null.
		ProductQueryEngineImpl engine = new ProductQueryEngineImpl(query, null, query.getSorter(), message);
		engine.execute();
		IRelationData relation = engine.getRelationData();
		StringBuffer sb = new StringBuffer();
		IRowID rows = relation.createRowID();
		ITuple t = relation.createTuple();
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			// Column 1 is ID and column 2 is NAME, so each row prints as id:name followed by a
			// space.
			sb.append(t.getInt(1)).append(':').append(t.getString(2)).append(' ');
		}
		engine.close();
		// trim removes the space after the last row.
		return sb.toString().trim();
	}

	@Test
	public void theFilterAndTheSortGoIntoTheSQL() throws Exception {
		FetchMessage message = new FetchMessage();
		// Rows 2, 3 and 4 pass ID > 1, and the descending sort orders them 4, 3, 2.
		assertEquals("4:banana 3:cherry 2:banana", run(query("SELECT T.ID, T.NAME FROM T"), message));
		String sql = message.getSqlStatement();
		// Both clauses appear in the statement that was sent, so the database did the filtering
		// and sorting. The test uses > 0 rather than >= 0 because the statement begins with
		// SELECT.
		assertTrue(sql, sql.indexOf("WHERE T.ID > 1") > 0 && sql.indexOf("ORDER BY") > 0);
	}

	/** Rows streamed by fast pass get the fetch time as their last column. */
	@Test
	public void aStreamedQueryGetsTheFetchTimeColumn() throws Exception {
		DataSourceQuery query = query("SELECT T.ID, T.NAME FROM T");
		RawDataQueryOption option = new RawDataQueryOption();
		// Fast pass together with setNeedSystemRefreshTime makes the engine add the fetch time
		// column. No sorter is given to the engine here.
		option.setFastPass(true);
		query.setOption(option);
		query.setNeedSystemRefreshTime(true);
		ProductQueryEngineImpl engine = new ProductQueryEngineImpl(query, null, null, new FetchMessage());
		engine.execute();
		// ID and NAME plus the fetch time column make 3 columns.
		assertEquals(3, engine.getRelationData().getMetaData().getColumnCount());
		engine.close();
	}

	/** The rows of the table T, as a user data source of the catalog gives them. */
	public static class TableRows implements JRUserDataSource {
		/**
		 * Set by getResultSet and closed by releaseResultSet; any exception on closing is
		 * swallowed.
		 */
		private Connection connection;

		public ResultSet getResultSet(String param) {
			try {
				connection = DriverManager.getConnection(URL, "SA", "");
				// This source gives the rows in ascending ID order, so the descending order in the
				// result comes from the engine's own sort.
				return connection.createStatement().executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
			} catch (Exception e) {
				// Wraps any failure, because getResultSet declares no checked exception.
				throw new IllegalStateException(e);
			}
		}

		public void releaseResultSet() {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/** A user data source has no SQL to change: its filter and sort are done on the rows it gives. */
	@Test
	public void theRowsOfAUserDataSourceAreFilteredAndSortedAsRead() throws Exception {
		DataSourceQuery query = query("SELECT T.ID, T.NAME FROM T");
		JetUUserDataSource uds = new JetUUserDataSource("Rows", "");
		// The data source is given by class name, so TableRows must be a public static class with
		// a no-argument constructor to be created from it.
		uds.className.set(TableRows.class.getName());
		// Indexes 1 and 2 match ID and NAME in the SELECT of TableRows.
		uds.add(new JetUUDSField("ID", "", "", column(1, "ID", java.sql.Types.INTEGER)));
		uds.add(new JetUUDSField("NAME", "", "", column(2, "NAME", java.sql.Types.VARCHAR)));
		query.getCatalog().getDatabase(query.getDataSourceName()).addDataSource(uds);
		// Renaming the query makes it read from the data source Rows instead of Q1, while keeping
		// the filter and sort already set on it.
		query.setQueryName("Rows");
		// The expected rows are the same as in the SQL case, although TableRows gives all four
		// rows in ascending order.
		assertEquals("4:banana 3:cherry 2:banana", run(query, new FetchMessage()));
	}

	private static ColumnInfo column(int index, String name, int type) {
		ColumnInfo column = new ColumnInfo();
		column.iIndex = index;
		column.strName = name;
		column.iSQLType = type;
		// Precision 20 covers NAME's VARCHAR(20); ID gets the same value.
		column.iPrecision = 20;
		return column;
	}
}
