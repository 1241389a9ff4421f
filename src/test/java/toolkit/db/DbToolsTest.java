/*
 * Checks DbTools helpers that build SQL text: quoting identifiers only when needed, writing string
 * literals, cutting @parameter references out of statement text, and telling database products and
 * special field names apart.
 */
package toolkit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DbToolsTest {

    @Test
    public void namesAreQuotedOnlyWhenNeeded() {
        // After the name come the extra characters a name may hold, the quote string and a comma
        // list of extra reserved words; a space, a leading digit, a keyword or a listed word makes
        // quotes needed.
        assertEquals("ORDERS", DbTools.quotedWhenNeed("ORDERS", "", "\"", ""));
        assertEquals("\"Order Date\"", DbTools.quotedWhenNeed("Order Date", "", "\"", ""));
        assertEquals("\"1st\"", DbTools.quotedWhenNeed("1st", "", "\"", ""));
        assertEquals("\"select\"", DbTools.quotedWhenNeed("select", "", "\"", ""));
        assertEquals("\"LEVEL\"", DbTools.quotedWhenNeed("LEVEL", "", "\"", "SIZE,LEVEL"));
        assertEquals("A$B", DbTools.quotedWhenNeed("A$B", "$", "\"", ""));
    }

    @Test
    public void stringLiteralsDoubleTheirQuotes() {
        assertEquals("'O''Brien'", DbTools.makeSqlString("O'Brien"));
        // null becomes the unquoted keyword NULL.
        assertEquals("NULL", DbTools.makeSqlString(null));
    }

    /**
     * The text is cut at each @name reference; what follows the last one is left in the split
     * text when no reference is found. References inside string literals are not taken.
     */
    @Test
    public void parameterReferencesAreTakenInOrder() {
        StringBuffer text = new StringBuffer("a = @P1 and b = '@x' and c = @\"P 2\" + 1");
        StringBuffer split = new StringBuffer();
        // Each call removes the text up to and including the reference, so the next call starts
        // just after P1; split receives only the text before the reference.
        assertEquals("P1", DbTools.getFirstParameterNameInString(text, split));
        assertEquals("a = ", split.toString());
        assertEquals("\"P 2\"", DbTools.getFirstParameterNameInString(text, split));
        assertEquals(" and b = '@x' and c = ", split.toString());
        assertNull(DbTools.getFirstParameterNameInString(text, split));
        assertEquals(" + 1", split.toString());
    }

    @Test
    public void databaseProductsAndSpecialFields() {
        assertEquals(DbTools.DB_ORACLE, DbTools.isWhichDB("Oracle"));
        assertEquals(DbTools.DB_SQLSERVER, DbTools.isWhichDB("Microsoft SQL Server"));
        assertEquals(DbTools.DB_ACCESS, DbTools.isWhichDB("ACCESS"));
        assertEquals(DbTools.DB_OTHER, DbTools.isWhichDB("HSQL Database Engine"));
        assertEquals(0, DbTools.isSpecialField("__sys__USERNAME"));
        assertEquals(-1, DbTools.isSpecialField("CUSTOMER_ID"));
    }
}
