package jet.universe.psql;

/**
 * Thrown when the statement file of a file query cannot be read or used.
 */
public class BadFileQueryException extends Exception {

    /**
     * Only a message is kept; there is no type or cause.
     */
    public BadFileQueryException(String message) {
        super(message);
    }
}
