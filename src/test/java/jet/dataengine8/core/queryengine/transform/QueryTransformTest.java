/*
 * Each test builds a fresh catalog through catalog(): one HSQLDB connection, an Integer parameter
 * MinAmount defaulting to "10", and a query Q1 parsed from SQL. run turns Q1's conditions, under
 * the chosen parameter values, into a filter with RawDataQueryTools. It applies that filter in a
 * dynamic query over an unfiltered result set of ORDERS and collects the IDs that pass. The last
 * two tests use the same catalog to check text substitution: a user data source's parameter text
 * resolved by QueryTransform, and @USERNAME replaced in SQL by solveSQL.
 */
package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.connect.DbChar;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.impl.ResultSetQueryEngineImpl;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.ColumnInfo;
import toolkit.db.query.parser.QueryParser;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A catalog query's conditions are transformed into the filter of a dynamic query on the catalog,
 * which the query transform turns into a query info that runs on an HSQLDB result set.
 */
public class QueryTransformTest {
	/**
	 * A database name of its own, so that this ORDERS table, with its own columns and rows, is
	 * kept apart from the other test classes' tables.
	 */
	private static final String URL = "jdbc:hsqldb:mem:querytransformtest";

	/**
	 * With rows (1, East, 5), (2, East, 50) and (3, West, 70) and MinAmount 10, only row 2 meets
	 * both predicates. Without the AMOUNT predicate, rows 1 and 2 pass.
	 */
	private static final String SQL = "SELECT ORDERS.ID, ORDERS.REGION, ORDERS.AMOUNT FROM ORDERS "
			+ "WHERE ORDERS.REGION = 'East' AND ORDERS.AMOUNT > @MinAmount";

	/**
	 * Loads the driver and writes the three rows once for the class; no test changes them.
	 */
	@BeforeClass
	public static void createTable() throws Exception {
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(URL, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, REGION VARCHAR(10), AMOUNT INT)");
		st.execute("INSERT INTO ORDERS VALUES (1, 'East', 5)");
		st.execute("INSERT INTO ORDERS VALUES (2, 'East', 50)");
		st.execute("INSERT INTO ORDERS VALUES (3, 'West', 70)");
		st.close();
		c.close();
	}

	/** A catalog on the HSQLDB tables with the parameter MinAmount and the query Q1 of the SQL. */
	private static JetUUniverse catalog(String sql) throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
		db.addConnection(con);
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		// The last argument "10" is the parameter's default value, which the user data source test
		// expects to see resolved as "min=10".
		db.addParameter(new JetUParameter("MinAmount", "", "MinAmount", "Integer", "10"));
		RptPsqlQuery q = new RptPsqlQuery("Q1");
		q.setUniverse(catalog, db.getResourceName());
		q.setUConnection(con);
		q.reloadFromQueryTree(QueryParser.parse(sql));
		// With this flag set, a predicate whose parameter is null is dropped rather than kept; the
		// null-parameter tests depend on it.
		q.bIgnorePredicateIfParamIsNull = true;
		db.addQuery(new JetUQuery("Q1", q));
		return catalog;
	}

	/** The IDs of the rows the dynamic query on ORDERS gives with the conditions of Q1 as filter. */
	private static List run(boolean nullMinAmount) throws Exception {
		return run(SQL, nullMinAmount);
	}

	/**
	 * The same value list, holding only MinAmount, feeds both the filter expression and the
	 * dynamic query. Setting the value null before the filter is built is what makes the AMOUNT
	 * predicate drop out.
	 */
	private static List run(String sql, boolean nullMinAmount) throws Exception {
		JetUUniverse catalog = catalog(sql);
		JetUDatabase db = catalog.getDatabase("");
		ParamDesc minAmount = ((JetUParameter) db.getResourceByName("MinAmount")).getParamDesc();
		if (nullMinAmount)
			minAmount.getValue().setNull();
		ParameterValueList values = new ParameterValueList();
		values.addParameterValue(minAmount);
		IExpression filter = RawDataQueryTools.getQBEConditionExpression(db.GetQueryByResourceName("Q1"), "", "Q1",
				catalog, values);

		DynamicQuery query = new DynamicQuery();
		// The SQL here has no WHERE clause, so only the filter removes rows. The description names
		// query Q1 and passes no bind info.
		query.setDataDescription(DataDescription.create(DriverManager.getConnection(URL, "SA", "").createStatement()
				.executeQuery("SELECT ID, REGION, AMOUNT FROM ORDERS ORDER BY ID"), catalog, "", "Q1", null));
		query.setMappingNames(new String[] { "ID", "REGION", "AMOUNT" });
		query.setParameterValues(values);
		query.setFilters(filter);
		AQueryInfo info = new QueryTransform().getQueryInfo(query, null, null, new FetchMessage());
		// For this description the transform is expected to return a UDCatQueryInfo, which the
		// engine is built from.
		assertTrue(info instanceof UDCatQueryInfo);
		ResultSetQueryEngineImpl engine = new ResultSetQueryEngineImpl((UDCatQueryInfo) info, new Vector[] { new Vector() });
		engine.execute();
		IRelationData relation = engine.getRelationData();
		List ids = new ArrayList();
		IRowID rows = relation.createRowID();
		ITuple t = relation.createTuple();
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			// Only column 1, the ID, is collected for comparison.
			ids.add(Integer.valueOf(t.getInt(1)));
		}
		engine.close();
		return ids;
	}

	/** With MinAmount null the query drops its predicate: every East order is given. */
	@Test
	public void aNullParameterDropsItsPredicate() throws Exception {
		assertEquals("[1, 2]", run(true).toString());
	}

	/** With a value both conditions of the query hold. */
	@Test
	public void aParameterWithAValueKeepsItsPredicate() throws Exception {
		assertEquals("[2]", run(false).toString());
	}

	/** A null parameter inside parentheses drops its own predicate, not the whole sub-condition. */
	@Test
	public void aNullParameterInParenthesesDropsOnlyItsPredicate() throws Exception {
		// With MinAmount null only AMOUNT > @MinAmount is removed, leaving REGION = 'East' AND (ID
		// = 1), which passes row 1 alone. Dropping the whole parenthesised part would have passed
		// rows 1 and 2.
		assertEquals("[1]", run("SELECT ORDERS.ID, ORDERS.REGION, ORDERS.AMOUNT FROM ORDERS WHERE ORDERS.REGION = 'East' "
				+ "AND (ORDERS.AMOUNT > @MinAmount OR ORDERS.ID = 1)", true).toString());
	}

	/** A user data source of the catalog gets the text of its parameter with the catalog's parameter values in it. */
	@Test
	public void aUserDataSourceGetsItsParameterTextWithTheValues() throws Exception {
		// The data source's parameter text "min=@MinAmount" is expected back as "min=10", the
		// parameter's default, alongside the class name exactly as set.
		JetUUniverse catalog = catalog(SQL);
		JetUDatabase db = catalog.getDatabase("");
		JetUUserDataSource uds = new JetUUserDataSource("Rows", "");
		uds.className.set("example.Rows");
		uds.parameter.set("min=@MinAmount");
		// The data source has the single field ID, described as column 1 of SQL type INTEGER.
		uds.add(new JetUUDSField("ID", "", "", column(1, "ID", java.sql.Types.INTEGER)));
		db.addDataSource(uds);
		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog);
		query.setDataSourceName("");
		query.setQueryName("Rows");
		query.setMappingNames(new String[] { "ID" });
		ParameterValueList values = new ParameterValueList();
		values.addParameterValue(((JetUParameter) db.getResourceByName("MinAmount")).getParamDesc());
		query.setParameterValues(values);
		// The query carries the user name "ann" as a special field, the same setup the @USERNAME
		// test uses.
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar("ann"));
		query.setSpecialFields(fields);
		AQueryInfo info = new QueryTransform().getQueryInfo(query, null, null, new FetchMessage());
		assertEquals("example.Rows", ((UserDefineDataSourceQueryInfo) info).getUDSClassName());
		assertEquals("min=10", ((UserDefineDataSourceQueryInfo) info).getResolvedParameter());
	}

	/** The user name goes into the SQL of the query as one string literal. */
	@Test
	public void theUserNameGoesIntoTheSQLAsOneLiteral() throws Exception {
		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog(SQL));
		query.setDataSourceName("");
		query.setQueryName("Q1");
		query.setParameterValues(new ParameterValueList());
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar("ann"));
		query.setSpecialFields(fields);
		// solveSQL replaces @USERNAME with the user name quoted as the string literal 'ann'; the
		// rest of the SQL is left as written.
		assertEquals("SELECT ID FROM ORDERS WHERE REGION = 'ann'", QueryTransform.solveSQL(query,
				new AttributeContainer(), "SELECT ID FROM ORDERS WHERE REGION = @USERNAME"));
	}

	/**
	 * Builds a column description from index, name and SQL type, with the precision always fixed
	 * at 20.
	 */
	private static ColumnInfo column(int index, String name, int type) {
		ColumnInfo column = new ColumnInfo();
		column.iIndex = index;
		column.strName = name;
		column.iSQLType = type;
		column.iPrecision = 20;
		return column;
	}
}
