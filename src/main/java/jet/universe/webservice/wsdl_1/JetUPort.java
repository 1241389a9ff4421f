package jet.universe.webservice.wsdl_1;

import java.util.Iterator;

import javax.wsdl.Port;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.xml.namespace.QName;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * A port of a WSDL 1.1 service: its binding and the address it is reached at.
 * The port is named by the target namespace of the definitions and its name.
 */
public class JetUPort extends JetUTreeNode {
	public JetString qName = new JetString(this, "QName");
	public JetString refBinding = new JetString(this, "RefBinding");
	public JetString uri = new JetString(this, "URI", "");

	public JetUPort() {
	}

	public JetUPort(Port port, String targetNamespace) {
		// The port is named with the definitions' target namespace, a null one taken as "". E.g.
		// namespace "urn:a" and port "P" give "{urn:a}P".
		qName.set(JetUDefinitions.toText(new QName(targetNamespace == null ? "" : targetNamespace,
				port.getName())));
		if (port.getBinding() != null) {
			refBinding.set(JetUDefinitions.toText(port.getBinding().getQName()));
		}
		// The last SOAP or SOAP 1.2 address wins. A port with none keeps the default "".
		for (Iterator it = port.getExtensibilityElements().iterator(); it.hasNext();) {
			Object ext = it.next();
			if (ext instanceof SOAPAddress) {
				uri.set(((SOAPAddress)ext).getLocationURI());
			} else if (ext instanceof SOAP12Address) {
				uri.set(((SOAP12Address)ext).getLocationURI());
			}
		}
	}

	public QName getQName() {
		return JetUDefinitions.toQName(qName.get());
	}

	public QName getRefBinding() {
		return JetUDefinitions.toQName(refBinding.get());
	}

	/**
	 * Returns the address of the port ("" when it has no SOAP address).
	 */
	public String getUri() {
		String s = uri.get();
		return s == null ? "" : s;
	}
}
