/*
 * Tests that a JDBC result set is laid out as an HTML table. The data is an in-memory HSQLDB table
 * of two rows, and the second row has a null NAME. The checks look for the column header, the row
 * values and the NULL marker inside a font tag.
 */
package jet.dataengine8.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class ResultSetDisplayerTest {

    @Test
    public void rowsAreNumberedAndNullsMarked() throws Exception {
        // try-with-resources closes the connection when the test ends, whether or not an assertion
        // fails.
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rsdisplay", "SA", "")) {
            Statement st = c.createStatement();
            st.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(10))");
            st.execute("INSERT INTO T VALUES (1, 'one')");
            st.execute("INSERT INTO T VALUES (2, NULL)");
            // ORDER BY ID puts the row with the null NAME second.
            ResultSet rs = st.executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ResultSetDisplayer.layoutResultSet(rs, new PrintStream(out, true));
            String html = out.toString();
            assertTrue(html.startsWith("<html>"));
            assertTrue(html.contains("<td>NAME</td>"));
            assertTrue(html.contains("<td>2</td>"));
            assertTrue(html.contains(">one</td>"));
            assertTrue(html.contains("NULL</font>"));
            // layoutResultSet reads the result set to its end, so next() finds no row left.
            assertFalse(rs.next());
        }
    }
}
