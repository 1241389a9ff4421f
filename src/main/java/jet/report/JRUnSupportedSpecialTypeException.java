package jet.report;

import jet.JRException;

/**
 * Thrown for a special field type the program does not support.
 */
public class JRUnSupportedSpecialTypeException extends JRException {

    public JRUnSupportedSpecialTypeException() {
        super();
    }

    /**
     * Passes the id, the message arguments and the cause on to JRException unchanged.
     */
    public JRUnSupportedSpecialTypeException(int id, Object[] args, Throwable cause) {
        super(id, args, cause);
    }
}
