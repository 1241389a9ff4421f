package toolkit.db.version2;

/**
 * Not thrown: made only so a debug log line can show the call stack of the
 * place it is made at.
 */
public class CallTrace extends Throwable {

    public CallTrace() {
        // Throwable records the stack when it is made, so the trace shows where this object was
        // created.
        super("call trace");
    }

    public CallTrace(String message) {
        super(message);
    }
}
