/*
 * Carries a numeric message id, a message array and a cause, each kept exactly as passed to the
 * constructor and returned unchanged by the three getters.
 */
package jet.exception;

import jet.JRException;

public class JSFileNotFoundException extends JRException {

    private String[] messages;
    private int msgId;
    private Throwable cause;

    public JSFileNotFoundException(int id, String[] messages, Throwable cause) {
        this.msgId = id;
        this.messages = messages;
        this.cause = cause;
    }

    @Override
    public String[] getMessages() {
        return messages;
    }

    public int getMsgId() {
        return msgId;
    }

    public Throwable getThrowable() {
        return cause;
    }
}
