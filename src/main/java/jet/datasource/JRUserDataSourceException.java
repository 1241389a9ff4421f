package jet.datasource;

/**
 * Thrown by a user data source that cannot give its rows; an SQLException,
 * so it passes wherever reading rows may fail.
 */
public class JRUserDataSourceException extends java.sql.SQLException {

    /**
     * Without a message, so getMessage gives null.
     */
    public JRUserDataSourceException() {
        super();
    }

    public JRUserDataSourceException(String message) {
        super(message);
    }
}
