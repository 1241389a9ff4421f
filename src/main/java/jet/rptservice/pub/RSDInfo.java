package jet.rptservice.pub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import jet.ie.CLSInfo;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

/**
 * A run with result set distribution (RSD): the catalog, the report sets in the order they are
 * run (the first one is the one the set engine is built from; the index of a report set is its
 * RSD key), for each the result sets of its data sets, and the main reports to run.
 */
public class RSDInfo {

	private JetUUniverse universe;
	private Vector rptSetNames = new Vector();
	private Vector rptSets = new Vector();
	private Vector rptSetInfos = new Vector();
	/** report name -> what the caller keeps for the main report (e.g. its view), in order */
	private Map mainReportInfos = new LinkedHashMap();

	public RSDInfo(JetUUniverse universe) {
		this.universe = universe;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	/**
	 * Adds a report set; its index is the number of report sets added before.
	 * @param info the result sets of its data sets, may be null for none
	 */
	public void addRptSet(String name, JetRptReportSet rptSet, RSDInfoForSingleRptSet info) {
		// The three vectors grow together, so one index, the RSD key, names the same report set in
		// each.
		rptSetNames.addElement(name);
		rptSets.addElement(rptSet);
		// A null info is stored as an empty one, so an index in range never gives a null info.
		rptSetInfos.addElement(info == null ? new RSDInfoForSingleRptSet() : info);
	}

	/** @return the report set with the index, or null when there is none */
	public JetRptReportSet getRptSet(int index) {
		// An index out of range gives null rather than an exception.
		return index < 0 || index >= rptSets.size() ? null : (JetRptReportSet) rptSets.elementAt(index);
	}

	public JetRptReportSet[] getRptSets() {
		JetRptReportSet[] sets = new JetRptReportSet[rptSets.size()];
		rptSets.copyInto(sets);
		return sets;
	}

	public String[] getRptSetNames() {
		String[] names = new String[rptSetNames.size()];
		rptSetNames.copyInto(names);
		return names;
	}

	/** @return what RSD gives the report set with the index (its RSD key), or null */
	public RSDInfoForSingleRptSet getRSDInfoForRptSet(int index) {
		return index < 0 || index >= rptSetInfos.size() ? null
				: (RSDInfoForSingleRptSet) rptSetInfos.elementAt(index);
	}

	/** @return the column level security of a data set of the report set with the RSD key */
	public CLSInfo getCLSInfo(int rsdKey, String dataSetName) {
		RSDInfoForSingleRptSet info = getRSDInfoForRptSet(rsdKey);
		return info == null ? null : info.getCLSInfo(dataSetName);
	}

	public void addMainReport(String rptName, Object info) {
		// A report added again keeps its first position but takes the new info.
		mainReportInfos.put(rptName, info);
	}

	/** @return report name -> info of the main reports to run, in the order they were added */
	public Map getMainReportInfos() {
		// The map itself is returned, so changes made through it change the reports this run
		// holds.
		return mainReportInfos;
	}
}
