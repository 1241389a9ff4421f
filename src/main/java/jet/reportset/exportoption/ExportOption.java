package jet.reportset.exportoption;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetProperty;
import jet.report.JetRptObject;

/**
 * The options a report is exported with in its export format, kept as the properties of this
 * child of the report, one per option.
 */
public class ExportOption extends JetRptObject {

	public String getInstancePrefix() {
		return "ExportOption";
	}

	/** The options that have a value: option name to its text. */
	public Hashtable getExportOptionProperties() {
		// A new table is built on each call, so changes to it do not reach the properties.
		Hashtable options = new Hashtable();
		Hashtable props = getProperties();
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = ((JetProperty) props.get(name)).toUnitString();
			// Options whose text is null are left out, since a Hashtable cannot hold a null value.
			if (value != null)
				options.put(name, value);
		}
		return options;
	}
}
