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

import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.impl.DemandQueryEngineImpl;
import jet.dataengine8.query.DemandQuery;
import jet.formula.ParamDesc;
import jet.rptservice.util.DataTools;
import jet.universe.JetUDatabase;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlJoin;
import toolkit.db.query.parser.QueryParser;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A demand query of a catalog on HSQLDB: the query transform writes its SQL with the query's
 * conditions, leaving out a predicate whose parameter is null, and the demand engine runs it.
 */
public class DemandQueryTransformTest {
	/**
	 * One in-memory database shared by every test, filled once in createTable.
	 */
	private static final String URL = "jdbc:hsqldb:mem:demandquerytransformtest";

	@BeforeClass
	public static void createTable() throws Exception {
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(URL, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, REGION VARCHAR(10), AMOUNT INT, CUST_ID INT)");
		st.execute("CREATE TABLE CUSTOMERS (CID INT PRIMARY KEY, NAME VARCHAR(20))");
		// Only orders 1 (amount 5) and 2 (amount 50) are in the East. With MinAmount 10 only order
		// 2 is left, and its customer is 8, Bob.
		st.execute("INSERT INTO ORDERS VALUES (1, 'East', 5, 7)");
		st.execute("INSERT INTO ORDERS VALUES (2, 'East', 50, 8)");
		st.execute("INSERT INTO ORDERS VALUES (3, 'West', 70, 7)");
		st.execute("INSERT INTO CUSTOMERS VALUES (7, 'Ann')");
		st.execute("INSERT INTO CUSTOMERS VALUES (8, 'Bob')");
		st.close();
		c.close();
	}

	private String sql;

	// where the run's data comes from, as the engine hands it to a demand query; null for the catalog's
	private DataDescription description;

	/**
	 * The rows of demand query D1 (orders of the East with an amount over MinAmount, and their
	 * customers), with MinAmount null or 10: the first column of each, or the first two when the
	 * query asks for the customer's name through the join.
	 */
	private List run(boolean nullMinAmount, boolean withName) throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		// A default database with an empty name, which is why the data source name is "".
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
		db.addConnection(con);
		con.fetchSupportInfo();
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		db.addParameter(new JetUParameter("MinAmount", "", "MinAmount", "Integer", "10"));
		RptPsqlQuery q = new RptPsqlQuery("D1");
		q.setUniverse(catalog, db.getResourceName());
		q.setUConnection(con);
		q.reloadFromQueryTree(QueryParser.parse("SELECT ORDERS.ID, ORDERS.REGION, ORDERS.AMOUNT, CUSTOMERS.NAME "
				+ "FROM ORDERS INNER JOIN CUSTOMERS ON ORDERS.CUST_ID = CUSTOMERS.CID "
				+ "WHERE ORDERS.REGION = 'East' AND ORDERS.AMOUNT > @MinAmount"));
		// With this set, a null parameter removes its whole predicate from the SQL instead of
		// comparing against null.
		q.bIgnorePredicateIfParamIsNull = true;
		// a demand query's joins are named, and a report joins its tables by those names
		((PsqlJoin) q.getPsqlJoinsVector().elementAt(0)).name = "OrderCustomer";
		db.addQuery(new JetUDemandQuery("D1", q));

		ParamDesc minAmount = ((JetUParameter) db.getResourceByName("MinAmount")).getParamDesc();
		// A null value drops ORDERS.AMOUNT > @MinAmount; both East orders, 1 and 2, come back.
		if (nullMinAmount)
			minAmount.getValue().setNull();
		ParameterValueList values = new ParameterValueList();
		values.addParameterValue(minAmount);
		DemandQuery query = new DemandQuery();
		query.setCatalog(catalog);
		query.setDataSourceName("");
		query.setQueryName("D1");
		query.setMappingNames(withName ? new String[] { "ID", "NAME" } : new String[] { "ID", "REGION", "AMOUNT" });
		query.setParameterValues(values);
		// The named join is asked for only when NAME is among the columns.
		query.setJoinList(withName ? new String[] { "OrderCustomer" } : new String[0]);
		query.setDataDescription(description);
		AQueryInfo info = new QueryTransform().getQueryInfo(query, null, null, new FetchMessage());
		assertTrue(info instanceof DemandQueryInfo);
		sql = info.getSqlStatement();

		DemandQueryEngineImpl engine = new DemandQueryEngineImpl((DemandQueryInfo) info);
		engine.execute();
		IRelationData relation = engine.getRelationData();
		List ids = new ArrayList();
		IRowID rows = relation.createRowID();
		ITuple t = relation.createTuple();
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			// Tuple columns count from 1.
			ids.add(withName ? t.getInt(1) + " " + t.getString(2) : String.valueOf(t.getInt(1)));
		}
		engine.close();
		return ids;
	}

	@Test
	public void aNullParameterDropsItsPredicateFromTheSQL() throws Exception {
		assertEquals("[1, 2]", run(true, false).toString());
		// The predicate's text must be missing from the SQL, not just compare to null.
		assertTrue(sql, sql.indexOf("AMOUNT >") < 0);
	}

	@Test
	public void aParameterWithAValueIsWrittenIntoTheSQL() throws Exception {
		assertEquals("[2]", run(false, false).toString());
		// The parameter's value 10 appears in the SQL text itself, not as a placeholder.
		assertTrue(sql, sql.indexOf("ORDERS.AMOUNT > 10") > 0);
	}

	/** The join the query names ties each order to its own customer. */
	@Test
	public void theNamedJoinJoinsTheTables() throws Exception {
		// Of the East orders, only 2 (amount 50) passes MinAmount 10, and its CUST_ID 8 joins to
		// Bob.
		assertEquals("[2 Bob]", run(false, true).toString());
	}

	/**
	 * A connection, or a driver and URL, given to the run (as the report engine describes them for
	 * a demand query) is read in place of the catalog's connection.
	 */
	@Test
	public void aConnectionOrURLGivenToTheRunIsReadInsteadOfTheCatalogs() throws Exception {
		String otherUrl = "jdbc:hsqldb:mem:demandquerytransformother";
		// A second database whose only East order, 9 (amount 60 > 10), is absent from the
		// catalog's database. A result of [9] proves the run read from here.
		Connection other = DriverManager.getConnection(otherUrl, "SA", "");
		Statement st = other.createStatement();
		st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, REGION VARCHAR(10), AMOUNT INT, CUST_ID INT)");
		st.execute("INSERT INTO ORDERS VALUES (9, 'East', 60, 7)");
		st.close();
		// The first run describes the source by an open connection, the second by driver, URL,
		// user and password. Both must read the other database.
		description = DataTools.genDataDescription(other);
		assertEquals("[9]", run(false, false).toString());
		description = DataTools.genDataDescription(null, "", "org.hsqldb.jdbc.JDBCDriver", otherUrl, "SA", "");
		assertEquals("[9]", run(false, false).toString());
		// The connection stays open until both runs are done, while the runs read the in-memory
		// database.
		other.close();
	}
}
