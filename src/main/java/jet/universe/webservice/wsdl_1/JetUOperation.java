/*
 * Builds a port type operation node from a WSDL4J Operation: its name plus up to two message
 * references labeled "in" and "out", added in that order. getRelatedMessageRefs returns these
 * references in child order.
 */
package jet.universe.webservice.wsdl_1;

import java.util.Vector;

import javax.wsdl.Operation;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * An operation of a WSDL 1.1 port type, with the references to its input and output messages
 * (JetUPortTypeMessageReference children).
 */
public class JetUOperation extends JetUTreeNode {
	public JetString name = new JetString(this, "OperationName");

	public JetUOperation() {
	}

	public JetUOperation(Operation op) {
		name.set(op.getName());
		// An input or output without a message adds no reference, so an input-only operation has
		// only "in".
		if (op.getInput() != null && op.getInput().getMessage() != null) {
			add(new JetUPortTypeMessageReference("in", op.getInput().getMessage().getQName()));
		}
		if (op.getOutput() != null && op.getOutput().getMessage() != null) {
			add(new JetUPortTypeMessageReference("out", op.getOutput().getMessage().getQName()));
		}
	}

	public String getName() {
		return name.get();
	}

	public Vector getRelatedMessageRefs() {
		Vector refs = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetUPortTypeMessageReference) {
				refs.add(children.elementAt(i));
			}
		}
		return refs;
	}
}
