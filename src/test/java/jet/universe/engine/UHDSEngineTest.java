package jet.universe.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.sql.Types;
import java.util.Vector;

import jet.datasource.JRHierarchicalDataset;
import jet.universe.JetUDatabase;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;

import org.junit.Test;

public class UHDSEngineTest {

    private static UQueryEngine engine(String xml) throws Exception {
        File f = File.createTempFile("hds", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUHierDataSource hds = new JetUHierDataSource("Shop", "");
        hds.uri.set(f.getPath());
        JetUHDSTable order = new JetUHDSTable("order", "");
        JetUHDSField id = new JetUHDSField("OrderId", "", "id", Types.INTEGER);
        id.attribute.set(true);
        order.add(id);
        order.add(new JetUHDSField("Customer", "", "customer", Types.VARCHAR));
        JetUHDSTable line = new JetUHDSTable("line", "");
        line.add(new JetUHDSField("Qty", "", "qty", Types.INTEGER));
        order.add(line);
        hds.add(order);
        db.addHierDataSource(hds);
        Vector fields = new Vector();
        fields.add("OrderId");
        fields.add("Customer");
        fields.add("Qty");
        return UQueryEngine.createEngine(unvs, "Data", "Shop", fields, null, null, false);
    }

    /** The XML of a hierarchical data source is read into its tables: attributes, texts and rows below a row. */
    @Test
    public void readsRowsAndSubRows() throws Exception {
        UQueryEngine e = engine("<orders><order id='7'><customer>Ann</customer>"
            + "<line><qty>2</qty></line><line><qty>5</qty></line></order>"
            + "<order id='8'><customer>Bob</customer></order></orders>");
        assertTrue(e instanceof UHDSEngine);
        UHDSEngine hds = (UHDSEngine) e;
        hds.initialize();
        hds.start();
        JRHierarchicalDataset orders = hds.getHierarchicalDataset();
        assertTrue(orders.next());
        assertEquals(Integer.valueOf(7), orders.getObject("OrderId"));
        assertEquals("Ann", orders.getObject("Customer"));
        JRHierarchicalDataset lines = orders.getSubDataset("line");
        assertTrue(lines.next());
        assertEquals(Integer.valueOf(2), lines.getObject("Qty"));
        assertTrue(lines.next());
        assertEquals(Integer.valueOf(5), lines.getObject("Qty"));
        assertFalse(lines.next());
        assertTrue(orders.next());
        assertEquals("Bob", orders.getObject("Customer"));
        assertNull(orders.getSubDataset("line"));
        assertFalse(orders.next());
    }

    /** A query the catalog does not hold is refused. */
    @Test
    public void unknownQueryRefused() throws Exception {
        try {
            UQueryEngine.createEngine(new JetUUniverse(), "Data", "NoSuch", new Vector(), null, null, false);
            fail();
        } catch (CannotFindQuery expected) {
        }
    }
}
