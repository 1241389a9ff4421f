package jet.universe.exception;

/**
 * Thrown when a parameter used by a query has no value.
 */
public class ParameterNotResolved extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public ParameterNotResolved() {
        super();
    }

    public ParameterNotResolved(String message) {
        super(message);
    }
}
