package com.mirevo.dataservice.api.wsdl20;

/**
 * The binding of one interface operation.
 */
public interface BindingOperation extends WSDLComponent {
	/**
	 * The operation of the binding's interface that this one binds.
	 */
	public InterfaceOperation getInterfaceOperation();
}
