package com.mirevo.dataservice.api.wsdl20;

/**
 * The input or output message of an interface operation, given by its element declaration.
 */
public interface InterfaceMessageReference extends WSDLComponent {
	/**
	 * IN for a message to the service, and OUT for one the service sends.
	 */
	public Direction getDirection();

	/**
	 * Returns the declaration of the message's element, or null when the message is not
	 * given by an element (#any, #none, #other).
	 */
	public ElementDeclaration getElementDeclaration();
}
