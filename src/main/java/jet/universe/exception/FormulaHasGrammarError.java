package jet.universe.exception;

/**
 * Thrown when a formula of the catalog does not compile.
 */
public class FormulaHasGrammarError extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public FormulaHasGrammarError() {
        super();
    }

    public FormulaHasGrammarError(String message) {
        super(message);
    }
}
