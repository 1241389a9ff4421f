/*
 * Runs a JDBC connection against an in-memory HSQLDB database, created once with an ORDERS table
 * and a BIG_ORDERS view. It checks how the metadata of tables and views becomes table views of the
 * connection. Each test builds its own database and connection over the same shared tables. A last
 * test checks that the catalog refuses the alias type.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import jet.universe.exception.AddTableViewException;

public class JetUJDBCConnectionTest {
    /**
     * Both the setup and every connection use this URL, so they all see the same in-memory tables.
     */
    private static final String URL = "jdbc:hsqldb:mem:cattest";

    @BeforeClass
    public static void createTables() throws Exception {
        // Loads the driver class before DriverManager is asked for a connection.
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS (ORDER_ID INT PRIMARY KEY, CUSTOMER VARCHAR(40))");
        st.execute("CREATE VIEW BIG_ORDERS AS SELECT * FROM ORDERS WHERE ORDER_ID > 100");
        st.close();
        c.close();
    }

    private static JetUJDBCConnection newConnection() {
        JetUDatabase db = new JetUDatabase("", "");
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
        db.addConnection(con);
        return con;
    }

    /** Tables read from the database metadata become table views with one field per column. */
    @Test
    public void tablesOfTheDatabaseBecomeTableViews() throws Exception {
        JetUJDBCConnection con = newConnection();
        // Reads the product information before any tables are added. HSQLDB reports a product name
        // starting with HSQL.
        con.fetchSupportInfo();
        assertTrue(con.getSupportInfo().getDatabaseName().startsWith("HSQL"));
        Vector names = con.addTableViews(null, "PUBLIC", "ORDERS", JetUUniverse.TYPE_TABLE);
        assertEquals(1, names.size());
        // The lookup ignores case, so "orders" finds the ORDERS table view. Its two columns,
        // ORDER_ID and CUSTOMER, give two fields.
        JetUTableView tv = con.GetTableOrViewByResourceName("orders");
        assertNotNull(tv);
        assertEquals(2, tv.getFields().size());
        assertEquals(1, con.getTables().size());
        assertEquals(0, con.getViews().size());
    }

    /** Views are added only when asked for; a table added twice gets a numbered name. */
    @Test
    public void viewsAndRepeatedTables() throws Exception {
        JetUJDBCConnection con = newConnection();
        // Asking for TYPE_TABLE with the name of a view adds nothing.
        con.addTableViews(null, "PUBLIC", "BIG_ORDERS", JetUUniverse.TYPE_TABLE);
        assertEquals(0, con.getTableViews().size());
        con.addTableViews(null, "PUBLIC", "BIG_ORDERS", JetUUniverse.TYPE_VIEW);
        assertEquals(1, con.getViews().size());
        // Adding the same view a second time keeps it under a new name: the original name with 1
        // appended.
        Vector again = con.addTableViews(null, "PUBLIC", "BIG_ORDERS", JetUUniverse.TYPE_VIEW);
        assertEquals("BIG_ORDERS1", again.elementAt(0));
    }

    /** The catalog refuses table types other than tables and views, and a database without connection. */
    @Test(expected = AddTableViewException.class)
    public void aliasTypesAreRefused() throws Exception {
        JetUUniverse u = new JetUUniverse();
        JetUDatabase db = new JetUDatabase("", "");
        db.setDefaultDB(true);
        u.add(db);
        // The default database here has no connection and the type is an alias. This call is
        // expected to throw AddTableViewException.
        u.addTableViews(null, "PUBLIC", "ORDERS", JetUUniverse.TYPE_ALIAS);
    }
}
