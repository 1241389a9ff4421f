package jet.datastream.chartConditionFC.cache;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.datastream.DSChartConditional;
import jet.datastream.DSTemplatible;

/**
 * What the conditional fills of the charts need while a report runs and is
 * exported: the conditional of each chart (by chart ID) and the control
 * objects of each chart template.
 */
public class ConditionalExportTimeInfo {

	private Hashtable conditionals = new Hashtable();

	private Hashtable chartInfos = new Hashtable();

	public DSChartConditional getDSChartConditionalInfo(String chartID) {
		return chartID == null ? null : (DSChartConditional) conditionals.get(chartID);
	}

	/**
	 * A null ID is ignored; a null conditional removes the entry, since a Hashtable takes no null
	 * values.
	 */
	public void setDSChartConditionalInfo(String chartID, DSChartConditional conditional) {
		if (chartID == null)
			return;
		if (conditional == null)
			conditionals.remove(chartID);
		else
			conditionals.put(chartID, conditional);
	}

	/**
	 * @return the control objects of the template, created on first use.
	 */
	public CacheChartInfo getCacheChartInfo(DSTemplatible template) {
		// Keyed by the template object through its equals and hashCode; a null template throws.
		CacheChartInfo info = (CacheChartInfo) chartInfos.get(template);
		if (info == null) {
			info = new CacheChartInfo();
			chartInfos.put(template, info);
		}
		return info;
	}

	public void clear() {
		// Each chart's info is emptied first, so an info a caller still holds is emptied too.
		for (Enumeration e = chartInfos.elements(); e.hasMoreElements();)
			((CacheChartInfo) e.nextElement()).clear();
		chartInfos.clear();
		conditionals.clear();
	}
}
