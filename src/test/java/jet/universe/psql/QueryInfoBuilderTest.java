/*
 * Creates a one-table HSQLDB database in memory and a catalog whose JDBC connection loads that
 * table with its fields read from the database. It then has `QueryInfoBuilder` describe a query of
 * two of the table's fields. The test checks that the description carries the connection URL, the
 * distinct flag, the table, and the select columns in the order the field array gives, not the
 * table's column order.
 */
package jet.universe.psql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import toolkit.db.api.ColumnInfo;
import toolkit.db.api.QueryInfo;

/** A query of some fields of one catalog table is described with its connection, table and columns in select order. */
public class QueryInfoBuilderTest {

    @Test
    public void fieldsOfATableBecomeTheSelectedColumns() throws Exception {
        String url = "jdbc:hsqldb:mem:queryinfobuilder";
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS (ORDER_ID INT, CUSTOMER VARCHAR(40), AMOUNT INT)");
        st.close();
        JetUUniverse u = new JetUUniverse();
        JetUDatabase db = u.addDatabase("Data");
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        db.addConnection(con);
        // Loads table `ORDERS` of schema `PUBLIC` as a catalog table, its fields read from the
        // database.
        con.addTableViews(null, "PUBLIC", "ORDERS", JetUUniverse.TYPE_TABLE);
        JetUTableView orders = (JetUTableView) con.getTableViews().elementAt(0);
        JetUField amount = orders.getFieldByFieldName("AMOUNT");
        JetUField id = orders.getFieldByFieldName("ORDER_ID");

        // The fields are given as `AMOUNT` then `ORDER_ID`, the reverse of the table order, and
        // `true`, which the test expects to come back as the distinct flag.
        QueryInfo qi = QueryInfoBuilder.buildQueryInfo(u, orders, new JetUField[] { amount, id }, true);
        assertEquals(url, qi.getConnection().getJdbcURL());
        assertTrue(qi.isDistinct());
        assertEquals("ORDERS", qi.getTables()[0].getTableName());
        ColumnInfo[] cols = qi.getSelectColumns();
        assertEquals(2, cols.length);
        assertEquals("AMOUNT", cols[0].getColumnName());
        assertEquals("ORDER_ID", cols[1].getColumnName());
        // A select column's table carries the catalog table's resource name as its mapping name.
        assertEquals(orders.getResourceName(), cols[1].getTable().getMappingName());
        c.close();
    }
}
