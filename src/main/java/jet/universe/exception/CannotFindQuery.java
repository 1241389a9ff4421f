package jet.universe.exception;

/**
 * Thrown when a query named by a report is not in the catalog.
 */
public class CannotFindQuery extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public CannotFindQuery() {
        super();
    }

    public CannotFindQuery(String message) {
        super(message);
    }
}
