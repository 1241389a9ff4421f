/*
 * WSDL 2.0 service with its name, its interface, its parent description and its endpoints.
 * addEndpoint wraps a name, a binding and an address in an anonymous Endpoint whose parent is this
 * service. getEndpoints returns the endpoints in the order added, in a new array on each call.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import java.net.URI;
import java.util.Vector;

import javax.xml.namespace.QName;

import com.mirevo.dataservice.api.wsdl20.Binding;
import com.mirevo.dataservice.api.wsdl20.Endpoint;
import com.mirevo.dataservice.api.wsdl20.Interface;
import com.mirevo.dataservice.api.wsdl20.Service;
import com.mirevo.dataservice.api.wsdl20.WSDLComponent;

/**
 * A WSDL 2.0 service with its endpoints as read by WSDLParser; its parent is the description.
 */
public class ServiceImpl implements Service {
	private final QName name;
	private final Interface in;
	private final WSDLComponent parent;
	Vector endpoints = new Vector();

	public ServiceImpl(QName name, Interface in, WSDLComponent parent) {
		this.name = name;
		this.in = in;
		this.parent = parent;
	}

	public QName getName() {
		return name;
	}

	public Interface getInterface() {
		return in;
	}

	public WSDLComponent getParent() {
		return parent;
	}

	public Endpoint[] getEndpoints() {
		return (Endpoint[])endpoints.toArray(new Endpoint[endpoints.size()]);
	}

	/**
	 * The parameters are final so the anonymous Endpoint can capture them. No value is checked, so
	 * a null binding or address is returned as given.
	 */
	void addEndpoint(final QName qName, final Binding binding, final URI address) {
		endpoints.add(new Endpoint() {
			public QName getQName() {
				return qName;
			}

			public Binding getBinding() {
				return binding;
			}

			public URI getAddress() {
				return address;
			}

			public WSDLComponent getParent() {
				return ServiceImpl.this;
			}
		});
	}
}
