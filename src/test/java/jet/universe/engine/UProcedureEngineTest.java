/*
 * Runs a stored procedure of the catalog through the query engine on an in-memory HSQLDB database.
 * The test creates a procedure that returns a cursor of IDs for a region. It describes the
 * procedure in the catalog with one input parameter and one result field, and adds a catalog
 * parameter of the same name. createEngine then gives a UProcedureEngine, which is driven through
 * initialize, start, getResultSet and end.
 */
package jet.universe.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcField;
import jet.universe.JetUProcParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class UProcedureEngineTest {

    /** A stored procedure of the catalog runs on its JDBC connection with the catalog parameter's value bound. */
    @Test
    public void procedureRunsWithParameter() throws Exception {
        String url = "jdbc:hsqldb:mem:uprocengine";
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10))");
        st.execute("INSERT INTO ORDERS VALUES (1, 'EAST'), (2, 'WEST'), (3, 'EAST')");
        // The WITH RETURN cursor, left open, together with DYNAMIC RESULT SETS 1, makes the call
        // return the region's IDs ordered by ID.
        st.execute("CREATE PROCEDURE BYREGION(IN R VARCHAR(10)) READS SQL DATA DYNAMIC RESULT SETS 1 "
            + "BEGIN ATOMIC DECLARE CUR CURSOR WITH RETURN FOR SELECT ID FROM ORDERS WHERE REGION = R ORDER BY ID; "
            + "OPEN CUR; END");

        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUJDBCConnection con = db.addConnection("Con", "", url, "SA", "", 0, "org.hsqldb.jdbc.JDBCDriver");
        JetUProcedure proc = new JetUProcedure("ByRegion", "");
        proc.procedureName.set("BYREGION");
        // The procedure parameter Region shares its name with the catalog parameter added below,
        // which supplies its value EAST.
        proc.add(new JetUProcParameter("Region", "", 1, 10, 0, 10));
        proc.add(new JetUProcField("ID", "", 1, "BYREGION", new DbColDesc("ID", Types.INTEGER, 10, 0, 1)));
        con.addProcedure(proc);
        db.addParameter(new JetUParameter("Region", "", "Region", "String", "EAST"));

        Vector fields = new Vector();
        fields.add("ID");
        UQueryEngine engine = UQueryEngine.createEngine(unvs, "Data", "ByRegion", fields, null, null, false);
        assertTrue(engine instanceof UProcedureEngine);
        // The engine for a procedure reports that it cannot reorder the result.
        assertFalse(engine.supportOrderBy());
        engine.initialize();
        // After initialize, the parameter is buffered under its upper-case name.
        assertTrue(engine.getParamsBuff().containsKey("REGION"));
        engine.start();
        // The call uses JDBC escape syntax, with one placeholder for the one procedure parameter.
        assertEquals("{call BYREGION(?)}", engine.getRawSqlStatement());
        ResultSet rs = engine.getResultSet();
        Vector ids = new Vector();
        while (rs.next())
            ids.add(Integer.valueOf(rs.getInt(1)));
        engine.end();
        // The EAST rows are 1 and 3, in the cursor's order by ID.
        assertEquals("[1, 3]", ids.toString());
        // The procedure is dropped before the connection is closed, so no procedure is left in the
        // shared in-memory database.
        st.execute("DROP PROCEDURE BYREGION");
        c.close();
    }
}
