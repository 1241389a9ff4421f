package jet.universe.webservice.wsdl_1;

import java.util.List;
import java.util.Vector;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

import jet.universe.JetUTreeNode;
import jet.universe.xml.QNameProperty;

/**
 * A message of a WSDL 1.1 definition; its children are its parts, in order.
 */
public class JetUMessage extends JetUTreeNode {
	public QNameProperty qName = new QNameProperty(this, "QName");

	public JetUMessage() {
	}

	public JetUMessage(QName name) {
		qName.set(name);
	}

	/** Takes the name and the parts of the message, in their order. */
	public JetUMessage(Message message) {
		qName.set(message.getQName());
		// A null argument gives all the parts, in their order in the message.
		List parts = message.getOrderedParts(null);
		for (int i = 0; i < parts.size(); i++)
			add(new JetUPart((Part) parts.get(i)));
	}

	public QName getQName() {
		return qName.get();
	}

	/**
	 * Each call builds a new array in child order; a message with no parts gives an empty one.
	 */
	public JetUPart[] getParts() {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetUPart)
				v.addElement(children.elementAt(i));
		}
		JetUPart[] parts = new JetUPart[v.size()];
		v.copyInto(parts);
		return parts;
	}
}
