package jet.universe.exception;

/**
 * Thrown when a formula used in a query's where clause refers to a global variable.
 */
public class CannotUseGlobalVarInFrmlWhere extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public CannotUseGlobalVarInFrmlWhere() {
        super();
    }

    public CannotUseGlobalVarInFrmlWhere(String message) {
        super(message);
    }
}
