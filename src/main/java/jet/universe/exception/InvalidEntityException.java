package jet.universe.exception;

/**
 * Thrown when a resource of the catalog is not valid for the use asked of it.
 */
public class InvalidEntityException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public InvalidEntityException() {
        super();
    }

    public InvalidEntityException(String message) {
        super(message);
    }
}
