package jet.universe.exception;

/**
 * Thrown when the compiled formula class of a catalog cannot be loaded.
 */
public class LoadJavaFormulaException extends Exception {

    /** A class the formula class needs is missing. */
    public static final int CLASS_NOT_FOUND = 1;

    /** The formula class could not be generated. */
    public static final int GENERATE_FAILED = 2;

    private int type;

    public LoadJavaFormulaException(int type) {
        // The message carries only the type number, e.g. "(1)" for CLASS_NOT_FOUND, and no other
        // detail.
        super("Cannot load the formula class (" + type + ")");
        this.type = type;
    }
}
