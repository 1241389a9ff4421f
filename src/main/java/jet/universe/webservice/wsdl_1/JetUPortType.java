package jet.universe.webservice.wsdl_1;

import java.util.Iterator;

import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * A WSDL 1.1 port type with its operations (JetUOperation children).
 */
public class JetUPortType extends JetUTreeNode {
	public JetString qName = new JetString(this, "QName");

	public JetUPortType() {
	}

	public JetUPortType(PortType portType) {
		qName.set(JetUDefinitions.toText(portType.getQName()));
		for (Iterator it = portType.getOperations().iterator(); it.hasNext();) {
			add(new JetUOperation((Operation)it.next()));
		}
	}

	public QName getQName() {
		return JetUDefinitions.toQName(qName.get());
	}

	/**
	 * Returns the operation of the name, or null. Operations of WSDL 1.1 are named without a
	 * namespace, so the local part of the name is compared.
	 */
	public JetUOperation getOperation(QName name) {
		// The name must not be null. Its namespace is ignored, and the first operation with an
		// equal local name wins.
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JetUOperation
					&& ((JetUOperation)child).getName().equals(name.getLocalPart())) {
				return (JetUOperation)child;
			}
		}
		return null;
	}
}
