/*
 * Tests RawDataQueryTools.parseJoins on a catalog query over three HSQLDB tables. createTables
 * makes ORDERS, CUST and ITEM once for the class. catalog builds a catalog with an unnamed default
 * data source and a JDBC connection to the same in-memory database, with every PUBLIC table added.
 * It also adds a query Q1 parsed from the given SQL. The test reads the join objects back and
 * checks how the WHERE equalities are grouped by table pair.
 */
package jet.dataengine8.core.queryengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine8.core.queryengine.transform.JoinObject;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;

import org.junit.BeforeClass;
import org.junit.Test;

import toolkit.db.query.parser.QueryParser;

/**
 * The joins of a catalog query read into join objects; the catalog's connection has the support
 * info that its tables were read with.
 */
public class RawDataQueryToolsJoinsTest {
	private static final String URL = "jdbc:hsqldb:mem:rawdataquerytoolsjoinstest";

	@BeforeClass
	public static void createTables() throws Exception {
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
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
		db.addConnection(con);
		// The % pattern adds every table of schema PUBLIC, so ORDERS, CUST and ITEM can all
		// resolve in the query.
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery q = new RptPsqlQuery("Q1");
		// Ties Q1 to the catalog's data source and connection; the SQL is then loaded into it from
		// the parsed tree.
		q.setUniverse(catalog, db.getResourceName());
		q.setUConnection(con);
		q.reloadFromQueryTree(QueryParser.parse(sql));
		db.addQuery(new JetUQuery("Q1", q));
		return catalog;
	}

	/** Two joins of the same tables are one join on both conditions; a join of other tables stays apart. */
	@Test
	public void joinsOfTheSameTablesAreOneJoin() throws Exception {
		// Three equalities: two link ORDERS and CUST, and one links CUST and ITEM, so two join
		// objects are expected.
		JetUUniverse catalog = catalog("SELECT ORDERS.ID, CUST.REGION, ITEM.ID FROM ORDERS, CUST, ITEM "
				+ "WHERE ORDERS.CID = CUST.ID AND ORDERS.REGION = CUST.REGION AND CUST.ITEM = ITEM.ID");
		JoinObject[] joins = RawDataQueryTools.parseJoins(catalog.getDatabase("").GetQueryByResourceName("Q1"), null);
		assertEquals(2, joins.length);
		List pairs = new ArrayList();
		for (int i = 0; i < joins.length; i++)
			pairs.add(joins[i].getRelationModelName1() + "-" + joins[i].getRelationModelName2());
		assertTrue(pairs.toString(), pairs.contains("ORDERS-CUST") && pairs.contains("CUST-ITEM"));
		JoinObject orders = joins[pairs.indexOf("ORDERS-CUST")];
		// The merged ORDERS-CUST join holds both of its equalities, so its expression is a logic
		// expression rather than a single comparison.
		assertTrue(ExpressionToolKit.isLogicExp(orders.getJoinExp().expressionType()));
	}
}
