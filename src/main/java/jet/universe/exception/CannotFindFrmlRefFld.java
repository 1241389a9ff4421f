package jet.universe.exception;

/**
 * Thrown when a field that a formula refers to cannot be found.
 */
public class CannotFindFrmlRefFld extends Exception {

    public CannotFindFrmlRefFld(String formulaName, String fieldName) {
        // A null name is written as "null" by string concatenation.
        super("Cannot find field " + fieldName + " referred to by formula " + formulaName);
    }
}
