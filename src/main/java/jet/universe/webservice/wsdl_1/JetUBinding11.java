/*
 * Turns a javax.wsdl Binding into a catalog tree node. The qualified names are stored as text
 * through JetUDefinitions, and the getters turn them back into QName objects. Each binding
 * operation becomes a child node.
 */
package jet.universe.webservice.wsdl_1;

import java.util.Iterator;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.namespace.QName;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * A WSDL 1.1 binding: the port type it binds, its SOAP style ("rpc", "document", or "" when
 * not given) and its operations (JetUBindingOperation11 children).
 */
public class JetUBinding11 extends JetUTreeNode {
	public JetString qName = new JetString(this, "QName");
	public JetString refPortType = new JetString(this, "RefPortType");
	public JetString style = new JetString(this, "Style", "");

	public JetUBinding11() {
	}

	public JetUBinding11(Binding binding) {
		qName.set(JetUDefinitions.toText(binding.getQName()));
		if (binding.getPortType() != null) {
			refPortType.set(JetUDefinitions.toText(binding.getPortType().getQName()));
		}
		// If several SOAP 1.1 or 1.2 extension elements give a style, the last one read wins;
		// elements without a style leave the default "" in place.
		for (Iterator it = binding.getExtensibilityElements().iterator(); it.hasNext();) {
			Object ext = it.next();
			String s = null;
			if (ext instanceof SOAPBinding) {
				s = ((SOAPBinding)ext).getStyle();
			} else if (ext instanceof SOAP12Binding) {
				s = ((SOAP12Binding)ext).getStyle();
			}
			if (s != null) {
				style.set(s);
			}
		}
		for (Iterator it = binding.getBindingOperations().iterator(); it.hasNext();) {
			add(new JetUBindingOperation11((BindingOperation)it.next()));
		}
	}

	public QName getQName() {
		return JetUDefinitions.toQName(qName.get());
	}

	public QName getRefPortType() {
		return JetUDefinitions.toQName(refPortType.get());
	}

	public String getStyle() {
		String s = style.get();
		// Maps a null property value to "", so callers need no null check.
		return s == null ? "" : s;
	}

	public Vector getBindingOperations() {
		Vector ops = new Vector();
		// Only JetUBindingOperation11 children are collected, in child order; a new Vector is
		// built on each call.
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetUBindingOperation11) {
				ops.add(children.elementAt(i));
			}
		}
		return ops;
	}
}
