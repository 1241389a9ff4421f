package jet.universe.exception;

/**
 * Thrown when a field is not among the fields of a query.
 */
public class FldNotFoundInQuery extends Exception {

    public FldNotFoundInQuery(String queryName, String fieldName) {
        // A null name is written as "null" by string concatenation.
        super("Field " + fieldName + " is not found in query " + queryName);
    }
}
