package jet.reportset;

import jet.JRException;

/**
 * Thrown when the security entry of a data set can not be resolved.
 */
public class JSecurityEntryException extends JRException {

    public JSecurityEntryException() {
        super();
    }

    /**
     * Passes the message id, its arguments and the cause on to JRException unchanged.
     */
    public JSecurityEntryException(int id, Object[] args, Throwable cause) {
        super(id, args, cause);
    }
}
