/*
 * Exception holding a message id, a message array and a cause as given at construction;
 * getMessages, getMsgId and getThrowable hand them back unchanged.
 */
package jet.exception;

import jet.JRException;

public class JSIOException extends JRException {

    private String[] messages;
    private int msgId;
    private Throwable cause;

    public JSIOException(int id, String[] messages, Throwable cause) {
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
