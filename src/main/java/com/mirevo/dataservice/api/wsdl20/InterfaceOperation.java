package com.mirevo.dataservice.api.wsdl20;

import javax.xml.namespace.QName;

/**
 * An operation of a WSDL 2.0 interface with the messages it takes in and sends out.
 */
public interface InterfaceOperation extends WSDLComponent {
	public QName getName();

	/**
	 * The input and output messages; getDirection tells which is which.
	 */
	public InterfaceMessageReference[] getInterfaceMessageReferences();
}
