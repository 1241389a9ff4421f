package jet.report;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * Common parent of the controls a report shows in a web page (the group control image ...):
 * the script run when the control is clicked, and whether it is disabled.
 */
public class JetRptControl extends JRObjectTemplate {

	public JetString onclick;
	public JetBoolean disabled;

	public JetRptControl() {
		onclick = new JetString(this, "onclick");
		disabled = new JetBoolean(this, "Disabled", false);
	}

	private static HashMap indecialMapCache = null;

	/**
	 * Property name to index: the inherited entries keep their indices and onclick and Disabled
	 * take the next two. Built on the first call and then shared by all instances.
	 */
	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap m = new HashMap();
					HashMap sm = super.getIndecialMap();
					m.putAll(sm);
					int index = sm.size();
					m.put("onclick", new Integer(index++));
					m.put("Disabled", new Integer(index++));
					indecialMapCache = m;
				}
			}
		}
		return indecialMapCache;
	}
}
