package jet.lc;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * The configuration part of a library component: the controls a user sets it up with, shown on
 * demand (or at once when DefaultShow is set), on the data set it uses.
 */
public class LCConfiguration extends LCBox {
	/**
	 * Off by default, so the part is shown only on demand.
	 */
	private JetBoolean defaultShow = new JetBoolean(this, "DefaultShow", false);
	private JetString usedDataSet = new JetString(this, "UsedDataSet");
	/**
	 * Stored under the property name "Class", not "EleClass".
	 */
	private JetString eleClass = new JetString(this, "Class");

	public String getInstancePrefix() {
		return "Configuration";
	}

	public boolean isDefaultShowed() {
		return defaultShow.get();
	}

	public String getUsedDataSet() {
		return usedDataSet.get();
	}

	/** @return the style class of the part */
	public String getEleClass() {
		return eleClass.get();
	}
}
