/*
 * Drives PoolService against an in-memory HSQLDB database. A closed connection goes back to its
 * pool and is lent again, release drops connections that have been idle or lent past the expiry, a
 * full pool or a wrong password makes getConnection throw SQLException, and a negative MaxCount
 * means no limit. Each test builds its own service and calls destroy in a finally block.
 */
package toolkit.db.version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

public class PoolServiceTest {
    private static final String URL = "jdbc:hsqldb:mem:poolservicetest";
    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    /**
     * Thirty days in milliseconds, 30 × 24 × 60 × 60 × 1000 = 2,592,000,000; the 30L makes the
     * product a long, since it exceeds the int maximum of 2,147,483,647.
     */
    private static final long DAYS_30 = 30L * 24 * 60 * 60 * 1000;

    /** A connection given back to its pool is lent again to the same user. */
    @Test
    public void connectionGivenBackIsLentAgain() throws Exception {
        PoolService ps = new PoolService();
        try {
            Connection c = ps.getConnection(DRIVER, URL, "SA", "", null);
            c.createStatement().execute("CREATE TABLE P (ID INT)");
            c.createStatement().execute("INSERT INTO P VALUES (4)");
            // close on a pooled connection hands it back to the pool, so the next request gets the
            // same object.
            c.close();
            Connection c2 = ps.getConnection(DRIVER, URL, "SA", "", null);
            assertSame(c, c2);
            ResultSet rs = c2.createStatement().executeQuery("SELECT ID FROM P");
            assertTrue(rs.next());
            assertEquals(4, rs.getInt(1));
            c2.close();
        } finally {
            ps.destroy();
        }
    }

    /**
     * A connection idle past the idle expiry is closed, and one lent past the expiry is taken out
     * of the pool but left open; times of weeks count too.
     */
    @Test
    public void connectionsIdleOrLentTooLongLeaveThePool() throws Exception {
        PoolService ps = new PoolService();
        try {
            Properties p = new Properties();
            p.setProperty("Expire", "60000");
            ps.getConnectionPoolConfig().createConfig(p);
            ConnectionInfo idle = (ConnectionInfo) ps.getConnection(DRIVER, URL, "SA", "", null);
            ConnectionInfo lent = (ConnectionInfo) ps.getConnection(DRIVER, URL, "SA", "", null);
            idle.close();
            JdbcPool pool = (JdbcPool) ps.getJdbcDataSource().getPools().get(URL);
            // Both connections are counted, the one that is lent as well as the idle one.
            assertEquals(2, pool.getConnectionInfos().length);

            // Moving lastTime back by 30 days puts both far past the 60000 ms expiry without any
            // waiting.
            idle.lastTime -= DAYS_30;
            lent.lastTime -= DAYS_30;
            assertTrue(idle.getIdleTime() >= DAYS_30);
            assertTrue(lent.getStartTime() >= DAYS_30);
            pool.release();
            assertEquals(0, pool.getConnectionInfos().length);
            assertNull(idle.getRealConn());
            assertTrue(lent.createStatement().execute("VALUES 1"));
            lent.close();
        } finally {
            ps.destroy();
        }
    }

    /** A full pool refuses once its attempts are spent, and a wrong password is refused at once. */
    @Test
    public void fullPoolAndWrongPasswordAreRefused() throws Exception {
        PoolService ps = new PoolService();
        try {
            Properties p = new Properties();
            // Only one connection is allowed, with 2 attempts at an Interval of 20, so the second
            // request fails while the first is held.
            p.setProperty("MaxCount", "1");
            p.setProperty("Attempt", "2");
            p.setProperty("Interval", "20");
            ps.getConnectionPoolConfig().createConfig(p);
            Connection held = ps.getConnection(DRIVER, URL, "SA", "", null);
            try {
                ps.getConnection(DRIVER, URL, "SA", "", null);
                fail();
            } catch (SQLException e) {
                // The message is matched as written, with two spaces before the 1.
                assertTrue(e.getMessage().indexOf("more than  1 connections") > 0);
            }
            held.close();
            // Connecting directly first creates the URL+2 in-memory database, so the later failure
            // comes only from the password.
            DriverManager.getConnection(URL + "2", "SA", "").close();
            try {
                ps.getConnection(DRIVER, URL + "2", "SA", "wrong", null);
                fail();
            } catch (SQLException expected) {
            }
        } finally {
            ps.destroy();
        }
    }

    /** A MaxCount below 0, like 0, sets no limit. */
    @Test
    public void negativeMaxCountSetsNoLimit() throws Exception {
        PoolService ps = new PoolService();
        try {
            Properties p = new Properties();
            p.setProperty("MaxCount", "-1");
            p.setProperty("Attempt", "1");
            ps.getConnectionPoolConfig().createConfig(p);
            // With Attempt 1 the single try must succeed, and it does only because -1 sets no
            // limit.
            ps.getConnection(DRIVER, URL, "SA", "", null).close();
        } finally {
            ps.destroy();
        }
    }
}
