package jet.universe;

/**
 * Thrown when a resource that refers to the catalog, or that the catalog refers to, cannot be
 * loaded, saved or named.
 */
public class RefResourceException extends Exception {

    public RefResourceException(String message) {
        super(message);
    }

    /**
     * The cause is kept so that the failure under it shows in the stack trace.
     */
    public RefResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
