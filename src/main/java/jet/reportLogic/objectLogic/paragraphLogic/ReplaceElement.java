package jet.reportLogic.objectLogic.paragraphLogic;

import jet.report.JetRptObject;

/**
 * A place in a paragraph's text that holds a report object, such as a field or a picture.
 */
public interface ReplaceElement {

	/**
	 * The object held in the text.
	 */
	JetRptObject getObject();
}
