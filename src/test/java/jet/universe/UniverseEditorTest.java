package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Test;

/**
 * The join layout of a catalog database: its tables, the joins drawn between them, the paths
 * that join two tables and the loops the joins make, kept in the file beside the catalog.
 */
public class UniverseEditorTest {

    private static JetUPrejoin join(String from, String to) {
        JetUPrejoin j = new JetUPrejoin();
        j.tableFrom.set(from);
        j.columnFrom.set("ID");
        j.tableTo.set(to);
        j.columnTo.set("ID");
        return j;
    }

    @Test
    public void joinsGivePathsAndLoopsAndAreSaved() throws Exception {
        String url = "jdbc:hsqldb:mem:universeeditor";
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE A (ID INT)");
        st.execute("CREATE TABLE B (ID INT)");
        st.execute("CREATE TABLE C (ID INT)");
        st.close();
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = catalog.addDatabase("Data");
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        db.addConnection(con);
        con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
        File dir = Files.createTempDirectory("uedit").toFile();
        catalog.SaveTo(new File(dir, "shop.cat"));

        UniverseEditor editor = new UniverseEditor(catalog);
        editor.addPrejoin(join("A", "B"), "Data");
        editor.addPrejoin(join("B", "C"), "Data");
        Vector joins = editor.getUPrejoins("Data");
        assertEquals(2, joins.size());
        assertFalse(editor.getLoops(joins));
        JetUPath[] paths = editor.getPaths(joins, new String[] { "A", "C" });
        assertEquals(1, paths.length);
        assertEquals(2, paths[0].getChildren().size());

        editor.addPrejoin(join("C", "A"), "Data");
        joins = editor.getUPrejoins("Data");
        assertTrue(editor.getLoops(joins));
        assertEquals(1, editor.getPrejoinLoops(joins).size());

        editor.saveToFile("Data");
        assertTrue(new File(dir, "shopData.pre").exists());
        assertEquals(3, new UniverseEditor(catalog).getUPrejoins("Data").size());
        c.close();
    }

    /**
     * Filtering a path whose joins make a cycle finds the route between the two tables: the search
     * meets the start table again from the far side of the cycle and goes on from there.
     */
    @Test
    public void filteringAPathWithACycleFindsTheRoute() throws Exception {
        JetUUniverse catalog = new JetUUniverse();
        catalog.SaveTo(new File(Files.createTempDirectory("ufilter").toFile(), "loop.cat"));
        JetUPath path = new JetUPath();
        path.add(join("A", "B"));
        path.add(join("B", "C"));
        path.add(join("C", "A"));
        path.add(join("C", "D"));
        Vector tables = new Vector();
        tables.addElement("A");
        tables.addElement("D");
        JetUPath route = new UniverseEditor(catalog).filterUPath(path, tables);
        assertEquals(3, route.getChildren().size());
        assertEquals("D", ((JetUPrejoin) route.getChildren().elementAt(2)).tableTo.get());
    }
}
