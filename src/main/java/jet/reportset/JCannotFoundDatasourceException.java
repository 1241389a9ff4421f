package jet.reportset;

import jet.JRException;

/**
 * Thrown when a data source named by a data set is not in the catalog.
 */
public class JCannotFoundDatasourceException extends JRException {

    public JCannotFoundDatasourceException() {
        super();
    }

    /**
     * Passes the message id, its arguments and the cause on to JRException unchanged.
     */
    public JCannotFoundDatasourceException(int id, Object[] args, Throwable cause) {
        super(id, args, cause);
    }
}
