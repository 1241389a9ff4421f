package jet.report;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;

/**
 * A text box: a container of paragraphs (and of fields and other objects placed in it), laid out
 * as a flow by the engine into a DSTextBox. The engine and the exports tell it by its object type
 * 262181.
 */
public class JetRptTextBox extends JetRptDataContainer {
	/** whether the fields in the box may grow with their text up to the room of the box */
	public JetBoolean autoFit;
	/**
	 * where the paragraphs sit in the box, as RenderUtil.parseAlignment reads the value: 1 top (the
	 * default), 0 center, 2 bottom
	 */
	public JetEnumeration vAlignment;

	public JetRptTextBox() {
		setObjectType(262181);
		autoFit = new JetBoolean(this, "AutoFit", false);
		vAlignment = new JetEnumeration(this, "VerticalAlignment", 6);
		// Set after creation to 1, the top, which the field comment names as the default.
		vAlignment.set(1);
	}

	public String getInstancePrefix() {
		return "TextBox";
	}

	private static HashMap indecialMapCache = null;
	public HashMap getIndecialMap() {
		// Built once for the class. AutoFit and VerticalAlignment take the two indices after the
		// inherited ones: after 40 inherited entries they get 40 and 41.
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap m = new HashMap();
					HashMap superMap = super.getIndecialMap();
					m.putAll(superMap);
					int i = superMap.size();
					m.put("AutoFit", i++);
					m.put("VerticalAlignment", i++);
					indecialMapCache = m;
				}
			}
		}
		return indecialMapCache;
	}
}
