package jet.report.paragraph.build;

import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.paragraphLogic.ReplaceElement;

/**
 * A place in a paragraph taken by a report object (a field) instead of text: the element
 * holds that object as its child and stands directly under the paragraph. The engine walks up
 * from a field through the data containers (JFieldCreater.checkSaveAllowed,
 * JSysFieldCreater), so the element is one; the editor tells it by its type 524293 (the field's
 * property groups) and finds the paragraph as its parent (TableLogicImpl.removeField).
 */
public class JetRptParaReplaceElement extends JetRptDataContainer implements ReplaceElement {

	public JetRptParaReplaceElement() {
		setObjectType(524293);
	}

	public String getInstancePrefix() {
		return "ParaReplaceElement";
	}

	/** The object in the paragraph, null when the element holds none. */
	public JetRptObject getObject() {
		// Only the first child is the object in the paragraph. A first child that is not a
		// JetRptObject throws ClassCastException.
		return getChildren().isEmpty() ? null : (JetRptObject) getChildren().firstElement();
	}
}
