package jet.report.bursting;

import jet.controls.JetVector;
import jet.report.JetRptObject;

/**
 * How a report is burst: the data sets, by instance name, whose records cut the report into
 * the parts sent each to its own receivers.
 */
public class JetRptBurstingSchema extends JetRptObject {

	public JetVector burstingDataSets;

	public JetRptBurstingSchema() {
		burstingDataSets = new JetVector(this, "BurstingDataSets");
	}

	public String[] getBurstingDataSetNames() {
		// The data set names as strings, in the order they were stored.
		return burstingDataSets.toStringArray();
	}

	public String getInstancePrefix() {
		return "BurstingSchema";
	}
}
