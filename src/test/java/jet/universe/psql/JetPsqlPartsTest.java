/*
 * Round-trips the parts of a query model through their saved `JetPsql*` forms: each is filled by
 * `init` from a toolkit object, then turned back by its `make` method. The checks show which
 * values survive the trip. They also show how references between parts are kept: a column names
 * its table by mapping name and index instead of holding the table object, and a join holds its
 * tables by position in the table vector and its columns by name.
 */
package jet.universe.psql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;

/** The saved forms of the parts of a query give back the parts they were made from. */
public class JetPsqlPartsTest {

    /**
     * Helper: a table in qualifier `cat`, owner `dbo`, with one INTEGER column `ID` whose mapping
     * name is the table's mapping name plus `_ID`, e.g. `Orders` gives `Orders_ID`.
     */
    private static PsqlTable table(String name, String mappingName, String corr) {
        PsqlTable t = new PsqlTable("cat", "dbo", name, mappingName);
        t.setCorrelationName(corr);
        PsqlColumn c = new PsqlColumn("ID", java.sql.Types.INTEGER, "INT", 10, 10, 0, 10, 0, null, false);
        c.setMappingName(mappingName + "_ID");
        t.addPsqlColumn(c);
        return t;
    }

    @Test
    public void tableKeepsItsNames() {
        JetPsqlTable jt = new JetPsqlTable();
        jt.init(table("ORDERS", "Orders", "o"));
        PsqlTable t = jt.makePsqlTable(1);
        assertEquals("cat", t.getQualifier());
        assertEquals("dbo", t.getOwner());
        assertEquals("ORDERS", t.getName());
        assertEquals("Orders", t.getMappingName());
        assertEquals("o", t.getCorrelationName());
    }

    /** A column names its table by the table's mapping name and index; conditions are kept by row. */
    @Test
    public void selectColumnKeepsItsTableAndConditions() {
        PsqlTable t = table("ORDERS", "Orders", null);
        // A selected column that holds the table object and its first column, `ID`.
        PsqlSelColumn col = new PsqlSelColumn(t, (PsqlColumn) t.getColumns().elementAt(0));
        col.setSuperMappingName("Orders_ID");
        col.vConditions.addElement("> 1");
        // An empty condition row is kept as well, so two rows come back, not one.
        col.vConditions.addElement("");
        JetPsqlSelColumn jc = new JetPsqlSelColumn();
        // The index given here comes back as the column's `tableIndex`.
        jc.init(col, 0);
        PsqlSelColumn back = jc.makePsqlSelColumn(1);
        // The rebuilt column holds no table object, only the table's mapping name `Orders` and
        // index 0.
        assertNull(back.table);
        assertEquals(0, back.tableIndex);
        assertEquals("Orders", back.getTableName());
        assertEquals("ID", back.getName());
        assertEquals("Orders_ID", back.getMappingName());
        assertEquals("Orders_ID", back.getSuperMappingName());
        assertEquals(2, back.getConditionsVector().size());
        assertEquals("> 1", back.getConditionsVector().elementAt(0));
    }

    /** A column of a catalog formula keeps only the formula's name: it is bound when resolved. */
    @Test
    public void formulaColumnHasNoExpression() {
        // A computed column with no table, known only by its name `Total`.
        PsqlSelColumn col = new PsqlSelColumn(null, "Total", 0, null, 0, 0, 0, 10, 1, null, false);
        col.setCompCol(true);
        JetPsqlSelColumn jc = new JetPsqlSelColumn();
        // Index -1 is given for a column that has no table.
        jc.init(col, -1);
        PsqlSelColumn back = jc.makePsqlSelColumn(1);
        assertTrue(back.isCompCol());
        assertNull(back.getExpressionOfCompCol());
        assertEquals("Total", back.getName());
    }

    /** A join keeps its tables by index and its columns by name. */
    @Test
    public void joinKeepsTablesByIndex() {
        PsqlTable a = table("ORDERS", "Orders", null);
        PsqlTable b = table("ITEMS", "Items", null);
        Vector tables = new Vector();
        tables.addElement(a);
        tables.addElement(b);
        // Joins `ORDERS.ID` to `ITEMS.ID` with `=`.
        PsqlJoin join = new PsqlJoin(tables, a, b, (PsqlColumn) a.getColumns().elementAt(0),
                (PsqlColumn) b.getColumns().elementAt(0), "=");
        join.setOuterJoin(PsqlJoin.LEFT_OUTER_JOIN);
        JetPsqlJoin jj = new JetPsqlJoin();
        // The table vector lets the saved join record positions: `ORDERS` at 0 and `ITEMS` at 1,
        // as checked below.
        jj.init(join, tables);
        PsqlJoin back = jj.makePsqlJoin(1);
        assertEquals(0, back.getIndexOfTableFrom());
        assertEquals(1, back.getIndexOfTableTo());
        // Columns come back as objects found again by name, both `ID` here.
        assertEquals("ID", back.getColumnFrom().getName());
        assertEquals("ID", back.getColumnTo().getName());
        assertEquals("=", back.getOperator());
        assertEquals(PsqlJoin.LEFT_OUTER_JOIN, back.getOuterJoin());
    }
}
