/*
 * Builds a service node from a WSDL4J Service and adds one JetUPort child per port. The target
 * namespace is passed on so that each port can qualify its own name. The service name is stored as
 * text, and getQName parses it back.
 */
package jet.universe.webservice.wsdl_1;

import java.util.Iterator;
import java.util.Vector;

import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * A WSDL 1.1 service with its ports (JetUPort children).
 */
public class JetUService11 extends JetUTreeNode {
	public JetString qName = new JetString(this, "QName");

	public JetUService11() {
	}

	public JetUService11(Service service, String targetNamespace) {
		qName.set(JetUDefinitions.toText(service.getQName()));
		for (Iterator it = service.getPorts().values().iterator(); it.hasNext();) {
			add(new JetUPort((Port)it.next(), targetNamespace));
		}
	}

	public QName getQName() {
		return JetUDefinitions.toQName(qName.get());
	}

	public Vector getPorts() {
		Vector ports = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetUPort) {
				ports.add(children.elementAt(i));
			}
		}
		return ports;
	}
}
