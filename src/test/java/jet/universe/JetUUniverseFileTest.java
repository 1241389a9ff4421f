/*
 * Builds a catalog in memory with one database, a JDBC connection to an in-memory HSQLDB table and
 * a parameter, saves it with SaveTo and reads it back with LoadUniverse, checking each part. A
 * second test checks what afterInit sets for a parameter of an older catalog whose column is
 * empty.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/** A catalog saved to its file is read back with its database, connection, tables and parameters. */
public class JetUUniverseFileTest {

    @Test
    public void savedCatalogIsReadBack() throws Exception {
        // The mem: URL keeps the database inside this process, and ORDERS is created first so that
        // the connection below has a table in schema PUBLIC to list.
        String url = "jdbc:hsqldb:mem:catalogfile";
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
        con.addTableViews(null, "PUBLIC", "ORDERS", JetUUniverse.TYPE_TABLE);
        db.addParameter(new JetUParameter("Region", "", "Region", "String", "EAST"));

        // The nanoTime suffix gives each run a folder of its own, so files from earlier runs are
        // not read back.
        File dir = new File(System.getProperty("java.io.tmpdir"), "catfile" + System.nanoTime());
        dir.mkdirs();
        File file = new File(dir, "shop.cat");
        assertTrue(catalog.SaveTo(file));
        assertTrue(file.length() > 0);

        // LoadUniverse takes the folder and the file name as separate arguments.
        JetUUniverse read = JetUUniverse.LoadUniverse(dir.getPath(), "shop.cat");
        JetUDatabase db2 = read.getDatabase("Data");
        assertNotNull(db2);
        JetUJDBCConnection con2 = (JetUJDBCConnection) db2.getConnection();
        assertEquals(url, con2.getURL());
        assertEquals(1, con2.getTableViews().size());
        assertEquals("EAST", db2.getParameterByResourceName("Region").getParamDesc().getValue().toString());
        c.close();
    }

    @Test
    public void olderCatalogParameterWithAnEmptyColumnKeepsTypeIn() {
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = new JetUDatabase("Data", "");
        catalog.add(db);
        JetUParameter p = new JetUParameter("Region", "", "Region", "String", "EAST");
        db.addParameter(p);
        // The catalog is marked with an older version number before afterInit runs, and the test
        // name describes this as an older catalog.
        catalog.setVersion(65550);
        // an empty text read from a file is not the literal ""
        p.column.set(new String(""));
        // For this older catalog with an empty column, afterInit is expected to set whenOutOfRange
        // to 1 and to allow typing a value in.
        p.afterInit();
        assertEquals(1, p.whenOutOfRange.get());
        assertTrue(p.allowTypeIn.get());
    }
}
