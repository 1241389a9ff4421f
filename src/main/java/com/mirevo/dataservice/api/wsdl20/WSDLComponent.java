package com.mirevo.dataservice.api.wsdl20;

/**
 * A component of a WSDL 2.0 description; each one knows the component that holds it
 * (the description holds interfaces, bindings and services, an interface its operations).
 */
public interface WSDLComponent {
	/**
	 * Follow this upward to reach the description that holds the component.
	 */
	public WSDLComponent getParent();
}
