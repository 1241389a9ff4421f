package jet.universe.exception;

/**
 * Thrown when the Java code of the catalog formulas cannot be generated or compiled.
 */
public class GenerateFormulasCodeException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public GenerateFormulasCodeException() {
        super();
    }

    public GenerateFormulasCodeException(String message) {
        super(message);
    }
}
