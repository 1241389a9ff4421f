package jet.universe.exception;

/**
 * Thrown when a security entry of a catalog database (a policy or a permission) cannot be found
 * or used.
 */
public class SecurityEntryException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public SecurityEntryException() {
        super();
    }

    public SecurityEntryException(String message) {
        super(message);
    }
}
