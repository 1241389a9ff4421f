/*
 * Pairs a message, kept as a numeric id and a name, with a report action held by a qualified
 * reference; the three-argument constructor fills both through the reset methods.
 */
package jet.report;

import jet.controls.JetNumber;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.report.mode.common.RptAction;

/**
 * Binds a message (an event) of a data component to the action of the report that answers
 * it.
 */
public class JetRptMsgToActionItem extends JetRptObject {

    public JetNumber messageId;
    public JetString messageName;
    public JetQualifyReference refAction;

    public JetRptMsgToActionItem() {
        messageId = new JetNumber(this, "MessageId", -1);
        messageName = new JetString(this, "MessageName");
        refAction = new JetQualifyReference(this, "RefAction");
    }

    public JetRptMsgToActionItem(int msgId, String msgName, RptAction action) {
        // this() must run first, because resetMessage and resetRefAction write into the properties
        // it creates, which would otherwise still be null.
        this();
        resetMessage(msgId, msgName);
        resetRefAction(action);
    }

    public String getInstancePrefix() {
        return "MsgToActionItem";
    }

    public int getMessageId() {
        return messageId.get();
    }

    public String getMessageName() {
        return messageName.get();
    }

    public void resetMessage(int msgId, String msgName) {
        messageId.set(msgId);
        messageName.set(msgName);
    }

    public RptAction getRefAction() {
        // The cast holds as long as only RptAction objects are set, as resetRefAction does.
        return (RptAction) refAction.getObject();
    }

    public void resetRefAction(RptAction action) {
        refAction.setObject(action);
    }
}
