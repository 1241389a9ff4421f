package jet.rptservice.api;

import java.util.Hashtable;
import java.util.Vector;

import jet.reportLogic.objectInfo.BusinessEntityInfo;

/**
 * The drill filters of a data container (ReportTools.getDrillFilterInfo), in their order, and
 * for the resource each is on the business entity it belongs to.
 */
public class DrillFilterInfo {

	private Vector drillFilters = new Vector();
	private Hashtable entityInfos = new Hashtable();

	public DrillFilterInfo() {
	}

	public void addDrillFilter(IDrillFilter drillFilter) {
		// Duplicates are kept, and getDrillFilters gives them back in the order added.
		drillFilters.addElement(drillFilter);
	}

	public IDrillFilter[] getDrillFilters() {
		IDrillFilter[] filters = new IDrillFilter[drillFilters.size()];
		// A new array on each call, so changing it leaves the list as it is.
		drillFilters.copyInto(filters);
		return filters;
	}

	public void setBusinessEntityInfo(String resourceName, BusinessEntityInfo info) {
		// A null name is ignored and a null info removes the entry, since Hashtable takes no null
		// keys or values.
		if (resourceName == null)
			return;
		if (info == null)
			entityInfos.remove(resourceName);
		else
			entityInfos.put(resourceName, info);
	}

	public BusinessEntityInfo getBusinessEntityInfo(String resourceName) {
		return resourceName == null ? null : (BusinessEntityInfo) entityInfos.get(resourceName);
	}
}
