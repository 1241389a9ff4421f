/*
 * Stores one binding operation as a tree node that holds its name and SOAP action, both read from
 * a WSDL4J BindingOperation. The action can come from either a SOAP 1.1 or a SOAP 1.2 operation
 * extension.
 */
package jet.universe.webservice.wsdl_1;

import java.util.Iterator;

import javax.wsdl.BindingOperation;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Operation;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * An operation of a WSDL 1.1 binding with its SOAP action ("" when it has none).
 */
public class JetUBindingOperation11 extends JetUTreeNode {
	public JetString name = new JetString(this, "OperationName");
	public JetString soapAction = new JetString(this, "SoapAction", "");

	public JetUBindingOperation11() {
	}

	public JetUBindingOperation11(BindingOperation op) {
		name.set(op.getName());
		// Each extension that carries an action overwrites the earlier one, so the last in list
		// order wins. Extensions without an action leave the "" default or an earlier value in
		// place.
		for (Iterator it = op.getExtensibilityElements().iterator(); it.hasNext();) {
			Object ext = it.next();
			String action = null;
			if (ext instanceof SOAPOperation) {
				action = ((SOAPOperation)ext).getSoapActionURI();
			} else if (ext instanceof SOAP12Operation) {
				action = ((SOAP12Operation)ext).getSoapActionURI();
			}
			if (action != null) {
				soapAction.set(action);
			}
		}
	}

	public String getName() {
		return name.get();
	}

	public String getSoapAction() {
		String action = soapAction.get();
		return action == null ? "" : action;
	}
}
