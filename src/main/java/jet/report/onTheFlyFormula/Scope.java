package jet.report.onTheFlyFormula;

import java.util.Vector;

import jet.ireport.IReport;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.universe.JetUFormula;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;

/**
 * Where on-the-fly formulas and measures are looked up: a report and one of its data sources
 * (catalog, data source, query, business logic or resource class name and the data resource
 * type, the scope type). The nodes of the scope are the business logic's with the report's
 * on-the-fly formulas and measures for that data source.
 */
public class Scope {

	private IReport report;
	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;
	private String blName;
	private int scopeType;

	public Scope(IReport report, JetUUniverse universe, String dataSourceName, String queryName,
			String blName, int scopeType) {
		this.report = report;
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		this.blName = blName;
		this.scopeType = scopeType;
	}

	/** The scope of the data source a data set reads. */
	public Scope(IReport report, DataSet dataSet) {
		// The data set's resource type becomes the scope type.
		this(report, dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(),
				dataSet.getBlName(), dataSet.getDataResourceType());
	}

	public IReport getReport() {
		return report;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	public String getBLName() {
		return blName;
	}

	/** The resource class (or business logic) name. */
	public String getRCName() {
		// Same field as getBLName, just as getResourceType returns the same value as getScopeType.
		return blName;
	}

	public int getScopeType() {
		return scopeType;
	}

	public int getResourceType() {
		return scopeType;
	}

	/** The report's formula and measure set for this scope, null when it has none. */
	public JetRptFlyFormulaMeasureSet getFlyFormulaMeasureSet() {
		// A scope without a report has no on-the-fly formulas or measures.
		if (report == null)
			return null;
		// The lookup order is data source, business logic, query, then type.
		return report.getFlyFormulaMeasureSet(null, dataSourceName, blName, queryName, scopeType);
	}

	public BLNode getBLNodeByBLQualifyName(String blQualifyName) {
		return ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().getBLNodeByBLQualifyName(this, blQualifyName);
	}

	/** The on-the-fly formula or measure shown under the qualified display name, or null. */
	public BLNode getBLNodeByQualifiedDisplayName(String qualifiedDisplayName) {
		JetRptFlyFormulaMeasureSet set = getFlyFormulaMeasureSet();
		// A null name matches nothing.
		if (set == null || qualifiedDisplayName == null)
			return null;
		Vector v = set.getChildren();
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			// Children that are not nodes are skipped. The first match wins, so of two nodes with
			// the same name the earlier is returned.
			if (o instanceof BLNode && qualifiedDisplayName.equals(((BLNode) o).getQualifyDisplayName()))
				return (BLNode) o;
		}
		return null;
	}

	/** The on-the-fly formula of the scope with the mapping name (any case), or null. */
	public JetRptFlyFormula getOnTheFlyFormulaByMappingName(String mappingName) {
		Vector v = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().getJetRptFlyFormulaList(this);
		// A null list finds nothing.
		for (int i = 0; v != null && i < v.size(); i++) {
			JetRptFlyFormula f = (JetRptFlyFormula) v.elementAt(i);
			// Case is ignored, so "Total" finds "TOTAL". A null mappingName never matches.
			if (f.getMappingName() != null && f.getMappingName().equalsIgnoreCase(mappingName))
				return f;
		}
		return null;
	}

	/** Whether the formula refers to another on-the-fly formula of the scope. */
	public boolean isReferenceDynamicResource(JetRptFlyFormula formula) {
		JetUFormula uf = formula.getJetUFormula();
		// The referenced names are mapping names and are looked up the same way.
		Vector refs = uf == null ? null : uf.getRefFormuFld();
		for (int i = 0; refs != null && i < refs.size(); i++) {
			JetRptFlyFormula ref = getOnTheFlyFormulaByMappingName((String) refs.elementAt(i));
			// A formula referring only to itself does not count.
			if (ref != null && ref != formula)
				return true;
		}
		return false;
	}

	public String toString() {
		// For example, "ds1.q1.bl1(3)"; a null part prints as "null".
		return dataSourceName + "." + queryName + "." + blName + "(" + scopeType + ")";
	}
}
