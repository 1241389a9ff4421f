package com.mirevo.dataservice.api.wsdl20;

import javax.xml.namespace.QName;

/**
 * A global element declaration of the description's schemas.
 */
public interface ElementDeclaration {
	/**
	 * The element's name, qualified by the target namespace of its schema.
	 */
	public QName getName();
}
