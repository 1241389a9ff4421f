/*
 * Top-level WSDL 2.0 component, holding the interfaces, bindings, services and XML schemas. Code
 * in this package fills all of these directly through package-visible fields. Each getter except
 * getXmlSchemas copies its vector into a new array in insertion order. The three name lookups scan
 * from the start and return the first component whose QName equals the one given, or null when
 * none does.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;

import com.mirevo.dataservice.api.wsdl20.Binding;
import com.mirevo.dataservice.api.wsdl20.Description;
import com.mirevo.dataservice.api.wsdl20.Interface;
import com.mirevo.dataservice.api.wsdl20.Service;
import com.mirevo.dataservice.api.wsdl20.WSDLComponent;

/**
 * A WSDL 2.0 description as read by WSDLParser.
 */
public class DescriptionImpl implements Description {
	Vector interfaces = new Vector();
	Vector bindings = new Vector();
	Vector services = new Vector();
	/**
	 * Starts as an empty array, so a description that is never filled reports no schemas rather
	 * than null. This array itself is returned, not a copy.
	 */
	XmlSchema[] xmlSchemas = new XmlSchema[0];

	public WSDLComponent getParent() {
		// The description is the root of the component tree, so it has no parent.
		return null;
	}

	public Interface[] getInterfaces() {
		return (Interface[])interfaces.toArray(new Interface[interfaces.size()]);
	}

	public Binding[] getBindings() {
		return (Binding[])bindings.toArray(new Binding[bindings.size()]);
	}

	public Service[] getServices() {
		return (Service[])services.toArray(new Service[services.size()]);
	}

	public Service getService(QName name) {
		for (int i = 0; i < services.size(); i++) {
			Service s = (Service)services.elementAt(i);
			// QName.equals compares only the namespace URI and the local part, so two names with
			// different prefixes still match.
			if (s.getName().equals(name)) {
				return s;
			}
		}
		return null;
	}

	Interface getInterface(QName name) {
		for (int i = 0; i < interfaces.size(); i++) {
			Interface in = (Interface)interfaces.elementAt(i);
			if (in.getName().equals(name)) {
				return in;
			}
		}
		return null;
	}

	Binding getBinding(QName name) {
		for (int i = 0; i < bindings.size(); i++) {
			Binding b = (Binding)bindings.elementAt(i);
			if (b.getName().equals(name)) {
				return b;
			}
		}
		return null;
	}

	public XmlSchema[] getXmlSchemas() {
		return xmlSchemas;
	}
}
