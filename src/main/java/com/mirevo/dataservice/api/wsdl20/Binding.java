package com.mirevo.dataservice.api.wsdl20;

import javax.xml.namespace.QName;

/**
 * A WSDL 2.0 binding of an interface to a message format.
 */
public interface Binding extends WSDLComponent {
	public QName getName();

	public Interface getInterface();

	/**
	 * Returns the SOAP version of a SOAP binding ("1.1", "1.2"), or null for a binding that is
	 * not SOAP.
	 */
	public String getSoapVersion();

	/**
	 * Each of these names the interface operation it binds, through getInterfaceOperation.
	 */
	public BindingOperation[] getBindingOperations();
}
