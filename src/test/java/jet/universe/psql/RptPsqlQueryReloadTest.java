/*
 * Parses SQL text with `QueryParser` and loads the tree into an `RptPsqlQuery` bound to a catalog
 * over in-memory HSQLDB tables. The tests check what `reloadFromQueryTree` takes from the
 * statement and which statements it refuses with `ReloadQueryException`. The tables are created
 * once for the class, and each test builds a new catalog and query through `newQuery`.
 */
package jet.universe.psql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import toolkit.db.ReloadQueryException;
import toolkit.db.query.parser.QueryParser;

public class RptPsqlQueryReloadTest {
    private static final String URL = "jdbc:hsqldb:mem:reloadtest";

    /**
     * Runs once before the tests; they rely on the in-memory database keeping these tables after
     * this connection closes.
     */
    @BeforeClass
    public static void createTables() throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(40))");
        st.execute("CREATE TABLE ORDERS (ORDER_ID INT PRIMARY KEY, CUST_ID INT, AMOUNT INT)");
        st.close();
        c.close();
    }

    /**
     * A catalog with one default database of empty name whose connection loads every table of
     * `PUBLIC` (`%`), and a query `Q1` given that catalog and connection, against whose tables the
     * reload resolves names.
     */
    private static RptPsqlQuery newQuery() throws Exception {
        JetUUniverse u = new JetUUniverse();
        JetUDatabase db = new JetUDatabase("", "");
        db.setDefaultDB(true);
        u.add(db);
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
        db.addConnection(con);
        con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
        RptPsqlQuery q = new RptPsqlQuery("Q1");
        q.setUniverse(u, db.getResourceName());
        q.setUConnection(con);
        return q;
    }

    /** A parsed statement gives the query its tables, select columns, join and distinct flag. */
    @Test
    public void parsedStatementIsLoaded() throws Exception {
        RptPsqlQuery q = newQuery();
        q.reloadFromQueryTree(QueryParser.parse(
            "SELECT DISTINCT o.ORDER_ID, c.NAME, o.AMOUNT * 2 AS DOUBLED " +
            "FROM ORDERS o INNER JOIN CUSTOMERS c ON o.CUST_ID = c.ID WHERE o.AMOUNT > 10"));
        // Expected: two tables (`ORDERS`, `CUSTOMERS`), three select columns counting the computed
        // `DOUBLED`, and one join taken from the `INNER JOIN ... ON`.
        assertEquals(2, q.getPsqlTablesVector().size());
        assertEquals(3, q.getSelColsVector().size());
        assertEquals(1, q.getPsqlJoinsVector().size());
        assertTrue(q.isDistinct());
    }

    /** GROUP BY cannot be loaded into the query model. */
    @Test(expected = ReloadQueryException.class)
    public void groupByIsRefused() throws Exception {
        // Parsing succeeds; it is the reload that throws on the `GROUP BY`.
        newQuery().reloadFromQueryTree(QueryParser.parse("SELECT CUST_ID FROM ORDERS GROUP BY CUST_ID"));
    }

    /** A column that no table of the FROM clause has stops the reload. */
    @Test(expected = ReloadQueryException.class)
    public void unknownColumnIsRefused() throws Exception {
        // `ORDERS` has no column `NOPE`, so the column cannot be resolved.
        newQuery().reloadFromQueryTree(QueryParser.parse("SELECT o.NOPE FROM ORDERS o"));
    }
}
