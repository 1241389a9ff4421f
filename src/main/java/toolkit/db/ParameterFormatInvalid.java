package toolkit.db;

/**
 * Thrown when the parameter string of a user data source or a procedure does not have the
 * expected form.
 */
public class ParameterFormatInvalid extends Exception {

    /**
     * The message is the only detail carried; no cause is kept.
     */
    public ParameterFormatInvalid(String message) {
        super(message);
    }
}
