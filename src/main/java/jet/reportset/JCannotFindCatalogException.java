package jet.reportset;

import jet.JRException;

/**
 * Thrown when the catalog of a report set can not be found.
 */
public class JCannotFindCatalogException extends JRException {

    public JCannotFindCatalogException() {
        super();
    }

    /**
     * Passes the message id, its arguments and the cause on to JRException unchanged.
     */
    public JCannotFindCatalogException(int id, Object[] args, Throwable cause) {
        super(id, args, cause);
    }
}
