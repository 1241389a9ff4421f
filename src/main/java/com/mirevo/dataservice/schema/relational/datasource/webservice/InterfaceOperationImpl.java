/*
 * Operation of a WSDL 2.0 interface: its name, its parent, and its input and output message
 * references, which package code appends directly to messageReferences. The getter returns them in
 * a new array in the order they were added.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import java.util.Vector;

import javax.xml.namespace.QName;

import com.mirevo.dataservice.api.wsdl20.InterfaceMessageReference;
import com.mirevo.dataservice.api.wsdl20.InterfaceOperation;
import com.mirevo.dataservice.api.wsdl20.WSDLComponent;

/**
 * An operation of a WSDL 2.0 interface as read by WSDLParser; its parent is the interface.
 */
public class InterfaceOperationImpl implements InterfaceOperation {
	private final QName name;
	private final WSDLComponent parent;
	Vector messageReferences = new Vector();

	public InterfaceOperationImpl(QName name, WSDLComponent parent) {
		this.name = name;
		this.parent = parent;
	}

	public QName getName() {
		return name;
	}

	public WSDLComponent getParent() {
		return parent;
	}

	public InterfaceMessageReference[] getInterfaceMessageReferences() {
		// Every element must be an InterfaceMessageReference, because toArray into an array of
		// that type throws ArrayStoreException otherwise.
		return (InterfaceMessageReference[])messageReferences.toArray(
				new InterfaceMessageReference[messageReferences.size()]);
	}
}
