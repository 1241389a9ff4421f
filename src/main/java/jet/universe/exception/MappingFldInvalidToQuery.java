package jet.universe.exception;

/**
 * Thrown when a mapped field does not belong to the query it is mapped to.
 */
public class MappingFldInvalidToQuery extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public MappingFldInvalidToQuery() {
        super();
    }

    public MappingFldInvalidToQuery(String message) {
        super(message);
    }
}
