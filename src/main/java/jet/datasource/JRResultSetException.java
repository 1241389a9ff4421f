package jet.datasource;

/**
 * Thrown by a result set data source that cannot be set up.
 */
public class JRResultSetException extends java.sql.SQLException {

    /**
     * An SQLException, so it passes wherever a ResultSet call may fail.
     */
    public JRResultSetException() {
        super();
    }

    public JRResultSetException(String message) {
        super(message);
    }
}
