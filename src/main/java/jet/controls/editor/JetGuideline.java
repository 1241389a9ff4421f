package jet.controls.editor;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/** A guideline of the design area that objects snap to: across or down the page, at a position in units. */
public class JetGuideline extends JetObject {
	public JetBoolean vertical = new JetBoolean(this, "Vertical", false);
	/**
	 * Starts at 0 units. With vertical left false, the guideline runs across the page.
	 */
	public JetUnitNumber position = new JetUnitNumber(this, "Position");

	public String getInstancePrefix() {
		return "Guideline";
	}
}
