package toolkit.db.gui;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import toolkit.db.version2.PoolService;

/**
 * Hands out the JDBC connections of the program: connections by driver and
 * URL come from the connection pool, connections by JNDI name from the data
 * source bound under that name. A connection is given back with
 * freeConnection.
 */
public class ConnectionsBroker {
    /**
     * Set lazily by getPoolService under the class lock; the code shown never resets it.
     */
    private static PoolService poolService = null;

    private ConnectionsBroker() {
    }

    /**
     * The pool of the program, started on first use.
     */
    public static synchronized PoolService getPoolService() {
        // The method is synchronized, so two threads on first use still share one pool.
        if (poolService == null)
            poolService = new PoolService();
        return poolService;
    }

    public static Connection getConnection(String url, String user, String password, String driver)
            throws SQLException, ClassNotFoundException {
        // The pool takes the driver first, unlike this method's argument order.
        return getPoolService().getConnection(driver, url, user, password, null);
    }

    /**
     * A pooled connection with the transaction isolation and read-only
     * settings given; -1 keeps the driver's setting (for read-only, 1 is read
     * only and 0 is read/write).
     */
    public static Connection getConnection(String url, String user, String password, String driver,
            int transactionIsolation, int readOnly) throws SQLException, ClassNotFoundException {
        // The settings are applied to the connection the pool hands out, before the caller gets
        // it.
        Connection con = getConnection(url, user, password, driver);
        // -1 leaves the isolation level as the pool delivered it.
        if (transactionIsolation != -1)
            con.setTransactionIsolation(transactionIsolation);
        if (readOnly != -1)
            con.setReadOnly(readOnly == 1);
        return con;
    }

    public static Connection getJNDIConnection(String jndiName, String user, String password)
            throws NamingException, SQLException {
        // A new naming context for each lookup; it is closed before the method returns.
        InitialContext ctx = new InitialContext();
        try {
            DataSource ds = (DataSource) ctx.lookup(jndiName);
            // A null or empty user takes the data source's own credentials, and the password is
            // then not used.
            if (user == null || user.length() == 0)
                return ds.getConnection();
            return ds.getConnection(user, password);
        } finally {
            // Runs even when the lookup or getConnection fails; the connection itself stays open
            // for the caller.
            ctx.close();
        }
    }

    /**
     * Gives a connection back: a pooled connection returns to its pool, any
     * other is closed.
     */
    public static void freeConnection(Connection con) throws SQLException {
        // A null connection is ignored, so a finally block can free it without its own check.
        if (con != null)
            con.close();
    }
}
