/*
 * Runs one query through DbQuery against an in-memory HSQLDB table of three rows and checks how
 * its result and state come out. The one placeholder is bound to 2 and the row limit is set to 1
 * before executeQuery; afterwards the flags show which limits reached the statement, and the
 * rendered SQL shows the bound value written in.
 */
package jet.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DbQueryTest {

    /** Bound values reach the database; the row limit is pushed down to the statement. */
    @Test
    public void runsWithParametersAndRowLimit() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dbquerytest", "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE T (ID INT, NAME VARCHAR(10))");
        st.execute("INSERT INTO T VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        // Two question marks appear, but only the one outside quotes is a placeholder, so index 1
        // binds the ID bound and the quoted '?' stays text.
        DbQuery q = new DbQuery(c, "SELECT ID FROM T WHERE ID >= ? AND NAME <> '?' ORDER BY ID");
        q.setParameter(1, Integer.valueOf(2));
        // ID >= 2 matches rows 2 and 3; a limit of one leaves only row 2, which is why the second
        // next() below is false.
        q.setMaxRows(1);
        // Calling cancel before anything has run returns false.
        assertFalse(q.cancel(null));
        ResultSet rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.next());
        assertTrue(q.isPushDowanMaxRows());
        assertFalse(q.isPushDowanDuration());
        // the '?' inside the string literal is left alone
        assertEquals("SELECT ID FROM T WHERE ID >= 2 AND NAME <> '?' ORDER BY ID", q.getSqlStatement(true));
        q.close();
        c.close();
    }
}
