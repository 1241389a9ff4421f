/*
 * Creates an ORDERS table in its own in-memory database and registers it in a catalog through a
 * JDBC connection. It binds a String parameter to the CUSTOMER column, checks the SQL of the query
 * added for it, and then runs that SQL.
 */
package jet.universe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jet.formula.ParamDesc;

import org.junit.Test;

/**
 * A parameter bound to a column gets a query of the column's values in the catalog, whose SQL the
 * catalog's query model builds.
 */
public class JetUParameterBindTest {

    @Test
    public void boundColumnGetsAQueryOfItsValues() throws Exception {
        String url = "jdbc:hsqldb:mem:parambind";
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS (ORDER_ID INT PRIMARY KEY, CUSTOMER VARCHAR(40))");
        st.close();
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = new JetUDatabase("Data", "");
        catalog.add(db);
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        db.addConnection(con);
        // Support info is fetched and the ORDERS table view added before binding, and the expected
        // SQL selects from that table.
        con.fetchSupportInfo();
        con.addTableViews(null, "PUBLIC", "ORDERS", JetUUniverse.TYPE_TABLE);
        JetUParameter p = new JetUParameter("Customer", "", "Customer", "String", "Ann");
        db.addParameter(p);
        ParamDesc pd = p.getParamDesc();
        // The column is set on the descriptor taken from the parameter, and that same descriptor
        // is passed to the binding.
        pd.setColumn("CUSTOMER");

        p.bindQueryToParameter(pd, c);

        // The added query is found under queryNamePrefix followed by the parameter's name,
        // Customer.
        JetUQueriable q = db.getQueriableByResourceName(JetUParameter.queryNamePrefix + "Customer");
        assertNotNull(q);
        String sql = ((JetUQuery) q).getSQLString();
        assertEquals("SELECT ORDERS.CUSTOMER FROM ORDERS", sql);
        // the statement runs on the connection
        c.createStatement().executeQuery(sql).close();
        // The in-memory database stays open until this connection closes.
        c.close();
    }
}
