package com.mirevo.dataservice.api.wsdl20;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;

/**
 * A WSDL 2.0 description: its interfaces, bindings, services and the schemas of its types.
 */
public interface Description extends WSDLComponent {
	public Interface[] getInterfaces();

	public Binding[] getBindings();

	public Service[] getServices();

	/**
	 * Returns the service of the name, or null.
	 */
	public Service getService(QName name);

	/**
	 * Schemas of the types section, which hold the element declarations of the messages.
	 */
	public XmlSchema[] getXmlSchemas();
}
