/*
 * Checks the text `RptPsqlQuery` builds from the search condition groups of a loaded `WHERE`
 * clause for a given list of parameter names that are null. Lines joined by `AND` form a group,
 * and groups are joined by `OR`; a group of more than one line is written in parentheses. When
 * `bIgnorePredicateIfParamIsNull` is set, lines referring to a listed parameter are dropped, a
 * group left with no line is dropped with its `OR`, and a group left with one line loses its
 * parentheses.
 */
package jet.universe.psql;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import toolkit.db.query.parser.QueryParser;

/**
 * The text of a query's search condition groups leaves out, when the query ignores predicates of
 * null parameters, the lines that refer to a null parameter, and a group left empty.
 */
public class RptPsqlQuerySearchGroupsTest {
    private static final String URL = "jdbc:hsqldb:mem:searchgroupstest";

    /**
     * A single table with three integer columns; these tests only build text and never read rows.
     */
    @BeforeClass
    public static void createTable() throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE T (A INT, B INT, C INT)");
        st.close();
        c.close();
    }

    /**
     * Loads `SELECT T.A FROM T WHERE` plus the given text, then sets the flag that decides whether
     * predicates on null parameters are dropped.
     */
    private static RptPsqlQuery query(String where, boolean ignoreNullPredicates) throws Exception {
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
        q.reloadFromQueryTree(QueryParser.parse("SELECT T.A FROM T WHERE " + where));
        q.bIgnorePredicateIfParamIsNull = ignoreNullPredicates;
        return q;
    }

    /**
     * Names `P` as the null parameter.
     */
    private static Vector nullP() {
        Vector v = new Vector();
        v.add("P");
        return v;
    }

    @Test
    public void linesOfANullParameterAreLeftOut() throws Exception {
        RptPsqlQuery q = query("T.A = 1 AND T.B > @P OR T.C = 2", true);
        // With no null parameters nothing is dropped; the two-line group `T.A = 1 AND T.B > @P` is
        // wrapped in parentheses.
        assertEquals("(T.A = 1 AND T.B > @P) OR T.C = 2", q.getStringOfSearchConditionGroups(new Vector()));
        // `T.B > @P` is dropped, and the first group, left with one line, is written without
        // parentheses.
        assertEquals("T.A = 1 OR T.C = 2", q.getStringOfSearchConditionGroups(nullP()));
    }

    @Test
    public void aGroupLeftEmptyIsDropped() throws Exception {
        // The first group held only the line on `P`, so it disappears along with the `OR` before
        // `T.C = 2`.
        assertEquals("T.C = 2", query("T.B > @P OR T.C = 2", true).getStringOfSearchConditionGroups(nullP()));
    }

    @Test
    public void aQueryThatKeepsNullPredicatesKeepsThem() throws Exception {
        // With the flag off, the line on `P` stays even though `P` is listed as null.
        assertEquals("T.B > @P OR T.C = 2", query("T.B > @P OR T.C = 2", false).getStringOfSearchConditionGroups(nullP()));
    }
}
