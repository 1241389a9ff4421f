package jet.universe.psql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import toolkit.db.sql.ColumnReference;
import toolkit.db.sql.CritNode;

public class WhereClauseParserTest {

    /** A clause becomes a node tree whose SQL keeps the clause; a column compared with a value is a simple table where. */
    @Test
    public void clauseToNodes() {
        CritNode node = new WhereClauseParser(0).parse(null, "T.A >= 10 AND NOT (B = 1 OR C = 2)");
        assertEquals(CritNode.AND, node.getType());
        assertEquals("T.A >= 10 AND NOT (B = 1 OR C = 2)", node.getServerNode().getConditionString());
        Vector stw = new Vector();
        // Only T.A >= 10 yields an entry; the comparisons inside NOT (...) yield none.
        node.getSTW(stw);
        assertEquals(1, stw.size());
        // An entry is an array of column reference, operator and value text.
        Object[] entry = (Object[])stw.elementAt(0);
        assertEquals("T", ((ColumnReference)entry[0]).tab);
        assertEquals(">=", entry[1]);
        assertEquals("10", entry[2]);
    }

    /** A clause that does not parse gives no node and an error text. */
    @Test
    public void badClause() {
        WhereClauseParser parser = new WhereClauseParser(0);
        // The parenthesis is never closed, so the parse fails.
        assertNull(parser.parse(null, "A = ("));
        assertNotNull(parser.getErrors());
    }
}
