package jet.dataservice.api;

import jet.util.IntKeyHashtable;

/**
 * Sorts the groups of a group query, by the sort settings of each group level.
 */
public class JSortInfo extends JDataInfo {

	private IntKeyHashtable[] sortInfo;

	/**
	 * The array is kept as given, not copied.
	 */
	public JSortInfo(int groupQueryid, IntKeyHashtable[] sortInfo) {
		super(groupQueryid);
		this.sortInfo = sortInfo;
	}

	public IntKeyHashtable[] getSortInfo() {
		return sortInfo;
	}
}
