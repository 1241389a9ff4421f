package jet.report.paragraph.build;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.paragraphLogic.ReplaceElement;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.paragraphLogic.ReplaceElement;

/**
 * A place in a paragraph taken by a report object (a field) instead of text: the element
 * holds that object as its child.
 */
public class JetRptParaReplaceElement extends JRObjectTemplate implements JetContainable, ReplaceElement {

	Vector children = new Vector(1);

	public String getInstancePrefix() {
		return "ParaReplaceElement";
	}

	/** The object in the paragraph, null when the element holds none. */
	public JetRptObject getObject() {
		return children.isEmpty() ? null : (JetRptObject) children.firstElement();
	}

	public JetObject add(JetObject child) {
		if (!children.contains(child)) {
			JetContainable parent = child.getParent();
			if (parent != null)
				parent.remove(child);
			children.addElement(child);
			child.setParent(this);
		}
		return child;
	}

	public JetObject remove(JetObject child) {
		if (children.contains(child)) {
			child.beforeRemoved();
			child.setParent(null);
			children.removeElement(child);
			return child;
		}
		return null;
	}

	public void broadcast(JetObject root, int type) {
	}

	public Vector getChildren() {
		return children;
	}
}
