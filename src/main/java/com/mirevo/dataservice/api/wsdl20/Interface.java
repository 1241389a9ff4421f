package com.mirevo.dataservice.api.wsdl20;

import javax.xml.namespace.QName;

/**
 * A WSDL 2.0 interface: a named set of operations.
 */
public interface Interface extends WSDLComponent {
	public QName getName();

	/**
	 * All operations of the interface; getInterfaceOperation finds one of them by its qualified
	 * name.
	 */
	public InterfaceOperation[] getInterfaceOperations();

	/**
	 * Returns the operation of the name, or null.
	 */
	public InterfaceOperation getInterfaceOperation(QName name);
}
