package toolkit.db.version2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections from a WebLogic connection pool, through the WebLogic pool
 * driver. The driver must be on the class path: without it the constructor
 * throws NoClassDefFoundError.
 */
public class BeaDataSource {

    public BeaDataSource() {
        try {
            // Loading the JDBC driver class registers it with DriverManager, which getConnection
            // then finds by the pool URL.
            Class.forName(PoolService.BEAPOOLDRIVER);
        } catch (ClassNotFoundException e) {
            // The constructor declares no checked exception, so a missing driver surfaces as an
            // Error.
            throw new NoClassDefFoundError(PoolService.BEAPOOLDRIVER);
        }
    }

    /**
     * A connection of the WebLogic pool named by the URL
     * (PoolService.BEAURLPREFIX followed by the pool name).
     */
    public Connection getConnection(String url, String user, String password) throws SQLException {
        // Goes to whichever registered driver accepts the URL.
        return DriverManager.getConnection(url, user, password);
    }
}
