package com.mirevo.dataservice.schema.relational.datasource.webservice;

import javax.xml.namespace.QName;

import com.mirevo.dataservice.api.wsdl20.Direction;
import com.mirevo.dataservice.api.wsdl20.ElementDeclaration;
import com.mirevo.dataservice.api.wsdl20.InterfaceMessageReference;
import com.mirevo.dataservice.api.wsdl20.WSDLComponent;

/**
 * The input or output of an interface operation as read by WSDLParser.
 */
public class InterfaceMessageReferenceImpl implements InterfaceMessageReference {
	/**
	 * Tells input from output; stored as given.
	 */
	private final Direction direction;
	private final QName element;
	private final WSDLComponent parent;

	/**
	 * @param element the element of the message, or null when it is not given by an element
	 */
	public InterfaceMessageReferenceImpl(Direction direction, QName element, WSDLComponent parent) {
		this.direction = direction;
		this.element = element;
		this.parent = parent;
	}

	public Direction getDirection() {
		return direction;
	}

	public ElementDeclaration getElementDeclaration() {
		if (element == null) {
			return null;
		}
		// A new declaration is made on each call, so two calls never give the same object. It
		// carries only the name.
		return new ElementDeclaration() {
			public QName getName() {
				return element;
			}
		};
	}

	public WSDLComponent getParent() {
		return parent;
	}
}
