package jet.dataengine8.core.queryengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.query.DataSourceQuery;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;

import org.junit.BeforeClass;
import org.junit.Test;

import toolkit.db.PsqlSelColumn;

import toolkit.db.query.parser.QueryParser;

/** The checks a catalog query must pass to be run on an XML source, and the conditions of its columns. */
public class RawDataQueryToolsTest {
	/**
	 * The tables made in createTables are read back through this same URL by the catalog's
	 * connection, so both must name the same in-memory database.
	 */
	private static final String URL = "jdbc:hsqldb:mem:rawdataquerytoolstest";

	@BeforeClass
	public static void createTables() throws Exception {
		// Loading the driver class registers it with DriverManager before the first getConnection.
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(URL, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CID INT, REGION VARCHAR(10))");
		st.execute("CREATE TABLE CUST (ID INT PRIMARY KEY, REGION VARCHAR(10), ITEM INT)");
		st.execute("CREATE TABLE ITEM (ID INT PRIMARY KEY)");
		st.close();
		c.close();
	}

	/** A catalog with the query Q1 of the SQL. */
	private static JetUUniverse catalog(String sql) throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		// The database is named "", and the tests find it again by that name, both through
		// getDatabase("") and setDataSourceName("").
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
		db.addConnection(con);
		// Adds every table of schema PUBLIC ("%" matches every name), so the table names in the
		// SQL can be found.
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery q = new RptPsqlQuery("Q1");
		q.setUniverse(catalog, db.getResourceName());
		q.setUConnection(con);
		q.reloadFromQueryTree(QueryParser.parse(sql));
		db.addQuery(new JetUQuery("Q1", q));
		return catalog;
	}

	/**
	 * A query checked for an XML source: each rule it breaks is told (here a JDBC connection and
	 * DISTINCT), and a query the catalog does not hold as no query.
	 */
	@Test
	public void eachRuleAQueryBreaksIsTold() throws Exception {
		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog("SELECT DISTINCT ORDERS.ID FROM ORDERS"));
		query.setDataSourceName("");
		query.setQueryName("Q1");
		List errors = RawDataQueryTools.queryValidata(query, null);
		List keys = new ArrayList();
		for (int i = 0; i < errors.size(); i++)
			keys.add(Integer.valueOf(((DSException) errors.get(i)).getErrorKey()));
		// Both keys must be present; the message shows every key that was told, so a failing run
		// names what came instead.
		assertTrue(keys.toString(), keys.contains(Integer.valueOf(11402)) && keys.contains(Integer.valueOf(11405)));
		// A dynamic query holds no catalog query, so it is checked with no errors.
		assertTrue(RawDataQueryTools.queryValidata(new jet.dataengine8.query.DynamicQuery(), null).isEmpty());
		// a query name the catalog does not hold is told as no query, after the rules found before it
		query.setQueryName("Q9");
		errors = RawDataQueryTools.queryValidata(query, null);
		// The last error is read, so the list must not be empty here; get(-1) would throw.
		assertEquals(11403, ((DSException) errors.get(errors.size() - 1)).getErrorKey());
	}

	/**
	 * The query-by-example conditions of a column, when the query leaves out the predicates of
	 * null parameters: a condition on a parameter with a value is kept, one on a null parameter
	 * left out with its column.
	 */
	@Test(timeout = 20000)
	public void columnConditionsKeepThoseOfParametersWithAValue() throws Exception {
		JetUUniverse catalog = catalog("SELECT ORDERS.ID, ORDERS.REGION FROM ORDERS");
		JetUDatabase db = catalog.getDatabase("");
		JetUQuery q1 = db.GetQueryByResourceName("Q1");
		// With this flag set, a condition whose parameter is null is left out rather than compared
		// with null.
		q1.getPsqlQuery().bIgnorePredicateIfParamIsNull = true;
		Vector columns = q1.getPsqlQuery().getSelColsVector();
		for (int i = 0; i < columns.size(); i++) {
			PsqlSelColumn column = (PsqlSelColumn) columns.elementAt(i);
			// Each selected column becomes a field of the query under its mapping name, which is
			// the name the condition expression refers to.
			q1.add(new JetUFldQueryField(column.getMappingName(), "", column));
			// ORDERS.ID > @MinId, ORDERS.REGION = @Area
			column.getConditionsVector().addElement(i == 0 ? "> @MinId" : "= @Area");
		}
		db.addParameter(new JetUParameter("MinId", "", "MinId", "Integer", "2"));
		db.addParameter(new JetUParameter("Area", "", "Area", "String", "East"));
		ParamDesc area = ((JetUParameter) db.getResourceByName("Area")).getParamDesc();
		// Area is made null only after both parameters exist, so MinId alone keeps a value (2).
		area.getValue().setNull();
		ParameterValueList values = new ParameterValueList();
		values.addParameterValue(((JetUParameter) db.getResourceByName("MinId")).getParamDesc());
		values.addParameterValue(area);

		IExpression exp = RawDataQueryTools.getQBEConditionExpression(q1, "", "Q1", catalog, values);
		// ORDERS.ID is referred to by its mapping name ORDERS_ID; the REGION condition is gone
		// because Area is null.
		assertEquals("[ORDERS_ID]", Arrays.asList(ExpressionToolKit.getDependentRefNames(exp)).toString());
		assertEquals("[MinId]", Arrays.asList(ExpressionToolKit.getDependentParNames(exp)).toString());
	}
}
