package com.mirevo.dataservice.api.wsdl20;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * An endpoint of a service: a binding at an address.
 */
public interface Endpoint extends WSDLComponent {
	/**
	 * Returns the name of the endpoint, qualified by the target namespace.
	 */
	public QName getQName();

	public Binding getBinding();

	/**
	 * The address where messages for this endpoint are sent, in the form its binding gives.
	 */
	public URI getAddress();
}
