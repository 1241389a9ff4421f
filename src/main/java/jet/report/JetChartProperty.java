package jet.report;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * The property of an old style chart that holds its ChartDefine; saved in the ChartDefine's
 * text form.
 */
public class JetChartProperty extends JetProperty {

	public JetChartProperty() {
	}

	public JetChartProperty(JetObject owner, String name) {
		super(owner, name);
	}

	/**
	 * Null when no chart is defined, including after an empty text was set.
	 */
	public ChartDefine get() {
		return (ChartDefine) value;
	}

	public void set(ChartDefine def) {
		value = def;
	}

	/**
	 * A null or empty text clears the value; any other text is parsed in the form "x;y;z;3D".
	 */
	public void set(String s) {
		value = s == null || s.length() == 0 ? null : new ChartDefine(s);
	}
}
