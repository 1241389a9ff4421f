package toolkit.db.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class ConnectionsBrokerTest {
    /**
     * The in-memory database lives as long as the JVM, so both tests share it.
     */
    private static final String URL = "jdbc:hsqldb:mem:brokertest";
    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    /**
     * A connection is lent by the pool, runs SQL, and once given back the pool lends it again
     * to the same user instead of opening another.
     */
    @Test
    public void pooledConnectionIsLentAndTakenBack() throws Exception {
        Connection c1 = ConnectionsBroker.getConnection(URL, "SA", "", DRIVER);
        Statement st = c1.createStatement();
        st.execute("CREATE TABLE T1 (ID INT)");
        st.execute("INSERT INTO T1 VALUES (7)");
        st.close();
        // An equal hash code below shows that the pool lent this same connection again.
        int hash = c1.hashCode();
        ConnectionsBroker.freeConnection(c1);

        Connection c2 = ConnectionsBroker.getConnection(URL, "SA", "", DRIVER);
        assertEquals(hash, c2.hashCode());
        ResultSet rs = c2.createStatement().executeQuery("SELECT ID FROM T1");
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
        ConnectionsBroker.freeConnection(c2);
    }

    /** Transaction isolation and read-only settings reach the lent connection. */
    @Test
    public void settingsAreAppliedToTheConnection() throws Exception {
        Connection c = ConnectionsBroker.getConnection(URL, "SA", "", DRIVER,
                Connection.TRANSACTION_SERIALIZABLE, 1);
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
        assertTrue(c.isReadOnly());
        // Read-only is reset before the connection goes back, because the pool lends this same
        // connection again and the other test writes through it.
        c.setReadOnly(false);
        ConnectionsBroker.freeConnection(c);
    }
}
