/*
 * Links an operation to its input or output message through a label and the message's qualified
 * name. The name is stored as text by JetUDefinitions.toText, and getRefMessage parses it back,
 * giving null for "".
 */
package jet.universe.webservice.wsdl_1;

import javax.xml.namespace.QName;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * The input ("in") or output ("out") message of an operation of a port type.
 */
public class JetUPortTypeMessageReference extends JetUTreeNode {
	public JetString messageLabel = new JetString(this, "MessageLabel");
	public JetString refMessage = new JetString(this, "RefMessage");

	public JetUPortTypeMessageReference() {
	}

	public JetUPortTypeMessageReference(String label, QName message) {
		messageLabel.set(label);
		refMessage.set(JetUDefinitions.toText(message));
	}

	public String getMessageLabel() {
		return messageLabel.get();
	}

	public QName getRefMessage() {
		return JetUDefinitions.toQName(refMessage.get());
	}
}
