/*
 * Builds catalog queries from parsed SQL over an in-memory HSQLDB database, then compares the
 * statement text they produce and the rows it returns. `getRawQueryString` keeps parameter
 * references, while `getSQL` puts the parameter values in. Unions naming other catalog queries are
 * appended only when the catalog has such a query. A new set of values reaches the SQL after
 * `setReparse` and a fresh `prepareWhereClauseString`. The `run` helper executes a statement and
 * lists its first column so rows can be compared as one string.
 */
package jet.universe.psql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import toolkit.db.PsqlUnion;
import toolkit.db.query.parser.QueryParser;

/** The statement a catalog query builds runs on its database, with its parameters, unions and joins. */
public class RptPsqlQuerySQLTest {
    private static final String URL = "jdbc:hsqldb:mem:sqltest";

    /**
     * The data fixes the expected rows: only order 2 (amount 50) exceeds 10, `OLD_ORDERS` adds
     * order 3, and sale 8 refers to a customer that does not exist, so inner joins keep only sale
     * 7 while left joins keep 7 and 8.
     */
    @BeforeClass
    public static void createTables() throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS (ORDER_ID INT PRIMARY KEY, AMOUNT INT)");
        st.execute("CREATE TABLE OLD_ORDERS (ORDER_ID INT PRIMARY KEY, AMOUNT INT)");
        st.execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        st.execute("CREATE TABLE SALES (SALE_ID INT PRIMARY KEY, CUST_ID INT)");
        st.execute("INSERT INTO ORDERS VALUES (1, 5), (2, 50)");
        st.execute("INSERT INTO OLD_ORDERS VALUES (3, 70)");
        st.execute("INSERT INTO CUSTOMERS VALUES (1, 'Ann')");
        st.execute("INSERT INTO SALES VALUES (7, 1), (8, 2)");
        st.close();
        c.close();
    }

    /**
     * A default database whose connection reads its support info before loading every table of
     * `PUBLIC`.
     */
    private static JetUDatabase catalog() throws Exception {
        JetUUniverse u = new JetUUniverse();
        JetUDatabase db = new JetUDatabase("", "");
        db.setDefaultDB(true);
        u.add(db);
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
        db.addConnection(con);
        con.fetchSupportInfo();
        con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
        return db;
    }

    /**
     * Loads the SQL into a new query bound to the catalog, then prepares its `WHERE` text before
     * the query is handed back.
     */
    private static RptPsqlQuery query(JetUDatabase db, String name, String sql) throws Exception {
        RptPsqlQuery q = new RptPsqlQuery(name);
        q.setUniverse(db.getUniverse(), db.getResourceName());
        q.setUConnection(db.getConnection());
        q.reloadFromQueryTree(QueryParser.parse(sql));
        q.prepareWhereClauseString(false);
        return q;
    }

    /** The first column of the rows of the statement, in order. */
    private static String run(String sql) throws Exception {
        Connection c = DriverManager.getConnection(URL, "SA", "");
        // `ORDER BY 1` fixes the row order, and the values are joined by single spaces, so rows 2
        // and 3 give "2 3".
        ResultSet rs = c.createStatement().executeQuery(sql + " ORDER BY 1");
        StringBuffer sb = new StringBuffer();
        while (rs.next())
            sb.append(sb.length() == 0 ? "" : " ").append(rs.getString(1));
        c.close();
        return sb.toString();
    }

    @Test
    public void statementWithParameterAndUnionRuns() throws Exception {
        JetUDatabase db = catalog();
        // Parameter `Min`, type Integer, default 10.
        db.addParameter(new JetUParameter("Min", "", "Min", "Integer", "10"));
        // Registering `Old` in the catalog lets a union name it.
        db.addQuery(new JetUQuery("Old", query(db, "Old", "SELECT OLD_ORDERS.ORDER_ID FROM OLD_ORDERS")));

        RptPsqlQuery q = query(db, "Big", "SELECT ORDERS.ORDER_ID FROM ORDERS WHERE ORDERS.AMOUNT > @Min");
        // The raw form keeps `@Min`, while `getSQL` puts in the default 10.
        assertEquals("SELECT ORDERS.ORDER_ID FROM ORDERS WHERE (ORDERS.AMOUNT > @Min)", q.getRawQueryString(false));
        assertEquals("SELECT ORDERS.ORDER_ID FROM ORDERS WHERE (ORDERS.AMOUNT > 10)", q.getSQL());
        // a union naming no query of the catalog is left out
        q.getUnionVector().addElement(new PsqlUnion("Old", true));
        // The `true` flag of `Old` shows in the output as `UNION ALL`.
        q.getUnionVector().addElement(new PsqlUnion("Missing", false));
        String sql = q.getSQL();
        assertEquals("SELECT ORDERS.ORDER_ID FROM ORDERS WHERE (ORDERS.AMOUNT > 10)"
                + " UNION ALL SELECT OLD_ORDERS.ORDER_ID FROM OLD_ORDERS", sql);
        // the raw form keeps the parameter reference
        assertEquals("SELECT ORDERS.ORDER_ID FROM ORDERS WHERE (ORDERS.AMOUNT > @Min)"
                + " UNION ALL SELECT OLD_ORDERS.ORDER_ID\nFROM OLD_ORDERS", q.getRawQueryString(false));
        // Order 2 comes from `ORDERS` (50 > 10) and order 3 from the union with `OLD_ORDERS`.
        assertEquals("2 3", run(sql));
    }

    /**
     * A join of the WHERE clause and an outer join written JOIN ... ON keep their conditions, and a
     * column of a table with a correlation name is qualified by that name.
     */
    @Test
    public void joinsAndCorrelationNamesRun() throws Exception {
        JetUDatabase db = catalog();
        // A join written in `WHERE` stays there in parentheses, and the tables are listed with a
        // comma and no space.
        String where = query(db, "W", "SELECT SALES.SALE_ID FROM SALES, CUSTOMERS WHERE SALES.CUST_ID = CUSTOMERS.ID").getSQL();
        assertEquals("SELECT SALES.SALE_ID FROM SALES,CUSTOMERS WHERE (SALES.CUST_ID = CUSTOMERS.ID)", where);
        // Only sale 7 has a matching customer.
        assertEquals("7", run(where));
        String outer = query(db, "L", "SELECT SALES.SALE_ID FROM SALES LEFT OUTER JOIN CUSTOMERS ON SALES.CUST_ID = CUSTOMERS.ID").getSQL();
        assertEquals("SELECT SALES.SALE_ID FROM SALES LEFT OUTER JOIN CUSTOMERS ON (SALES.CUST_ID = CUSTOMERS.ID)", outer);
        // The left join keeps sale 8 although it has no customer.
        assertEquals("7 8", run(outer));
        // The correlation name `s` is kept in `FROM` and qualifies the columns.
        String alias = query(db, "A", "SELECT s.SALE_ID FROM SALES s WHERE s.CUST_ID = 2").getSQL();
        assertEquals("SELECT s.SALE_ID FROM SALES s WHERE (s.CUST_ID = 2)", alias);
        assertEquals("8", run(alias));
    }

    /**
     * The condition of a query just loaded reaches its SQL with the parameter's default value, and
     * with the value given once the query is prepared again with it.
     */
    @Test
    public void conditionOnAParameterTakesTheValueGiven() throws Exception {
        JetUDatabase db = catalog();
        JetUParameter min = new JetUParameter("Min", "", "Min", "Integer", "10");
        db.addParameter(min);
        RptPsqlQuery q = new RptPsqlQuery("Big");
        q.setUniverse(db.getUniverse(), db.getResourceName());
        q.setUConnection(db.getConnection());
        // No `prepareWhereClauseString` call follows the reload, yet `getSQL` below already uses
        // the default 10, giving only order 2.
        q.reloadFromQueryTree(QueryParser.parse("SELECT ORDERS.ORDER_ID FROM ORDERS WHERE ORDERS.AMOUNT > @Min"));
        assertEquals("2", run(q.getSQL()));
        Hashtable values = new Hashtable();
        // The value is set on a `ParamDesc` taken from the parameter and stored under the
        // upper-case name `MIN`.
        ParamDesc value = min.getParamDesc();
        value.setValue("1", Locale.getDefault());
        values.put("MIN", value);
        // `setReparse` comes before preparing again with the table of values, after which `getSQL`
        // shows 1 instead of 10.
        q.setReparse();
        q.prepareWhereClauseString(values, false);
        assertEquals("SELECT ORDERS.ORDER_ID FROM ORDERS WHERE (ORDERS.AMOUNT > 1)", q.getSQL());
        // Both amounts, 5 and 50, exceed 1.
        assertEquals("1 2", run(q.getSQL()));
    }

    /** An empty statement of the user, as read back from a catalog, leaves the generated one in place. */
    @Test
    public void emptyUserStatementKeepsTheGeneratedOne() throws Exception {
        RptPsqlQuery q = query(catalog(), "Q", "SELECT ORDERS.ORDER_ID FROM ORDERS");
        // `new String("")` is an empty string that is not the same object as the literal `""`, so
        // the check does not depend on identity with that constant.
        q.setUserDefinedQueryStmt(new String(""));
        assertEquals("SELECT ORDERS.ORDER_ID FROM ORDERS", q.getRawQueryString(false));
    }
}
