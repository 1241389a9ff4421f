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

import java.util.Hashtable;

import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.formula.FormulaInfo;
import jet.formula.JavaFormula;
import jet.universe.JetUFormula;
import jet.connect.RecordFilter;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine8.dbbuffer.RecordImpl;
import jet.datasource.JRHierarchicalDataset;
import jet.universe.JetUDatabase;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;

import org.junit.Test;

public class UHDSEngineTest {

    /**
     * Adds to the database the data source Shop on a file of the XML: the table order (attribute
     * OrderId, Customer) and below it the table line (Qty).
     */
    public static void addShop(JetUDatabase db, String xml) throws Exception {
        File f = File.createTempFile("hds", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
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
    }

    /**
     * The fields asked for span both tables: OrderId and Customer of order, and Qty of line.
     */
    private static UQueryEngine engine(String xml) throws Exception {
        JetUUniverse unvs = new JetUUniverse();
        addShop(unvs.addDatabase("Data"), xml);
        Vector fields = new Vector();
        fields.add("OrderId");
        fields.add("Customer");
        fields.add("Qty");
        return UQueryEngine.createEngine(unvs, "Data", "Shop", fields, null, null, false);
    }

    /**
     * The XML of a hierarchical data source is read into its tables: the document is the one row
     * of the top table, with attributes, texts and rows below a row.
     */
    @Test
    public void readsRowsAndSubRows() throws Exception {
        UQueryEngine e = engine("<orders><order id='7'><customer>Ann</customer>"
            + "<line><qty>2</qty></line><line><qty>5</qty></line></order>"
            + "<order id='8'><customer>Bob</customer></order></orders>");
        assertTrue(e instanceof UHDSEngine);
        UHDSEngine hds = (UHDSEngine) e;
        hds.initialize();
        hds.start();
        JRHierarchicalDataset document = hds.getHierarchicalDataset();
        // The document is the single row above the orders, which are reached only through
        // getSubDataset.
        assertTrue(document.next());
        JRHierarchicalDataset orders = document.getSubDataset("order");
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
        // An order with no line elements gives no sub dataset at all, rather than an empty one.
        assertNull(orders.getSubDataset("line"));
        assertFalse(orders.next());
        assertFalse(document.next());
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

    /**
     * The security policy of the query is a filter of the rows read: a row passes when it meets
     * the policy's condition, with the report's parameters.
     */
    @Test
    public void securityPolicyFiltersTheRowsRead() throws Exception {
        UHDSEngine hds = (UHDSEngine) engine("<orders/>");
        // Without a policy there is no local filter.
        assertNull(hds.getLocalSecFilter());
        IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        hds.setSecPolicy(ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.EQUALS),
            ef.createReference("Customer"), ef.createConstant("Ann")));
        RecordFilter filter = hds.getLocalSecFilter();
        // Parameters are set before accept, here as an empty table because the policy uses none.
        filter.setParameters(new Hashtable());
        // The policy's reference names Customer, and this row holds Customer in its first cell.
        RecordImpl row = new RecordImpl(new RecordModelInfo(new DbColDesc[] {
            new DbColDesc("Customer", Types.VARCHAR, 10, 0, 1), new DbColDesc("OrderId", Types.INTEGER, 10, 0, 1)}));
        row.getCell(0).setValue("Ann");
        row.getCell(1).setValue("7");
        assertTrue(filter.accept(row));
        row.getCell(0).setValue("Bob");
        assertFalse(filter.accept(row));
    }

    /**
     * The where formula of a branch filters the rows read: it is computed on each row that has
     * the fields it refers to, with the formula class of the catalog, and a row passes when it
     * gives true.
     */
    @Test
    public void whereFormulaFiltersTheRowsThatHaveItsFields() throws Exception {
        UHDSEngine hds = (UHDSEngine) engine("<orders/>");
        // The formula's text is not what runs. refDBfield lists Qty, the field a row must have for
        // the formula to apply.
        JetUFormula big = new JetUFormula("Big", "", "@Qty > 3");
        big.formulainfo = new FormulaInfo();
        big.formulainfo.refDBfield.add("Qty");
        hds.unvs.getDatabase("Data").addFormula(big);
        Hashtable wheres = new Hashtable();
        // The key is the formula name and the value is the branch, order.line, whose rows it
        // filters.
        wheres.put("Big", "order.line");
        hds.setFormulaWhere(wheres);
        // the compiled formula class of the catalog: Big is Qty > @MIN, the parameter's value
        hds.setJavaFormula(new JavaFormula() {
            public DbValue execFormula(String name, int index) {
                DbValue qty = getRecord().getCell("Qty");
                // params is the table set on the filter. The cast holds because an Integer
                // parameter's descriptor is a DbBigInt.
                long min = ((DbBigInt) params.get("MIN")).get();
                return new DbBit(new DbColDesc("B", Types.BIT, 1, 0, 1), ((DbInteger) qty).get() > min);
            }

            public boolean hasFormula(String name) {
                return "Big".equals(name);
            }
        });
        RecordFilter filter = hds.getLocalSecFilter();
        Hashtable params = new Hashtable();
        // MIN is 3, so Qty 5 passes and Qty 2 fails.
        params.put("MIN", new JetUParameter("MIN", "", "MIN", "Integer", "3").getParamDesc());
        filter.setParameters(params);
        RecordImpl line = new RecordImpl(new RecordModelInfo(new DbColDesc[] {
            new DbColDesc("OrderId", Types.INTEGER, 10, 0, 1), new DbColDesc("Qty", Types.INTEGER, 10, 0, 1)}));
        line.getCell(0).setValue("7");
        line.getCell(1).setValue("5");
        assertTrue(filter.accept(line));
        line.getCell(1).setValue("2");
        assertFalse(filter.accept(line));
        // an order row has no Qty: the formula of the lines does not apply to it
        RecordImpl order = new RecordImpl(new RecordModelInfo(new DbColDesc[] {
            new DbColDesc("OrderId", Types.INTEGER, 10, 0, 1)}));
        order.getCell(0).setValue("7");
        assertTrue(filter.accept(order));
    }
}
