package com.mirevo.dataservice.api.wsdl20;

import javax.xml.namespace.QName;

/**
 * A WSDL 2.0 service: the endpoints where an interface is offered.
 */
public interface Service extends WSDLComponent {
	public QName getName();

	public Interface getInterface();

	/**
	 * Each endpoint offers the interface through a binding at an address.
	 */
	public Endpoint[] getEndpoints();
}
