package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Vector;

import jet.controls.JetObject;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.OnScreenFilter;
import jet.reportLogic.objectInfo.FilterControlInfo;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.util.TreeIterater;

/**
 * The control objects of a report: the data containers an on-screen filter applies to, and the
 * entries of a filter control.
 */
class ControlObjectLogicImpl implements ControlObjectLogic {

	/**
	 * The key passed to the control's apply-to lookups.
	 */
	private static final String CURRENT_IDENT = "~@IDCURRENT@~";

	/**
	 * The data containers of the report the filter applies to: those whose data set reads the data
	 * source and query of one of the filter's entries and, unless the filter applies to all, whose
	 * instance name the filter lists. With all, the containers that inherit their data set (such as
	 * the sections) are taken too; else only those with a data set of their own.
	 */
	public List getOnScreenFilterAppliedTo(Object filter, JetRptReport report, boolean all) {
		Vector ret = new Vector();
		if (!(filter instanceof OnScreenFilter) || report == null)
			return ret;
		OnScreenFilter osf = (OnScreenFilter) filter;
		List entries = osf.getFilterEntries();
		// Null means no restriction by name: the filter applies to all, or it is not a filter
		// control.
		List names = null;
		if (!osf.isApplyToAllDataContainer() && filter instanceof JetRptFilterControl) {
			JetRptFilterControl control = (JetRptFilterControl) filter;
			if (control.getAllIdentifies().contains(CURRENT_IDENT))
				names = control.getApplyToInstNames(CURRENT_IDENT);
			else
				names = new Vector();
			// With no names listed and no apply-to-all under the key, nothing applies.
			if (names.isEmpty() && !control.isApplyToAllDataContainer(CURRENT_IDENT))
				return ret;
		}
		DataContainerLogic dcLogic = ObjectLogicFactory.getDataContainerLogic();
		TreeIterater it = new TreeIterater(report, false);
		JetObject obj;
		while ((obj = (JetObject) it.next()) != null) {
			// Filters are skipped even when they are data containers.
			if (!(obj instanceof JetRptDataContainer) || obj instanceof OnScreenFilter)
				continue;
			JetRptDataContainer dc = (JetRptDataContainer) obj;
			if (!all && dcLogic.isInheritDataSet(dc))
				continue;
			// An empty name list restricts nothing. That is reached only when the control applies
			// to all under the key.
			if (names != null && !names.isEmpty() && !names.contains(dc.getInstName()))
				continue;
			DataSet ds = dcLogic.getUsedDataSet(dc);
			// Each container is listed once, in tree order.
			if (ds != null && matches(entries, ds) && !ret.contains(dc))
				ret.add(dc);
		}
		return ret;
	}

	// whether one of the entries reads the data source and query (or business view) of the data set
	private boolean matches(List entries, DataSet ds) {
		for (int i = 0; entries != null && i < entries.size(); i++) {
			OnScreenFilter.OSFEntry e = (OnScreenFilter.OSFEntry) entries.get(i);
			if (!same(e.getDataSourceName(), ds.getDataSourceName()) || !same(e.getQueryName(), ds.getQueryName()))
				continue;
			// The business view name counts only when both sides have a non-zero resource type.
			if (e.getDataResourceType() != 0 && ds.getDataResourceType() != 0
					&& !same(e.getBLName(), ds.getBlName()))
				continue;
			return true;
		}
		return false;
	}

	/**
	 * Null and empty count as the same, and other names are compared ignoring case. For example,
	 * same(null, "") and same("Sales", "SALES") are both true.
	 */
	private static boolean same(String a, String b) {
		if (a == null || a.length() == 0)
			return b == null || b.length() == 0;
		return a.equalsIgnoreCase(b);
	}

	public FilterControlInfo getOnScreenFilterInfo(JetRptFilterControl filterControl) {
		return new FilterControlInfo(filterControl.getFilterEntries());
	}
}
