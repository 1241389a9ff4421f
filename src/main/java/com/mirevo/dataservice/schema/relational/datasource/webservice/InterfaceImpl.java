/*
 * WSDL 2.0 interface with its name, its parent description and its operations. Package code adds
 * operations straight to the package-visible vector. getInterfaceOperations copies them into a new
 * array in insertion order.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import java.util.Vector;

import javax.xml.namespace.QName;

import com.mirevo.dataservice.api.wsdl20.Interface;
import com.mirevo.dataservice.api.wsdl20.InterfaceOperation;
import com.mirevo.dataservice.api.wsdl20.WSDLComponent;

/**
 * A WSDL 2.0 interface as read by WSDLParser; its parent is the description.
 */
public class InterfaceImpl implements Interface {
	private final QName name;
	private final WSDLComponent parent;
	Vector operations = new Vector();

	public InterfaceImpl(QName name, WSDLComponent parent) {
		this.name = name;
		this.parent = parent;
	}

	public QName getName() {
		return name;
	}

	public WSDLComponent getParent() {
		return parent;
	}

	public InterfaceOperation[] getInterfaceOperations() {
		return (InterfaceOperation[])operations.toArray(new InterfaceOperation[operations.size()]);
	}

	public InterfaceOperation getInterfaceOperation(QName name) {
		for (int i = 0; i < operations.size(); i++) {
			InterfaceOperation op = (InterfaceOperation)operations.elementAt(i);
			// Matches on namespace and local part, since QName.equals ignores the prefix. The
			// first match wins when names repeat, and null is returned when nothing matches.
			if (op.getName().equals(name)) {
				return op;
			}
		}
		return null;
	}
}
