/*
 * Runs the query engine against catalogs that name a user data source class, here `ByRegion`,
 * backed by an in-memory HSQLDB table. The first test has `UQueryEngine.createEngine` pick a
 * `UUDSEngine` and calls `initialize`, `start`, `getResultSet` and `end` in that order.
 * `initialize` fills a parameter buffer keyed by upper-case name, and `start` has `ByRegion` run
 * with the parameter text after the value is put in. The second test adds a link whose main column
 * is no parameter and checks that the engine then adds the linked column to its column descriptors
 * after the fields asked for.
 */
package jet.universe.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import jet.datasource.JRColDesc;
import jet.datasource.JRUserDataSource;
import jet.report.JetRptSubLink;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;

import org.junit.Test;

import toolkit.db.ColumnInfo;

/** A user data source: the class the catalog names is made and given the parameter text, with the values put in. */
public class UUDSEngineTest {
    /**
     * Both the test and `ByRegion` connect to this same named in-memory database, so `ByRegion`
     * reads the `ORDERS` table the first test creates.
     */
    private static final String URL = "jdbc:hsqldb:mem:uudsengine";

    /** The user data source class of the test: the rows of the region its parameter names. */
    public static class ByRegion implements JRUserDataSource {
        /**
         * Kept open from `getResultSet` until `releaseResultSet`, because closing a JDBC
         * connection also closes the result set still being read.
         */
        private Connection con;

        /**
         * The parameter text is placed between the quotes of the `WHERE` clause, so the text
         * `WEST` selects the rows whose `REGION` is `WEST`, ordered by `ID`.
         */
        public ResultSet getResultSet(String param) {
            try {
                con = DriverManager.getConnection(URL, "SA", "");
                return con.createStatement().executeQuery("SELECT ID FROM ORDERS WHERE REGION = '" + param + "' ORDER BY ID");
            }
            catch (Exception e) {
                // This method declares no checked exception, so any failure is rethrown unchecked
                // with its cause.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Closes the connection opened by the last `getResultSet` call; an error while closing is
         * dropped.
         */
        public void releaseResultSet() {
            try {
                con.close();
            }
            catch (Exception e) {
            }
        }
    }

    @Test
    public void theClassGetsTheParameterTextWithItsValues() throws Exception {
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement st = c.createStatement();
        // Two regions are stored, and only ID 2 is `WEST`, so the engine must return exactly that
        // one row.
        st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10))");
        st.execute("INSERT INTO ORDERS VALUES (1, 'EAST'), (2, 'WEST'), (3, 'EAST')");

        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUUserDataSource uds = new JetUUserDataSource("Orders", "");
        uds.className.set(ByRegion.class.getName());
        // The text is a reference to the catalog parameter `Region` added below, not a region name
        // itself.
        uds.parameter.set("@Region");
        ColumnInfo id = new ColumnInfo();
        id.iIndex = 1;
        id.strName = "ID";
        id.iSQLType = Types.INTEGER;
        id.iPrecision = 10;
        uds.add(new JetUUDSField("ID", "", "", id));
        db.addDataSource(uds);
        // Parameter `Region` of type String with default `WEST`; the engine is expected to use
        // this default when it builds the text passed to `ByRegion`.
        db.addParameter(new JetUParameter("Region", "", "Region", "String", "WEST"));

        Vector fields = new Vector();
        fields.add("ID");
        // With no links given, the factory picks the engine for a user data source, which the next
        // line checks.
        UQueryEngine engine = UQueryEngine.createEngine(unvs, "Data", "Orders", fields, null, null, false);
        assertTrue(engine instanceof UUDSEngine);
        // `initialize` must come before `start`; it puts the parameter under the upper-case key
        // `REGION`.
        engine.initialize();
        assertTrue(engine.getParamsBuff().containsKey("REGION"));
        // `start` makes `ByRegion` run with `WEST` in place of `@Region`, so the result holds the
        // single row 2.
        engine.start();
        ResultSet rs = engine.getResultSet();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertTrue(!rs.next());
        engine.end();
        c.close();
    }

    /**
     * A link whose main column is no parameter is a local restriction: the engine reads the
     * linked column after the fields asked for, so the rows can be restricted where they are read.
     */
    @Test
    public void localLinkColumnIsReadAfterTheFields() throws Exception {
        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUUserDataSource uds = new JetUUserDataSource("Orders", "");
        uds.className.set(ByRegion.class.getName());
        // Plain text with no parameter reference, passed to `ByRegion` as it stands.
        uds.parameter.set("EAST");
        uds.add(new JetUUDSField("ID", "", "", column(1, "ID", Types.INTEGER)));
        uds.add(new JetUUDSField("REGION", "", "", column(2, "REGION", Types.VARCHAR)));
        db.addDataSource(uds);

        Vector fields = new Vector();
        fields.add("ID");
        Vector links = new Vector();
        // Links main column `MainRegion` to field `REGION` with `=`; the catalog has no parameter
        // named `MainRegion`, so the link is a local restriction.
        links.add(new JetRptSubLink("MainRegion", "=", "REGION"));
        UQueryEngine engine = UQueryEngine.createEngine(unvs, "Data", "Orders", fields, null, links, false);
        assertTrue(engine.haveLocalWhere());
        engine.initialize();
        JRColDesc[] cols = engine.getColDescs();
        // Three descriptors: the test checks only positions 1 and 2, the asked field `ID` followed
        // by the linked `REGION`.
        assertEquals(3, cols.length);
        assertEquals("ID", cols[1].getColName());
        assertEquals("REGION", cols[2].getColName());
    }

    /**
     * Builds a column description with the given index, name and SQL type, and precision 10.
     */
    private static ColumnInfo column(int index, String name, int type) {
        ColumnInfo c = new ColumnInfo();
        c.iIndex = index;
        c.strName = name;
        c.iSQLType = type;
        c.iPrecision = 10;
        return c;
    }
}
