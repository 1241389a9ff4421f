package jet.universe.exception;

/**
 * Thrown when a resource named in a query or formula is not in the catalog.
 */
public class CannotFindEntity extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public CannotFindEntity() {
        super();
    }

    public CannotFindEntity(String message) {
        super(message);
    }
}
