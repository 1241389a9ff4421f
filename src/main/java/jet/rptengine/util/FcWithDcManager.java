package jet.rptengine.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.report.JetRptObject;
import jet.reportset.JetRptReport;
import jet.universe.JetUUniverse;

/**
 * Which data containers each filter control of a report serves, the inverse of the report engine's
 * table of data container to filter controls. The value list of a control is read from the data
 * of these containers (its data channels).
 */
public class FcWithDcManager {

	private JetUUniverse universe;
	private JetRptReport report;
	/** filter control instance name to the names of its data containers, in report order */
	private Hashtable fcToDcs = new Hashtable();

	/**
	 * @param htDcToFilterControls data container instance name to the list of its filter controls;
	 *            may be null for a report without filter controls
	 */
	public FcWithDcManager(JetUUniverse universe, JetRptReport report, Hashtable htDcToFilterControls) {
		this.universe = universe;
		this.report = report;
		// With no table the mapping stays empty, so isUsed is false for every container.
		if (htDcToFilterControls == null) {
			return;
		}
		for (Enumeration en = htDcToFilterControls.keys(); en.hasMoreElements();) {
			String dcName = (String) en.nextElement();
			List fcs = (List) htDcToFilterControls.get(dcName);
			// A container whose list of controls is null adds nothing.
			for (int i = 0; fcs != null && i < fcs.size(); i++) {
				String fcName = ((JetRptObject) fcs.get(i)).getInstName();
				Vector dcs = (Vector) fcToDcs.get(fcName);
				if (dcs == null) {
					dcs = new Vector();
					fcToDcs.put(fcName, dcs);
				}
				// A container listed twice for one control is kept once.
				if (!dcs.contains(dcName)) {
					dcs.addElement(dcName);
				}
			}
		}
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public JetRptReport getReport() {
		return report;
	}

	/** Names of the data containers the filter control serves; empty when it serves none. */
	public List getDataContainers(String fcName) {
		Vector dcs = fcName == null ? null : (Vector) fcToDcs.get(fcName);
		// Gives a copy, so callers can change it without touching the mapping. A null name gives
		// an empty list.
		return dcs == null ? new Vector() : (List) dcs.clone();
	}

	/** Whether some filter control still reads the data container. */
	public boolean isUsed(String dcName) {
		for (Enumeration en = fcToDcs.elements(); en.hasMoreElements();) {
			// Walks the lists of all controls, so the cost grows with controls times containers.
			if (((Vector) en.nextElement()).contains(dcName)) {
				return true;
			}
		}
		return false;
	}
}
