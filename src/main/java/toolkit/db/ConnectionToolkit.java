package toolkit.db;

import java.sql.Connection;
import java.sql.SQLException;

import jet.universe.JetUJDBCConnection;
import toolkit.db.gui.ConnectionsBroker;

/**
 * Opens and frees the JDBC connections of catalog connections.
 */
public class ConnectionToolkit {

    /**
     * Only static helpers, so there are no instances.
     */
    private ConnectionToolkit() {
    }

    /**
     * A connection to the database of a catalog connection, with its
     * transaction isolation and read-only settings.
     */
    public static Connection getConnection(JetUJDBCConnection con) throws SQLException, ClassNotFoundException {
        // All six settings of the catalog connection go to the broker. Give the result back
        // through freeConnection.
        return ConnectionsBroker.getConnection(con.getURL(), con.getUID(), con.getPSWD(), con.getJdbcDriver(),
                con.getTransactionIsolation(), con.getReadOnly());
    }

    public static void freeConnection(Connection con) throws SQLException {
        ConnectionsBroker.freeConnection(con);
    }
}
