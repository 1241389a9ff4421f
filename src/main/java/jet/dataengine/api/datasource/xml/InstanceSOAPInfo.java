package jet.dataengine.api.datasource.xml;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * Where the instance of a web service source is fetched: the service and operation called, and
 * the ports offering it with their addresses, and for WSDL 1.1 their binding styles and the SOAP
 * actions of the operation.
 */
public class InstanceSOAPInfo {
	private QName serviceName;
	private QName operationName;
	private Vector ports;
	private Vector portAddresses;
	private Vector portStyles;
	private Vector soapActions;

	public InstanceSOAPInfo(QName serviceName, QName operationName, Vector ports,
			Vector portAddresses) {
		// Without styles or actions, empty vectors are used, so the getters never return null
		// here.
		this(serviceName, operationName, ports, portAddresses, new Vector(), new Vector());
	}

	public InstanceSOAPInfo(QName serviceName, QName operationName, Vector ports,
			Vector portAddresses, Vector portStyles, Vector soapActions) {
		this.serviceName = serviceName;
		this.operationName = operationName;
		// The vectors are kept as given, not copied, so later changes by the caller show through
		// the getters.
		this.ports = ports;
		this.portAddresses = portAddresses;
		this.portStyles = portStyles;
		this.soapActions = soapActions;
	}

	public QName getServiceName() {
		return serviceName;
	}

	public QName getOperationName() {
		return operationName;
	}

	/** The QNames of the ports (endpoints). */
	public Vector getPorts() {
		return ports;
	}

	/** The addresses of the ports, in the order of the ports. */
	public Vector getPortAddresses() {
		return portAddresses;
	}

	public Vector getPortStyles() {
		return portStyles;
	}

	public Vector getSoapActions() {
		return soapActions;
	}
}
