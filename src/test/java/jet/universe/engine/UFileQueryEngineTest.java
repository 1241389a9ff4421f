/*
 * Runs SQL that the user wrote for a catalog through the query engine, against in-memory HSQLDB
 * databases. Each test builds a catalog with one database, a JDBC connection, a FileQuery with its
 * result fields and catalog parameters. It then gets an engine from UQueryEngine.createEngine and
 * checks the rows returned. The engine is driven in the order initialize, start, getResultSet,
 * end. Where condition and parameter values are set between initialize and start, and the order by
 * between start and getResultSet.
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

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.formula.fArray;
import jet.report.JetRptSubLink;
import jet.universe.JetUDatabase;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFileQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;
import jet.universe.psql.FileQuery;

import org.junit.Test;

public class UFileQueryEngineTest {

    /**
     * A query the user wrote runs on its JDBC connection: its "@name" parameter is bound, the
     * additional where and the order by name its result columns, the row limit goes to the driver.
     */
    @Test
    public void runsStatementWithParameterWhereAndOrder() throws Exception {
        // Each test uses its own in-memory database name, so the CREATE TABLE statements of
        // different tests do not collide.
        String url = "jdbc:hsqldb:mem:ufileengine";
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10), AMOUNT INT)");
        // The EAST rows are IDs 1, 3 and 4, with amounts 5, 9 and 1.
        st.execute("INSERT INTO ORDERS VALUES (1, 'EAST', 5), (2, 'WEST', 7), (3, 'EAST', 9), (4, 'EAST', 1)");

        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUJDBCConnection con = db.addConnection("Con", "", url, "SA", "", 0, "org.hsqldb.jdbc.JDBCDriver");
        FileQuery fq = new FileQuery();
        // @Region is the marker that the engine fills from the catalog parameter of that name.
        fq.setStatement("SELECT ID, AMOUNT FROM ORDERS WHERE REGION = @Region");
        JetUFileQuery q = con.addFileQuery("ByRegion", fq);
        q.add(new JetUFileQueryField("ID", "", 1, "ORDERS", new DbColDesc("ID", Types.INTEGER, 10, 0, 1)));
        q.add(new JetUFileQueryField("AMOUNT", "", 2, "ORDERS", new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1)));
        // No value is set on the engine, so the default EAST is the one used.
        db.addParameter(new JetUParameter("Region", "", "Region", "String", "EAST"));

        // Only ID is requested, although the where condition and the order by below use AMOUNT.
        Vector fields = new Vector();
        fields.add("ID");
        UQueryEngine engine = UQueryEngine.createEngine(unvs, "Data", "ByRegion", fields, null, null, false);
        // A FileQuery on a JDBC connection gives a UFileQueryEngine.
        assertTrue(engine instanceof UFileQueryEngine);
        engine.initialize();
        // The extra condition drops ID 4, whose amount is 1.
        engine.setAddtionWhereString("AMOUNT > 2");
        engine.start();
        Vector order = new Vector();
        order.add("AMOUNT");
        Vector seq = new Vector();
        seq.add("DESC");
        // Descending by AMOUNT puts ID 3 (amount 9) before ID 1 (amount 5).
        engine.setOrderBy(order, seq);
        ResultSet rs = engine.getResultSet();
        Vector ids = new Vector();
        while (rs.next())
            ids.add(Integer.valueOf(rs.getInt("ID")));
        // Trace: EAST gives 1, 3 and 4; AMOUNT > 2 keeps 1 and 3; descending order gives [3, 1].
        assertEquals("[3, 1]", ids.toString());
        // The statement text shows the parameter replaced by its quoted value.
        assertTrue(engine.getSqlStatement().indexOf("'EAST'") > 0);
        assertEquals(1, engine.getDbFldsBackIndex()[1]);
        assertEquals(-1, engine.getDbFldsBackIndex()[2]);
        engine.end();
        c.close();
    }

    /** A link whose main column is a catalog parameter becomes a condition bound to the parameter's value. */
    @Test
    public void parameterLinkFiltersRows() throws Exception {
        String url = "jdbc:hsqldb:mem:ufileenginelink";
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10))");
        // Only ID 2 is WEST.
        st.execute("INSERT INTO ORDERS VALUES (1, 'EAST'), (2, 'WEST'), (3, 'EAST')");

        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUJDBCConnection con = db.addConnection("Con", "", url, "SA", "", 0, "org.hsqldb.jdbc.JDBCDriver");
        FileQuery fq = new FileQuery();
        fq.setStatement("SELECT ID, REGION FROM ORDERS");
        JetUFileQuery q = con.addFileQuery("All", fq);
        q.add(new JetUFileQueryField("ID", "", 1, "ORDERS", new DbColDesc("ID", Types.INTEGER, 10, 0, 1)));
        q.add(new JetUFileQueryField("REGION", "", 2, "ORDERS", new DbColDesc("REGION", Types.VARCHAR, 10, 0, 1)));
        // The default WEST is the value that the link condition gets.
        db.addParameter(new JetUParameter("Region", "", "Region", "String", "WEST"));

        Vector fields = new Vector();
        fields.add("ID");
        Vector links = new Vector();
        links.add(new JetRptSubLink("Region", "=", "REGION"));
        UQueryEngine engine = UQueryEngine.createEngine(unvs, "Data", "All", fields, null, links, false);
        engine.initialize();
        // After initialize, the link's parameter is buffered under the upper-case column name
        // REGION.
        assertTrue(engine.getParamsBuff().containsKey("REGION"));
        engine.start();
        ResultSet rs = engine.getResultSet();
        // Exactly one row comes back, and it is ID 2.
        assertTrue(rs.next());
        assertEquals(2, rs.getInt("ID"));
        assertTrue(!rs.next());
        engine.end();
        c.close();
    }

    /**
     * A parameter of several values gets a marker each in the statement the user wrote, and a
     * link to it becomes a condition that the column is one of them.
     */
    @Test
    public void multipleValueBindsEachElement() throws Exception {
        String url = "jdbc:hsqldb:mem:ufileenginemulti";
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10))");
        st.execute("INSERT INTO ORDERS VALUES (1, 'EAST'), (2, 'WEST'), (3, 'NORTH'), (4, 'SOUTH')");

        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUJDBCConnection con = db.addConnection("Con", "", url, "SA", "", 0, "org.hsqldb.jdbc.JDBCDriver");
        FileQuery fq = new FileQuery();
        // @Region sits inside IN (...) and needs one marker per value, while @Region2 is a single
        // Integer.
        fq.setStatement("SELECT ID, REGION FROM ORDERS WHERE REGION IN (@Region) OR ID = @Region2");
        JetUFileQuery q = con.addFileQuery("Some", fq);
        q.add(new JetUFileQueryField("ID", "", 1, "ORDERS", new DbColDesc("ID", Types.INTEGER, 10, 0, 1)));
        q.add(new JetUFileQueryField("REGION", "", 2, "ORDERS", new DbColDesc("REGION", Types.VARCHAR, 10, 0, 1)));
        JetUParameter p = new JetUParameter("Region", "", "Region", "String", "EAST");
        p.isMultipleValue.set(true);
        db.addParameter(p);
        db.addParameter(new JetUParameter("Region2", "", "Region2", "Integer", "0"));
        // Kept is never named in the statement and acts only through the link below.
        JetUParameter kept = new JetUParameter("Kept", "", "Kept", "String", "EAST");
        kept.isMultipleValue.set(true);
        db.addParameter(kept);

        Vector fields = new Vector();
        fields.add("ID");
        Vector links = new Vector();
        links.add(new JetRptSubLink("Kept", "=", "REGION"));
        UQueryEngine engine = UQueryEngine.createEngine(unvs, "Data", "Some", fields, null, links, false);
        engine.initialize();
        // Values set after initialize and before start decide the rows, in place of the one-value
        // defaults.
        engine.setParameterValue("Region", values("EAST", "NORTH", "SOUTH"));
        engine.setParameterValue("Kept", values("NORTH", "SOUTH", "WEST"));
        engine.start();
        ResultSet rs = engine.getResultSet();
        Vector ids = new Vector();
        while (rs.next())
            ids.add(Integer.valueOf(rs.getInt("ID")));
        // Trace: Region keeps 1, 3 and 4, while ID = 0 matches nothing; the Kept link allows
        // NORTH, SOUTH and WEST, which leaves 3 and 4.
        assertEquals("[3, 4]", ids.toString());
        engine.end();
        c.close();
    }

    /** A comment runs from the first "--" of a line to its end; the next line stays in the statement. */
    @Test
    public void commentEndsWithItsLine() {
        // The second -- already lies inside the comment, and FROM ORDERS on the next line is kept.
        assertEquals("SELECT ID FROM ORDERS ", FileQuery.removeString("SELECT ID -- key -- id\nFROM ORDERS"));
    }

    /**
     * Builds a three-element string array, the value form of a parameter with several values.
     */
    private static fArray values(String a, String b, String c) {
        fArray v = new fArray(new DbColDesc("V", Types.VARCHAR, 10, 0, 1));
        v.set(new DbValue[] {new DbChar(a), new DbChar(b), new DbChar(c)});
        return v;
    }
}
