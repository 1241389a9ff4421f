package jet.reportLogic.objectInfo;

import java.util.List;

/**
 * The entries of a filter control: the on-screen filters it offers.
 */
public class FilterControlInfo {

	private List osfEntryList;

	public FilterControlInfo(List osfEntryList) {
		// The list is kept as given, not copied, and may be null.
		this.osfEntryList = osfEntryList;
	}

	public List getOSFEntryList() {
		return osfEntryList;
	}
}
