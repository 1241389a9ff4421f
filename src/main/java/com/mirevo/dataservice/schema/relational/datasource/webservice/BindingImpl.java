/*
 * Models a WSDL 2.0 binding: its name, the interface it binds, a SOAP version string, and its
 * parent. Operations are added through the package-level addOperation method, and each is wrapped
 * in an anonymous BindingOperation whose parent is this binding. getBindingOperations returns them
 * in the order added, in a new array on each call.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import java.util.Vector;

import javax.xml.namespace.QName;

import com.mirevo.dataservice.api.wsdl20.Binding;
import com.mirevo.dataservice.api.wsdl20.BindingOperation;
import com.mirevo.dataservice.api.wsdl20.Interface;
import com.mirevo.dataservice.api.wsdl20.InterfaceOperation;
import com.mirevo.dataservice.api.wsdl20.WSDLComponent;

/**
 * A WSDL 2.0 binding as read by WSDLParser; its parent is the description.
 */
public class BindingImpl implements Binding {
	private final QName name;
	private final Interface in;
	private final String soapVersion;
	private final WSDLComponent parent;
	/**
	 * Package-visible, so code in this package can add to it directly instead of going through
	 * addOperation.
	 */
	Vector operations = new Vector();

	public BindingImpl(QName name, Interface in, String soapVersion, WSDLComponent parent) {
		this.name = name;
		this.in = in;
		this.soapVersion = soapVersion;
		this.parent = parent;
	}

	public QName getName() {
		return name;
	}

	public Interface getInterface() {
		return in;
	}

	public String getSoapVersion() {
		return soapVersion;
	}

	public WSDLComponent getParent() {
		return parent;
	}

	public BindingOperation[] getBindingOperations() {
		return (BindingOperation[])operations.toArray(new BindingOperation[operations.size()]);
	}

	void addOperation(final InterfaceOperation op) {
		// The wrapper keeps only the interface operation; it holds no other binding detail.
		operations.add(new BindingOperation() {
			public InterfaceOperation getInterfaceOperation() {
				return op;
			}

			public WSDLComponent getParent() {
				return BindingImpl.this;
			}
		});
	}
}
