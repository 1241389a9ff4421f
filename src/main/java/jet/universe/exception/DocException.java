package jet.universe.exception;

/**
 * Thrown when a document node of the catalog cannot be read or written.
 */
public class DocException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public DocException() {
        super();
    }

    public DocException(String message) {
        super(message);
    }
}
