package jet.universe.exception;

/**
 * Thrown when the formula in a query's where clause does not compile.
 */
public class QueryWhereFormulaGrammarError extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public QueryWhereFormulaGrammarError() {
        super();
    }

    public QueryWhereFormulaGrammarError(String message) {
        super(message);
    }
}
